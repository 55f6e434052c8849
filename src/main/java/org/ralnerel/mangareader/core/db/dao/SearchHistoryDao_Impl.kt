/*
 * Implements SearchHistoryDao over the search_history table, which has _id and query columns.
 * Upsert goes through an adapter that pairs an INSERT with an UPDATE keyed by _id. The two deletes
 * reuse shared compiled statements, each run in its own transaction and released afterwards. The
 * prefix lookup and the count acquire pooled queries, read the cursor, and close and release both
 * in finally. Each method runs Room's check against blocking calls inside a suspending transaction
 * before it touches the database.
 */
package org.ralnerel.mangareader.core.db.dao

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import java.util.ArrayList
import org.ralnerel.mangareader.core.db.AppDatabase_Impl
import org.ralnerel.mangareader.core.db.entity.SearchHistoryEntity
import androidx.room.EntityUpsertionAdapter

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class SearchHistoryDao_Impl(
  __db: AppDatabase_Impl,
) : SearchHistoryDao {
  @JvmField
  public val __db: AppDatabase_Impl

  // Upsertion adapter built from the insert and the update adapter
  @JvmField
  public val __upsertionAdapterOfSearchHistoryEntity: EntityUpsertionAdapter<SearchHistoryEntity>

  @JvmField
  public val __preparedStmtOfDelete: SharedSQLiteStatement

  @JvmField
  public val __preparedStmtOfDeleteTable: SharedSQLiteStatement

  init {
    this.__db = __db
    // The adapter tries the INSERT first and falls back to the UPDATE on a primary-key or unique
    // conflict.
    this.__upsertionAdapterOfSearchHistoryEntity = EntityUpsertionAdapter<SearchHistoryEntity>(object :
        EntityInsertionAdapter<SearchHistoryEntity>(__db) {
      public override fun createQuery(): String =
          "INSERT INTO `search_history` (`_id`,`query`) VALUES (?,?)"

      public override fun bind(statement: SupportSQLiteStatement, entity: SearchHistoryEntity) {
        // _id is already a Long, so it binds without conversion; null binds as SQL NULL.
        if (entity._id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity._id)
        }
        if (entity.query == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, entity.query)
        }
      }
    }, object : EntityDeletionOrUpdateAdapter<SearchHistoryEntity>(__db) {
      public override fun createQuery(): String =
          "UPDATE `search_history` SET `_id` = ?,`query` = ? WHERE `_id` = ?"

      public override fun bind(statement: SupportSQLiteStatement, entity: SearchHistoryEntity) {
        if (entity._id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity._id)
        }
        if (entity.query == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, entity.query)
        }
        // _id is bound again at index 3 for the WHERE clause, so the row with the same id receives
        // the new query text.
        if (entity._id == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, entity._id)
        }
      }
    })
    this.__preparedStmtOfDelete = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM search_history WHERE _id=?"
    }
    this.__preparedStmtOfDeleteTable = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM search_history"
    }
  }

  public override fun upsert(item: SearchHistoryEntity): Unit {
    __db.assertNotSuspendingTransaction()
    // Insert and fallback update happen inside one transaction, so they commit or roll back
    // together.
    __db.beginTransaction()
    try {
      __upsertionAdapterOfSearchHistoryEntity.upsert(item)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  public override fun delete(id: Long): Unit {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDelete.acquire()
    // The id is bound before the transaction opens; an id with no matching row deletes nothing and
    // raises no error.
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
      __preparedStmtOfDelete.release(_stmt)
    }
  }

  public override fun deleteTable(): Unit {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteTable.acquire()
    try {
      // Clears the whole table in one statement; afterwards count returns 0 and getItemsByPrefix
      // returns an empty list.
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteTable.release(_stmt)
    }
  }

  public override fun getItemsByPrefix(query: String?): ArrayList<SearchHistoryEntity> {
    val _sql: String =
        "SELECT * FROM search_history WHERE (? IS NULL OR `query` LIKE ? || '%')"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    var _argIndex: Int = 1
    // The same argument fills both placeholders because the SQL uses it twice. Null makes "? IS
    // NULL" true, so every row is returned, while "man" becomes LIKE 'man%' and matches entries
    // that start with it. A % or _ in the input acts as a LIKE wildcard.
    if (query == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, query)
    }
    _argIndex = 2
    if (query == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, query)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _cursorIndexOf_id: Int = getColumnIndexOrThrow(_cursor, "_id")
      val _cursorIndexOfQuery: Int = getColumnIndexOrThrow(_cursor, "query")
      val _result: ArrayList<SearchHistoryEntity> =
          ArrayList<SearchHistoryEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: SearchHistoryEntity
        val _tmp_id: Long?
        if (_cursor.isNull(_cursorIndexOf_id)) {
          _tmp_id = null
        } else {
          _tmp_id = _cursor.getLong(_cursorIndexOf_id)
        }
        val _tmpQuery: String?
        if (_cursor.isNull(_cursorIndexOfQuery)) {
          _tmpQuery = null
        } else {
          _tmpQuery = _cursor.getString(_cursorIndexOfQuery)
        }
        // The entity constructor takes the query text first and the id second, the reverse of the
        // column order.
        _item = SearchHistoryEntity(_tmpQuery,_tmp_id)
        _result.add(_item)
      }
      return _result
    } finally {
      // The cursor is closed and the pooled query released even if reading a row throws.
      _cursor.close()
      _statement.release()
    }
  }

  public override fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM search_history"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result: Int
      // COUNT(*) returns one row even for an empty table, so column 0 holds the count; the 0
      // fallback covers a cursor with no row.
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
