/*
 * Builds Room's open helper for the eight tables in TABLES at schema version 33 and hands out one
 * DAO per type. TABLES drives everything: the CREATE statements run on a new file, the expected
 * column layouts checked on open, the names the invalidation tracker watches and the tables
 * clearAllTables empties. The open-helper delegate creates, drops and validates tables table by
 * table in list order, and passes create, open and destructive-migration events on to any
 * registered callbacks.
 */
package org.ralnerel.mangareader.core.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import org.ralnerel.mangareader.core.db.dao.BookmarkDao
import org.ralnerel.mangareader.core.db.dao.BookmarkDao_Impl
import org.ralnerel.mangareader.core.db.dao.FavouritesDao
import org.ralnerel.mangareader.core.db.dao.FavouritesDao_Impl
import org.ralnerel.mangareader.core.db.dao.HistoryDao
import org.ralnerel.mangareader.core.db.dao.HistoryDao_Impl
import org.ralnerel.mangareader.core.db.dao.NewChapterDao
import org.ralnerel.mangareader.core.db.dao.NewChapterDao_Impl
import org.ralnerel.mangareader.core.db.dao.SearchHistoryDao
import org.ralnerel.mangareader.core.db.dao.SearchHistoryDao_Impl
import org.ralnerel.mangareader.core.db.dao.save.ChaptersDao
import org.ralnerel.mangareader.core.db.dao.save.ChaptersDao_Impl
import org.ralnerel.mangareader.core.db.dao.save.MangaDao
import org.ralnerel.mangareader.core.db.dao.save.MangaDao_Impl
import org.ralnerel.mangareader.core.db.dao.save.PagesDao
import org.ralnerel.mangareader.core.db.dao.save.PagesDao_Impl

