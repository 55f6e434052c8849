/*
 * Context extensions that show a Toast from a string or a string resource, short by default, plus
 * a plain-function form of the resource variant.
 */
package org.ralnerel.mangareader.core.network.cloudflarescrape

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

fun Context.toast(text: String?, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, text, duration).show()
}

fun Context.toast(@StringRes resource: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, resource, duration).show()
}

fun toast(context: Context, @StringRes resource: Int) = context.toast(resource)
