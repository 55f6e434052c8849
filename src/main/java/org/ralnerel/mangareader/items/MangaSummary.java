/*
 * Extends the manga info with a description, three headline title/description pairs and the
 * chapter list, and round-trips all of it through a Bundle: toBundle adds these keys to the
 * parent's bundle, with each chapter as a nested bundle, and the Bundle constructor reads them
 * back.
 */
package org.ralnerel.mangareader.items;

import android.os.Bundle;

import java.util.ArrayList;

import org.ralnerel.mangareader.feature.manga.domain.MangaInfo;
import org.ralnerel.mangareader.lists.ChaptersList;

/** A manga with its details and chapters, as a provider's details page gives it. */
public class MangaSummary extends MangaInfo {
    public String description;
    public String headlineTitle1 = "";
    public String headlineTitle2 = "";
    public String headlineTitle3 = "";
    public String headlineDesc1 = "";
    public String headlineDesc2 = "";
    public String headlineDesc3 = "";
    public ChaptersList chapters = new ChaptersList();

    /**
     * Only the parent's bundle constructor reads info here; this class's own fields keep their
     * initial values.
     */
    public MangaSummary(MangaInfo info) {
        super(info.toBundle());
    }

    /**
     * Copies through a Bundle, so the new summary shares no chapter objects with the old one.
     */
    public MangaSummary(MangaSummary summary) {
        this(summary.toBundle());
    }

    public MangaSummary(Bundle bundle) {
        super(bundle);
        description = bundle.getString("description");
        // The default also replaces a stored null, so a headline never reads back as null.
        headlineTitle1 = bundle.getString("headlineTitle1", "");
        headlineTitle2 = bundle.getString("headlineTitle2", "");
        headlineTitle3 = bundle.getString("headlineTitle3", "");
        headlineDesc1 = bundle.getString("headlineDesc1", "");
        headlineDesc2 = bundle.getString("headlineDesc2", "");
        headlineDesc3 = bundle.getString("headlineDesc3", "");
        // Absent when the bundle came from a plain manga info; the chapter list then stays empty.
        ArrayList<Bundle> list = bundle.getParcelableArrayList("chapters");
        if (list != null) {
            for (Bundle b : list) {
                chapters.add(new MangaChapter(b));
            }
        }
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString("description", description);
        bundle.putString("headlineTitle1", headlineTitle1);
        bundle.putString("headlineTitle2", headlineTitle2);
        bundle.putString("headlineTitle3", headlineTitle3);
        bundle.putString("headlineDesc1", headlineDesc1);
        bundle.putString("headlineDesc2", headlineDesc2);
        bundle.putString("headlineDesc3", headlineDesc3);
        ArrayList<Bundle> list = new ArrayList<>(chapters.size());
        for (MangaChapter chapter : chapters) {
            list.add(chapter.toBundle());
        }
        bundle.putParcelableArrayList("chapters", list);
        return bundle;
    }
}
