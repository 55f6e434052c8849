/*
 * Carries out the FavouritesDao operations on the favourites table of AppDatabase_Impl by turning
 * each call into SQL with positional ? arguments. Writes take one of three routes: entity adapters
 * for whole FavouriteInfo rows, reusable SharedSQLiteStatement objects for fixed single-row
 * updates and deletes, and statements compiled per call when an id list needs a variable number of
 * placeholders. Every write runs in its own begin/setTransactionSuccessful/end transaction, so a
 * thrown error ends it unmarked and its change is rolled back. One-shot reads copy cursor rows
 * into FavouriteInfo or CategoryCount objects, then close the cursor and release the query in a
 * finally block. The two LiveData reads instead keep their bound query and rerun it after writes
 * to favourites.
 */
package org.ralnerel.mangareader.core.db.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable
import org.ralnerel.mangareader.core.db.AppDatabase_Impl
import org.ralnerel.mangareader.core.db.entity.CategoryCount
import org.ralnerel.mangareader.core.db.entity.FavouriteInfo
import androidx.room.EntityUpsertionAdapter

/**
 * Holds one adapter or shared statement per write operation, all built once in init against the
 * same database and reused for the life of the object. The blocking methods check
 * assertNotSuspendingTransaction before touching the database; the LiveData methods do not,
 * because their queries run later through the invalidation tracker.
 */
