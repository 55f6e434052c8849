package org.ralnerel.mangareader.providers;

import org.ralnerel.mangareader.feature.manga.domain.MangaInfo;

/** The provider a manga was saved from is no longer installed. */
public class ProviderNotFound extends Exception {
    public final MangaInfo info;

    public ProviderNotFound(MangaInfo info) {
        super(info.provider);
        this.info = info;
    }
}
