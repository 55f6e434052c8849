/*
 * Reusable update that replaces one history row's preview; parameter 1 is the new preview and
 * parameter 2 the id.
 */
package org.ralnerel.mangareader.core.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class SetHistoryPreviewStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override public fun createQuery(): String {
        return "UPDATE history SET preview=? WHERE id=?"
    }
}
