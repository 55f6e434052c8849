/*
 * Supplies Room's reusable statement that deletes every row of the history table, with no
 * parameters.
 */
package org.ralnerel.mangareader.core.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class DeleteAllHistoryStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override public fun createQuery(): String {
        return "DELETE FROM history"
    }
}
