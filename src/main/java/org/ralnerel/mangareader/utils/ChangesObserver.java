package org.ralnerel.mangareader.utils;

import java.util.concurrent.CopyOnWriteArrayList;

import org.ralnerel.mangareader.feature.manga.domain.MangaInfo;

/** Tells the registered screens that a favourite or a saved manga changed. */
public class ChangesObserver {

    public static final ChangesObserver instance = new ChangesObserver();

    public final CopyOnWriteArrayList<OnMangaChangesListener> mListeners = new CopyOnWriteArrayList<>();

    private ChangesObserver() {
    }

    public void addListener(OnMangaChangesListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removeListener(OnMangaChangesListener listener) {
        mListeners.remove(listener);
    }

    /** category is the favourites category the manga went to, or -1 when it was removed. */
    public void emitOnFavouritesChanged(MangaInfo manga, int category) {
        for (OnMangaChangesListener listener : mListeners) {
            listener.onFavouritesChanged(manga, category);
        }
    }

    public interface OnMangaChangesListener {
        void onFavouritesChanged(MangaInfo manga, int category);

        void onLocalChanged(int mangaId);
    }
}
