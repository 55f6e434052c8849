package org.ralnerel.mangareader.feature.read.reader.recyclerpager.overscroll;

/**
 * Told the current over-scroll offset (in pixels) while the view is pulled or bounces back.
 */
public interface IOverScrollUpdateListener {
    void onOverScrollUpdate(IOverScrollDecor decor, float offset);
}
