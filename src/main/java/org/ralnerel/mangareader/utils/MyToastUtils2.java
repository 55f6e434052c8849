package org.ralnerel.mangareader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MyToastUtils2 {

    /** A long toast, shown on the main thread whatever thread calls. */
    public static void warning(Context context, String message) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }
}
