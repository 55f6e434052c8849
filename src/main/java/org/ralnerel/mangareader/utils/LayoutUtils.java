package org.ralnerel.mangareader.utils;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

public class LayoutUtils {

    /** The colour the context's theme gives the attribute; 0 when the theme lacks it. */
    @ColorInt
    public static int getAttrColor(Context context, @AttrRes int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** The same as {@link #getAttrColor}. */
    @ColorInt
    public static int getThemeColor(Context context, @AttrRes int attr) {
        return getAttrColor(context, attr);
    }
}
