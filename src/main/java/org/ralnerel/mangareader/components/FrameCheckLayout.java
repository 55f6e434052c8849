/*
 * Stores a checked flag for a FrameLayout and nothing else: no redraw or drawable-state refresh
 * happens here. toggle and setCheckedAnimated both call setChecked, so overriding setChecked
 * covers all three.
 */
package org.ralnerel.mangareader.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that can be checked.
 */
public class FrameCheckLayout extends FrameLayout implements ExtraCheckable {

    private boolean mChecked;

    public FrameCheckLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public void setCheckedAnimated(boolean checked) {
        // No animation runs; the flag is set at once.
        setChecked(checked);
    }
}
