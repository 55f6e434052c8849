/*
 * Carries one favourites row field for field. The fields follow the table's columns, and
 * last_update keeps its column name. The constructor takes them in the same order as the CREATE
 * statement.
 */
package org.ralnerel.mangareader.core.db.entity;

/** A row of the `favourites` table; `summary` holds the genres, `category` the tab it is filed under. */
public class FavouriteInfo {
    public Integer id;
    public String name;
    public String subtitle;
    public String summary;
    public String provider;
    public String preview;
    public String path;
    /**
     * Held as Long while percent and last_update are Integer; an SQLite INTEGER column holds up to
     * 64 bits.
     */
    public Long timestamp;
    public Integer percent;
    public Integer last_update;
    public Integer rating;
    public Integer category;

    public FavouriteInfo(Integer id, String name, String subtitle, String summary, String provider,
                         String preview, String path, Long timestamp, Integer percent,
                         Integer last_update, Integer rating, Integer category) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.summary = summary;
        this.provider = provider;
        this.preview = preview;
        this.path = path;
        this.timestamp = timestamp;
        this.percent = percent;
        this.last_update = last_update;
        this.rating = rating;
        this.category = category;
    }
}
