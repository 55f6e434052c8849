package org.ralnerel.mangareader.core.db.entity;

import java.util.ArrayList;
import java.util.List;

import org.ralnerel.mangareader.feature.manga.domain.MangaInfo;

/**
 * A row of the `history` table: where the reader stopped in a manga. `summary` holds the genres,
 * `lastIndex` the serialized list of the last chapters read, `duration` the reading time in ms.
 */
public class HistoryInfo {
    public Long id;
    public String name;
    public String subtitle;
    public String summary;
    public String preview;
    public String provider;
    public String path;
    public Long timestamp;
    public Integer chapter;
    public Integer page;
    public Integer size;
    public String lastIndex;
    public Integer percent;
    public Long duration;
    public Integer rating;
    public Boolean isWeb;

    public HistoryInfo(Long id, String name, String subtitle, String summary, String preview,
                       String provider, String path, Long timestamp, Integer chapter, Integer page,
                       Integer size, String lastIndex, Integer percent, Long duration, Integer rating,
                       Boolean isWeb) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.summary = summary;
        this.preview = preview;
        this.provider = provider;
        this.path = path;
        this.timestamp = timestamp;
        this.chapter = chapter;
        this.page = page;
        this.size = size;
        this.lastIndex = lastIndex;
        this.percent = percent;
        this.duration = duration;
        this.rating = rating;
        this.isWeb = isWeb;
    }

    /** The `isweb` column under its column name. */
    public Boolean getIsweb() {
        return isWeb;
    }

    /** The manga this row is about, as the lists show it. */
    public MangaInfo getManga() {
        MangaInfo info = new MangaInfo();
        info.id = id == null ? 0 : id.intValue();
        info.name = name;
        info.subtitle = subtitle;
        info.genres = summary;
        info.preview = preview;
        info.provider = provider;
        info.path = path;
        info.percent = percent == null ? 0 : percent;
        info.rating = rating == null ? 0 : rating;
        return info;
    }

    public static List<MangaInfo> historyToMangaList(ArrayList<HistoryInfo> list) {
        ArrayList<MangaInfo> result = new ArrayList<>(list.size());
        for (HistoryInfo history : list) {
            result.add(history.getManga());
        }
        return result;
    }
}
