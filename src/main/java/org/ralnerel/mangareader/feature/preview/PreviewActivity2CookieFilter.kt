/*
 * Pairs a pass-through window-insets listener with a cookie-name predicate.
 */
package org.ralnerel.mangareader.feature.preview

import android.view.View
import androidx.core.util.Predicate
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import okhttp3.Cookie

class PreviewActivity2CookieFilter : Predicate<Cookie> , OnApplyWindowInsetsListener  {
    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat = insets

    /**
     * True for names starting with cf_, _cf or __cf, or exactly csrftoken; cf_clearance matches,
     * csrftoken2 does not.
     */
    override fun test(t: Cookie): Boolean = t.name.run {
        startsWith("cf_")|| startsWith("_cf") || startsWith("__cf") || this == "csrftoken"
    }

}
