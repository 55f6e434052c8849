/*
 * Supplies a reusable statement that deletes the single history row whose id is bound as parameter
 * 1.
 */
package org.ralnerel.mangareader.core.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class DeleteHistoryByIdStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override public fun createQuery(): String {
        return "DELETE FROM history WHERE id=?"
    }
}
