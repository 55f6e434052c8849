package org.ralnerel.mangareader.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.ralnerel.mangareader.utils.AnimUtils;

/**
 * A FrameLayout that can be checked: the checked state goes to its drawable state (so a
 * state-list background or foreground shows it), and an animated change also dims the content
 * briefly.
 */
public class FrameCheckLayout extends FrameLayout implements ExtraCheckable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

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
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public void setCheckedAnimated(boolean checked) {
        if (mChecked == checked) {
            return;
        }
        setChecked(checked);
        animate().cancel();
        setAlpha(0.6f);
        animate().alpha(1f).setDuration(AnimUtils.DURATION_SHORT).start();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
