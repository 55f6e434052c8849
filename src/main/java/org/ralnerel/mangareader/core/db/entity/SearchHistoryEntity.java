/*
 * Holds one search_history row; the constructor takes the query before the id.
 */
package org.ralnerel.mangareader.core.db.entity;

/** A row of `search_history`. */
public class SearchHistoryEntity {
    public String query;
    public Long _id;

    public SearchHistoryEntity(String query, Long _id) {
        this.query = query;
        this._id = _id;
    }
}
