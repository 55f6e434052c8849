/*
 * Tracks a multiple selection over a RecyclerView as a set of adapter positions tied to one
 * ActionMode. onLongClick starts the mode through an internal ActionMode.Callback that forwards to
 * the ModalChoiceCallback, then checks the pressed item. While the mode is open, onClick toggles
 * items, sets the title to the count and reports each change. Emptying the set finishes the mode,
 * and the mode's destroy step clears the set and refreshes the adapter, so selection and mode end
 * together.
 */
package org.ralnerel.mangareader.utils.choicecontrol;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.TreeSet;

import org.ralnerel.mangareader.feature.main.adapter.MangaListAdapter;

/**
 * Multiple choice over a RecyclerView adapter: a long click starts an action mode and checks the
 * item, later clicks toggle items, and clearing the selection ends the action mode.
 */
public class ModalChoiceController implements OnHolderClickListener {

    private final RecyclerView.Adapter<?> mAdapter;
    /**
     * A TreeSet keeps positions sorted, which is what makes getSelectedItemsPositions ascending.
     */
    private final TreeSet<Integer> mSelected = new TreeSet<>();
    @Nullable
    private ModalChoiceCallback mCallback;
    @Nullable
    private ActionMode mActionMode;

    /**
     * With no callback set, each method returns false, so onCreateActionMode declines and no mode
     * starts.
     */
    private final ActionMode.Callback mCallbackWrapper = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return mCallback != null && mCallback.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return mCallback != null && mCallback.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return mCallback != null && mCallback.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // This runs however the mode ends (back, finish after the last uncheck, or
            // clearSelection), so the selection state is reset in one place.
            mActionMode = null;
            mSelected.clear();
            mAdapter.notifyDataSetChanged();
            if (mCallback != null) {
                mCallback.onDestroyActionMode(mode);
            }
        }
    };

    public ModalChoiceController(RecyclerView.Adapter<?> adapter) {
        mAdapter = adapter;
    }

    public void setCallback(@Nullable ModalChoiceCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean onClick(RecyclerView.ViewHolder holder) {
        if (mActionMode == null) {
            return false;
        }
        toggle(holder.getAdapterPosition());
        return true;
    }

    @Override
    public boolean onLongClick(MangaListAdapter.MangaViewHolder holder) {
        if (mCallback == null) {
            return false;
        }
        if (mActionMode == null) {
            mActionMode = holder.itemView.startActionMode(mCallbackWrapper);
            // startActionMode returns null when onCreateActionMode declines, and then nothing is
            // checked.
            if (mActionMode == null) {
                return false;
            }
        }
        int position = holder.getAdapterPosition();
        // A long click on an item that is already checked keeps it checked rather than toggling it
        // off.
        if (!mSelected.contains(position)) {
            toggle(position);
        }
        return true;
    }

    private void toggle(int position) {
        // NO_POSITION comes from a holder that is no longer bound to an adapter item, so there is
        // nothing to toggle.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // remove returns false when the position was absent, so one call either unchecks or checks
        // it. For example, {2, 5} toggled at 5 becomes {2} with title "1", and toggling 2 then
        // finishes the mode.
        if (!mSelected.remove(position)) {
            mSelected.add(position);
        }
        mAdapter.notifyItemChanged(position);
        if (mActionMode != null) {
            if (mSelected.isEmpty()) {
                mActionMode.finish();
            } else {
                mActionMode.setTitle(String.valueOf(mSelected.size()));
                if (mCallback != null) {
                    mCallback.onChoiceChanged(mActionMode, position);
                }
            }
        }
    }

    public boolean isItemChecked(int position) {
        return mSelected.contains(position);
    }

    /**
     * The checked positions in ascending order.
     */
    public int[] getSelectedItemsPositions() {
        int[] positions = new int[mSelected.size()];
        int i = 0;
        for (Integer position : mSelected) {
            positions[i++] = position;
        }
        return positions;
    }

    public void clearSelection() {
        mSelected.clear();
        mAdapter.notifyDataSetChanged();
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }
}
