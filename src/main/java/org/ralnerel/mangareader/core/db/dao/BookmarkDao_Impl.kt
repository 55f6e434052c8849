/*
 * Implements BookmarkDao over the given Room database, running SQL against the bookmarks table.
 * The init block builds the upsert adapter and the shared delete statements once. Each delete
 * acquires its statement, binds the arguments, runs it inside a transaction and releases it.
 * deleteByMangaId instead compiles its own statement on every call, because its placeholder count
 * depends on the input. Reads bind a pooled query, walk the cursor and map each row into a new
 * Bookmark column by column, turning NULL columns into null fields. The no-argument getAll wraps
 * that mapping in LiveData that re-runs when the bookmarks table changes, while the other reads
 * block and return the result directly.
 */
package org.ralnerel.mangareader.core.db.dao

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.lifecycle.LiveData
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable
import org.ralnerel.mangareader.core.db.AppDatabase_Impl
import org.ralnerel.mangareader.core.db.entity.Bookmark
import androidx.room.EntityUpsertionAdapter

class BookmarkDao_Impl(
    private val __db: AppDatabase_Impl
) : BookmarkDao {
    // Upsertion adapter built from the insert adapter and the update adapter
    private val __upsertionAdapterOfBookmark: EntityUpsertionAdapter<Bookmark>

    /**
     * Reusable compiled statement for deleteById. Every acquire must be paired with a release so
     * the shared statement can be handed out again.
     */
    private val __preparedStmtOfDeleteById: SharedSQLiteStatement

    /**
     * Reusable statement for deleteBy. It matches a row only when the manga, chapter and page all
     * equal the bound values.
     */
    private val __preparedStmtOfDeleteBy: SharedSQLiteStatement

    private val __preparedStmtOfDeleteAll: SharedSQLiteStatement

    init {
        // The insert adapter runs first. Room's upsertion adapter runs the update adapter for the
        // same entity when that insert fails on a unique constraint, for example an _id that
        // already exists.
        this.__upsertionAdapterOfBookmark = EntityUpsertionAdapter<Bookmark>(object : EntityInsertionAdapter<Bookmark>(__db) {
            public override fun createQuery(): String {
                return "INSERT INTO `bookmarks` (`_id`,`manga_id`,`chapter`,`page`,`name`,`thumbnail`,`timestamp`) VALUES (?,?,?,?,?,?,?)"
            }

            // Binds the seven columns in the order of the INSERT column list, using 1-based
            // indexes. Each null field is bound as SQL NULL rather than a default value, so nulls
            // are stored as NULL.
            public override fun bind(statement: SupportSQLiteStatement, entity: Bookmark) {
                if (entity._id == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindLong(1, entity._id!!.toLong())
                }
                if (entity.mangaId == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindLong(2, entity.mangaId!!.toLong())
                }
                if (entity.chapter == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, entity.chapter!!.toLong())
                }
                if (entity.page == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindLong(4, entity.page!!.toLong())
                }
                if (entity.name == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindString(5, entity.name!!)
                }
                if (entity.thumbnailFile == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindString(6, entity.thumbnailFile!!)
                }
                if (entity.datetime == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, entity.datetime!!)
                }
            }
        }, object : EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
            public override fun createQuery(): String {
                // Parameters 1 to 7 set every column, including _id itself. Parameter 8 selects
                // the row to change by its _id.
                return "UPDATE `bookmarks` SET `_id` = ?,`manga_id` = ?,`chapter` = ?,`page` = ?,`name` = ?,`thumbnail` = ?,`timestamp` = ? WHERE `_id` = ?"
            }

            public override fun bind(statement: SupportSQLiteStatement, entity: Bookmark) {
                if (entity._id == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindLong(1, entity._id!!.toLong())
                }
                if (entity.mangaId == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindLong(2, entity.mangaId!!.toLong())
                }
                if (entity.chapter == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, entity.chapter!!.toLong())
                }
                if (entity.page == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindLong(4, entity.page!!.toLong())
                }
                if (entity.name == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindString(5, entity.name!!)
                }
                if (entity.thumbnailFile == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindString(6, entity.thumbnailFile!!)
                }
                if (entity.datetime == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, entity.datetime!!)
                }
                // The WHERE key reuses _id. When it is null, `_id = NULL` is never true in SQL, so
                // the update changes no row.
                if (entity._id == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindLong(8, entity._id!!.toLong())
                }
            }
        })
        // Deletes the rows whose _id equals the bound value. executeUpdateDelete reports how many
        // rows were removed.
        this.__preparedStmtOfDeleteById = object : SharedSQLiteStatement(__db) {
            public override fun createQuery(): String {
                val _query: String = "DELETE FROM bookmarks WHERE _id=?"
                return _query
            }
        }
        this.__preparedStmtOfDeleteBy = object : SharedSQLiteStatement(__db) {
            public override fun createQuery(): String {
                val _query: String = "DELETE FROM bookmarks WHERE manga_id=? AND chapter=? AND page=?"
                return _query
            }
        }
        this.__preparedStmtOfDeleteAll = object : SharedSQLiteStatement(__db) {
            public override fun createQuery(): String {
                val _query: String = "DELETE FROM bookmarks"
                return _query
            }
        }
    }

    /**
     * The insert-or-update runs inside one transaction. If upsert throws, setTransactionSuccessful
     * is skipped and endTransaction rolls the work back.
     */
    override fun upsert(bookmark: Bookmark) {
        // Throws if called from inside a suspending Room transaction, since this method blocks and
        // opens its own transaction.
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            __upsertionAdapterOfBookmark.upsert(bookmark)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Returns the number of rows removed, which is 0 when no bookmark has that id.
     */
    override fun deleteById(id: Int): Int {
        __db.assertNotSuspendingTransaction()
        // The shared statement is taken before the try, so the outer finally only releases a
        // statement that was actually acquired.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteById.acquire()
        var _argIndex: Int = 1
        // The Int id widens to Long because SQLite binds integers as 64-bit values.
        _stmt.bindLong(_argIndex, id.toLong())
        try {
            __db.beginTransaction()
            try {
                // setTransactionSuccessful runs only when the delete returns normally. On an
                // exception, endTransaction rolls the delete back.
                val _result: Int = _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
                return _result
            } finally {
                __db.endTransaction()
            }
        } finally {
            // The release runs even when the transaction throws, so the shared statement is never
            // left marked as in use.
            __preparedStmtOfDeleteById.release(_stmt)
        }
    }

    /**
     * Deletes bookmarks at one exact position. For example, (7, 3, 12) removes only rows with
     * manga_id 7, chapter 3 and page 12, and returns how many there were.
     */
    override fun deleteBy(
        mangaId: Int,
        chapter: Int,
        page: Int,
    ): Int {
        __db.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteBy.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, mangaId.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, chapter.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, page.toLong())
        try {
            __db.beginTransaction()
            try {
                val _result: Int = _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
                return _result
            } finally {
                __db.endTransaction()
            }
        } finally {
            __preparedStmtOfDeleteBy.release(_stmt)
        }
    }

    /**
     * Deletes the bookmarks of every manga id in the array with one statement and returns the
     * number of rows removed.
     */
    override fun deleteByMangaId(mangaIds: LongArray): Int {
        __db.assertNotSuspendingTransaction()
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM bookmarks WHERE manga_id IN(")
        val _inputSize: Int = mangaIds.size
        // Adds one comma-separated placeholder per id, so three ids give `IN(?,?,?)`. An empty
        // array gives `IN()` with nothing bound.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // The statement is compiled on each call because its SQL text changes with the array size,
        // so a shared statement cannot be used.
        val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
        var _argIndex: Int = 1
        // Placeholders are numbered from 1 in array order, so the nth id binds to index n.
        for (_item: Long in mangaIds) {
            _stmt.bindLong(_argIndex, _item)
            _argIndex++
        }
        __db.beginTransaction()
        try {
            val _result: Int = _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Returns LiveData whose value is rebuilt by running the callable whenever Room's invalidation
     * tracker reports a change to the bookmarks table, with the newest timestamp first.
     */
    override fun getAll(): LiveData<ArrayList<Bookmark>> {
        val _sql: String = "SELECT * FROM bookmarks ORDER BY timestamp DESC"
        // The query is taken from Room's pool once, with zero arguments, and reused by every
        // re-run of the callable below.
        val _statement: RoomSQLiteQuery = acquire(_sql, 0)
        // The false flag means the callable's query is not wrapped in a transaction.
        return __db.invalidationTracker.createLiveData<ArrayList<Bookmark>>(arrayOf<String>(
            "bookmarks"), false, object : Callable<ArrayList<Bookmark>?> {
            // The pooled query goes back to the pool only when the callable is garbage-collected,
            // because the LiveData may call it again at any time until then.
            protected fun finalize() {
                _statement.release()
            }

            // Each call opens a new cursor and builds a fresh list. The cursor is closed even if
            // mapping throws.
            public override fun call(): ArrayList<Bookmark>? {
                val _cursor: Cursor = query(__db, _statement, false, null)
                try {
                    // Column positions are looked up by name once per query, before the row loop.
                    // A missing column throws rather than letting the wrong field be read.
                    val __db_columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
                    val _mangaId: Int = getColumnIndexOrThrow(_cursor, "manga_id")
                    val _chapter: Int = getColumnIndexOrThrow(_cursor, "chapter")
                    val _page: Int = getColumnIndexOrThrow(_cursor, "page")
                    val _name: Int = getColumnIndexOrThrow(_cursor, "name")
                    val _thumbnailFile: Int = getColumnIndexOrThrow(_cursor, "thumbnail")
                    val _datetime: Int = getColumnIndexOrThrow(_cursor, "timestamp")
                    // The list is presized to the row count, so adding rows never has to grow it.
                    val _result: ArrayList<Bookmark> =
                        ArrayList<Bookmark>(_cursor.getCount())
                    while (_cursor.moveToNext()) {
                        val _item: Bookmark
                        _item = Bookmark()
                        // Every column is checked with isNull first, because getInt and getLong
                        // would turn NULL into 0 and hide the missing value.
                        val _tmp_id: Int?
                        if (_cursor.isNull(__db_columnIndexOfId)) {
                            _tmp_id = null
                        } else {
                            _tmp_id = _cursor.getInt(__db_columnIndexOfId)
                        }
                        _item._id = _tmp_id
                        if (_cursor.isNull(_mangaId)) {
                            _item.mangaId = null
                        } else {
                            _item.mangaId = _cursor.getInt(_mangaId)
                        }
                        if (_cursor.isNull(_chapter)) {
                            _item.chapter = null
                        } else {
                            _item.chapter = _cursor.getInt(_chapter)
                        }
                        if (_cursor.isNull(_page)) {
                            _item.page = null
                        } else {
                            _item.page = _cursor.getInt(_page)
                        }
                        if (_cursor.isNull(_name)) {
                            _item.name = null
                        } else {
                            _item.name = _cursor.getString(_name)
                        }
                        if (_cursor.isNull(_thumbnailFile)) {
                            _item.thumbnailFile = null
                        } else {
                            _item.thumbnailFile = _cursor.getString(_thumbnailFile)
                        }
                        if (_cursor.isNull(_datetime)) {
                            _item.datetime = null
                        } else {
                            _item.datetime = _cursor.getLong(_datetime)
                        }
                        _result.add(_item)
                    }
                    // An empty table gives an empty list, not null, even though the Callable type
                    // allows null.
                    return _result
                } finally {
                    _cursor.close()
                }
            }
        })
    }

    /**
     * Blocking read of one manga's bookmarks, newest first. SQLite sorts NULL timestamps below
     * every value, so they come last in descending order.
     */
    override fun getAll(mangaId: Int): ArrayList<Bookmark> {
        val _sql: String = "SELECT * FROM bookmarks WHERE manga_id=? ORDER BY timestamp DESC"
        val _statement: RoomSQLiteQuery = acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, mangaId.toLong())
        // The check happens after binding but before the query runs, so a call from a suspending
        // transaction fails without touching the database.
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val __db_columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
            val _mangaId: Int = getColumnIndexOrThrow(_cursor, "manga_id")
            val _chapter: Int = getColumnIndexOrThrow(_cursor, "chapter")
            val _page: Int = getColumnIndexOrThrow(_cursor, "page")
            val _name: Int = getColumnIndexOrThrow(_cursor, "name")
            val _thumbnailFile: Int = getColumnIndexOrThrow(_cursor, "thumbnail")
            val _datetime: Int = getColumnIndexOrThrow(_cursor, "timestamp")
            // Rows are mapped field by field as in the live getAll, with the same NULL-to-null
            // handling.
            val _result: ArrayList<Bookmark> = ArrayList<Bookmark>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: Bookmark
                _item = Bookmark()
                val _tmp_id: Int?
                if (_cursor.isNull(__db_columnIndexOfId)) {
                    _tmp_id = null
                } else {
                    _tmp_id = _cursor.getInt(__db_columnIndexOfId)
                }
                _item._id = _tmp_id
                if (_cursor.isNull(_mangaId)) {
                    _item.mangaId = null
                } else {
                    _item.mangaId = _cursor.getInt(_mangaId)
                }
                if (_cursor.isNull(_chapter)) {
                    _item.chapter = null
                } else {
                    _item.chapter = _cursor.getInt(_chapter)
                }
                if (_cursor.isNull(_page)) {
                    _item.page = null
                } else {
                    _item.page = _cursor.getInt(_page)
                }
                if (_cursor.isNull(_name)) {
                    _item.name = null
                } else {
                    _item.name = _cursor.getString(_name)
                }
                if (_cursor.isNull(_thumbnailFile)) {
                    _item.thumbnailFile = null
                } else {
                    _item.thumbnailFile = _cursor.getString(_thumbnailFile)
                }
                if (_cursor.isNull(_datetime)) {
                    _item.datetime = null
                } else {
                    _item.datetime = _cursor.getLong(_datetime)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            // The cursor is closed before the query returns to Room's pool, and both steps run
            // even if mapping throws.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Narrows the read to one chapter of one manga. Both arguments must match, so a bookmark with
     * a NULL chapter is never returned here.
     */
    override fun getAll(mangaId: Int, chapter: Int): ArrayList<Bookmark> {
        val _sql: String =
            "SELECT * FROM bookmarks WHERE manga_id=? AND chapter=? ORDER BY timestamp DESC"
        // Two arguments are reserved for the two placeholders bound next: the manga id at index 1
        // and the chapter at index 2.
        val _statement: RoomSQLiteQuery = acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, mangaId.toLong())
        _argIndex = 2
        _statement.bindLong(_argIndex, chapter.toLong())
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val __db_columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
            val _mangaId: Int = getColumnIndexOrThrow(_cursor, "manga_id")
            val _chapter: Int = getColumnIndexOrThrow(_cursor, "chapter")
            val _page: Int = getColumnIndexOrThrow(_cursor, "page")
            val _name: Int = getColumnIndexOrThrow(_cursor, "name")
            val _thumbnailFile: Int = getColumnIndexOrThrow(_cursor, "thumbnail")
            val _datetime: Int = getColumnIndexOrThrow(_cursor, "timestamp")
            val _result: ArrayList<Bookmark> = ArrayList<Bookmark>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: Bookmark
                _item = Bookmark()
                val _tmp_id: Int?
                if (_cursor.isNull(__db_columnIndexOfId)) {
                    _tmp_id = null
                } else {
                    _tmp_id = _cursor.getInt(__db_columnIndexOfId)
                }
                _item._id = _tmp_id
                if (_cursor.isNull(_mangaId)) {
                    _item.mangaId = null
                } else {
                    _item.mangaId = _cursor.getInt(_mangaId)
                }
                if (_cursor.isNull(_chapter)) {
                    _item.chapter = null
                } else {
                    _item.chapter = _cursor.getInt(_chapter)
                }
                if (_cursor.isNull(_page)) {
                    _item.page = null
                } else {
                    _item.page = _cursor.getInt(_page)
                }
                if (_cursor.isNull(_name)) {
                    _item.name = null
                } else {
                    _item.name = _cursor.getString(_name)
                }
                if (_cursor.isNull(_thumbnailFile)) {
                    _item.thumbnailFile = null
                } else {
                    _item.thumbnailFile = _cursor.getString(_thumbnailFile)
                }
                if (_cursor.isNull(_datetime)) {
                    _item.datetime = null
                } else {
                    _item.datetime = _cursor.getLong(_datetime)
                }
                _result.add(_item)
            }
            // When no rows match, the result is an empty list.
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }
}
