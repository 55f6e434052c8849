package org.ralnerel.mangareader.core.db.entity;

/** How many favourites one category holds (`SELECT category, COUNT(*) as count ... GROUP BY category`). */
public class CategoryCount {
    public int count;
    public Integer category;

    public CategoryCount(int count, Integer category) {
        this.count = count;
        this.category = category;
    }
}
