package org.ralnerel.mangareader.feature.read.reader.recyclerpager.overscroll;

/**
 * States: 0 idle, 1 dragged at the start side, 2 dragged at the end side, 3 bouncing back.
 */
public interface IOverScrollStateListener {
    void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