/**
 * The implementation of AppDatabase that Room looks up by name (`AppDatabase` + `_Impl`): the eight
 * tables at schema version 33, their invalidation tracker and the DAO instances.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "ClassName")
class AppDatabase_Impl : AppDatabase() {

    /**
     * Each DAO is built on its first request and then reused, so every call to the matching
     * accessor returns the same instance.
     */
    private val _mangaDao: MangaDao by lazy { MangaDao_Impl(this) }
    private val _chaptersDao: ChaptersDao by lazy { ChaptersDao_Impl(this) }
    private val _pagesDao: PagesDao by lazy { PagesDao_Impl(this) }
    private val _historyDao: HistoryDao by lazy { HistoryDao_Impl(this) }
    private val _bookmarkDao: BookmarkDao by lazy { BookmarkDao_Impl(this) }
    private val _favouritesDao: FavouritesDao by lazy { FavouritesDao_Impl(this) }
    private val _newChapterDao: NewChapterDao by lazy { NewChapterDao_Impl(this) }
    private val _searchHistoryDao: SearchHistoryDao by lazy { SearchHistoryDao_Impl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // RoomOpenHelper compares the hash stored in the file's master table with the two hashes
        // passed after the delegate, and upgrades an older file to VERSION.
        val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(VERSION) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                for (table in TABLES) {
                    db.execSQL(table.createQuery)
                }
                // The master table records IDENTITY_HASH so a later open can tell whether the file
                // was made for this schema.
                db.execSQL(RoomMasterTable.CREATE_QUERY)
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH))
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                for (table in TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `${table.name}`")
                }
                // The safe call skips notification when the database has no callback list.
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The connection is stored first, so the tracker and the callbacks run against a
                // database that already counts as open.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            // Each table found in the file must have the columns, types, nullability and keys of
            // its CREATE statement, else Room refuses to open the file.
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // Tables are checked in list order and the first mismatch ends the check; tables
                // in the file that are not in TABLES are never looked at.
                for (table in TABLES) {
                    val expected = table.info()
                    val existing = TableInfo.read(db, table.name)
                    // The message prints both layouts, so a failed open shows which column
                    // differs.
                    if (expected != existing) {
                        return RoomOpenHelper.ValidationResult(false, "${table.name}(org.ralnerel.mangareader.core.db.entity).\n Expected:\n$expected\n Found:\n$existing")
                    }
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, IDENTITY_HASH, LEGACY_HASH)
        // The factory from the configuration opens the file under config.name; a null name gives
        // an in-memory database.
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build()
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // There are no FTS shadow tables and no views, so both maps stay empty and the tracker
        // watches just the table names.
        val _shadowTablesMap = HashMap<String, String>(0)
        val _viewTables = HashMap<String, Set<String>>(0)
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, *TABLES.map { it.name }.toTypedArray())
    }

    override fun clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread()
        val _db = super.openHelper.writableDatabase
        try {
            // All the deletes run in one transaction, so they commit together or not at all.
            super.beginTransaction()
            for (table in TABLES) {
                _db.execSQL("DELETE FROM `${table.name}`")
            }
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // The checkpoint and VACUUM run even if a delete threw. SQLite refuses VACUUM inside a
            // transaction, so it is skipped while an outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    override fun mangaDao(): MangaDao = _mangaDao

    override fun chaptersDao(): ChaptersDao = _chaptersDao

    override fun pagesDao(): PagesDao = _pagesDao

    override fun historyDao(): HistoryDao = _historyDao

    override fun bookmarkDao(): BookmarkDao = _bookmarkDao

    override fun favouritesDao(): FavouritesDao = _favouritesDao

    override fun newChapterDao(): NewChapterDao = _newChapterDao

    override fun searchHistoryDao(): SearchHistoryDao = _searchHistoryDao

    /**
     * One table of the schema: its CREATE statement and its columns as
     * `name type [NOT NULL] [pk position]`, which must say the same thing.
     */
    internal class Table(val name: String, val createQuery: String, vararg val columns: String) {
        /**
         * Each spec is split on spaces. The first word is the name and the second the type, "NOT"
         * anywhere marks NOT NULL, and a trailing number is the primary-key position, else 0. "id
         * INTEGER NOT NULL 1" gives id, INTEGER, not null, pk 1; "name TEXT" gives name, TEXT,
         * nullable, pk 0.
         */
        fun info(): TableInfo {
            val _columns = HashMap<String, TableInfo.Column>(columns.size)
            for (column in columns) {
                val parts = column.split(" ")
                val notNull = parts.contains("NOT")
                val pk = parts.last().toIntOrNull() ?: 0
                // No default value, index or foreign key is expected, matching CREATE statements
                // that declare none.
                _columns[parts[0]] = TableInfo.Column(parts[0], parts[1], notNull, pk, null, TableInfo.CREATED_FROM_ENTITY)
            }
            return TableInfo(name, _columns, HashSet(), HashSet())
        }
    }

    companion object {
        /**
         * The number written to the file; RoomOpenHelper upgrades a file with a lower number
         * through migrations.
         */
        const val VERSION = 33

        /** MD5 of the schema version and the CREATE statements below. */
        const val IDENTITY_HASH = "20413487658449b492a600652850b50e"
        /**
         * The same hash is accepted under both names, so a file carrying it matches either check.
         */
        const val LEGACY_HASH = IDENTITY_HASH

        /**
         * List order is the order of creation, validation, migration and clearing. Each spec must
         * agree with its CREATE statement. An INTEGER PRIMARY KEY column is listed without NOT
         * NULL unless the statement says it, as history's id does.
         */
        @JvmField
        internal val TABLES = listOf(
            Table("bookmarks",
                "CREATE TABLE IF NOT EXISTS `bookmarks` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `manga_id` INTEGER, `chapter` INTEGER, `page` INTEGER, `name` TEXT, `thumbnail` TEXT, `timestamp` INTEGER)",
                "_id INTEGER 1", "manga_id INTEGER", "chapter INTEGER", "page INTEGER", "name TEXT", "thumbnail TEXT", "timestamp INTEGER"),
            Table("favourites",
                "CREATE TABLE IF NOT EXISTS `favourites` (`id` INTEGER, `name` TEXT, `subtitle` TEXT, `summary` TEXT, `provider` TEXT, `preview` TEXT, `path` TEXT, `timestamp` INTEGER, `percent` INTEGER, `last_update` INTEGER, `rating` INTEGER, `category` INTEGER, PRIMARY KEY(`id`))",
                "id INTEGER 1", "name TEXT", "subtitle TEXT", "summary TEXT", "provider TEXT", "preview TEXT", "path TEXT",
                "timestamp INTEGER", "percent INTEGER", "last_update INTEGER", "rating INTEGER", "category INTEGER"),
            Table("history",
                "CREATE TABLE IF NOT EXISTS `history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `subtitle` TEXT, `preview` TEXT, `summary` TEXT, `provider` TEXT, `path` TEXT, `timestamp` INTEGER, `chapter` INTEGER, `page` INTEGER, `size` INTEGER, `last_index` TEXT, `percent` INTEGER, `duration` INTEGER, `rating` INTEGER, `isweb` INTEGER)",
                "id INTEGER NOT NULL 1", "name TEXT", "subtitle TEXT", "preview TEXT", "summary TEXT", "provider TEXT", "path TEXT",
                "timestamp INTEGER", "chapter INTEGER", "page INTEGER", "size INTEGER", "last_index TEXT", "percent INTEGER",
                "duration INTEGER", "rating INTEGER", "isweb INTEGER"),
            Table("new_chapters",
                "CREATE TABLE IF NOT EXISTS `new_chapters` (`id` INTEGER, `chapters_last` INTEGER, `chapters` INTEGER, PRIMARY KEY(`id`))",
                "id INTEGER 1", "chapters_last INTEGER", "chapters INTEGER"),
            Table("search_history",
                "CREATE TABLE IF NOT EXISTS `search_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `query` TEXT)",
                "_id INTEGER 1", "query TEXT"),
            Table("chapters",
                "CREATE TABLE IF NOT EXISTS `chapters` (`id` INTEGER, `mangaid` INTEGER, `name` TEXT, `number` INTEGER, PRIMARY KEY(`id`))",
                "id INTEGER 1", "mangaid INTEGER", "name TEXT", "number INTEGER"),
            Table("mangas",
                "CREATE TABLE IF NOT EXISTS `mangas` (`id` INTEGER, `name` TEXT, `subtitle` TEXT, `summary` TEXT, `description` TEXT, `dir` TEXT, `timestamp` INTEGER, `source` TEXT, `provider` TEXT, `rating` INTEGER, PRIMARY KEY(`id`))",
                "id INTEGER 1", "name TEXT", "subtitle TEXT", "summary TEXT", "description TEXT", "dir TEXT",
                "timestamp INTEGER", "source TEXT", "provider TEXT", "rating INTEGER"),
            Table("pages",
                "CREATE TABLE IF NOT EXISTS `pages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `chapterid` INTEGER, `mangaid` INTEGER, `file` TEXT, `number` INTEGER)",
                "id INTEGER 1", "chapterid INTEGER", "mangaid INTEGER", "file TEXT", "number INTEGER"),
        )
    }
}
