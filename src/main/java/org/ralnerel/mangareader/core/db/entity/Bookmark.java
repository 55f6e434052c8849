package org.ralnerel.mangareader.core.db.entity;

/** A row of the `bookmarks` table: a page of a chapter the reader marked. */
public class Bookmark {
    public Integer _id;
    public Integer mangaId;
    public Integer chapter;
    public Integer page;
    public String name;
    public String thumbnailFile;
    public Long datetime;

    public Bookmark() {
    }
}
