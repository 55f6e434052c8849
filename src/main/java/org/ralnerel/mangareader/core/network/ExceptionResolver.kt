/*
 * Opens the protected address in a WebView inside a dialog on the UI thread, then tells the
 * callback whether the user pressed done or cancel. Works from either a fragment or an activity:
 * the secondary constructor stores the activity, and activity prefers it over the fragment's.
 */
package org.ralnerel.mangareader.core.network

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.ralnerel.mangareader.R

/**
 * Lets the user get past a site's Cloudflare check: the page opens in a WebView, whose cookies
 * the app's cookie jar shares, so trying again afterwards goes through. Nothing is solved here.
 */
class ExceptionResolver(val fragment: Fragment?) {
    private var mActivity: FragmentActivity? = null

    constructor(activity: FragmentActivity) : this(null) {
        mActivity = activity
    }

    val activity: Activity?
        get() = mActivity ?: fragment?.activity

    @SuppressLint("SetJavaScriptEnabled")
    fun resolveCFWithoutScope(e: CloudFlareProtectedException, callback: CloudflareCallBackResponse?) {
        // With no activity, for example a detached fragment, nothing is shown and the callback
        // never fires.
        val activity = activity ?: return
        activity.runOnUiThread {
            if (activity.isFinishing) return@runOnUiThread
            val webView = WebView(activity).apply {
                // JavaScript and DOM storage are enabled so the page can run its check inside the
                // view.
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = WebViewClient()
                loadUrl(e.url)
            }
            MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.cf_protected_title)
                .setMessage(R.string.cf_protected_message)
                .setView(webView)
                .setCancelable(false)
                .setPositiveButton(R.string.done) { _, _ ->
                    CookieManager.getInstance().flush()
                    // Cookies are flushed before the view is destroyed. The dialog cannot be
                    // cancelled by back or an outside touch, so only these buttons close it.
                    webView.destroy()
                    callback?.cfBackResponse(true)
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    webView.destroy()
                    callback?.cfBackResponse(false)
                }
                .show()
        }
    }
}
