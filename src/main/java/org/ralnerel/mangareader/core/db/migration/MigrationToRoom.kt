package org.ralnerel.mangareader.core.db.migration

import android.content.Context

import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase

import org.ralnerel.mangareader.core.db.AppDatabase_Impl

/**
 * One step of the way from the pre-Room database file (version 21) to the Room schema (33). Every
 * step brings each table to the schema the DAOs read and keeps its rows: a missing table is
 * created, a table whose columns differ is rebuilt with the rows copied over, older column and
 * table names mapped to the current ones. A table already in shape is left alone, so after the
 * first step the later ones find nothing to do.
 */
class MigrationToRoom(context: Context, startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {

    override fun migrate(db: SupportSQLiteDatabase) {
        for (table in AppDatabase_Impl.TABLES) {
            val source = (listOf(table.name) + (OLD_TABLE_NAMES[table.name] ?: emptyList()))
                .firstOrNull { exists(db, it) }
            if (source == null) {
                db.execSQL(table.createQuery)
                continue
            }
            if (source == table.name && table.info() == TableInfo.read(db, table.name)) {
                continue
            }
            val oldColumns = columnsOf(db, source)
            val temp = "${table.name}_old"
            db.execSQL("DROP TABLE IF EXISTS `$temp`")
            db.execSQL("ALTER TABLE `$source` RENAME TO `$temp`")
            db.execSQL(table.createQuery)
            val columns = table.columns.map { it.substringBefore(' ') }
            val values = columns.map { column ->
                val names = listOf(column) + (OLD_COLUMN_NAMES["${table.name}.$column"] ?: emptyList())
                names.firstOrNull { it.lowercase() in oldColumns }?.let { "`$it`" } ?: "NULL"
            }
            db.execSQL("INSERT INTO `${table.name}` (${columns.joinToString(",") { "`$it`" }}) " +
                "SELECT ${values.joinToString(",")} FROM `$temp`")
            db.execSQL("DROP TABLE `$temp`")
        }
    }

    private fun exists(db: SupportSQLiteDatabase, name: String): Boolean =
        db.query("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", arrayOf<Any?>(name)).use {
            it.moveToFirst()
        }

    private fun columnsOf(db: SupportSQLiteDatabase, table: String): Set<String> =
        db.query("PRAGMA table_info(`$table`)").use { cursor ->
            val nameIndex = cursor.getColumnIndexOrThrow("name")
            val result = HashSet<String>()
            while (cursor.moveToNext()) {
                result.add(cursor.getString(nameIndex).lowercase())
            }
            result
        }

    private companion object {
        /** Names the older files gave a table. */
        val OLD_TABLE_NAMES = mapOf("mangas" to listOf("manga"))

        /** Names the older files gave a column, as `table.column`. */
        val OLD_COLUMN_NAMES = mapOf(
            "history.timestamp" to listOf("last"),
            "history.summary" to listOf("genres"),
            "history.last_index" to listOf("chapterTitle"),
            "history.percent" to listOf("maxPage"),
            "mangas.timestamp" to listOf("lastupdated"),
        )
    }
}
