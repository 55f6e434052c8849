/*
 * Builds an immutable title-and-icon pair for a settings header. Both values are resolved from
 * resource ids through the given activity, and the icon is tinted with the theme's primary color.
 */
package org.ralnerel.mangareader.feature.settings.main.model;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import me.zhanghai.android.materialprogressbar.R;

import org.ralnerel.mangareader.feature.settings.main.SettingsActivity2;
import org.ralnerel.mangareader.utils.LayoutUtils;

public final class PreferenceHeaderItem {

    public final String title;
    public final Drawable icon;

    public PreferenceHeaderItem(SettingsActivity2 activity, final int titleId, final int drawableId) {
        title = activity.getString(titleId);
        icon = ContextCompat.getDrawable(activity, drawableId);
        // SRC_ATOP paints the tint only over the icon's opaque pixels, so its shape is kept while
        // its colours become the theme color.
        icon.setColorFilter(
            LayoutUtils.getAttrColor(activity, R.attr.colorPrimary),
            PorterDuff.Mode.SRC_ATOP
        );
    }
}
