/*
 * Reusable update that points one history row at a new path and provider; bind path first,
 * provider second and id third.
 */
package org.ralnerel.mangareader.core.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class UpdateHistoryPathProviderStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override public fun createQuery(): String {
        return "\n        UPDATE history \n        SET path = ?,\n            provider =?\n        WHERE id = ?\n    "
    }
}
