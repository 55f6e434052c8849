/*
 * A chapter of a manga, passed between components as a Bundle with one key per field; missing ints
 * read as 0 and missing strings as null.
 */
package org.ralnerel.mangareader.items;

import android.os.Bundle;

import java.util.Objects;

public class MangaChapter {
    public int id;
    public int number;
    public String name;
    public String readLink;
    public String provider;
    public String subTeam;

    public MangaChapter() {
    }

    public MangaChapter(Bundle bundle) {
        id = bundle.getInt("id");
        number = bundle.getInt("number");
        name = bundle.getString("name");
        readLink = bundle.getString("readLink");
        provider = bundle.getString("provider");
        subTeam = bundle.getString("subTeam");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("number", number);
        bundle.putString("name", name);
        bundle.putString("readLink", readLink);
        bundle.putString("provider", provider);
        bundle.putString("subTeam", subTeam);
        return bundle;
    }

    /**
     * Chapters match on number and readLink alone, so id, name, provider and team don't matter;
     * hashCode uses the same two fields, keeping hashed collections consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MangaChapter)) return false;
        MangaChapter other = (MangaChapter) o;
        return number == other.number && Objects.equals(readLink, other.readLink);
    }

    @Override
    public int hashCode() {
        return Objects.hash(number, readLink);
    }
}
