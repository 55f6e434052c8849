/*
 * Listens for taps on list items. Clicks accept any view holder, long clicks accept only the manga
 * list holder, and each returns a boolean.
 */
package org.ralnerel.mangareader.utils.choicecontrol;

import androidx.recyclerview.widget.RecyclerView;

import org.ralnerel.mangareader.feature.main.adapter.MangaListAdapter;

public interface OnHolderClickListener {
    boolean onClick(RecyclerView.ViewHolder holder);

    boolean onLongClick(MangaListAdapter.MangaViewHolder mangaViewHolder);
}
