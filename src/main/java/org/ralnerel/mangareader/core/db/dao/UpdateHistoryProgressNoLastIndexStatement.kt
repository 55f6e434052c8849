/*
 * Reusable progress update for one history row that leaves last_index untouched. Ten parameters
 * bind in order: timestamp, chapter, page, percent, duration, rating, path, provider, preview,
 * then id.
 */
package org.ralnerel.mangareader.core.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class UpdateHistoryProgressNoLastIndexStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override public fun createQuery(): String {
        return "\n        UPDATE history \n        SET timestamp = ?, \n            chapter = ?, \n            page = ?, \n " +
                "           percent = ?, \n            duration = ?, \n            rating = ?," +
                "\n            path = ?,\n            provider =?,\n            preview =?\n\n        WHERE id = ?\n    "
    }
}
