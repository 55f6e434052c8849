/*
 * Implements ChaptersDao against AppDatabase_Impl by binding parameters to SQLite statements by
 * hand and mapping cursor rows back into ChaptersEntity. Statements with fixed SQL are built once
 * in init and reused through acquire and release. The IN-list deletes compile fresh SQL per call,
 * sized to the array. Every write runs in its own transaction that is marked successful only after
 * the statement completes, so an exception leaves endTransaction to roll it back. Each method
 * first asserts it is not running under a suspending transaction, because these calls block.
 */
package org.ralnerel.mangareader.core.db.dao.save

import android.database.Cursor
import androidx.room.util.query
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import org.ralnerel.mangareader.core.db.AppDatabase_Impl
import org.ralnerel.mangareader.core.db.entity.ChaptersEntity
import androidx.room.EntityUpsertionAdapter

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ChaptersDao_Impl(
  __db: AppDatabase_Impl,
) : ChaptersDao {
  @JvmField
  public val __db: AppDatabase_Impl

  /**
   * Used only by insert; the INSERT OR ABORT behind it makes a primary key conflict throw instead
   * of replacing the row.
   */
  @JvmField
  public val __insertionAdapterOfChaptersEntity: EntityInsertionAdapter<ChaptersEntity>

  /**
   * Cached compiled UPDATE whose four positional parameters are name, number, id and mangaId, in
   * the order update binds them.
   */
  @JvmField
  public val __preparedStmtOfUpdate: SharedSQLiteStatement

  @JvmField
  public val __preparedStmtOfDeleteById: SharedSQLiteStatement

  /**
   * Used only by upsert; it combines a plain INSERT with an UPDATE keyed on id.
   */
  @JvmField
  public val __upsertionAdapterOfChaptersEntity: EntityUpsertionAdapter<ChaptersEntity>

  init {
    this.__db = __db
    this.__insertionAdapterOfChaptersEntity = object : EntityInsertionAdapter<ChaptersEntity>(__db) {
      public override fun createQuery(): String =
          "INSERT OR ABORT INTO `chapters` (`id`,`mangaid`,`name`,`number`) VALUES (?,?,?,?)"

      // Positions follow the INSERT column list: 1 id, 2 mangaid, 3 name, 4 number. Each nullable
      // field is bound as NULL instead of being dereferenced.
      public override fun bind(statement: SupportSQLiteStatement, entity: ChaptersEntity) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          // id is an Int widened to Long, because bindLong takes a 64-bit value.
          statement.bindLong(1, entity.id!!.toLong())
        }
        if (entity.mangaId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, entity.mangaId!!)
        }
        if (entity.name == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, entity.name!!)
        }
        if (entity.number == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, entity.number!!.toLong())
        }
      }
    }
    this.__preparedStmtOfUpdate = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String =
          "\n        UPDATE chapters SET\n        name=?,\n        number=?\n        WHERE id=? AND mangaid=? \n    "
    }
    this.__preparedStmtOfDeleteById = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM chapters WHERE id=?"
    }
    // Room's EntityUpsertionAdapter tries the INSERT first and, on a unique constraint conflict,
    // runs the UPDATE for the same entity instead.
    this.__upsertionAdapterOfChaptersEntity = EntityUpsertionAdapter<ChaptersEntity>(object :
        EntityInsertionAdapter<ChaptersEntity>(__db) {
      public override fun createQuery(): String =
          "INSERT INTO `chapters` (`id`,`mangaid`,`name`,`number`) VALUES (?,?,?,?)"

      public override fun bind(statement: SupportSQLiteStatement, entity: ChaptersEntity) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id!!.toLong())
        }
        if (entity.mangaId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, entity.mangaId!!)
        }
        if (entity.name == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, entity.name!!)
        }
        if (entity.number == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, entity.number!!.toLong())
        }
      }
    },
        object : EntityDeletionOrUpdateAdapter<ChaptersEntity>(__db) {
      // The fifth placeholder is the WHERE id, so the existing row is found by the same id it is
      // rewritten with.
      public override fun createQuery(): String =
          "UPDATE `chapters` SET `id` = ?,`mangaid` = ?,`name` = ?,`number` = ? WHERE `id` = ?"

      public override fun bind(statement: SupportSQLiteStatement, entity: ChaptersEntity) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id!!.toLong())
        }
        if (entity.mangaId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, entity.mangaId!!)
        }
        if (entity.name == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, entity.name!!)
        }
        if (entity.number == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, entity.number!!.toLong())
        }
        // A null id binds WHERE id = NULL, which matches no row, so the update changes nothing.
        if (entity.id == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, entity.id!!.toLong())
        }
      }
    })
  }

  /**
   * With ABORT, a duplicate id throws out of insert. setTransactionSuccessful is then skipped, and
   * endTransaction rolls back.
   */
  public override fun insert(item: ChaptersEntity): Unit {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfChaptersEntity.insert(item)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Only column 0 is read, and a NULL becomes a null entry, so the list length equals the manga's
   * chapter row count. For stored numbers 3, NULL and 1 the result is [null, 1, 3], because SQLite
   * sorts NULL first in ascending order.
   */
  public override fun getMangaIdCount(mangaid: Long): ArrayList<Int?> {
    val _sql: String = "SELECT number FROM chapters WHERE mangaid=? ORDER BY number"
    // Takes a pooled query object sized for one argument; the finally returns it to the pool after
    // the cursor is closed.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, mangaid)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      // Sizing the list to the cursor's row count up front avoids regrowth while rows are copied.
      val _result: ArrayList<Int?> = ArrayList<Int?>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: Int?
        if (_cursor.isNull(0)) {
          _item = null
        } else {
          _item = _cursor.getInt(0)
        }
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  public override fun getByMangaId(mangaid: Long): ArrayList<ChaptersEntity> {
    val _sql: String = "SELECT * FROM chapters WHERE mangaid=? ORDER BY number"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, mangaid)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      // Columns are resolved by name rather than by position, because SELECT * returns them in
      // schema order. A missing column throws here, before any row is read.
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfMangaId: Int = getColumnIndexOrThrow(_cursor, "mangaid")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfNumber: Int = getColumnIndexOrThrow(_cursor, "number")
      val _result: ArrayList<ChaptersEntity> = ArrayList<ChaptersEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: ChaptersEntity
        val _tmpId: Int?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId)
        }
        val _tmpMangaId: Long?
        if (_cursor.isNull(_cursorIndexOfMangaId)) {
          _tmpMangaId = null
        } else {
          _tmpMangaId = _cursor.getLong(_cursorIndexOfMangaId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpNumber: Int?
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _tmpNumber = null
        } else {
          _tmpNumber = _cursor.getInt(_cursorIndexOfNumber)
        }
        // Argument order is id, mangaId, name, number, the same four values read above, each
        // possibly null.
        _item = ChaptersEntity(_tmpId, _tmpMangaId, _tmpName, _tmpNumber)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Parameters are bound before the transaction opens. The outer finally returns the shared
   * statement even if execution throws. The result is executeUpdateDelete's row count, for example
   * 1 when id and mangaId match a row and 0 otherwise.
   */
  public override fun update(
    id: Long,
    mangaId: Long,
    name: String?,
    number: Int,
  ): Int {
    __db.assertNotSuspendingTransaction()
    // Reuses the cached compiled statement when no other caller holds it. It must be released in
    // the finally below so later calls can reuse it.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdate.acquire()
    var _argIndex: Int = 1
    if (name == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, name)
    }
    _argIndex = 2
    _stmt.bindLong(_argIndex, number.toLong())
    _argIndex = 3
    _stmt.bindLong(_argIndex, id)
    _argIndex = 4
    _stmt.bindLong(_argIndex, mangaId)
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
      __preparedStmtOfUpdate.release(_stmt)
    }
  }

  /**
   * Insert and fallback update happen inside one transaction, so a failure in either leaves the
   * table unchanged.
   */
  public override fun upsert(chapter: ChaptersEntity): Unit {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __upsertionAdapterOfChaptersEntity.upsert(chapter)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * The SQL is rebuilt on every call because the placeholder count depends on the array. For
   * mangaId = [4, 7] it becomes IN (?,?), with 4 bound at position 1 and 7 at position 2.
   */
  public override fun deleteMangaId(mangaId: LongArray): Unit {
    __db.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM chapters WHERE mangaid IN (")
    appendPlaceholders(_stringBuilder, mangaId.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
    var _argIndex: Int = 1
    // SQLite parameters are 1-based, so the index starts at 1 and advances once per id, in array
    // order.
    for (_item: Long in mangaId) {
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

  /**
   * Works like deleteMangaId but matches chapter ids. A duplicate id just adds a redundant
   * placeholder and deletes the row once.
   */
  public override fun deleteAllByIds(ids: LongArray): Unit {
    __db.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM chapters WHERE id IN(")
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
    var _argIndex: Int = 1
    for (_item: Long in ids) {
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

  /**
   * The cached DELETE statement is released in the outer finally even when execution or the
   * transaction fails.
   */
  public override fun deleteById(id: Long): Unit {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteById.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, id)
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteById.release(_stmt)
    }
  }

  /**
   * COUNT(*) always yields exactly one row, so a manga with no chapters gets 0 from the query
   * itself. The else branch only covers a cursor with no row.
   */
  public override fun count(mangaid: Long): Int {
    val _sql: String = "SELECT count(*) FROM chapters WHERE mangaid=?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, mangaid)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result: Int
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0)
      } else {
        _result = 0
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }
}
