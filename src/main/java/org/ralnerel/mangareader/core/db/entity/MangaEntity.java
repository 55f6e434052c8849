package org.ralnerel.mangareader.core.db.entity;

/**
 * A saved manga (`mangas` table). `summary` holds the genres, `dir` the folder of its files,
 * `source` the address on the site it was saved from and `provider` that site's provider.
 */
public class MangaEntity {
    public Integer id;
    public String name;
    public String subtitle;
    public String summary;
    public String description;
    public String dir;
    public Long timestamp;
    public String source;
    public String provider;
    public Integer rating;

    public MangaEntity(Integer id, String name, String subtitle, String summary, String description,
                       String dir, Long timestamp, String source, String provider, Integer rating) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.summary = summary;
        this.description = description;
        this.dir = dir;
        this.timestamp = timestamp;
        this.source = source;
        this.provider = provider;
        this.rating = rating;
    }
}
