/*
 * Opens the private SharedPreferences file "ACTIVITY_BRIDGE" once in the constructor and exposes
 * it for callers to read and write directly.
 */
package org.ralnerel.mangareader;

import android.content.Context;
import android.content.SharedPreferences;

public final class ActivityBridgeDownload {

    public final SharedPreferences sharedPreferences;

    public ActivityBridgeDownload(Context context) {
        this.sharedPreferences = context.getSharedPreferences("ACTIVITY_BRIDGE", Context.MODE_PRIVATE);
    }

}
