package org.ralnerel.mangareader.feature.read.reader.recyclerpager.overscroll;

import android.view.View;

/**
 * An over-scroll effect attached to a view.
 */
public interface IOverScrollDecor {
    View getView();

    void detach();
}
