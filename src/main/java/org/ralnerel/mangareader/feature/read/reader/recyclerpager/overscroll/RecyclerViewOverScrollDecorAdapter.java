/*
 * Reports to an over-scroll effect whether the wrapped RecyclerView can scroll no further toward
 * its start or its end, along the axis its layout manager scrolls.
 */
package org.ralnerel.mangareader.feature.read.reader.recyclerpager.overscroll;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells the over-scroll effect whether the list is at its first or last scroll position.
 */
public class RecyclerViewOverScrollDecorAdapter {

    protected final RecyclerView mRecyclerView;

    public RecyclerViewOverScrollDecorAdapter(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public View getView() {
        return mRecyclerView;
    }

    public boolean isInAbsoluteStart() {
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        // The axis is horizontal only when a layout manager is set and scrolls horizontally;
        // otherwise, including with no layout manager, the vertical check applies. Direction -1
        // tests scrolling toward the start.
        if (manager != null && manager.canScrollHorizontally()) {
            return !mRecyclerView.canScrollHorizontally(-1);
        }
        return !mRecyclerView.canScrollVertically(-1);
    }

    public boolean isInAbsoluteEnd() {
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        if (manager != null && manager.canScrollHorizontally()) {
            return !mRecyclerView.canScrollHorizontally(1);
        }
        return !mRecyclerView.canScrollVertically(1);
    }
}
