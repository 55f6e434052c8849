package org.ralnerel.mangareader.di

import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

class KoinJavaComponent private constructor() : KoinComponent {
    companion object {
        @JvmStatic
        fun <T : Any> get(clazz: Class<T>): T {
            val koin = GlobalContext.get()
            // Resolves by runtime class from the root scope only.
            return koin.get(clazz.kotlin)
        }
    }
}
