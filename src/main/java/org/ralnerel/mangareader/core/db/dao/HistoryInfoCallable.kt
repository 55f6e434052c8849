/*
 * Runs a prepared history query and turns its first row into one HistoryInfo, or returns null when
 * the query yields no rows. call() opens a cursor on the owning DAO's database and resolves all
 * sixteen column positions up front. It then reads each column behind a null check so SQL NULL
 * stays null, converts the isweb integer into a Boolean, and closes the cursor in a finally block.
 * The query object is kept between calls and is released only by finalize, so the same instance
 * can be called again with its bound arguments unchanged.
 */
package org.ralnerel.mangareader.core.db.dao

import android.database.Cursor

import androidx.room.util.query
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow

import java.util.concurrent.Callable

import org.ralnerel.mangareader.core.db.entity.HistoryInfo

/**
 * Wrapping the read as a Callable lets the caller decide when and on which thread it runs; nothing
 * touches the database until call() is invoked.
 */
internal class HistoryInfoCallable(dao: HistoryDao_Impl, statement: RoomSQLiteQuery) : Callable<HistoryInfo?> {
    /**
     * Only its __db is used, as the database the cursor is opened against.
     */
    val dao: HistoryDao_Impl
    /**
     * Arrives with its arguments already bound; call() only reads through it and never releases
     * it.
     */
    val statement: RoomSQLiteQuery

    override fun call(): HistoryInfo? {
        // false tells Room not to copy the result into memory first, and null passes no
        // cancellation signal, so this cursor stays live until the finally block closes it.
        val _cursor: Cursor = query(dao.__db, statement, false, null)
        try {
            // Every index is looked up before the cursor moves, so a query that leaves out any of
            // these sixteen columns throws here, before any row is read.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
            val _cursorIndexOfPreview: Int = getColumnIndexOrThrow(_cursor, "preview")
            val _cursorIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
            val _cursorIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
            val _cursorIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
            val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
            val _cursorIndexOfChapter: Int = getColumnIndexOrThrow(_cursor, "chapter")
            val _cursorIndexOfPage: Int = getColumnIndexOrThrow(_cursor, "page")
            val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
            val _cursorIndexOfLastIndex: Int = getColumnIndexOrThrow(_cursor, "last_index")
            val _cursorIndexOfPercent: Int = getColumnIndexOrThrow(_cursor, "percent")
            val _cursorIndexOfDuration: Int = getColumnIndexOrThrow(_cursor, "duration")
            val _cursorIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
            val _cursorIndexOfIsweb: Int = getColumnIndexOrThrow(_cursor, "isweb")
            // Only the first row is read: with several matching rows the rest are ignored, and
            // with none the result is null.
            val _result: HistoryInfo?
            if (_cursor.moveToFirst()) {
                // Each column is tested with isNull before the typed getter because a getter could
                // otherwise report NULL as 0; for example a NULL timestamp becomes null here
                // rather than 0.
                val _tmpId: Long?
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                }
                val _tmpName: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName)
                }
                val _tmpSubtitle: String?
                if (_cursor.isNull(_cursorIndexOfSubtitle)) {
                    _tmpSubtitle = null
                } else {
                    _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle)
                }
                val _tmpPreview: String?
                if (_cursor.isNull(_cursorIndexOfPreview)) {
                    _tmpPreview = null
                } else {
                    _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
                }
                val _tmpSummary: String?
                if (_cursor.isNull(_cursorIndexOfSummary)) {
                    _tmpSummary = null
                } else {
                    _tmpSummary = _cursor.getString(_cursorIndexOfSummary)
                }
                val _tmpProvider: String?
                if (_cursor.isNull(_cursorIndexOfProvider)) {
                    _tmpProvider = null
                } else {
                    _tmpProvider = _cursor.getString(_cursorIndexOfProvider)
                }
                val _tmpPath: String?
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath)
                }
                val _tmpTimestamp: Long?
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmpTimestamp = null
                } else {
                    _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
                }
                // chapter, page, size, percent, rating and isweb are read as Int, while id,
                // timestamp and duration are read as Long.
                val _tmpChapter: Int?
                if (_cursor.isNull(_cursorIndexOfChapter)) {
                    _tmpChapter = null
                } else {
                    _tmpChapter = _cursor.getInt(_cursorIndexOfChapter)
                }
                val _tmpPage: Int?
                if (_cursor.isNull(_cursorIndexOfPage)) {
                    _tmpPage = null
                } else {
                    _tmpPage = _cursor.getInt(_cursorIndexOfPage)
                }
                val _tmpSize: Int?
                if (_cursor.isNull(_cursorIndexOfSize)) {
                    _tmpSize = null
                } else {
                    _tmpSize = _cursor.getInt(_cursorIndexOfSize)
                }
                // last_index is a text column, so it is carried through as the raw string.
                val _tmpLastIndex: String?
                if (_cursor.isNull(_cursorIndexOfLastIndex)) {
                    _tmpLastIndex = null
                } else {
                    _tmpLastIndex = _cursor.getString(_cursorIndexOfLastIndex)
                }
                val _tmpPercent: Int?
                if (_cursor.isNull(_cursorIndexOfPercent)) {
                    _tmpPercent = null
                } else {
                    _tmpPercent = _cursor.getInt(_cursorIndexOfPercent)
                }
                val _tmpDuration: Long?
                if (_cursor.isNull(_cursorIndexOfDuration)) {
                    _tmpDuration = null
                } else {
                    _tmpDuration = _cursor.getLong(_cursorIndexOfDuration)
                }
                val _tmpRating: Int?
                if (_cursor.isNull(_cursorIndexOfRating)) {
                    _tmpRating = null
                } else {
                    _tmpRating = _cursor.getInt(_cursorIndexOfRating)
                }
                val _tmpIsweb: Int?
                if (_cursor.isNull(_cursorIndexOfIsweb)) {
                    _tmpIsweb = null
                } else {
                    _tmpIsweb = _cursor.getInt(_cursorIndexOfIsweb)
                }
                // isweb is stored as an integer: 0 gives false, any other value gives true (1 and
                // 2 both yield true), and NULL stays null.
                val _tmpIsweb_1: Boolean?
                if (_tmpIsweb == null) {
                    _tmpIsweb_1 = null
                } else {
                    val _tmp: Int = _tmpIsweb
                    _tmpIsweb_1 = _tmp != 0
                }
                // Arguments are positional, so this order must follow HistoryInfo's constructor
                // parameters rather than the order of the column lookups above.
                _result = HistoryInfo(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpPreview, _tmpProvider, _tmpPath,
                        _tmpTimestamp, _tmpChapter, _tmpPage, _tmpSize, _tmpLastIndex, _tmpPercent, _tmpDuration,
                        _tmpRating, _tmpIsweb_1)
            } else {
                _result = null
            }
            return _result
        } finally {
            // Runs on every exit, including when a column lookup throws, so this method never
            // leaves the cursor open.
            _cursor.close()
        }
    }

    /**
     * This is the only place the statement is released; because call() leaves it alone, the same
     * instance can run the query repeatedly.
     */
    fun finalize() {
        statement.release()
    }

    init {
        this.dao = dao
        this.statement = statement
    }
}
