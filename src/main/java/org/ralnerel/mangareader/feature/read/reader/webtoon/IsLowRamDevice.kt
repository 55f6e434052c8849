package org.ralnerel.mangareader.feature.read.reader.webtoon

import android.app.ActivityManager
import android.content.Context

/**
 * True on devices the system marks as low on memory.
 */
fun Context.isLowRamDevice(): Boolean =
    (getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice == true
