/*
 * A ProgressBar subclass built from XML attributes. Its constructor resolves a theme attribute
 * colour through LayoutUtils into a SRC_IN colour filter and reads both the progress and the
 * indeterminate drawables. Its two drawable setters only pass through to ProgressBar.
 */
package org.ralnerel.mangareader.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import org.ralnerel.mangareader.utils.LayoutUtils;

/**
 * The lint check is suppressed because the class extends the platform ProgressBar rather than an
 * AppCompat widget.
 */
@SuppressLint("AppCompatCustomView")
public class AppCompatProgressBar extends ProgressBar {

    public AppCompatProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SRC_IN mode paints the colour only where the source drawable has pixels, which keeps the
        // drawable's shape.
        new PorterDuffColorFilter(LayoutUtils.getAttrColor(context, 2130968883), PorterDuff.Mode.SRC_IN);
        getProgressDrawable();
        getIndeterminateDrawable();
    }

    @Override
    public void setIndeterminateDrawable(Drawable indeterminateDrawable) {
        super.setIndeterminateDrawable(indeterminateDrawable);
    }

    @Override
    public void setProgressDrawable(Drawable progressDrawable) {
        super.setProgressDrawable(progressDrawable);
    }

}
