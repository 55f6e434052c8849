package org.ralnerel.mangareader.core.db.entity;

/** A saved page file of a saved chapter (`pages` table). */
public class PagesEntity {
    public Integer id;
    public Integer chapterId;
    public Long mangaId;
    public String file;
    public Integer number;

    public PagesEntity(Integer id, Integer chapterId, Long mangaId, String file, Integer number) {
        this.id = id;
        this.chapterId = chapterId;
        this.mangaId = mangaId;
        this.file = file;
        this.number = number;
    }
}
