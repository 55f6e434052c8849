package org.ralnerel.mangareader.lists;

import java.util.ArrayList;

import org.ralnerel.mangareader.feature.manga.domain.MangaInfo;

public class MangaList extends ArrayList<MangaInfo> {
    /** Set when the site has no further page, so the list stops asking for one. */
    public boolean skipNextPage;

    public MangaList() {
    }

    public MangaList(int capacity) {
        super(capacity);
    }
}
