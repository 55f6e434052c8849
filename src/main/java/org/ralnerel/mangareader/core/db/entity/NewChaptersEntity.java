package org.ralnerel.mangareader.core.db.entity;

/** A row of `new_chapters`: the chapter count last seen by the reader and the count found now. */
public class NewChaptersEntity {
    public Integer id;
    public Integer chaptersLast;
    public Integer chapters;

    public NewChaptersEntity(Integer id, Integer chaptersLast, Integer chapters) {
        this.id = id;
        this.chaptersLast = chaptersLast;
        this.chapters = chapters;
    }
}
