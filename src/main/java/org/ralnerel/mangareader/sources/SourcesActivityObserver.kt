/*
 * Adapts a lambda into a LiveData Observer whose equality and hash come from the wrapped function.
 * Two wrappers around the same lambda therefore count as equal, for example when removing an
 * observer.
 */
package org.ralnerel.mangareader.sources

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class SourcesActivityObserver(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> = function
    override fun equals(other: Any?) =
        other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
    override fun hashCode() = function.hashCode()
}
