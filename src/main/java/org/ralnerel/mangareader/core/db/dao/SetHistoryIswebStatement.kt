/*
 * Reusable update that sets isweb on one history row; bind isweb as parameter 1 and id as
 * parameter 2.
 */
package org.ralnerel.mangareader.core.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class SetHistoryIswebStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override public fun createQuery(): String {
        return "UPDATE history SET isweb = ? WHERE id = ?"
    }
}
