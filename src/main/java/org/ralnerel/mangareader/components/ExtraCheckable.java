package org.ralnerel.mangareader.components;

import android.widget.Checkable;

/**
 * Extends Checkable with a way to change the checked state with animation.
 */
public interface ExtraCheckable extends Checkable {
    /**
     * Changes the checked state of this view.
     *
     * @param checked true to check the view, false to uncheck it
     */

    public void setCheckedAnimated(boolean checked);
}