@Suppress("unchecked_cast", "DEPRECATION")
public class FavouritesDao_Impl public constructor(
  __db: AppDatabase_Impl,
) : FavouritesDao {
  /**
   * Database that every adapter, statement and query here is bound to; it also supplies the
   * transaction calls and the invalidation tracker behind the LiveData reads.
   */
  private val __db: AppDatabase_Impl

  /**
   * Writes whole rows with INSERT OR REPLACE, so a row that clashes on a unique key is deleted and
   * the new one put in its place; used only by insertAll.
   */
  private val __insertionAdapterOfFavouriteInfo: EntityInsertionAdapter<FavouriteInfo>

  /**
   * Holds the plain-insert adapter and the update-by-id adapter that upsert needs.
   */
  private val __upsertionAdapterOfFavouriteInfo: EntityUpsertionAdapter<FavouriteInfo>

  /**
   * Shared statement that sets category for one id; updateCategory binds the category to the first
   * ? and the id to the second.
   */
  private val __preparedStmtOfUpdateCategory: SharedSQLiteStatement

  private val __preparedStmtOfUpdatePercent: SharedSQLiteStatement

  /**
   * Shared statement that rewrites the preview column for one id; used by updateThumbnail.
   */
  private val __preparedStmtOfUpdateThumbnail: SharedSQLiteStatement

  /**
   * Shared statement that moves every row of one category to category -1; used by
   * moveFromCategory.
   */
  private val __preparedStmtOfMoveFromCategory: SharedSQLiteStatement

  private val __preparedStmtOfUpdatePath: SharedSQLiteStatement

  /**
   * Shared statement that removes the row with one id; used by delete, which returns how many rows
   * were removed.
   */
  private val __preparedStmtOfDelete: SharedSQLiteStatement

  /**
   * Builds every adapter and shared statement once; each supplies its SQL through createQuery and
   * is then reused across calls instead of being rebuilt per call.
   */
  init {
    this.__db = __db
    // Anonymous subclass that only supplies the SQL and the binder; EntityInsertionAdapter
    // acquires, executes and releases the statement for each item it is given.
    this.__insertionAdapterOfFavouriteInfo = object : EntityInsertionAdapter<FavouriteInfo>(__db) {
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `favourites` (`id`,`name`,`subtitle`,`summary`,`provider`,`preview`,`path`,`timestamp`,`percent`,`last_update`,`rating`,`category`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds the twelve fields to slots 1 to 12 in the order of the column list above. A null
      // field becomes SQL NULL rather than a default, and Int fields are widened with toLong
      // because the statement only binds longs.
      public override fun bind(statement: SupportSQLiteStatement, entity: FavouriteInfo) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id.toLong())
        }
        if (entity.name == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, entity.name)
        }
        if (entity.subtitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, entity.subtitle)
        }
        if (entity.summary == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, entity.summary)
        }
        if (entity.provider == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, entity.provider)
        }
        if (entity.preview == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, entity.preview)
        }
        if (entity.path == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, entity.path)
        }
        if (entity.timestamp == null) {
          statement.bindNull(8)
        } else {
          // timestamp is already a Long, so unlike percent, last_update, rating and category it is
          // bound without conversion.
          statement.bindLong(8, entity.timestamp)
        }
        if (entity.percent == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, entity.percent.toLong())
        }
        if (entity.last_update == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, entity.last_update.toLong())
        }
        if (entity.rating == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, entity.rating.toLong())
        }
        if (entity.category == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, entity.category.toLong())
        }
      }
    }
    // The insert half uses plain INSERT with no conflict clause, so a clash raises an error
    // instead of silently replacing the row; that error is what lets the adapter switch to the
    // UPDATE half below.
    this.__upsertionAdapterOfFavouriteInfo = EntityUpsertionAdapter<FavouriteInfo>(object : EntityInsertionAdapter<FavouriteInfo>(__db) {
      public override fun createQuery(): String =
          "INSERT INTO `favourites` (`id`,`name`,`subtitle`,`summary`,`provider`,`preview`,`path`,`timestamp`,`percent`,`last_update`,`rating`,`category`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Same slot layout as the INSERT OR REPLACE binder: slots 1 to 12 follow the column list in
      // the SQL.
      public override fun bind(statement: SupportSQLiteStatement, entity: FavouriteInfo) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id.toLong())
        }
        if (entity.name == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, entity.name)
        }
        if (entity.subtitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, entity.subtitle)
        }
        if (entity.summary == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, entity.summary)
        }
        if (entity.provider == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, entity.provider)
        }
        if (entity.preview == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, entity.preview)
        }
        if (entity.path == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, entity.path)
        }
        if (entity.timestamp == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, entity.timestamp)
        }
        if (entity.percent == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, entity.percent.toLong())
        }
        if (entity.last_update == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, entity.last_update.toLong())
        }
        if (entity.rating == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, entity.rating.toLong())
        }
        if (entity.category == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, entity.category.toLong())
        }
      }
    }, object :
        EntityDeletionOrUpdateAdapter<FavouriteInfo>(__db) {
      // Rewrites every column of the row matched by id, the id column included.
      public override fun createQuery(): String =
          "UPDATE `favourites` SET `id` = ?,`name` = ?,`subtitle` = ?,`summary` = ?,`provider` = ?,`preview` = ?,`path` = ?,`timestamp` = ?,`percent` = ?,`last_update` = ?,`rating` = ?,`category` = ? WHERE `id` = ?"

      // Slots 1 to 12 carry the new values and slot 13 the WHERE id. Both id slots come from the
      // same field, so for id 5 the statement reads SET id = 5 ... WHERE id = 5 and the row keeps
      // its id.
      public override fun bind(statement: SupportSQLiteStatement, entity: FavouriteInfo) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id.toLong())
        }
        if (entity.name == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, entity.name)
        }
        if (entity.subtitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, entity.subtitle)
        }
        if (entity.summary == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, entity.summary)
        }
        if (entity.provider == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, entity.provider)
        }
        if (entity.preview == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, entity.preview)
        }
        if (entity.path == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, entity.path)
        }
        if (entity.timestamp == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, entity.timestamp)
        }
        if (entity.percent == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, entity.percent.toLong())
        }
        if (entity.last_update == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, entity.last_update.toLong())
        }
        if (entity.rating == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, entity.rating.toLong())
        }
        if (entity.category == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, entity.category.toLong())
        }
        // Slot 13 is the thirteenth ?, the one in WHERE `id` = ?, and must stay last.
        if (entity.id == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, entity.id.toLong())
        }
      }
    })
    this.__preparedStmtOfUpdateCategory = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "UPDATE favourites SET category=? WHERE id=?"
    }
    this.__preparedStmtOfUpdatePercent = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "UPDATE favourites SET percent=? WHERE id=?"
    }
    this.__preparedStmtOfUpdateThumbnail = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "UPDATE favourites SET preview=? WHERE id=?"
    }
    // The line breaks and indentation inside the SQL string are plain whitespace to SQLite and do
    // not change the statement.
    this.__preparedStmtOfMoveFromCategory = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String =
          "\n        UPDATE favourites SET\n        category =?\n        WHERE category =?\n    "
    }
    this.__preparedStmtOfUpdatePath = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String =
          "\n        UPDATE favourites \n        SET path = ?,\n            provider =?\n        WHERE id = ?\n    "
    }
    this.__preparedStmtOfDelete = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM favourites WHERE id=?"
    }
  }

  /**
   * Inserts all items in one transaction. If any row throws, setTransactionSuccessful is skipped
   * and endTransaction rolls back the rows already written in this batch. An empty list writes
   * nothing and commits an empty transaction.
   */
  public override fun insertAll(items: ArrayList<FavouriteInfo>) {
    // Throws when called inside a suspending Room transaction from a thread that does not own it;
    // the blocking methods here make this check before any database work.
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfFavouriteInfo.insert(items)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Returns whatever upsertAndReturnId gives back, so a caller can tell a fresh insert, which
   * yields its row id, from an update of an existing row. The insert attempt and the fallback
   * update share this one transaction.
   */
  public override fun upsert(favouriteInfo: FavouriteInfo): Long {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      // plain insert first; on a constraint error the row is updated instead and -1L returned
      val _result: Long = __upsertionAdapterOfFavouriteInfo.upsertAndReturnId(favouriteInfo)
      // Reached only if neither the insert nor the fallback update threw; otherwise endTransaction
      // rolls the whole upsert back.
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Sets category on the row with this id. An id with no row changes nothing and raises no error,
   * and the row count from executeUpdateDelete is dropped.
   */
  public override fun updateCategory(id: Int, cat: Int) {
    __db.assertNotSuspendingTransaction()
    // acquire hands out the shared compiled statement, or a fresh one if that is already in use,
    // so it must be handed back through release in the outer finally.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateCategory.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, cat.toLong())
    _argIndex = 2
    _stmt.bindLong(_argIndex, id.toLong())
    // Arguments are bound before the transaction opens. The inner finally ends the transaction
    // even on error, and only after that does the outer finally release the statement.
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfUpdateCategory.release(_stmt)
    }
  }

  /**
   * Writes thumbnail into the preview column of one row; a null thumbnail stores SQL NULL and so
   * clears the column.
   */
  public override fun updateThumbnail(id: Int, thumbnail: String?) {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateThumbnail.acquire()
    var _argIndex: Int = 1
    if (thumbnail == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, thumbnail)
    }
    _argIndex = 2
    _stmt.bindLong(_argIndex, id.toLong())
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfUpdateThumbnail.release(_stmt)
    }
  }

  /**
   * Stamps last_update with updateTimestamp on every row whose id is in ids, and returns how many
   * rows changed. The SQL is built per call because the IN list needs one ? per id. Example: three
   * ids give UPDATE favourites SET last_update = ? WHERE id IN (?,?,?), with the timestamp in slot
   * 1 and the ids in slots 2, 3 and 4.
   */
  public override fun updateLastUpdate(ids: Array<String?>, updateTimestamp: Long): Int {
    __db.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE favourites SET last_update = ? WHERE id IN (")
    val _inputSize: Int = ids.size
    // appendPlaceholders writes _inputSize question marks separated by commas. Zero ids give an
    // empty IN list, which SQLite accepts and which matches no row, so the result is 0.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Compiled for this call rather than taken from a shared statement, since the SQL text changes
    // with the number of ids.
    val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
    var _argIndex: Int = 1
    // The timestamp must go in slot 1 because its ? comes before the IN list in the text; the ids
    // then start at slot 2.
    _stmt.bindLong(_argIndex, updateTimestamp)
    _argIndex = 2
    for (_item: String? in ids) {
      // A null entry binds SQL NULL, and id IN (..., NULL) is never true for that entry, so null
      // ids match no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _item)
      }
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
   * Reassigns every row in the given category to category -1 in one statement; rows in other
   * categories are untouched. Example: moveFromCategory(4) runs UPDATE favourites SET category =
   * -1 WHERE category = 4.
   */
  public override fun moveFromCategory(category: Int) {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfMoveFromCategory.acquire()
    var _argIndex: Int = 1
    // Slot 1 is the new category, the fixed -1, and slot 2 is the category being emptied,
    // following the order of the ? marks in the SQL.
    _stmt.bindLong(_argIndex, -1)
    _argIndex = 2
    _stmt.bindLong(_argIndex, category.toLong())
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfMoveFromCategory.release(_stmt)
    }
  }

  /**
   * Sets category on all rows whose id is in ids, with one IN list sized to the array. Example:
   * ids [7, 9] with category 2 build IN (?,?) and bind 2, 7 and 9 to slots 1, 2 and 3. Unlike
   * updateLastUpdate, the changed-row count is discarded.
   */
  public override fun move(ids: LongArray, category: Int) {
    __db.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE favourites SET category = ? WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, category.toLong())
    _argIndex = 2
    // ids are primitive longs, so each binds directly with no null check; the counter starts at 2
    // because slot 1 already holds the category.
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
   * Removes the row with this id and returns the number of rows removed, which is 0 when no such
   * row exists.
   */
  public override fun delete(id: Int): Int {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDelete.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, id.toLong())
    try {
      __db.beginTransaction()
      try {
        // Returning inside the inner try still runs both finally blocks: the transaction ends
        // first, then the statement is released.
        val _result: Int = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDelete.release(_stmt)
    }
  }

  /**
   * Removes every row whose id is in ids, in one transaction. The ids fill slots from 1 because no
   * other argument comes before the IN list: ids [3, 8] give DELETE FROM favourites WHERE id IN
   * (?,?) with 3 in slot 1 and 8 in slot 2.
   */
  public override fun deleteBy(ids: LongArray) {
    __db.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM favourites WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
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
   * Returns the rows of one category, newest timestamp first; SQLite puts rows with a NULL
   * timestamp last in DESC order, and rows with a NULL category never match category = ?.
   */
  public override fun getList(category: Int): ArrayList<FavouriteInfo> {
    val _sql: String = "SELECT * FROM favourites WHERE category=? ORDER BY timestamp DESC"
    // acquire takes a pooled query with room for one argument; it must be released once the cursor
    // is done, which the finally block does.
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, category.toLong())
    __db.assertNotSuspendingTransaction()
    // Opens the cursor without copying it and without a cancellation signal; the finally block
    // closes it even if mapping a row throws.
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      // Column positions are looked up once by name before the loop; getColumnIndexOrThrow throws
      // if the result lacks a column instead of reading a wrong index.
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
      val _cursorIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
      val _cursorIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
      val _cursorIndexOfPreview: Int = getColumnIndexOrThrow(_cursor, "preview")
      val _cursorIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfPercent: Int = getColumnIndexOrThrow(_cursor, "percent")
      val _cursorIndexOfLastUpdate: Int = getColumnIndexOrThrow(_cursor, "last_update")
      val _cursorIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
      val _cursorIndexOfCategory: Int = getColumnIndexOrThrow(_cursor, "category")
      // The list is presized to the row count so adding the rows never has to grow it.
      val _result: ArrayList<FavouriteInfo> = ArrayList<FavouriteInfo>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: FavouriteInfo
        // Each column is tested with isNull before reading, because getInt or getLong on a NULL
        // would not return null; this keeps SQL NULL as Kotlin null in every field.
        val _tmpId: Int?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId)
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
        val _tmpPreview: String?
        if (_cursor.isNull(_cursorIndexOfPreview)) {
          _tmpPreview = null
        } else {
          _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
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
        val _tmpPercent: Int?
        if (_cursor.isNull(_cursorIndexOfPercent)) {
          _tmpPercent = null
        } else {
          _tmpPercent = _cursor.getInt(_cursorIndexOfPercent)
        }
        val _tmpLast_update: Int?
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmpLast_update = null
        } else {
          _tmpLast_update = _cursor.getInt(_cursorIndexOfLastUpdate)
        }
        val _tmpRating: Int?
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating)
        }
        val _tmpCategory: Int?
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null
        } else {
          _tmpCategory = _cursor.getInt(_cursorIndexOfCategory)
        }
        // Arguments are positional and must follow the FavouriteInfo constructor order: id, name,
        // subtitle, summary, provider, preview, path, timestamp, percent, last_update, rating,
        // category.
        _item =
            FavouriteInfo(_tmpId,_tmpName,_tmpSubtitle,_tmpSummary,_tmpProvider,_tmpPreview,_tmpPath,_tmpTimestamp,_tmpPercent,_tmpLast_update,_tmpRating,_tmpCategory)
        _result.add(_item)
      }
      return _result
    } finally {
      // The cursor is closed before the pooled query is released, so the query is not reused while
      // still read from.
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns the summary column of every row, one entry per row, in no order set by the SQL, with
   * duplicates kept and NULL summaries included as null.
   */
  public override fun getGenres(): ArrayList<String?> {
    val _sql: String = "SELECT summary FROM favourites"
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result: ArrayList<String?> = ArrayList<String?>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: String?
        if (_cursor.isNull(0)) {
          _item = null
        } else {
          _item = _cursor.getString(0)
        }
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Same mapping as the category overload but over the whole table, newest timestamp first; an
   * empty table yields an empty list, not null.
   */
  public override fun getList(): ArrayList<FavouriteInfo> {
    val _sql: String = "SELECT * FROM favourites ORDER BY timestamp DESC"
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
      val _cursorIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
      val _cursorIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
      val _cursorIndexOfPreview: Int = getColumnIndexOrThrow(_cursor, "preview")
      val _cursorIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfPercent: Int = getColumnIndexOrThrow(_cursor, "percent")
      val _cursorIndexOfLastUpdate: Int = getColumnIndexOrThrow(_cursor, "last_update")
      val _cursorIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
      val _cursorIndexOfCategory: Int = getColumnIndexOrThrow(_cursor, "category")
      val _result: ArrayList<FavouriteInfo> = ArrayList<FavouriteInfo>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: FavouriteInfo
        val _tmpId: Int?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId)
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
        val _tmpPreview: String?
        if (_cursor.isNull(_cursorIndexOfPreview)) {
          _tmpPreview = null
        } else {
          _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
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
        val _tmpPercent: Int?
        if (_cursor.isNull(_cursorIndexOfPercent)) {
          _tmpPercent = null
        } else {
          _tmpPercent = _cursor.getInt(_cursorIndexOfPercent)
        }
        val _tmpLast_update: Int?
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmpLast_update = null
        } else {
          _tmpLast_update = _cursor.getInt(_cursorIndexOfLastUpdate)
        }
        val _tmpRating: Int?
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating)
        }
        val _tmpCategory: Int?
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null
        } else {
          _tmpCategory = _cursor.getInt(_cursorIndexOfCategory)
        }
        _item =
            FavouriteInfo(_tmpId,_tmpName,_tmpSubtitle,_tmpSummary,_tmpProvider,_tmpPreview,_tmpPath,_tmpTimestamp,_tmpPercent,_tmpLast_update,_tmpRating,_tmpCategory)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns up to limit rows with the smallest last_update first. SQLite sorts NULL before any
   * value in ASC order, so rows with no last_update come first. Example: limit 20 on a table of 5
   * rows returns all 5, while a negative limit means no limit in SQLite.
   */
  public override fun getListOldUpdate(limit: Int): ArrayList<FavouriteInfo> {
    val _sql: String = "SELECT * FROM favourites ORDER BY last_update ASC LIMIT ?"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    // limit is bound as an argument rather than joined into the SQL text, so the query text is the
    // same for every limit.
    _statement.bindLong(_argIndex, limit.toLong())
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
      val _cursorIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
      val _cursorIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
      val _cursorIndexOfPreview: Int = getColumnIndexOrThrow(_cursor, "preview")
      val _cursorIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfPercent: Int = getColumnIndexOrThrow(_cursor, "percent")
      val _cursorIndexOfLastUpdate: Int = getColumnIndexOrThrow(_cursor, "last_update")
      val _cursorIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
      val _cursorIndexOfCategory: Int = getColumnIndexOrThrow(_cursor, "category")
      val _result: ArrayList<FavouriteInfo> = ArrayList<FavouriteInfo>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: FavouriteInfo
        val _tmpId: Int?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId)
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
        val _tmpPreview: String?
        if (_cursor.isNull(_cursorIndexOfPreview)) {
          _tmpPreview = null
        } else {
          _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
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
        val _tmpPercent: Int?
        if (_cursor.isNull(_cursorIndexOfPercent)) {
          _tmpPercent = null
        } else {
          _tmpPercent = _cursor.getInt(_cursorIndexOfPercent)
        }
        val _tmpLast_update: Int?
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmpLast_update = null
        } else {
          _tmpLast_update = _cursor.getInt(_cursorIndexOfLastUpdate)
        }
        val _tmpRating: Int?
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating)
        }
        val _tmpCategory: Int?
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null
        } else {
          _tmpCategory = _cursor.getInt(_cursorIndexOfCategory)
        }
        _item =
            FavouriteInfo(_tmpId,_tmpName,_tmpSubtitle,_tmpSummary,_tmpProvider,_tmpPreview,_tmpPath,_tmpTimestamp,_tmpPercent,_tmpLast_update,_tmpRating,_tmpCategory)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns LiveData that runs the lookup when it becomes active and again after each write to
   * favourites reported by the invalidation tracker, emitting null while no row has this id.
   */
  public override fun getByIdLive(id: Int): LiveData<FavouriteInfo?> {
    val _sql: String = "SELECT * FROM favourites WHERE id=?"
    // The argument is bound once here and the same statement serves every rerun of call, so it
    // cannot be released after a single query.
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, id.toLong())
    // The table array tells the tracker which writes trigger a rerun; false means the query is not
    // wrapped in a transaction.
    return __db.invalidationTracker.createLiveData(arrayOf("favourites"), false, object :
        Callable<FavouriteInfo?> {
      // Releases the pooled statement only when this Callable is garbage collected, since each
      // rerun needs the same bound statement.
      protected fun finalize() {
        _statement.release()
      }

      // Runs on the thread LiveData uses for refreshes, not the caller's; each run opens and
      // closes its own cursor.
      public override fun call(): FavouriteInfo? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
          val _cursorIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
          val _cursorIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
          val _cursorIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
          val _cursorIndexOfPreview: Int = getColumnIndexOrThrow(_cursor, "preview")
          val _cursorIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
          val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
          val _cursorIndexOfPercent: Int = getColumnIndexOrThrow(_cursor, "percent")
          val _cursorIndexOfLastUpdate: Int = getColumnIndexOrThrow(_cursor, "last_update")
          val _cursorIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
          val _cursorIndexOfCategory: Int = getColumnIndexOrThrow(_cursor, "category")
          val _result: FavouriteInfo?
          if (_cursor.moveToFirst()) {
            val _tmpId: Int?
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId)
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
            val _tmpPreview: String?
            if (_cursor.isNull(_cursorIndexOfPreview)) {
              _tmpPreview = null
            } else {
              _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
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
            val _tmpPercent: Int?
            if (_cursor.isNull(_cursorIndexOfPercent)) {
              _tmpPercent = null
            } else {
              _tmpPercent = _cursor.getInt(_cursorIndexOfPercent)
            }
            val _tmpLast_update: Int?
            if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
              _tmpLast_update = null
            } else {
              _tmpLast_update = _cursor.getInt(_cursorIndexOfLastUpdate)
            }
            val _tmpRating: Int?
            if (_cursor.isNull(_cursorIndexOfRating)) {
              _tmpRating = null
            } else {
              _tmpRating = _cursor.getInt(_cursorIndexOfRating)
            }
            val _tmpCategory: Int?
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null
            } else {
              _tmpCategory = _cursor.getInt(_cursorIndexOfCategory)
            }
            _result =
                FavouriteInfo(_tmpId,_tmpName,_tmpSubtitle,_tmpSummary,_tmpProvider,_tmpPreview,_tmpPath,_tmpTimestamp,_tmpPercent,_tmpLast_update,_tmpRating,_tmpCategory)
          } else {
            _result = null
          }
          return _result
        } finally {
          _cursor.close()
        }
      }
    })
  }

  /**
   * Returns every row whose provider equals providerName exactly. A null providerName binds NULL,
   * and provider = NULL is never true in SQL, so the result is then an empty list rather than the
   * rows that have a NULL provider.
   */
  public override fun findWhere(providerName: String?): ArrayList<FavouriteInfo> {
    val _sql: String = "SELECT * FROM favourites WHERE  provider = ?"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    if (providerName == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, providerName)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
      val _cursorIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
      val _cursorIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
      val _cursorIndexOfPreview: Int = getColumnIndexOrThrow(_cursor, "preview")
      val _cursorIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfPercent: Int = getColumnIndexOrThrow(_cursor, "percent")
      val _cursorIndexOfLastUpdate: Int = getColumnIndexOrThrow(_cursor, "last_update")
      val _cursorIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
      val _cursorIndexOfCategory: Int = getColumnIndexOrThrow(_cursor, "category")
      val _result: ArrayList<FavouriteInfo> = ArrayList<FavouriteInfo>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: FavouriteInfo
        val _tmpId: Int?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId)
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
        val _tmpPreview: String?
        if (_cursor.isNull(_cursorIndexOfPreview)) {
          _tmpPreview = null
        } else {
          _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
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
        val _tmpPercent: Int?
        if (_cursor.isNull(_cursorIndexOfPercent)) {
          _tmpPercent = null
        } else {
          _tmpPercent = _cursor.getInt(_cursorIndexOfPercent)
        }
        val _tmpLast_update: Int?
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmpLast_update = null
        } else {
          _tmpLast_update = _cursor.getInt(_cursorIndexOfLastUpdate)
        }
        val _tmpRating: Int?
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating)
        }
        val _tmpCategory: Int?
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null
        } else {
          _tmpCategory = _cursor.getInt(_cursorIndexOfCategory)
        }
        // Same positional constructor order as in getList; a change to FavouriteInfo's parameters
        // has to be repeated in every read method here.
        _item =
            FavouriteInfo(_tmpId,_tmpName,_tmpSubtitle,_tmpSummary,_tmpProvider,_tmpPreview,_tmpPath,_tmpTimestamp,_tmpPercent,_tmpLast_update,_tmpRating,_tmpCategory)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Matches rows whose path or preview contains keyword, or whose provider equals providerName;
   * any one of the three tests is enough. LIKE in SQLite ignores ASCII case, and % or _ inside
   * keyword act as wildcards. Example: keyword abc tests path LIKE '%abc%'.
   */
  public override fun findWhere(keyword: String?, providerName: String?): ArrayList<FavouriteInfo> {
    val _sql: String = "SELECT * FROM favourites WHERE path LIKE '%' || ? || '%' OR provider = ? OR preview LIKE '%' || ? || '%'"
    val _statement: RoomSQLiteQuery = acquire(_sql, 3)
    var _argIndex: Int = 1
    // keyword fills slots 1 and 3 because the SQL has a separate ? for the path test and the
    // preview test; providerName fills slot 2 between them.
    if (keyword == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, keyword)
    }
    _argIndex = 2
    if (providerName == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, providerName)
    }
    _argIndex = 3
    // With a null keyword both LIKE tests see NULL and fail, so only the provider test can select
    // rows.
    if (keyword == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, keyword)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
      val _cursorIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
      val _cursorIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
      val _cursorIndexOfPreview: Int = getColumnIndexOrThrow(_cursor, "preview")
      val _cursorIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfPercent: Int = getColumnIndexOrThrow(_cursor, "percent")
      val _cursorIndexOfLastUpdate: Int = getColumnIndexOrThrow(_cursor, "last_update")
      val _cursorIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
      val _cursorIndexOfCategory: Int = getColumnIndexOrThrow(_cursor, "category")
      val _result: ArrayList<FavouriteInfo> = ArrayList<FavouriteInfo>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: FavouriteInfo
        val _tmpId: Int?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId)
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
        val _tmpPreview: String?
        if (_cursor.isNull(_cursorIndexOfPreview)) {
          _tmpPreview = null
        } else {
          _tmpPreview = _cursor.getString(_cursorIndexOfPreview)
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
        val _tmpPercent: Int?
        if (_cursor.isNull(_cursorIndexOfPercent)) {
          _tmpPercent = null
        } else {
          _tmpPercent = _cursor.getInt(_cursorIndexOfPercent)
        }
        val _tmpLast_update: Int?
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmpLast_update = null
        } else {
          _tmpLast_update = _cursor.getInt(_cursorIndexOfLastUpdate)
        }
        val _tmpRating: Int?
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating)
        }
        val _tmpCategory: Int?
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null
        } else {
          _tmpCategory = _cursor.getInt(_cursorIndexOfCategory)
        }
        _item =
            FavouriteInfo(_tmpId,_tmpName,_tmpSubtitle,_tmpSummary,_tmpProvider,_tmpPreview,_tmpPath,_tmpTimestamp,_tmpPercent,_tmpLast_update,_tmpRating,_tmpCategory)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Reports whether a row with this id exists. EXISTS yields exactly one row holding 1 or 0, so
   * the fallback to false when moveToFirst fails is only a guard.
   */
  public override fun has(id: Int): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM favourites WHERE id=?)"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, id.toLong())
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result: Boolean
      if (_cursor.moveToFirst()) {
        val _tmp: Int
        _tmp = _cursor.getInt(0)
        // Any non-zero value counts as true; EXISTS gives 1 when a row is found and 0 otherwise.
        _result = _tmp != 0
      } else {
        _result = false
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns LiveData of row counts per category, recomputed after each write to favourites. GROUP
   * BY collects all NULL categories into one group, reported with a null category. Example: rows
   * in categories 1, 1, 2 and NULL give a count of 2 for 1, 1 for 2 and 1 for null, in no order
   * set by the SQL.
   */
  public override fun getCategoryCounts(): LiveData<List<CategoryCount>> {
    val _sql: String = "\n     SELECT category, COUNT(*) as count\n    FROM favourites\n    GROUP BY category\n    "
    // No arguments are bound; the statement is kept for every rerun and released in finalize, as
    // in getByIdLive.
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    return __db.invalidationTracker.createLiveData(arrayOf("favourites"), false, object :
        Callable<List<CategoryCount>?> {
      protected fun finalize() {
        _statement.release()
      }

      public override fun call(): List<CategoryCount>? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _result: MutableList<CategoryCount> = ArrayList<CategoryCount>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: CategoryCount
            val _tmpCategory: Int?
            if (_cursor.isNull(0)) {
              _tmpCategory = null
            } else {
              _tmpCategory = _cursor.getInt(0)
            }
            val _tmpCount: Int
            // COUNT(*) is never NULL, so the count is read without an isNull check.
            _tmpCount = _cursor.getInt(1)
            // CategoryCount takes the count first and the category second, the reverse of the
            // column order in the query.
            _item = CategoryCount(_tmpCount,_tmpCategory)
            _result.add(_item)
          }
          return _result
        } finally {
          _cursor.close()
        }
      }
    })
  }
}
