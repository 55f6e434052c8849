/*
 * Sizes itself so that its height always follows from the width it is offered, multiplied by
 * mAspectRatio, and the parent's height spec is ignored.
 */
package org.ralnerel.mangareader.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AutoHeightLayout extends FrameCheckLayout {
    /**
     * Height per unit of width: with a width of 260, height is (int) 360.0000095, which gives 360.
     */
    public double mAspectRatio = 1.384615421295166;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = View.MeasureSpec.getSize(widthMeasureSpec);

        // The cast truncates toward zero, so fractional pixels are dropped.
        int originalHeight = (int) (originalWidth * mAspectRatio);

        // Both specs are forced to EXACTLY, even when the parent offered AT_MOST or UNSPECIFIED.
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(originalWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(originalHeight, View.MeasureSpec.EXACTLY));
    }

    /**
     * Sets the aspect ratio of this view.
     * @param aspectRatio the new aspect ratio
     */

    public void setAspectRatio(float aspectRatio) {
        // The float is widened to double, and the new ratio is only used at the next measure pass.
        mAspectRatio = aspectRatio;
    }

}
