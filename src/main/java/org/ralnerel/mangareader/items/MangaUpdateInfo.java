package org.ralnerel.mangareader.items;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** A favourite whose chapter count grew since it was last read. */
public class MangaUpdateInfo {
    public int mangaId;
    public String mangaName;
    public String imageCoverUrl;
    public int lastChapters;
    public int chapters;
    public List<String> chaptersList = new ArrayList<>();
    public Bundle updateBundle = new Bundle();
}
