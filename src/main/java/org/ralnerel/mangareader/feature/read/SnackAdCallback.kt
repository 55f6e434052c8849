/*
 * Ad callback for a chapter load. Whether the ad fails or shows, the loaded pages end up in the
 * task's showContent. On show, it also resets the shared retry counter to 0, saves it under
 * MyPref, and may show a snackbar that offers premium. snackAdShow is a one-element array shared
 * with the caller, so the caller sees changes to its count, and a value of -1 stops the count from
 * being incremented.
 */
package org.ralnerel.mangareader.feature.read

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.main.BillingActivity
import org.ralnerel.mangareader.helpers.AdHelper
import org.ralnerel.mangareader.items.MangaPage

internal class SnackAdCallback(val task: ReadActivity2.ChapterLoadTask,
                      private val activity:ReadActivity2,
                      private val showSnack:Boolean,
                      private val snackAdShow:IntArray,
                      private val sharedPreferences: SharedPreferences,
                      private val mangaPages: MutableList<MangaPage>):
    AdHelper.AdCallback {
    override fun onAdFailed() {
        Log.w("ReadActivity2", "onAdFailed")
        task.showContent(activity,mangaPages)
    }
    override fun onShow() {
        Log.w("ReadActivity2", "onShow")
        ReadActivity2.retryAttempt=0
        val d=activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        val editor = d.edit()
        editor.putInt("retry_Key", ReadActivity2.retryAttempt)
        editor.apply()
        if (showSnack){
            activity.showCustomSnackbar(
                R.string.snackText3,
                R.drawable.ic_ad,
                R.string.premium,
                R.string.dsmiss,
                {
                    val intent = Intent(activity, BillingActivity::class.java)
                    activity.startActivity(intent)
                }) {
                // Dismiss action: sets the count to -1 and saves it, which blocks later
                // increments.
                snackAdShow[0] = -1
                sharedPreferences.edit().putInt("snack_subscribe_key", snackAdShow[0]).apply()
            }
            if (showSnack) {
                // Counts this snackbar showing unless it was dismissed: a count of 2 becomes 3 and
                // is saved under snack_subscribe_key.
                if (snackAdShow[0] != -1) {
                    snackAdShow[0]++
                    sharedPreferences.edit().putInt("snack_subscribe_key", snackAdShow[0]).apply()
                }
            }
        }
        task.showContent(activity,mangaPages)
    }
}
