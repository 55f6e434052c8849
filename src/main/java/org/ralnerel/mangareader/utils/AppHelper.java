/*
 * Formats a millisecond time stamp as a medium date with a short time in the default locale, and
 * turns HTML into Spanned text using the legacy spacing mode.
 */
package org.ralnerel.mangareader.utils;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

import java.text.DateFormat;
import java.util.Date;

public class AppHelper {

    public static String getReadableDateTime(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
