package org.ralnerel.mangareader.core.db.entity;

/** A saved chapter of a saved manga (`chapters` table). */
public class ChaptersEntity {
    public Integer id;
    public Long mangaId;
    public String name;
    public Integer number;

    public ChaptersEntity(Integer id, Long mangaId, String name, Integer number) {
        this.id = id;
        this.mangaId = mangaId;
        this.name = name;
        this.number = number;
    }
}
