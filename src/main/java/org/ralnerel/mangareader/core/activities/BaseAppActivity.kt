package org.ralnerel.mangareader.core.activities

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.TooltipCompat
import androidx.preference.PreferenceManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.lang.ref.WeakReference
import org.ralnerel.mangareader.R

/**
 * Base of the app's activities: toasts with a gravity, the one-time feature hint, the
 * right-to-left switch of the appearance settings (`rtl.switchkey`, applied on create), and the
 * loader tasks cancelled on destroy.
 */
open class BaseAppActivity : AppCompatActivity() {

    private val mLoaders = ArrayList<WeakReference<AsyncTask<*, *, *>>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("rtl.switchkey", false)) {
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
    }

    override fun onDestroy() {
        for (ref in mLoaders) {
            ref.get()?.cancel(true)
        }
        mLoaders.clear()
        super.onDestroy()
    }

    /** The task is cancelled when the activity is destroyed. */
    fun registerLoaderTask(task: AsyncTask<*, *, *>) {
        mLoaders.removeAll { it.get() == null }
        mLoaders.add(WeakReference(task))
    }

    /** Duration follows the Toast constants: 0 is LENGTH_SHORT and 1 is LENGTH_LONG. */
    fun showToast(gravity: Int, duration: Int, msg: String) {
        runOnUiThread {
            Toast.makeText(this, msg, duration).apply {
                setGravity(gravity, 0, 0)
            }.show()
        }
    }

    fun showToast(@StringRes res: Int, gravity: Int, duration: Int) {
        showToast(gravity, duration, getString(res))
    }

    /**
     * Shows once (per activity and title) a hint about two buttons: each gets its label as a
     * tooltip, and a dialog explains the feature.
     */
    fun showcase(
        addButton: View?,
        helpButton: View?,
        @StringRes help: Int,
        @StringRes add: Int,
        @StringRes title: Int,
        @StringRes desc: Int,
    ) {
        addButton?.let { TooltipCompat.setTooltipText(it, getString(add)) }
        helpButton?.let { TooltipCompat.setTooltipText(it, getString(help)) }
        val prefs = getSharedPreferences(SHOWCASE_PREFS, Context.MODE_PRIVATE)
        val key = javaClass.name + ":" + title
        if (prefs.getBoolean(key, false)) return
        prefs.edit().putBoolean(key, true).apply()
        MaterialAlertDialogBuilder(this)
            .setTitle(title)
            .setMessage(getString(desc) + "\n\n• " + getString(add) + "\n• " + getString(help))
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    companion object {
        private const val SHOWCASE_PREFS = "showcase"
    }
}
