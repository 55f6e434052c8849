/*
 * Reusable progress update for one history row that also writes last_index. Eleven parameters bind
 * in order: timestamp, chapter, page, last_index, percent, duration, rating, path, provider,
 * preview, then id.
 */
package org.ralnerel.mangareader.core.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class UpdateHistoryProgressStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override public fun createQuery(): String {
        return "\n        UPDATE history \n        SET timestamp = ?, \n            chapter = ?, \n            page = ?, \n " +
                "           last_index = ?, \n            percent = ?, \n            duration = ?, \n            rating = ?," +
                "\n            path = ?,\n            provider =?,\n            preview =?\n        WHERE id = ?\n    "
    }
}
