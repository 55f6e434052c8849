/*
 * A plain mutable record of one manga. The Bundle constructor and toBundle use the same thirteen
 * keys with matching types, so a round trip through a Bundle keeps every field.
 */
package org.ralnerel.mangareader.feature.manga.domain;

import android.os.Bundle;

/**
 * A manga as the lists show it. The bundle keys are the ones the shortcut intent carries
 * (ContentShareHelper) and that PreviewActivity2 reads back.
 */
public class MangaInfo {
    public int id;
    public String name;
    public String subtitle;
    public String genres;
    public String path;
    public String preview;
    public String preview3;
    public String icon;
    public String provider;
    public String extra;
    public int status;
    public int percent;
    public float rating;

    /**
     * Strings start null and numbers start at zero; callers fill the fields directly.
     */
    public MangaInfo() {
    }

    /**
     * A key missing from the bundle leaves its field at the Bundle default: 0, null or 0f.
     */
    public MangaInfo(Bundle bundle) {
        id = bundle.getInt("id");
        name = bundle.getString("name");
        subtitle = bundle.getString("subtitle");
        genres = bundle.getString("genres");
        path = bundle.getString("path");
        preview = bundle.getString("preview");
        preview3 = bundle.getString("preview3");
        icon = bundle.getString("icon");
        provider = bundle.getString("provider");
        extra = bundle.getString("extra");
        status = bundle.getInt("status");
        percent = bundle.getInt("percent");
        rating = bundle.getFloat("rating");
    }

    /**
     * Builds a fresh Bundle on each call.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("name", name);
        bundle.putString("subtitle", subtitle);
        bundle.putString("genres", genres);
        bundle.putString("path", path);
        bundle.putString("preview", preview);
        bundle.putString("preview3", preview3);
        bundle.putString("icon", icon);
        bundle.putString("provider", provider);
        bundle.putString("extra", extra);
        bundle.putInt("status", status);
        bundle.putInt("percent", percent);
        bundle.putFloat("rating", rating);
        return bundle;
    }
}
