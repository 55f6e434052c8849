/*
 * Shows the battery charge from a battery broadcast as a whole percent in the reader activity's
 * battery text view.
 */
package org.ralnerel.mangareader.feature.read

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager

internal class BatteryReceiver(val activity:ReadActivity2) : BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Integer division truncates, so level 7 of scale 9 gives 700 / 9 = 77.
        val batteryPct = level * 100 / scale

        activity.mTextViewBattery.text = batteryPct.toString()+"%"
    }

}
