/*
 * Stores and reads rows of the pages table, each tying a chapter id and a manga id to a file
 * string and a page number, through the database passed in. All writes to single rows go through
 * one upsertion adapter that tries an INSERT and, on a uniqueness conflict, runs an UPDATE keyed
 * on id. Deletes either reuse a shared prepared statement or build a statement whose IN list is
 * sized to the input array. Each write runs in its own transaction that commits only if the
 * statement returns without throwing. Every method first asserts that it is not called inside a
 * suspending transaction.
 */
package org.ralnerel.mangareader.core.db.dao.save

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import org.ralnerel.mangareader.core.db.AppDatabase_Impl
import org.ralnerel.mangareader.core.db.entity.PagesEntity

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION")
class PagesDao_Impl(
  __db: AppDatabase_Impl,
) : PagesDao {
  @JvmField
  val __db: AppDatabase_Impl

  /**
   * Shared DELETE by manga id; every acquire is paired with a release so the statement can be
   * handed out again.
   */
  @JvmField
  val __preparedStmtOfDeleteMangaId: SharedSQLiteStatement

  /**
   * Shared DELETE by chapter id and manga id, reused under the same acquire and release pairing.
   */
  @JvmField
  val __preparedStmtOfDeleteChapterIdAndMangaId: SharedSQLiteStatement

  /**
   * upsertAndReturnId inserts first and falls back to the update adapter only when the insert hits
   * a unique constraint.
   */
  @JvmField
  val __upsertionAdapterOfPagesEntity: EntityUpsertionAdapter<PagesEntity>
  init {
    this.__db = __db
    this.__preparedStmtOfDeleteMangaId = object : SharedSQLiteStatement(__db) {
      override fun createQuery(): String = "DELETE FROM pages WHERE mangaid=?"
    }
    this.__preparedStmtOfDeleteChapterIdAndMangaId = object : SharedSQLiteStatement(__db) {
      override fun createQuery(): String = "DELETE FROM pages WHERE chapterid=? AND mangaid=?"
    }
    this.__upsertionAdapterOfPagesEntity = EntityUpsertionAdapter<PagesEntity>(object : EntityInsertionAdapter<PagesEntity>(__db) {
      override fun createQuery(): String = "INSERT INTO `pages` (`id`,`chapterid`,`mangaid`,`file`,`number`) VALUES (?,?,?,?,?)"

      // Parameter positions follow the column list in the INSERT: 1 id, 2 chapterid, 3 mangaid, 4
      // file, 5 number; each null field binds NULL instead.
      override fun bind(statement: SupportSQLiteStatement, entity: PagesEntity) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id.toLong())
        }
        if (entity.chapterId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, entity.chapterId.toLong())
        }
        if (entity.mangaId == null) {
          statement.bindNull(3)
        } else {
          // mangaId is already a Long, so it is bound without the toLong conversion the Int fields
          // need.
          statement.bindLong(3, entity.mangaId)
        }
        if (entity.file == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, entity.file)
        }
        if (entity.number == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, entity.number.toLong())
        }
      }
    }
    , object : EntityDeletionOrUpdateAdapter<PagesEntity>(__db) {
      override fun createQuery(): String = "UPDATE `pages` SET `id` = ?,`chapterid` = ?,`mangaid` = ?,`file` = ?,`number` = ? WHERE `id` = ?"

      override fun bind(statement: SupportSQLiteStatement, entity: PagesEntity) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id.toLong())
        }
        if (entity.chapterId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, entity.chapterId.toLong())
        }
        if (entity.mangaId == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, entity.mangaId)
        }
        if (entity.file == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, entity.file)
        }
        if (entity.number == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, entity.number.toLong())
        }
        // Parameter 6 repeats id for the WHERE clause, so the update hits the row with the same
        // id; with a null id, `id = NULL` is never true and no row changes.
        if (entity.id == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, entity.id.toLong())
        }
      }
    }
    )
  }

  /**
   * Returns the new row id when the insert succeeds, and -1 when the row was updated instead.
   */
  public override fun upsert(pages: PagesEntity)  : Long {
    var _result: Long = 0
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      _result = __upsertionAdapterOfPagesEntity.upsertAndReturnId(pages)
      // Marking success before endTransaction commits the write; if the adapter throws,
      // endTransaction rolls it back and the exception propagates.
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
    return _result
  }

  /**
   * Counts pages for the chapter id across every manga, since mangaid is not filtered.
   */
  public override fun count(chapterId: Int): Int {
    val _sql: String = "SELECT count(*) FROM pages WHERE chapterid=?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, chapterId.toLong())
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result: Int
      // count(*) without GROUP BY yields exactly one row, so the 0 branch is reached only if the
      // cursor has none.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0)
      } else  {
        _result = 0
      }
      return _result
    } finally {
      // Closing the cursor before releasing the query returns the pooled query only after its
      // results are done.
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Removes every page row of one manga.
   */
  public override fun deleteMangaId(mangaId: Long)  {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteMangaId.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, mangaId)
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      // Released in the outer finally so the shared statement returns to the pool even when the
      // transaction throws.
      __preparedStmtOfDeleteMangaId.release(_stmt)
    }
  }

  public override fun deleteChapterIdAndMangaId(chapterId: Long, mangaId: Long)  {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteChapterIdAndMangaId.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, chapterId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, mangaId)
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteChapterIdAndMangaId.release(_stmt)
    }
  }

  /**
   * For chapterIds [4, 7] and mangaId 9 the SQL becomes "DELETE FROM pages WHERE chapterid IN(?,?)
   * AND mangaid=?" bound to 4, 7, 9; an empty array gives "IN()", which SQLite treats as matching
   * nothing.
   */
  public override fun deleteChapterIdAndMangaId(chapterIds: LongArray, mangaId: Long)  {
    __db.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM pages WHERE chapterid IN(")
    val _inputSize: Int = chapterIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND mangaid=")
    _stringBuilder.append("?")
    val _sql: String = _stringBuilder.toString()
    // Compiled per call rather than shared, because the placeholder count changes with the array
    // size.
    val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
    var _argIndex: Int = 1
    for (_item: Long in chapterIds) {
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    // The manga id sits after all chapter placeholders: with two chapter ids it is parameter 3.
    _argIndex = 1 + _inputSize
    _stmt.bindLong(_argIndex, mangaId)
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * For mangaIds [2, 5] the SQL becomes "DELETE FROM pages WHERE mangaid IN(?,?)" with 2 and 5
   * bound in array order.
   */
  public override fun deleteMangaIds(mangaIds: LongArray)  {
    __db.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM pages WHERE mangaid IN(")
    val _inputSize: Int = mangaIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
    var _argIndex: Int = 1
    for (_item: Long in mangaIds) {
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  public override fun getByChapterIdAndMangaId(chapterId: Int, mangaId: Long): ArrayList<PagesEntity> {
    // Ordering by number returns pages in reading order; rows with a NULL number sort first under
    // SQLite's ascending order.
    val _sql: String = "SELECT * FROM pages WHERE chapterid=? AND mangaid=? ORDER BY number"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, chapterId.toLong())
    _argIndex = 2
    _statement.bindLong(_argIndex, mangaId)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      // Indices are looked up by name because SELECT * does not fix column order here; a missing
      // column throws.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_cursor, "chapterid")
      val _columnIndexOfMangaId: Int = getColumnIndexOrThrow(_cursor, "mangaid")
      val _columnIndexOfFile: Int = getColumnIndexOrThrow(_cursor, "file")
      val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_cursor, "number")
      // Pre-sized to the row count so adding every row never grows the list.
      val _result: ArrayList<PagesEntity> = ArrayList<PagesEntity>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: PagesEntity
        val _tmpId: Int?
        if (_cursor.isNull(_columnIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_columnIndexOfId)
        }
        val _tmpChapterId: Int?
        if (_cursor.isNull(_columnIndexOfChapterId)) {
          _tmpChapterId = null
        } else {
          _tmpChapterId = _cursor.getInt(_columnIndexOfChapterId)
        }
        val _tmpMangaId: Long?
        if (_cursor.isNull(_columnIndexOfMangaId)) {
          _tmpMangaId = null
        } else {
          _tmpMangaId = _cursor.getLong(_columnIndexOfMangaId)
        }
        val _tmpFile: String?
        if (_cursor.isNull(_columnIndexOfFile)) {
          _tmpFile = null
        } else {
          _tmpFile = _cursor.getString(_columnIndexOfFile)
        }
        val _tmpNumber: Int?
        if (_cursor.isNull(_columnIndexOfNumber)) {
          _tmpNumber = null
        } else {
          _tmpNumber = _cursor.getInt(_columnIndexOfNumber)
        }
        // Arguments are passed positionally, so their order must match PagesEntity's constructor:
        // id, chapterId, mangaId, file, number.
        _item = PagesEntity(_tmpId,_tmpChapterId,_tmpMangaId,_tmpFile,_tmpNumber)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      // Release happens after the cursor closes, including when mapping a row throws.
      _statement.release()
    }
  }
}
