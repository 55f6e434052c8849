package org.ralnerel.mangareader.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.text.DateFormat;
import java.util.Date;

public class AppHelper {

    public static String getReadableDateTime(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
