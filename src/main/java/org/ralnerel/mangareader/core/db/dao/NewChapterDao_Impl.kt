/*
 * Implements the new-chapter DAO over the new_chapters table, where each row holds an id, a
 * chapters count and a chapters_last count. Writes go through an upsert adapter that pairs an
 * INSERT with an UPDATE keyed by id, and through one shared statement that copies chapters into
 * chapters_last on every row. Reads acquire a pooled query, map cursor rows into NewChaptersEntity
 * objects or a map, and close the cursor and release the query in finally. Every method blocks,
 * and first runs Room's check against being called inside a suspending transaction.
 */
package org.ralnerel.mangareader.core.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import java.util.ArrayList
import java.util.LinkedHashMap
import org.ralnerel.mangareader.core.db.AppDatabase_Impl
import org.ralnerel.mangareader.core.db.entity.NewChaptersEntity
import androidx.room.EntityUpsertionAdapter

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class NewChapterDao_Impl(
  __db: AppDatabase_Impl,
) : NewChapterDao {
  /**
   * The database that every adapter, statement and query in this class is bound to; it is assigned
   * once in init.
   */
  @JvmField
  public val __db: AppDatabase_Impl

  // Upsertion adapter built from the insert and the update adapter
  @JvmField
  public val __upsertionAdapterOfNewChaptersEntity: EntityUpsertionAdapter<NewChaptersEntity>

  /**
   * Compiled once and reused by markAllAsViewed; each acquire is paired with a release so the
   * cached statement can be used again.
   */
  @JvmField
  public val __preparedStmtOfMarkAllAsViewed: SharedSQLiteStatement

  init {
    this.__db = __db
    // Room's upsert adapter runs the INSERT first and, if that fails on a primary-key or unique
    // conflict, runs the UPDATE for the same entity instead.
    this.__upsertionAdapterOfNewChaptersEntity = EntityUpsertionAdapter<NewChaptersEntity>(object :
        EntityInsertionAdapter<NewChaptersEntity>(__db) {
      public override fun createQuery(): String =
          "INSERT INTO `new_chapters` (`id`,`chapters_last`,`chapters`) VALUES (?,?,?)"

      public override fun bind(statement: SupportSQLiteStatement, entity: NewChaptersEntity) {
        // Nullable Int fields are bound as NULL or widened to Long, because SQLite binds integers
        // as 64-bit values; the 1-based indexes follow the column order in the INSERT.
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id.toLong())
        }
        if (entity.chaptersLast == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, entity.chaptersLast.toLong())
        }
        if (entity.chapters == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, entity.chapters.toLong())
        }
      }
    }, object : EntityDeletionOrUpdateAdapter<NewChaptersEntity>(__db) {
      public override fun createQuery(): String =
          "UPDATE `new_chapters` SET `id` = ?,`chapters_last` = ?,`chapters` = ? WHERE `id` = ?"

      public override fun bind(statement: SupportSQLiteStatement, entity: NewChaptersEntity) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id.toLong())
        }
        if (entity.chaptersLast == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, entity.chaptersLast.toLong())
        }
        if (entity.chapters == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, entity.chapters.toLong())
        }
        // The id is bound a second time at index 4 for the WHERE clause, so the UPDATE rewrites
        // the row with the same id, id included.
        if (entity.id == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, entity.id.toLong())
        }
      }
    })
    this.__preparedStmtOfMarkAllAsViewed = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String =
          "UPDATE new_chapters SET chapters_last = chapters"
    }
  }

  public override fun upsert(entity: NewChaptersEntity): Unit {
    __db.assertNotSuspendingTransaction()
    // The upsert runs in its own transaction so that a failed insert and the update that follows
    // commit or roll back together; endTransaction rolls back unless setTransactionSuccessful was
    // reached.
    __db.beginTransaction()
    try {
      __upsertionAdapterOfNewChaptersEntity.upsert(entity)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  public override fun getLastUpdates(): ArrayList<NewChaptersEntity> {
    // Keeps rows with unseen chapters: chapters_last 10 and chapters 12 give 12 - 10 = 2 > 0, so
    // the row is kept; chapters_last 0 is always left out; a NULL in either column makes the test
    // NULL, so that row is dropped too.
    val _sql: String =
        "\n    SELECT * FROM new_chapters \n    WHERE chapters_last != 0 AND (chapters - chapters_last) > 0\n    \n        "
    // The pooled query takes 0 bind arguments, and the finally block releases it even when mapping
    // throws.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfChaptersLast: Int = getColumnIndexOrThrow(_cursor, "chapters_last")
      val _cursorIndexOfChapters: Int = getColumnIndexOrThrow(_cursor, "chapters")
      val _result: ArrayList<NewChaptersEntity> = ArrayList<NewChaptersEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: NewChaptersEntity
        val _tmpId: Int?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId)
        }
        val _tmpChaptersLast: Int?
        if (_cursor.isNull(_cursorIndexOfChaptersLast)) {
          _tmpChaptersLast = null
        } else {
          _tmpChaptersLast = _cursor.getInt(_cursorIndexOfChaptersLast)
        }
        val _tmpChapters: Int?
        if (_cursor.isNull(_cursorIndexOfChapters)) {
          _tmpChapters = null
        } else {
          _tmpChapters = _cursor.getInt(_cursorIndexOfChapters)
        }
        _item = NewChaptersEntity(_tmpId,_tmpChaptersLast,_tmpChapters)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  public override fun get(id: Int): NewChaptersEntity? {
    val _sql: String = "SELECT * FROM new_chapters WHERE id=?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, id.toLong())
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfChaptersLast: Int = getColumnIndexOrThrow(_cursor, "chapters_last")
      val _cursorIndexOfChapters: Int = getColumnIndexOrThrow(_cursor, "chapters")
      val _result: NewChaptersEntity?
      if (_cursor.moveToFirst()) {
        val _tmpId: Int?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId)
        }
        val _tmpChaptersLast: Int?
        if (_cursor.isNull(_cursorIndexOfChaptersLast)) {
          _tmpChaptersLast = null
        } else {
          _tmpChaptersLast = _cursor.getInt(_cursorIndexOfChaptersLast)
        }
        val _tmpChapters: Int?
        if (_cursor.isNull(_cursorIndexOfChapters)) {
          _tmpChapters = null
        } else {
          _tmpChapters = _cursor.getInt(_cursorIndexOfChapters)
        }
        _result = NewChaptersEntity(_tmpId,_tmpChaptersLast,_tmpChapters)
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Maps id to chapters_last in cursor order; the chapters column is never read.
   */
  public override fun getChaptersMap(): LinkedHashMap<Int?, Int?> {
    val _sql: String = "SELECT * FROM new_chapters"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfChaptersLast: Int = getColumnIndexOrThrow(_cursor, "chapters_last")
      val _result: LinkedHashMap<Int?, Int?> = LinkedHashMap<Int?, Int?>()
      while (_cursor.moveToNext()) {
        val _key: Int?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _key = null
        } else {
          _key = _cursor.getInt(_cursorIndexOfId)
        }
        val _value: Int?
        if (_cursor.isNull(_cursorIndexOfChaptersLast)) {
          _value = null
        } else {
          _value = _cursor.getInt(_cursorIndexOfChaptersLast)
        }
        // A non-null chapters_last is stored only when the key is absent, so the first such row
        // for an id wins, while a NULL always overwrites with null. Example: rows (5, 3) then (5,
        // NULL) leave 5 -> null, and (5, NULL) then (5, 3) also leave 5 -> null.
        if (!_cursor.isNull(_cursorIndexOfChaptersLast)) {
          if (!_result.containsKey(_key)) {
            _result.put(_key, _value)
          }
        } else {
          _result.put(_key, null)
        }
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  public override fun markAllAsViewed(): Unit {
    __db.assertNotSuspendingTransaction()
    // After this update chapters_last equals chapters on every row, so getLastUpdates returns no
    // rows until chapters changes again.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfMarkAllAsViewed.acquire()
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      // The shared statement is handed back even when the update or the transaction throws.
      __preparedStmtOfMarkAllAsViewed.release(_stmt)
    }
  }
}
