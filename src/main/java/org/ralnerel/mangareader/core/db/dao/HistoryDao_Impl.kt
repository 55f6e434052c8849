/*
 * Implements HistoryDao against AppDatabase_Impl, storing history entries in the history table
 * with sixteen columns from id to isweb. The constructor builds the insert, upsert, update and
 * delete statements once. Most write methods then acquire one of them, bind arguments by 1-based
 * slot, execute it inside a database transaction and release it. Every read method fills a pooled
 * RoomSQLiteQuery, walks the cursor and, except getGenres, maps each row into a HistoryInfo,
 * looking up columns by name. The only state shared between calls is the database handle and these
 * prebuilt statements and adapters.
 */
package org.ralnerel.mangareader.core.db.dao

import android.database.Cursor
import androidx.room.util.query
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.lifecycle.LiveData
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import java.util.ArrayList
import java.util.concurrent.Callable
import org.ralnerel.mangareader.core.db.AppDatabase_Impl
import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import androidx.room.EntityUpsertionAdapter

/**
 * Takes the concrete database class and hands that same instance to every adapter and statement
 * built in init. Every query and transaction below therefore runs against this one database.
 */
public class HistoryDao_Impl(
  __db: AppDatabase_Impl,
) : HistoryDao {
  /**
   * Used for every transaction, query and ad hoc compile in this class. It is also the database
   * each prebuilt statement is tied to.
   */
  public val __db: AppDatabase_Impl

  /**
   * Insert adapter whose INSERT OR REPLACE writes all sixteen columns. Its SQL and binding are
   * identical to the next adapter's.
   */
  public val __insertionAdapterOfHistoryInfo: EntityInsertionAdapter<HistoryInfo>

  /**
   * The INSERT OR REPLACE adapter that insertAll uses. When a row conflicts with an existing key,
   * SQLite deletes the old row and stores the new one whole. No column keeps its old value.
   */
  public val __insertionAdapterOfHistoryInfo_1: EntityInsertionAdapter<HistoryInfo>

  /**
   * Shared statement behind updateIsWeb. Between acquire and release one caller owns it, and an
   * acquire during that time gets a separately compiled copy.
   */
  public val __preparedStmtOfUpdateIsWeb: SharedSQLiteStatement

  /**
   * Backs updateThumbnail. Only the preview column is touched, matched by id.
   */
  public val __preparedStmtOfUpdateThumbnail: SharedSQLiteStatement

  /**
   * Backs the three-argument updateFields. It sets name and subtitle together, matched by id.
   */
  public val __preparedStmtOfUpdateFields: SharedSQLiteStatement

  /**
   * Built in init to set provider and path for one id. Slots 1 and 2 are the new values and slot 3
   * is the id.
   */
  public val __preparedStmtOfUpdateFields_1: SharedSQLiteStatement

  /**
   * Built in init to set chapter, page, size and last_index. It matches on path instead of id, so
   * every row sharing that path would change in one execution.
   */
  public val __preparedStmtOfUpdateFields_2: SharedSQLiteStatement

  /**
   * Backs the eleven-argument updateFields, whose bind order is documented on that method.
   */
  public val __preparedStmtOfUpdateFields_3: SharedSQLiteStatement

  /**
   * Backs the ten-argument updateFields. It has one slot fewer because last_index is not written.
   */
  public val __preparedStmtOfUpdateFields_4: SharedSQLiteStatement

  /**
   * Backs deleteTable.
   */
  public val __preparedStmtOfDeleteTable: SharedSQLiteStatement

  /**
   * Backs upsert(HistoryInfo). It tries an insert first and falls back to an update by id when the
   * insert hits a uniqueness conflict.
   */
  public val __upsertionAdapterOfHistoryInfo: EntityUpsertionAdapter<HistoryInfo>

  /**
   * Each val above must be assigned exactly once here before the object is usable. A
   * SharedSQLiteStatement compiles its SQL on first acquire, not when it is built, so this block
   * does no database work.
   */
  init {
    this.__db = __db
    this.__insertionAdapterOfHistoryInfo = object : EntityInsertionAdapter<HistoryInfo>(__db) {
      // nullif(?, 0) turns a bound id of 0 into NULL, so an entity with id 0 is written the same
      // way as one whose id is null. Any other id, for example 42, is stored as given. Under OR
      // REPLACE it then replaces the row already holding 42.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `history` (`id`,`name`,`subtitle`,`preview`,`summary`,`provider`,`path`,`timestamp`,`chapter`,`page`,`size`,`last_index`,`percent`,`duration`,`rating`,`isweb`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Slots 1 to 16 follow the column list in createQuery. A null field is bound as SQL NULL
      // rather than skipped. Every slot is set on each call, so no value from the previous entity
      // stays bound on the reused statement.
      protected override fun bind(statement: SupportSQLiteStatement, entity: HistoryInfo) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          // The id is bound into the nullif slot, so 0 still reaches the table as NULL even though
          // it is passed here as a real number.
          statement.bindLong(1, entity.id)
        }
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, _tmpName)
        }
        val _tmpSubtitle: String? = entity.subtitle
        if (_tmpSubtitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, _tmpSubtitle)
        }
        val _tmpPreview: String? = entity.preview
        if (_tmpPreview == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmpPreview)
        }
        val _tmpSummary: String? = entity.summary
        if (_tmpSummary == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, _tmpSummary)
        }
        val _tmpProvider: String? = entity.provider
        if (_tmpProvider == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, _tmpProvider)
        }
        val _tmpPath: String? = entity.path
        if (_tmpPath == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, _tmpPath)
        }
        if (entity.timestamp == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, entity.timestamp)
        }
        if (entity.chapter == null) {
          statement.bindNull(9)
        } else {
          // bindLong is the only integer binder, so the Int chapter is widened to Long. A negative
          // value keeps its sign, for example -1 stays -1.
          statement.bindLong(9, entity.chapter.toLong())
        }
        if (entity.page == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, entity.page.toLong())
        }
        if (entity.size == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, entity.size.toLong())
        }
        val _tmpLastIndex: String? = entity.lastIndex
        if (_tmpLastIndex == null) {
          statement.bindNull(12)
        } else {
          statement.bindString(12, _tmpLastIndex)
        }
        if (entity.percent == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, entity.percent.toLong())
        }
        if (entity.duration == null) {
          statement.bindNull(14)
        } else {
          // duration is already a Long and is bound without conversion. A null duration is written
          // as NULL, which is what getHasDuration filters on.
          statement.bindLong(14, entity.duration)
        }
        if (entity.rating == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, entity.rating.toLong())
        }
        val _tmp: Boolean? = entity.isWeb
        if (_tmp == null) {
          statement.bindNull(16)
        } else {
          // Booleans are stored as 1 for true and 0 for false. The readers turn any nonzero value
          // back into true, so the round trip is exact.
          statement.bindLong(16, if (_tmp) 1L else 0L)
        }
      }
    }
    // Second insert adapter, used by insertAll. Its slot order must stay in step with its own
    // column list, exactly as in the first adapter.
    this.__insertionAdapterOfHistoryInfo_1 = object : EntityInsertionAdapter<HistoryInfo>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `history` (`id`,`name`,`subtitle`,`preview`,`summary`,`provider`,`path`,`timestamp`,`chapter`,`page`,`size`,`last_index`,`percent`,`duration`,`rating`,`isweb`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binding matches the first adapter slot for slot. A change to the column list in
      // createQuery needs the same change here, or values land in the wrong columns.
      protected override fun bind(statement: SupportSQLiteStatement, entity: HistoryInfo) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id)
        }
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, _tmpName)
        }
        val _tmpSubtitle: String? = entity.subtitle
        if (_tmpSubtitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, _tmpSubtitle)
        }
        val _tmpPreview: String? = entity.preview
        if (_tmpPreview == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmpPreview)
        }
        val _tmpSummary: String? = entity.summary
        if (_tmpSummary == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, _tmpSummary)
        }
        val _tmpProvider: String? = entity.provider
        if (_tmpProvider == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, _tmpProvider)
        }
        val _tmpPath: String? = entity.path
        if (_tmpPath == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, _tmpPath)
        }
        if (entity.timestamp == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, entity.timestamp)
        }
        if (entity.chapter == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, entity.chapter.toLong())
        }
        if (entity.page == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, entity.page.toLong())
        }
        if (entity.size == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, entity.size.toLong())
        }
        val _tmpLastIndex: String? = entity.lastIndex
        if (_tmpLastIndex == null) {
          statement.bindNull(12)
        } else {
          statement.bindString(12, _tmpLastIndex)
        }
        if (entity.percent == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, entity.percent.toLong())
        }
        if (entity.duration == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, entity.duration)
        }
        if (entity.rating == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, entity.rating.toLong())
        }
        val _tmp: Boolean? = entity.isWeb
        if (_tmp == null) {
          statement.bindNull(16)
        } else {
          // isWeb is again stored as 1 or 0, and null as NULL, so a row written here reads back
          // the same through any getter.
          statement.bindLong(16, if (_tmp) 1L else 0L)
        }
      }
    }
    // isweb takes slot 1 and id slot 2, the order of the placeholders in the SQL.
    this.__preparedStmtOfUpdateIsWeb = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "UPDATE history SET isweb=? WHERE id=? "
    }
    // preview is slot 1 and id slot 2. A row whose id does not exist is left untouched and no
    // error is raised.
    this.__preparedStmtOfUpdateThumbnail = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "UPDATE history SET preview=? WHERE id = ?"
    }
    // Both SET values are always written, so a caller cannot change only one of name and subtitle
    // through this statement.
    this.__preparedStmtOfUpdateFields = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "UPDATE history SET name=?, subtitle=? WHERE id = ?"
    }
    // Matched by id in slot 3, after provider and path.
    this.__preparedStmtOfUpdateFields_1 = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "UPDATE history SET provider=?, path = ? WHERE id = ?"
    }
    // The path in slot 5 selects the rows, so duplicate paths in the table would all receive the
    // same progress.
    this.__preparedStmtOfUpdateFields_2 = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String =
          "UPDATE history SET chapter=?, page=?, size = ?, last_index = ? WHERE path = ?"
    }
    // Reading progress with and without the last chapters list (last_index)
    this.__preparedStmtOfUpdateFields_3 = UpdateHistoryProgressStatement(__db)
    // Uses the prebuilt statement class without the last_index column, so that column keeps
    // whatever value it already holds.
    this.__preparedStmtOfUpdateFields_4 = UpdateHistoryProgressNoLastIndexStatement(__db)
    // Built against the database but not kept in a field
    object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM history WHERE path=?"
    }
    // Without a WHERE clause this removes every row. The table and its schema stay in place.
    this.__preparedStmtOfDeleteTable = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM history"
    }
    // EntityUpsertionAdapter pairs a plain insert adapter with an update adapter. When the insert
    // fails with a uniqueness constraint error, it runs the update for the same entity. Other
    // errors propagate to the caller.
    this.__upsertionAdapterOfHistoryInfo = EntityUpsertionAdapter<HistoryInfo>(object : EntityInsertionAdapter<HistoryInfo>(__db) {
      // This adapter has no OR REPLACE, which lets a duplicate key surface as the constraint error
      // the upsertion adapter reacts to. Adding OR REPLACE here would make the update path
      // unreachable.
      protected override fun createQuery(): String =
          "INSERT INTO `history` (`id`,`name`,`subtitle`,`preview`,`summary`,`provider`,`path`,`timestamp`,`chapter`,`page`,`size`,`last_index`,`percent`,`duration`,`rating`,`isweb`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Same sixteen slots as the other insert adapters, including the nullif slot for id. A new
      // entity with id 0 or null gets no conflict and is inserted as a new row.
      protected override fun bind(statement: SupportSQLiteStatement, entity: HistoryInfo) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id)
        }
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, _tmpName)
        }
        val _tmpSubtitle: String? = entity.subtitle
        if (_tmpSubtitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, _tmpSubtitle)
        }
        val _tmpPreview: String? = entity.preview
        if (_tmpPreview == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmpPreview)
        }
        val _tmpSummary: String? = entity.summary
        if (_tmpSummary == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, _tmpSummary)
        }
        val _tmpProvider: String? = entity.provider
        if (_tmpProvider == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, _tmpProvider)
        }
        val _tmpPath: String? = entity.path
        if (_tmpPath == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, _tmpPath)
        }
        if (entity.timestamp == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, entity.timestamp)
        }
        if (entity.chapter == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, entity.chapter.toLong())
        }
        if (entity.page == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, entity.page.toLong())
        }
        if (entity.size == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, entity.size.toLong())
        }
        val _tmpLastIndex: String? = entity.lastIndex
        if (_tmpLastIndex == null) {
          statement.bindNull(12)
        } else {
          statement.bindString(12, _tmpLastIndex)
        }
        if (entity.percent == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, entity.percent.toLong())
        }
        if (entity.duration == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, entity.duration)
        }
        if (entity.rating == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, entity.rating.toLong())
        }
        val _tmp: Boolean? = entity.isWeb
        if (_tmp == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, if (_tmp) 1L else 0L)
        }
      }
    }, object : EntityDeletionOrUpdateAdapter<HistoryInfo>(__db) {
      // The UPDATE rewrites all sixteen columns, including id itself, and finds the row by the id
      // in slot 17. Fields that are null on the entity overwrite stored values with NULL.
      protected override fun createQuery(): String =
          "UPDATE `history` SET `id` = ?,`name` = ?,`subtitle` = ?,`preview` = ?,`summary` = ?,`provider` = ?,`path` = ?,`timestamp` = ?,`chapter` = ?,`page` = ?,`size` = ?,`last_index` = ?,`percent` = ?,`duration` = ?,`rating` = ?,`isweb` = ? WHERE `id` = ?"

      // Slots 1 to 16 carry the new values in column order. Slot 17 is the key for the WHERE
      // clause.
      protected override fun bind(statement: SupportSQLiteStatement, entity: HistoryInfo) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id)
        }
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, _tmpName)
        }
        val _tmpSubtitle: String? = entity.subtitle
        if (_tmpSubtitle == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, _tmpSubtitle)
        }
        val _tmpPreview: String? = entity.preview
        if (_tmpPreview == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmpPreview)
        }
        val _tmpSummary: String? = entity.summary
        if (_tmpSummary == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, _tmpSummary)
        }
        val _tmpProvider: String? = entity.provider
        if (_tmpProvider == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, _tmpProvider)
        }
        val _tmpPath: String? = entity.path
        if (_tmpPath == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, _tmpPath)
        }
        if (entity.timestamp == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, entity.timestamp)
        }
        if (entity.chapter == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, entity.chapter.toLong())
        }
        if (entity.page == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, entity.page.toLong())
        }
        if (entity.size == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, entity.size.toLong())
        }
        val _tmpLastIndex: String? = entity.lastIndex
        if (_tmpLastIndex == null) {
          statement.bindNull(12)
        } else {
          statement.bindString(12, _tmpLastIndex)
        }
        if (entity.percent == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, entity.percent.toLong())
        }
        if (entity.duration == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, entity.duration)
        }
        if (entity.rating == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, entity.rating.toLong())
        }
        val _tmp: Boolean? = entity.isWeb
        if (_tmp == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, if (_tmp) 1L else 0L)
        }
        // Slot 17 repeats the entity id for the WHERE clause. A null id binds NULL here, and since
        // id = NULL is never true, such an update changes no row.
        if (entity.id == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, entity.id)
        }
      }
    })
  }

  /**
   * One transaction covers the whole list. If the third of five inserts throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back the first two as well. An
   * empty list commits with no change.
   */
  public override fun insertAll(list: ArrayList<HistoryInfo>) {
    // Room's guard against running this blocking call while a coroutine transaction is active. It
    // fails fast instead of risking a deadlock on the database connection.
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      // Entities are written in list order with one reused statement. If the list holds two
      // entities with id 5, the later one is what remains, because OR REPLACE overwrites the
      // earlier.
      __insertionAdapterOfHistoryInfo_1.insert(list)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Wraps the interface's own upsert body in a transaction. Any writes it makes through this DAO
   * join the outer transaction, and they commit together or not at all.
   */
  public override fun upsert(
    info: MangaInfo,
    chapter: Int,
    page: Int,
    lastIndex: String?,
    size: Int,
    timestamp: Long,
  ) {
    // Android SQLite transactions nest. An inner DAO method that ends its transaction without
    // success marks this outer one failed, so the whole body rolls back at endTransaction.
    __db.beginTransaction()
    try {
      // The body runs with the transaction already open. If it throws, the success mark is never
      // set and the finally block rolls everything back before the exception reaches the caller.
      super.upsert(info, chapter, page, lastIndex, size, timestamp)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Inserts or updates one entity. For example, an info with id 7 when row 7 exists fails the
   * insert on the key, and the fallback UPDATE ... WHERE id = 7 then rewrites that row in place.
   */
  public override fun upsert(info: HistoryInfo): Unit {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      // A new entity with null or 0 id takes the insert path and is stored as a new row. Only an
      // id that already exists reaches the update.
      __upsertionAdapterOfHistoryInfo.upsert(info)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Arguments are bound before the transaction opens. The outer finally returns the shared
   * statement to the field even when the update throws, so the next caller can reuse it instead of
   * compiling a new copy.
   */
  public override fun updateIsWeb(id: Long, isWeb: Boolean) {
    __db.assertNotSuspendingTransaction()
    // acquire hands back the shared compiled statement. If another call holds it at that moment,
    // it returns a fresh one instead, which release then discards.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateIsWeb.acquire()
    var _argIndex: Int = 1
    // true is bound as 1 and false as 0, the same encoding the insert adapters use for isweb.
    _stmt.bindLong(_argIndex, if (isWeb) 1L else 0L)
    _argIndex = 2
    _stmt.bindLong(_argIndex, id)
    try {
      __db.beginTransaction()
      try {
        // The changed-row count is discarded, so an id with no row passes silently with nothing
        // updated.
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      // release must follow every acquire. Without it, every later call would compile the UPDATE
      // again.
      __preparedStmtOfUpdateIsWeb.release(_stmt)
    }
  }

  /**
   * The thumbnail is written to the preview column for one id. A null thumbnail clears preview to
   * NULL rather than leaving it unchanged.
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
    // The Int id is widened to Long for binding. This method can only address ids up to
    // Int.MAX_VALUE, unlike updateIsWeb, which takes a Long.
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
      // Released in the outer finally, so the statement goes back for reuse even after a failed
      // update.
      __preparedStmtOfUpdateThumbnail.release(_stmt)
    }
  }

  /**
   * Sets name and subtitle for one id. Passing null for either writes NULL to that column; there
   * is no keep-current option.
   */
  public override fun updateFields(
    id: Int,
    name: String?,
    subtitle: String?,
  ) {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateFields.acquire()
    var _argIndex: Int = 1
    if (name == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, name)
    }
    _argIndex = 2
    if (subtitle == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, subtitle)
    }
    _argIndex = 3
    // The id goes in slot 3, after the two SET values. Reordering these binds would write the id
    // into subtitle.
    _stmt.bindLong(_argIndex, id.toLong())
    try {
      __db.beginTransaction()
      try {
        // Runs inside its own transaction. Called from within upsert(MangaInfo...), it joins that
        // outer transaction instead.
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfUpdateFields.release(_stmt)
    }
  }

  /**
   * Writes the reading progress of one row. Placeholders in SQL order: timestamp, chapter, page,
   * last_index, percent, duration, rating, path, provider, preview, then id. Returns the number of
   * rows changed, 0 when no row has this id.
   */
  public override fun updateFields(
    id: Int,
    chapterTitle: String?,
    duration: Long,
    last: Long,
    chapter: Int,
    page: Int,
    volume: Int,
    rating: Float,
    path: String?,
    provider: String?,
    preview: String?,
  ): Int {
    // Checked before the statement is acquired, so a call from the wrong context throws without
    // holding the shared statement.
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateFields_3.acquire()
    var _argIndex: Int = 1
    // Slot 1 takes last and slot 4 takes chapterTitle. By the placeholder order documented above,
    // these are the timestamp and last_index positions.
    _stmt.bindLong(_argIndex, last)
    _argIndex = 2
    _stmt.bindLong(_argIndex, chapter.toLong())
    _argIndex = 3
    _stmt.bindLong(_argIndex, page.toLong())
    _argIndex = 4
    if (chapterTitle == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, chapterTitle)
    }
    _argIndex = 5
    // volume fills slot 5, the position listed as percent in the documented order.
    _stmt.bindLong(_argIndex, volume.toLong())
    _argIndex = 6
    _stmt.bindLong(_argIndex, duration)
    _argIndex = 7
    // bindDouble is the only real-number binder, so the Float rating is widened to Double. 4.5f
    // binds as exactly 4.5, while 0.1f binds as about 0.10000000149 because the float's binary
    // value is kept.
    _stmt.bindDouble(_argIndex, rating.toDouble())
    _argIndex = 8
    // path, provider and preview may each be null and are then written as NULL, not left at their
    // stored values.
    if (path == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, path)
    }
    _argIndex = 9
    if (provider == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, provider)
    }
    _argIndex = 10
    if (preview == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, preview)
    }
    _argIndex = 11
    // The id is the last slot, 11, matching the WHERE clause at the end of the documented order.
    _stmt.bindLong(_argIndex, id.toLong())
    try {
      __db.beginTransaction()
      try {
        // The count is captured and returned inside the inner try. setTransactionSuccessful
        // therefore runs first, and both finally blocks commit and release before the caller
        // receives 1 or 0.
        val _result: Int = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      // Always runs after the transaction ends, so the shared statement is returned even when
      // executeUpdateDelete throws.
      __preparedStmtOfUpdateFields_3.release(_stmt)
    }
  }

  /**
   * Same as the progress update above but leaves last_index as stored, so id is placeholder 10.
   */
  public override fun updateFields(
    id: Int,
    chapter: Int,
    page: Int,
    volume: Int,
    last: Long,
    duration: Long,
    rating: Float,
    path: String?,
    provider: String?,
    preview: String?,
  ): Int {
    // Same flow as the eleven-argument form: check, acquire, bind, execute in a transaction,
    // release.
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateFields_4.acquire()
    var _argIndex: Int = 1
    // Without the last_index slot, volume lands in slot 4 and duration in slot 5, one lower than
    // in the eleven-argument form. Copying binds between the two methods would shift every later
    // value by one.
    _stmt.bindLong(_argIndex, last)
    _argIndex = 2
    _stmt.bindLong(_argIndex, chapter.toLong())
    _argIndex = 3
    _stmt.bindLong(_argIndex, page.toLong())
    _argIndex = 4
    _stmt.bindLong(_argIndex, volume.toLong())
    _argIndex = 5
    _stmt.bindLong(_argIndex, duration)
    _argIndex = 6
    // rating is widened from Float to Double here too, so the stored value is the float's binary
    // value, for example about 0.10000000149 for 0.1f.
    _stmt.bindDouble(_argIndex, rating.toDouble())
    _argIndex = 7
    if (path == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, path)
    }
    _argIndex = 8
    if (provider == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, provider)
    }
    _argIndex = 9
    if (preview == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, preview)
    }
    _argIndex = 10
    // The id is slot 10. It must stay the final bind because the WHERE clause follows every SET
    // value.
    _stmt.bindLong(_argIndex, id.toLong())
    try {
      __db.beginTransaction()
      try {
        // Returns 0 when no row has this id, so callers can tell a missed row from an update.
        val _result: Int = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfUpdateFields_4.release(_stmt)
    }
  }

  /**
   * Builds its SQL on each call because the length of the IN list depends on ids. The statement is
   * therefore compiled fresh and never shared.
   */
  public override fun delete(ids: LongArray) {
    __db.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM history WHERE id IN(")
    val _inputSize: Int = ids.size
    // Appends one comma-separated placeholder per id. Three ids give "IN(?,?,?)", and an empty
    // array gives "IN()", which SQLite accepts as a list that matches no row.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Compiled against the database directly, not taken from a shared pool. A very large array can
    // exceed SQLite's limit on bound parameters and fail here.
    val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
    var _argIndex: Int = 1
    // Binds in array order starting at slot 1. A repeated id just repeats a value and still
    // removes that row once, and ids with no row are ignored.
    for (_item: Long in ids) {
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    // The transaction opens only after every id is bound, so a failure during binding leaves no
    // transaction open.
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Removes all rows in one transaction. Other tables are not touched, and ids already handed out
   * do not restart from this call alone.
   */
  public override fun deleteTable() {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteTable.acquire()
    try {
      __db.beginTransaction()
      try {
        // The row count is not returned, so callers cannot tell an already empty table from a
        // cleared one.
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteTable.release(_stmt)
    }
  }

  /**
   * The id is bound once, here, and the same query is reused on every recompute. The invalidation
   * tracker reruns call() after any write to the history table while the LiveData is active, so a
   * change to a different row also triggers a re-query.
   */
  public override fun getByIdLive(id: Long): LiveData<HistoryInfo?> {
    val _sql: String = "SELECT * FROM history WHERE id=?"
    // Acquired from Room's pool with one argument slot. It stays held for the LiveData's lifetime
    // instead of being released after the first read.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, id)
    // The watched tables are listed by name. A write to any other table never causes a re-query
    // here, even if it is related data.
    return __db.invalidationTracker.createLiveData(arrayOf("history"),
        object : Callable<HistoryInfo?> {
      // Room runs this on its query executor, off the main thread. Each run opens a new cursor and
      // returns null when no row has the id.
      public override fun call(): HistoryInfo? {
        // false skips copying the cursor into memory, and null means no cancellation signal. The
        // cursor reads straight from the database and must be closed below.
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          // Column positions are looked up by name on every run. A renamed or missing column fails
          // here with an exception instead of reading the wrong slot.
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
          val _cursorIndexOfIsWeb: Int = getColumnIndexOrThrow(_cursor, "isweb")
          val _result: HistoryInfo?
          if (_cursor.moveToFirst()) {
            val _tmpId: Long?
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null
            } else {
              // ids are read with getLong, matching the Long used when they were bound.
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
            val _tmpIsWeb: Boolean?
            val _tmp: Int?
            if (_cursor.isNull(_cursorIndexOfIsWeb)) {
              _tmp = null
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsWeb)
            }
            if (_tmp == null) {
              _tmpIsWeb = null
            } else {
              // Any nonzero stored value reads as true. For example, 1 and 2 both give true, 0
              // gives false, and NULL gives null.
              _tmpIsWeb = _tmp != 0
            }
            // Arguments follow HistoryInfo's parameter order, not the SELECT column order. Summary
            // is passed before preview here.
            _result =
                HistoryInfo(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpPreview, _tmpProvider, _tmpPath, _tmpTimestamp, _tmpChapter, _tmpPage, _tmpSize, _tmpLastIndex, _tmpPercent, _tmpDuration, _tmpRating, _tmpIsWeb)
          } else {
            _result = null
          }
          return _result
        } finally {
          // Closes only the cursor. The query must stay alive for the next recompute.
          _cursor.close()
        }
      }

      // The pooled query is released only when this callable is garbage-collected, because every
      // recompute reuses it. Releasing it inside call() would return it to the shared pool while
      // later runs still depend on its binding.
      protected fun finalize() {
        _statement.release()
      }
    })
  }

  /**
   * Blocking lookup by id. It returns null when no row matches and reads only the first row
   * otherwise.
   */
  public override fun getById(id: Long): HistoryInfo? {
    val _sql: String = "SELECT * FROM history WHERE id=?"
    // The second argument is the number of bind slots. It must match the single `?` in the SQL.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, id)
    // Checked after binding but before the cursor opens, so a misuse throws without leaving a
    // cursor to close.
    __db.assertNotSuspendingTransaction()
    // The cursor is not copied into memory, so it must stay open until mapping finishes and is
    // closed in the finally below.
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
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
      val _cursorIndexOfIsWeb: Int = getColumnIndexOrThrow(_cursor, "isweb")
      val _result: HistoryInfo?
      if (_cursor.moveToFirst()) {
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
        val _tmpIsWeb: Boolean?
        val _tmp: Int?
        if (_cursor.isNull(_cursorIndexOfIsWeb)) {
          _tmp = null
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsWeb)
        }
        if (_tmp == null) {
          _tmpIsWeb = null
        } else {
          // As in every reader here, nonzero maps to true and NULL stays null instead of
          // defaulting to false.
          _tmpIsWeb = _tmp != 0
        }
        // Built with summary before preview, following the constructor's parameter order.
        _result =
            HistoryInfo(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpPreview, _tmpProvider, _tmpPath, _tmpTimestamp, _tmpChapter, _tmpPage, _tmpSize, _tmpLastIndex, _tmpPercent, _tmpDuration, _tmpRating, _tmpIsWeb)
      } else {
        _result = null
      }
      return _result
    } finally {
      // Both steps run in the finally, even when getColumnIndexOrThrow throws. The cursor closes
      // first, then the query goes back to the pool for reuse.
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns the row with the greatest timestamp, or null for an empty table. With timestamps 100,
   * 300 and NULL, the 300 row comes back. NULL sorts last under DESC, so a NULL-timestamp row is
   * returned only when every row has NULL. Among tied timestamps, SQLite defines no order.
   */
  public override fun getLast(): HistoryInfo? {
    val _sql: String = "SELECT * FROM history ORDER BY timestamp DESC LIMIT 1"
    // Zero argument slots, because the LIMIT here is the literal 1.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    // Runs on the calling thread and blocks it until the cursor is filled.
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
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
      val _cursorIndexOfIsWeb: Int = getColumnIndexOrThrow(_cursor, "isweb")
      val _result: HistoryInfo?
      if (_cursor.moveToFirst()) {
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
        val _tmpIsWeb: Boolean?
        val _tmp: Int?
        if (_cursor.isNull(_cursorIndexOfIsWeb)) {
          _tmp = null
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsWeb)
        }
        if (_tmp == null) {
          _tmpIsWeb = null
        } else {
          _tmpIsWeb = _tmp != 0
        }
        _result =
            HistoryInfo(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpPreview, _tmpProvider, _tmpPath, _tmpTimestamp, _tmpChapter, _tmpPage, _tmpSize, _tmpLastIndex, _tmpPercent, _tmpDuration, _tmpRating, _tmpIsWeb)
      } else {
        _result = null
      }
      // null signals an empty table to the caller. Rows with null columns still produce a
      // HistoryInfo with those fields null.
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns up to limit rows, newest first. A limit of 0 gives an empty list. A negative limit
   * means no upper bound in SQLite, so -1 returns every row.
   */
  public override fun getLast(limit: Int): ArrayList<HistoryInfo> {
    val _sql: String = "SELECT * FROM history ORDER BY timestamp DESC LIMIT ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // The Int limit is widened for bindLong. It is the only slot in this query.
    _statement.bindLong(_argIndex, limit.toLong())
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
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
      val _cursorIndexOfIsWeb: Int = getColumnIndexOrThrow(_cursor, "isweb")
      // The list is sized from the cursor's row count up front, so filling it never needs to grow
      // the array.
      val _result: ArrayList<HistoryInfo> = ArrayList<HistoryInfo>(_cursor.getCount())
      // The cursor starts before the first row, so moveToNext both advances and stops the loop
      // when rows run out. An empty result skips the body and returns an empty list.
      while (_cursor.moveToNext()) {
        val _item: HistoryInfo?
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
        val _tmpIsWeb: Boolean?
        val _tmp: Int?
        if (_cursor.isNull(_cursorIndexOfIsWeb)) {
          _tmp = null
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsWeb)
        }
        if (_tmp == null) {
          _tmpIsWeb = null
        } else {
          _tmpIsWeb = _tmp != 0
        }
        // The constructor call repeats the argument order of the single-row readers, summary
        // before preview.
        _item =
            HistoryInfo(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpPreview, _tmpProvider, _tmpPath, _tmpTimestamp, _tmpChapter, _tmpPage, _tmpSize, _tmpLastIndex, _tmpPercent, _tmpDuration, _tmpRating, _tmpIsWeb)
        // Every row is added. No filtering happens in Kotlin, so the SQL alone decides what the
        // list holds.
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns every row, newest timestamp first, with NULL timestamps at the end. An empty table
   * gives an empty list.
   */
  public override fun getListByLasts(): ArrayList<HistoryInfo> {
    val _sql: String = "SELECT * FROM history ORDER BY timestamp DESC"
    // No placeholders, so the pooled query is acquired with zero slots and nothing is bound.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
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
      val _cursorIndexOfIsWeb: Int = getColumnIndexOrThrow(_cursor, "isweb")
      // Row count is known before reading, so the list is allocated once at that size.
      val _result: ArrayList<HistoryInfo> = ArrayList<HistoryInfo>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: HistoryInfo?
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
        val _tmpIsWeb: Boolean?
        val _tmp: Int?
        if (_cursor.isNull(_cursorIndexOfIsWeb)) {
          _tmp = null
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsWeb)
        }
        if (_tmp == null) {
          _tmpIsWeb = null
        } else {
          _tmpIsWeb = _tmp != 0
        }
        _item =
            HistoryInfo(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpPreview, _tmpProvider, _tmpPath, _tmpTimestamp, _tmpChapter, _tmpPage, _tmpSize, _tmpLastIndex, _tmpPercent, _tmpDuration, _tmpRating, _tmpIsWeb)
        // The list keeps the ORDER BY order from the query, newest first.
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns rows whose provider equals the argument exactly, in no defined order. A null provider
   * is bound as NULL, and since provider = NULL is never true, that call always returns an empty
   * list. The double space in the SQL has no effect.
   */
  public override fun findWhere(provider: String?): ArrayList<HistoryInfo> {
    val _sql: String = "SELECT * FROM history WHERE  provider = ?"
    // One slot for the provider.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (provider == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, provider)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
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
      val _cursorIndexOfIsWeb: Int = getColumnIndexOrThrow(_cursor, "isweb")
      // An empty match gives an empty list, never null.
      val _result: ArrayList<HistoryInfo> = ArrayList<HistoryInfo>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: HistoryInfo?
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
        val _tmpIsWeb: Boolean?
        val _tmp: Int?
        if (_cursor.isNull(_cursorIndexOfIsWeb)) {
          _tmp = null
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsWeb)
        }
        if (_tmp == null) {
          _tmpIsWeb = null
        } else {
          _tmpIsWeb = _tmp != 0
        }
        _item =
            HistoryInfo(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpPreview, _tmpProvider, _tmpPath, _tmpTimestamp, _tmpChapter, _tmpPage, _tmpSize, _tmpLastIndex, _tmpPercent, _tmpDuration, _tmpRating, _tmpIsWeb)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * A row qualifies if any one of three tests holds: path contains search, provider equals
   * provider, or preview contains search. For example, with search "one", a row with path
   * "/m/one-piece" matches regardless of provider. LIKE ignores ASCII letter case, so "ONE"
   * matches too.
   */
  public override fun findBy(search: String?, provider: String): ArrayList<HistoryInfo> {
    val _sql: String = "SELECT * FROM history WHERE path LIKE '%' || ? || '%' OR provider = ? OR preview LIKE '%' || ? || '%'"
    // Three slots, because search fills both LIKE tests and provider fills the equality test
    // between them.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    var _argIndex: Int = 1
    // A null search binds NULL, and '%' || NULL || '%' is NULL. Both LIKE tests then never match,
    // and only the provider test can select rows.
    if (search == null) {
      _statement.bindNull(_argIndex)
    } else {
      // search is passed to LIKE as is, so a % or _ inside it acts as a wildcard rather than a
      // literal character.
      _statement.bindString(_argIndex, search)
    }
    _argIndex = 2
    if (provider == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, provider)
    }
    _argIndex = 3
    // The same search value is bound again for the preview test in slot 3.
    if (search == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, search)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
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
      val _cursorIndexOfIsWeb: Int = getColumnIndexOrThrow(_cursor, "isweb")
      // Rows come back in no defined order, since the query has no ORDER BY.
      val _result: ArrayList<HistoryInfo> = ArrayList<HistoryInfo>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: HistoryInfo?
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
        val _tmpIsWeb: Boolean?
        val _tmp: Int?
        if (_cursor.isNull(_cursorIndexOfIsWeb)) {
          _tmp = null
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsWeb)
        }
        if (_tmp == null) {
          _tmpIsWeb = null
        } else {
          _tmpIsWeb = _tmp != 0
        }
        _item =
            HistoryInfo(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpPreview, _tmpProvider, _tmpPath, _tmpTimestamp, _tmpChapter, _tmpPage, _tmpSize, _tmpLastIndex, _tmpPercent, _tmpDuration, _tmpRating, _tmpIsWeb)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns rows whose name or subtitle contains text, newest first. The leading and trailing
   * newlines and spaces in the SQL are ignored by SQLite.
   */
  public override fun search(text: String?): ArrayList<HistoryInfo> {
    val _sql: String = "\n        SELECT * FROM history \n        WHERE name LIKE '%' || ? || '%' OR subtitle LIKE '%' || ? || '%'\n        ORDER BY timestamp DESC\n    "
    // Two slots, both filled with the same text below.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    var _argIndex: Int = 1
    // A null text makes both LIKE tests NULL, so the result is always empty.
    if (text == null) {
      _statement.bindNull(_argIndex)
    } else {
      // Letters are matched without regard to ASCII case, and % or _ in text act as wildcards.
      _statement.bindString(_argIndex, text)
    }
    _argIndex = 2
    if (text == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, text)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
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
      val _cursorIndexOfIsWeb: Int = getColumnIndexOrThrow(_cursor, "isweb")
      // The list follows the timestamp order from the query.
      val _result: ArrayList<HistoryInfo> = ArrayList<HistoryInfo>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: HistoryInfo?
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
        val _tmpIsWeb: Boolean?
        val _tmp: Int?
        if (_cursor.isNull(_cursorIndexOfIsWeb)) {
          _tmp = null
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsWeb)
        }
        if (_tmp == null) {
          _tmpIsWeb = null
        } else {
          _tmpIsWeb = _tmp != 0
        }
        _item =
            HistoryInfo(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpPreview, _tmpProvider, _tmpPath, _tmpTimestamp, _tmpChapter, _tmpPage, _tmpSize, _tmpLastIndex, _tmpPercent, _tmpDuration, _tmpRating, _tmpIsWeb)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns the summary column of every row, including NULLs and duplicates, in no defined order.
   * Any splitting or counting is left to the caller.
   */
  public override fun getGenres(): ArrayList<String?> {
    val _sql: String = "SELECT summary FROM history"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    // The cursor has just one column, so it is read at index 0 without a name lookup.
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result: ArrayList<String?> = ArrayList<String?>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        // A NULL summary becomes a null entry rather than being skipped, so the list length always
        // equals the row count.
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
   * Returns rows with a non-null duration, newest first. Only NULL is filtered out, so a row with
   * duration 0 is still included.
   */
  public override fun getHasDuration(): ArrayList<HistoryInfo> {
    val _sql: String = "SELECT * FROM history WHERE duration IS NOT NULL ORDER BY timestamp DESC"
    // No arguments, because the filter and order are fixed in the SQL.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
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
      val _cursorIndexOfIsWeb: Int = getColumnIndexOrThrow(_cursor, "isweb")
      val _result: ArrayList<HistoryInfo> = ArrayList<HistoryInfo>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: HistoryInfo?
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
          // Never null here in practice, since the WHERE clause excludes NULL durations, but the
          // nullable read still matches HistoryInfo's Long? parameter.
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration)
        }
        val _tmpRating: Int?
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating)
        }
        val _tmpIsWeb: Boolean?
        val _tmp: Int?
        if (_cursor.isNull(_cursorIndexOfIsWeb)) {
          _tmp = null
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsWeb)
        }
        if (_tmp == null) {
          _tmpIsWeb = null
        } else {
          _tmpIsWeb = _tmp != 0
        }
        _item =
            HistoryInfo(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpPreview, _tmpProvider, _tmpPath, _tmpTimestamp, _tmpChapter, _tmpPage, _tmpSize, _tmpLastIndex, _tmpPercent, _tmpDuration, _tmpRating, _tmpIsWeb)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns every row sorted by name. COLLATE NOCASE folds only ASCII letters, so "apple" comes
   * before "Banana", while non-ASCII letters compare by their exact value. NULL names sort first.
   */
  public override fun getListByName(): ArrayList<HistoryInfo> {
    val _sql: String = "SELECT * FROM history ORDER BY name COLLATE NOCASE"
    // Zero slots, so nothing is bound before the query runs.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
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
      val _cursorIndexOfIsWeb: Int = getColumnIndexOrThrow(_cursor, "isweb")
      // One entry is produced per row, so the list length equals the table's row count.
      val _result: ArrayList<HistoryInfo> = ArrayList<HistoryInfo>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: HistoryInfo?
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
        val _tmpIsWeb: Boolean?
        val _tmp: Int?
        if (_cursor.isNull(_cursorIndexOfIsWeb)) {
          _tmp = null
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsWeb)
        }
        if (_tmp == null) {
          _tmpIsWeb = null
        } else {
          _tmpIsWeb = _tmp != 0
        }
        _item =
            HistoryInfo(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpPreview, _tmpProvider, _tmpPath, _tmpTimestamp, _tmpChapter, _tmpPage, _tmpSize, _tmpLastIndex, _tmpPercent, _tmpDuration, _tmpRating, _tmpIsWeb)
        _result.add(_item)
      }
      // Returned in name order, including rows whose name is null, which appear at the start.
      return _result
    } finally {
      // The cursor is closed and the query returned to the pool on every path, including a failed
      // column lookup.
      _cursor.close()
      _statement.release()
    }
  }
}
