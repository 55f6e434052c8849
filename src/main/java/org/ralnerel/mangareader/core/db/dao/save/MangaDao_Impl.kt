/*
 * Stores and reads manga records in the SQLite table mangas through a RoomDatabase. Each row maps
 * to and from a MangaEntity across ten columns in one fixed order: id, name, subtitle, summary,
 * description, dir, timestamp, source, provider, rating. Writes go through adapters or shared
 * prepared statements built once in init, or, for deletes, a statement compiled per call, and each
 * write runs inside beginTransaction / setTransactionSuccessful / endTransaction so a thrown error
 * rolls it back. Reads acquire a pooled RoomSQLiteQuery, bind arguments from index 1, copy cursor
 * values into entities or plain values, then close the cursor and release the query in finally.
 * Every method first asserts it is not running inside a suspending transaction.
 */
package org.ralnerel.mangareader.core.db.dao.save

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import org.ralnerel.mangareader.core.db.entity.MangaEntity

/**
 * Implements MangaDao over the single RoomDatabase passed in. The constructor only builds the four
 * write helpers, so no SQL runs until a method is called.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class MangaDao_Impl(
  __db: RoomDatabase,
) : MangaDao {
  /**
   * Database that every statement, cursor and transaction in this class goes through.
   */
  private val __db: RoomDatabase

  /**
   * Insert helper using INSERT OR ABORT, so a conflicting key aborts the statement with an
   * exception instead of replacing the stored row.
   */
  private val __insertionAdapterOfMangaEntity: EntityInsertionAdapter<MangaEntity>

  /**
   * Pairs a plain INSERT with a full-row UPDATE keyed by id. upsert tries the insert first and,
   * when it fails on a primary-key or unique conflict, runs the update on the same entity instead.
   */
  private val __upsertionAdapterOfMangaEntity: EntityUpsertionAdapter<MangaEntity>

  /**
   * One compiled statement reused across update calls; each use must be bracketed by acquire and
   * release.
   */
  private val __preparedStmtOfUpdate: SharedSQLiteStatement

  /**
   * One compiled statement reused across updateDir calls, with the same acquire/release rule as
   * the statement above.
   */
  private val __preparedStmtOfUpdateDir: SharedSQLiteStatement
  init {
    this.__db = __db
    this.__insertionAdapterOfMangaEntity = object : EntityInsertionAdapter<MangaEntity>(__db) {
      // The ten placeholders are filled by bind below in the same order as this column list, so
      // adding or moving a column means changing both places.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `mangas` (`id`,`name`,`subtitle`,`summary`,`description`,`dir`,`timestamp`,`source`,`provider`,`rating`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Binds each property to its 1-based position and calls bindNull for null values, so
      // nullable columns store SQL NULL. For example, an entity with id null and rating 4 binds
      // NULL at position 1 and 4 at position 10.
      protected override fun bind(statement: SupportSQLiteStatement, entity: MangaEntity) {
        // Int id is widened to Long because integer binding on the statement takes a Long.
        val _tmpId: Int? = entity.id
        if (_tmpId == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, _tmpId.toLong())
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
        val _tmpSummary: String? = entity.summary
        if (_tmpSummary == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmpSummary)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, _tmpDescription)
        }
        val _tmpDir: String? = entity.dir
        if (_tmpDir == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, _tmpDir)
        }
        // timestamp is already a Long, so it binds without widening.
        val _tmpTimestamp: Long? = entity.timestamp
        if (_tmpTimestamp == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpTimestamp)
        }
        val _tmpSource: String? = entity.source
        if (_tmpSource == null) {
          statement.bindNull(8)
        } else {
          statement.bindString(8, _tmpSource)
        }
        val _tmpProvider: String? = entity.provider
        if (_tmpProvider == null) {
          statement.bindNull(9)
        } else {
          statement.bindString(9, _tmpProvider)
        }
        val _tmpRating: Int? = entity.rating
        if (_tmpRating == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpRating.toLong())
        }
      }
    }
    // The insert half has no OR ABORT clause but fails the same way on a key conflict, since ABORT
    // is SQLite's default conflict action. That thrown constraint error is what switches the
    // upsert to its update half (the second adapter passed here).
    this.__upsertionAdapterOfMangaEntity = EntityUpsertionAdapter<MangaEntity>(object : EntityInsertionAdapter<MangaEntity>(__db) {
      protected override fun createQuery(): String =
          "INSERT INTO `mangas` (`id`,`name`,`subtitle`,`summary`,`description`,`dir`,`timestamp`,`source`,`provider`,`rating`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Uses the same binding order as the plain insert adapter, so both inserts store identical
      // values for the same entity.
      protected override fun bind(statement: SupportSQLiteStatement, entity: MangaEntity) {
        val _tmpId: Int? = entity.id
        if (_tmpId == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, _tmpId.toLong())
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
        val _tmpSummary: String? = entity.summary
        if (_tmpSummary == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmpSummary)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, _tmpDescription)
        }
        val _tmpDir: String? = entity.dir
        if (_tmpDir == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, _tmpDir)
        }
        val _tmpTimestamp: Long? = entity.timestamp
        if (_tmpTimestamp == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpTimestamp)
        }
        val _tmpSource: String? = entity.source
        if (_tmpSource == null) {
          statement.bindNull(8)
        } else {
          statement.bindString(8, _tmpSource)
        }
        val _tmpProvider: String? = entity.provider
        if (_tmpProvider == null) {
          statement.bindNull(9)
        } else {
          statement.bindString(9, _tmpProvider)
        }
        val _tmpRating: Int? = entity.rating
        if (_tmpRating == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpRating.toLong())
        }
      }
    }, object : EntityDeletionOrUpdateAdapter<MangaEntity>(__db) {
      // Rewrites every column, id included, of the row whose id equals the entity's id. The key
      // therefore stays the same, and all other columns take the entity's values, nulls included.
      protected override fun createQuery(): String =
          "UPDATE `mangas` SET `id` = ?,`name` = ?,`subtitle` = ?,`summary` = ?,`description` = ?,`dir` = ?,`timestamp` = ?,`source` = ?,`provider` = ?,`rating` = ? WHERE `id` = ?"

      // Binds the ten SET values at positions 1 to 10, then the id a second time at position 11
      // for the WHERE clause.
      protected override fun bind(statement: SupportSQLiteStatement, entity: MangaEntity) {
        val _tmpId: Int? = entity.id
        if (_tmpId == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, _tmpId.toLong())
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
        val _tmpSummary: String? = entity.summary
        if (_tmpSummary == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmpSummary)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, _tmpDescription)
        }
        val _tmpDir: String? = entity.dir
        if (_tmpDir == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, _tmpDir)
        }
        val _tmpTimestamp: Long? = entity.timestamp
        if (_tmpTimestamp == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpTimestamp)
        }
        val _tmpSource: String? = entity.source
        if (_tmpSource == null) {
          statement.bindNull(8)
        } else {
          statement.bindString(8, _tmpSource)
        }
        val _tmpProvider: String? = entity.provider
        if (_tmpProvider == null) {
          statement.bindNull(9)
        } else {
          statement.bindString(9, _tmpProvider)
        }
        val _tmpRating: Int? = entity.rating
        if (_tmpRating == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpRating.toLong())
        }
        // This second read of id feeds the WHERE placeholder. A null id binds NULL here, which
        // matches no row because id = NULL is never true in SQL.
        val _tmpId_1: Int? = entity.id
        if (_tmpId_1 == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpId_1.toLong())
        }
      }
    })
    // Touches only id, name, description, dir and timestamp; subtitle, summary, source, provider
    // and rating keep their stored values.
    this.__preparedStmtOfUpdate = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        // trimMargin strips the indentation up to each | marker before the text is compiled; any
        // remaining blank space is ignored by SQLite.
        val _query: String = """
            |
            |            UPDATE mangas SET
            |            id=?,
            |            name=?,
            |            description=?,
            |            dir=?,
            |            timestamp=?
            |            WHERE id=?
            |        
            """.trimMargin()
        return _query
      }
    }
    // Changes only the dir column of the one row matched by id.
    this.__preparedStmtOfUpdateDir = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "UPDATE mangas SET dir=? WHERE id=?"
        return _query
      }
    }
  }

  /**
   * Runs the single insert in its own transaction. If the insert throws, for example on a
   * duplicate id under OR ABORT, setTransactionSuccessful is skipped and endTransaction rolls
   * back.
   */
  public override fun insert(entity: MangaEntity) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfMangaEntity.insert(entity)
      __db.setTransactionSuccessful()
    } finally {
      // endTransaction in finally runs on both the normal and the exception path; it commits only
      // when setTransactionSuccessful was reached first.
      __db.endTransaction()
    }
  }

  /**
   * Insert-or-update inside one transaction, so an exception from either half leaves the table as
   * it was before the call.
   */
  public override fun upsert(entity: MangaEntity) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __upsertionAdapterOfMangaEntity.upsert(entity)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Overwrites name, description, dir and timestamp of the row with this id and returns the number
   * of rows changed: 1 when the id exists, 0 when it does not. Null name, description or dir store
   * SQL NULL, while timestamp is non-null and always written.
   */
  public override fun update(
    id: Int,
    name: String?,
    description: String?,
    dir: String?,
    timestamp: Long,
  ): Int {
    __db.assertNotSuspendingTransaction()
    // The shared statement is taken before binding and handed back by the outer finally once the
    // transaction has ended, whether or not the update threw.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdate.acquire()
    var _argIndex: Int = 1
    // Position 1 sets id to the same value it is matched on at position 6, so this update never
    // changes the key.
    _stmt.bindLong(_argIndex, id.toLong())
    _argIndex = 2
    if (name == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, name)
    }
    _argIndex = 3
    if (description == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, description)
    }
    _argIndex = 4
    if (dir == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, dir)
    }
    _argIndex = 5
    // timestamp is a non-null Long, so there is no null branch here, unlike the three string
    // arguments.
    _stmt.bindLong(_argIndex, timestamp)
    _argIndex = 6
    _stmt.bindLong(_argIndex, id.toLong())
    // The nested try blocks fix the order: end the transaction first, then release the statement
    // for the next caller.
    try {
      __db.beginTransaction()
      try {
        // executeUpdateDelete returns how many rows this UPDATE changed, which becomes the
        // method's result.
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
   * Sets dir for the row with this id inside a transaction and discards the affected-row count, so
   * the caller cannot tell from the call whether the id existed.
   */
  public override fun updateDir(id: Long, dir: String?) {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateDir.acquire()
    var _argIndex: Int = 1
    if (dir == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, dir)
    }
    _argIndex = 2
    // id binds at position 2, after dir, matching the placeholder order in UPDATE mangas SET dir=?
    // WHERE id=?.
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
      __preparedStmtOfUpdateDir.release(_stmt)
    }
  }

  /**
   * Builds an IN list sized to the array. Three ids give DELETE FROM mangas WHERE id IN(?,?,?),
   * with the ids bound at positions 1, 2 and 3. An empty array yields IN(), which SQLite accepts
   * and which deletes nothing. Ids with no row are ignored, and a repeated id deletes its row
   * once.
   */
  public override fun deleteByIds(ids: LongArray) {
    __db.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM mangas WHERE id IN(")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The SQL text changes with the array size, so it is compiled on each call rather than held in
    // a shared statement.
    val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
    var _argIndex: Int = 1
    for (_item: Long in ids) {
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    // The transaction starts only after all ids are bound, so it wraps just the delete itself.
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Returns every id in the table, in whatever order SQLite scans the rows, since the query has no
   * ORDER BY.
   */
  public override fun getAllIds(): LongArray {
    val _sql: String = "SELECT id FROM mangas"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      // The array is sized from the row count up front and filled by position; an empty table
      // returns an empty array.
      val _result: LongArray = LongArray(_cursor.getCount())
      var _index: Int = 0
      while (_cursor.moveToNext()) {
        // Column 0 is the only selected column, id.
        _result[_index] = _cursor.getLong(0)
        _index++
      }
      return _result
    } finally {
      _cursor.close()
      // release returns the pooled query object for reuse, and it runs only after the cursor has
      // been closed.
      _statement.release()
    }
  }

  /**
   * Loads full rows for the given ids. Result order follows SQLite's scan, not the order of ids.
   * Ids without a row are skipped, so the list can be shorter than the array, and a repeated id
   * still yields its row only once.
   */
  public override fun getAllByIds(ids: LongArray): List<MangaEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM mangas WHERE id IN(")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The argument count passed to acquire must equal the number of placeholders so every id has a
    // binding slot.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _inputSize)
    var _argIndex: Int = 1
    for (_item: Long in ids) {
      _statement.bindLong(_argIndex, _item)
      _argIndex++
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if a named column is absent from the result.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
      val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfDir: Int = getColumnIndexOrThrow(_cursor, "dir")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _columnIndexOfSource: Int = getColumnIndexOrThrow(_cursor, "source")
      val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
      val _columnIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
      // getCount only presizes the list; the loop below decides its contents.
      val _result: MutableList<MangaEntity> = ArrayList<MangaEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item_1: MangaEntity
        // Each column is tested with isNull before being read, so SQL NULL becomes Kotlin null
        // rather than a default such as 0.
        val _tmpId: Int?
        if (_cursor.isNull(_columnIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_columnIndexOfId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpSubtitle: String?
        if (_cursor.isNull(_columnIndexOfSubtitle)) {
          _tmpSubtitle = null
        } else {
          _tmpSubtitle = _cursor.getString(_columnIndexOfSubtitle)
        }
        val _tmpSummary: String?
        if (_cursor.isNull(_columnIndexOfSummary)) {
          _tmpSummary = null
        } else {
          _tmpSummary = _cursor.getString(_columnIndexOfSummary)
        }
        val _tmpDescription: String?
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = _cursor.getString(_columnIndexOfDescription)
        }
        val _tmpDir: String?
        if (_cursor.isNull(_columnIndexOfDir)) {
          _tmpDir = null
        } else {
          _tmpDir = _cursor.getString(_columnIndexOfDir)
        }
        val _tmpTimestamp: Long?
        if (_cursor.isNull(_columnIndexOfTimestamp)) {
          _tmpTimestamp = null
        } else {
          _tmpTimestamp = _cursor.getLong(_columnIndexOfTimestamp)
        }
        val _tmpSource: String?
        if (_cursor.isNull(_columnIndexOfSource)) {
          _tmpSource = null
        } else {
          _tmpSource = _cursor.getString(_columnIndexOfSource)
        }
        val _tmpProvider: String?
        if (_cursor.isNull(_columnIndexOfProvider)) {
          _tmpProvider = null
        } else {
          _tmpProvider = _cursor.getString(_columnIndexOfProvider)
        }
        val _tmpRating: Int?
        if (_cursor.isNull(_columnIndexOfRating)) {
          _tmpRating = null
        } else {
          _tmpRating = _cursor.getInt(_columnIndexOfRating)
        }
        // Arguments follow the same ten-column order used by the bind methods above.
        _item_1 = MangaEntity(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpDescription,
            _tmpDir, _tmpTimestamp, _tmpSource, _tmpProvider, _tmpRating)
        _result.add(_item_1)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns the row with this id, or null when none exists; only the first row of the result is
   * read.
   */
  public override fun getById(mangaId: Int): MangaEntity? {
    val _sql: String = "SELECT * FROM mangas WHERE id=?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, mangaId.toLong())
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
      val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfDir: Int = getColumnIndexOrThrow(_cursor, "dir")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _columnIndexOfSource: Int = getColumnIndexOrThrow(_cursor, "source")
      val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
      val _columnIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
      // moveToFirst is false on an empty result, which is how a missing id becomes a null return.
      val _result: MangaEntity?
      if (_cursor.moveToFirst()) {
        val _tmpId: Int?
        if (_cursor.isNull(_columnIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_columnIndexOfId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpSubtitle: String?
        if (_cursor.isNull(_columnIndexOfSubtitle)) {
          _tmpSubtitle = null
        } else {
          _tmpSubtitle = _cursor.getString(_columnIndexOfSubtitle)
        }
        val _tmpSummary: String?
        if (_cursor.isNull(_columnIndexOfSummary)) {
          _tmpSummary = null
        } else {
          _tmpSummary = _cursor.getString(_columnIndexOfSummary)
        }
        val _tmpDescription: String?
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = _cursor.getString(_columnIndexOfDescription)
        }
        val _tmpDir: String?
        if (_cursor.isNull(_columnIndexOfDir)) {
          _tmpDir = null
        } else {
          _tmpDir = _cursor.getString(_columnIndexOfDir)
        }
        val _tmpTimestamp: Long?
        if (_cursor.isNull(_columnIndexOfTimestamp)) {
          _tmpTimestamp = null
        } else {
          _tmpTimestamp = _cursor.getLong(_columnIndexOfTimestamp)
        }
        val _tmpSource: String?
        if (_cursor.isNull(_columnIndexOfSource)) {
          _tmpSource = null
        } else {
          _tmpSource = _cursor.getString(_columnIndexOfSource)
        }
        val _tmpProvider: String?
        if (_cursor.isNull(_columnIndexOfProvider)) {
          _tmpProvider = null
        } else {
          _tmpProvider = _cursor.getString(_columnIndexOfProvider)
        }
        val _tmpRating: Int?
        if (_cursor.isNull(_columnIndexOfRating)) {
          _tmpRating = null
        } else {
          _tmpRating = _cursor.getInt(_columnIndexOfRating)
        }
        _result = MangaEntity(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpDescription,
            _tmpDir, _tmpTimestamp, _tmpSource, _tmpProvider, _tmpRating)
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
   * EXISTS yields a single row holding 1 when a matching row is present and 0 otherwise. The else
   * branch returning false covers an empty cursor as well.
   */
  public override fun has(mangaId: Int): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM mangas WHERE id=?)"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, mangaId.toLong())
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result: Boolean
      if (_cursor.moveToFirst()) {
        val _tmp: Int
        _tmp = _cursor.getInt(0)
        // Any non-zero value counts as true.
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
   * Matches one keyword against both name and subtitle with LIKE and returns the newest timestamp
   * first. The keyword is bound exactly as given, so the caller supplies any % wildcards: "%moon%"
   * finds "Blue Moon" in either column, while "moon" alone only matches a whole value equal to it.
   * A null keyword makes both LIKE tests null, so no row matches.
   */
  public override fun getByQueryByTimeStamp(keyword: String?): List<MangaEntity> {
    // Under DESC, rows with a null timestamp come last, since SQLite orders NULL below every other
    // value.
    val _sql: String = "SELECT * FROM mangas WHERE name LIKE ? OR subtitle LIKE ? ORDER BY timestamp DESC"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    var _argIndex: Int = 1
    // The same value goes to both placeholders, one for each LIKE.
    if (keyword == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, keyword)
    }
    _argIndex = 2
    if (keyword == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, keyword)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      // This method uses the same name-based column lookup and null-safe copy as getAllByIds, with
      // the list already in timestamp order from the query.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
      val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfDir: Int = getColumnIndexOrThrow(_cursor, "dir")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _columnIndexOfSource: Int = getColumnIndexOrThrow(_cursor, "source")
      val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
      val _columnIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
      val _result: MutableList<MangaEntity> = ArrayList<MangaEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: MangaEntity
        val _tmpId: Int?
        if (_cursor.isNull(_columnIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_columnIndexOfId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpSubtitle: String?
        if (_cursor.isNull(_columnIndexOfSubtitle)) {
          _tmpSubtitle = null
        } else {
          _tmpSubtitle = _cursor.getString(_columnIndexOfSubtitle)
        }
        val _tmpSummary: String?
        if (_cursor.isNull(_columnIndexOfSummary)) {
          _tmpSummary = null
        } else {
          _tmpSummary = _cursor.getString(_columnIndexOfSummary)
        }
        val _tmpDescription: String?
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = _cursor.getString(_columnIndexOfDescription)
        }
        val _tmpDir: String?
        if (_cursor.isNull(_columnIndexOfDir)) {
          _tmpDir = null
        } else {
          _tmpDir = _cursor.getString(_columnIndexOfDir)
        }
        val _tmpTimestamp: Long?
        if (_cursor.isNull(_columnIndexOfTimestamp)) {
          _tmpTimestamp = null
        } else {
          _tmpTimestamp = _cursor.getLong(_columnIndexOfTimestamp)
        }
        val _tmpSource: String?
        if (_cursor.isNull(_columnIndexOfSource)) {
          _tmpSource = null
        } else {
          _tmpSource = _cursor.getString(_columnIndexOfSource)
        }
        val _tmpProvider: String?
        if (_cursor.isNull(_columnIndexOfProvider)) {
          _tmpProvider = null
        } else {
          _tmpProvider = _cursor.getString(_columnIndexOfProvider)
        }
        val _tmpRating: Int?
        if (_cursor.isNull(_columnIndexOfRating)) {
          _tmpRating = null
        } else {
          _tmpRating = _cursor.getInt(_columnIndexOfRating)
        }
        _item = MangaEntity(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpDescription,
            _tmpDir, _tmpTimestamp, _tmpSource, _tmpProvider, _tmpRating)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * COLLATE NOCASE folds ASCII letters before comparing, so "alpha" sorts before "Beta"; plain
   * binary order would put "Beta" first because uppercase letters have lower codes. Rows with a
   * null name sort first in ascending order.
   */
  public override fun getListByName(): List<MangaEntity> {
    val _sql: String = "SELECT * FROM mangas ORDER BY name COLLATE NOCASE"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
      val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfDir: Int = getColumnIndexOrThrow(_cursor, "dir")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _columnIndexOfSource: Int = getColumnIndexOrThrow(_cursor, "source")
      val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
      val _columnIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
      // The list keeps the cursor's row order, so the name ordering from the query carries
      // straight through to the caller.
      val _result: MutableList<MangaEntity> = ArrayList<MangaEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: MangaEntity
        val _tmpId: Int?
        if (_cursor.isNull(_columnIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_columnIndexOfId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpSubtitle: String?
        if (_cursor.isNull(_columnIndexOfSubtitle)) {
          _tmpSubtitle = null
        } else {
          _tmpSubtitle = _cursor.getString(_columnIndexOfSubtitle)
        }
        val _tmpSummary: String?
        if (_cursor.isNull(_columnIndexOfSummary)) {
          _tmpSummary = null
        } else {
          _tmpSummary = _cursor.getString(_columnIndexOfSummary)
        }
        val _tmpDescription: String?
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = _cursor.getString(_columnIndexOfDescription)
        }
        val _tmpDir: String?
        if (_cursor.isNull(_columnIndexOfDir)) {
          _tmpDir = null
        } else {
          _tmpDir = _cursor.getString(_columnIndexOfDir)
        }
        val _tmpTimestamp: Long?
        if (_cursor.isNull(_columnIndexOfTimestamp)) {
          _tmpTimestamp = null
        } else {
          _tmpTimestamp = _cursor.getLong(_columnIndexOfTimestamp)
        }
        val _tmpSource: String?
        if (_cursor.isNull(_columnIndexOfSource)) {
          _tmpSource = null
        } else {
          _tmpSource = _cursor.getString(_columnIndexOfSource)
        }
        val _tmpProvider: String?
        if (_cursor.isNull(_columnIndexOfProvider)) {
          _tmpProvider = null
        } else {
          _tmpProvider = _cursor.getString(_columnIndexOfProvider)
        }
        val _tmpRating: Int?
        if (_cursor.isNull(_columnIndexOfRating)) {
          _tmpRating = null
        } else {
          _tmpRating = _cursor.getInt(_columnIndexOfRating)
        }
        _item = MangaEntity(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpDescription,
            _tmpDir, _tmpTimestamp, _tmpSource, _tmpProvider, _tmpRating)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Newest first by timestamp. Rows with equal timestamps come back in no guaranteed order, and
   * null timestamps come last.
   */
  public override fun getListByLast(): List<MangaEntity> {
    val _sql: String = "SELECT * FROM mangas ORDER BY timestamp DESC"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
      val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfDir: Int = getColumnIndexOrThrow(_cursor, "dir")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _columnIndexOfSource: Int = getColumnIndexOrThrow(_cursor, "source")
      val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
      val _columnIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
      // The list keeps the cursor order, so the first entry is the row with the largest timestamp.
      val _result: MutableList<MangaEntity> = ArrayList<MangaEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: MangaEntity
        val _tmpId: Int?
        if (_cursor.isNull(_columnIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_columnIndexOfId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpSubtitle: String?
        if (_cursor.isNull(_columnIndexOfSubtitle)) {
          _tmpSubtitle = null
        } else {
          _tmpSubtitle = _cursor.getString(_columnIndexOfSubtitle)
        }
        val _tmpSummary: String?
        if (_cursor.isNull(_columnIndexOfSummary)) {
          _tmpSummary = null
        } else {
          _tmpSummary = _cursor.getString(_columnIndexOfSummary)
        }
        val _tmpDescription: String?
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = _cursor.getString(_columnIndexOfDescription)
        }
        val _tmpDir: String?
        if (_cursor.isNull(_columnIndexOfDir)) {
          _tmpDir = null
        } else {
          _tmpDir = _cursor.getString(_columnIndexOfDir)
        }
        val _tmpTimestamp: Long?
        if (_cursor.isNull(_columnIndexOfTimestamp)) {
          _tmpTimestamp = null
        } else {
          _tmpTimestamp = _cursor.getLong(_columnIndexOfTimestamp)
        }
        val _tmpSource: String?
        if (_cursor.isNull(_columnIndexOfSource)) {
          _tmpSource = null
        } else {
          _tmpSource = _cursor.getString(_columnIndexOfSource)
        }
        val _tmpProvider: String?
        if (_cursor.isNull(_columnIndexOfProvider)) {
          _tmpProvider = null
        } else {
          _tmpProvider = _cursor.getString(_columnIndexOfProvider)
        }
        val _tmpRating: Int?
        if (_cursor.isNull(_columnIndexOfRating)) {
          _tmpRating = null
        } else {
          _tmpRating = _cursor.getInt(_columnIndexOfRating)
        }
        _item = MangaEntity(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpDescription,
            _tmpDir, _tmpTimestamp, _tmpSource, _tmpProvider, _tmpRating)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * A row matches when its source fits the LIKE pattern (wildcards allowed, ASCII case ignored by
   * default) or its provider equals providerFilter exactly. A null filter makes its half of the
   * test never true, so only the other half can match, and with both null the list is empty.
   */
  public override fun getBySourceOrProvider(sourceFilter: String?, providerFilter: String?):
      List<MangaEntity> {
    val _sql: String = "SELECT * FROM mangas WHERE source LIKE ? OR provider = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    var _argIndex: Int = 1
    if (sourceFilter == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, sourceFilter)
    }
    // providerFilter binds at position 2 for provider = ?, after sourceFilter at position 1 for
    // source LIKE ?.
    _argIndex = 2
    if (providerFilter == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, providerFilter)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
      val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfDir: Int = getColumnIndexOrThrow(_cursor, "dir")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _columnIndexOfSource: Int = getColumnIndexOrThrow(_cursor, "source")
      val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
      val _columnIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
      val _result: MutableList<MangaEntity> = ArrayList<MangaEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: MangaEntity
        val _tmpId: Int?
        if (_cursor.isNull(_columnIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_columnIndexOfId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpSubtitle: String?
        if (_cursor.isNull(_columnIndexOfSubtitle)) {
          _tmpSubtitle = null
        } else {
          _tmpSubtitle = _cursor.getString(_columnIndexOfSubtitle)
        }
        val _tmpSummary: String?
        if (_cursor.isNull(_columnIndexOfSummary)) {
          _tmpSummary = null
        } else {
          _tmpSummary = _cursor.getString(_columnIndexOfSummary)
        }
        val _tmpDescription: String?
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = _cursor.getString(_columnIndexOfDescription)
        }
        val _tmpDir: String?
        if (_cursor.isNull(_columnIndexOfDir)) {
          _tmpDir = null
        } else {
          _tmpDir = _cursor.getString(_columnIndexOfDir)
        }
        val _tmpTimestamp: Long?
        if (_cursor.isNull(_columnIndexOfTimestamp)) {
          _tmpTimestamp = null
        } else {
          _tmpTimestamp = _cursor.getLong(_columnIndexOfTimestamp)
        }
        val _tmpSource: String?
        if (_cursor.isNull(_columnIndexOfSource)) {
          _tmpSource = null
        } else {
          _tmpSource = _cursor.getString(_columnIndexOfSource)
        }
        val _tmpProvider: String?
        if (_cursor.isNull(_columnIndexOfProvider)) {
          _tmpProvider = null
        } else {
          _tmpProvider = _cursor.getString(_columnIndexOfProvider)
        }
        val _tmpRating: Int?
        if (_cursor.isNull(_columnIndexOfRating)) {
          _tmpRating = null
        } else {
          _tmpRating = _cursor.getInt(_columnIndexOfRating)
        }
        _item = MangaEntity(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpDescription,
            _tmpDir, _tmpTimestamp, _tmpSource, _tmpProvider, _tmpRating)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Exact provider match with no wildcards. A null providerFilter returns an empty list, because
   * provider = NULL is never true, even for rows whose provider is null.
   */
  public override fun getProvider(providerFilter: String?): List<MangaEntity> {
    val _sql: String = "SELECT * FROM mangas WHERE provider = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (providerFilter == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, providerFilter)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "subtitle")
      val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_cursor, "summary")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfDir: Int = getColumnIndexOrThrow(_cursor, "dir")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _columnIndexOfSource: Int = getColumnIndexOrThrow(_cursor, "source")
      val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_cursor, "provider")
      val _columnIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "rating")
      val _result: MutableList<MangaEntity> = ArrayList<MangaEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: MangaEntity
        val _tmpId: Int?
        if (_cursor.isNull(_columnIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getInt(_columnIndexOfId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpSubtitle: String?
        if (_cursor.isNull(_columnIndexOfSubtitle)) {
          _tmpSubtitle = null
        } else {
          _tmpSubtitle = _cursor.getString(_columnIndexOfSubtitle)
        }
        val _tmpSummary: String?
        if (_cursor.isNull(_columnIndexOfSummary)) {
          _tmpSummary = null
        } else {
          _tmpSummary = _cursor.getString(_columnIndexOfSummary)
        }
        val _tmpDescription: String?
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = _cursor.getString(_columnIndexOfDescription)
        }
        val _tmpDir: String?
        if (_cursor.isNull(_columnIndexOfDir)) {
          _tmpDir = null
        } else {
          _tmpDir = _cursor.getString(_columnIndexOfDir)
        }
        val _tmpTimestamp: Long?
        if (_cursor.isNull(_columnIndexOfTimestamp)) {
          _tmpTimestamp = null
        } else {
          _tmpTimestamp = _cursor.getLong(_columnIndexOfTimestamp)
        }
        val _tmpSource: String?
        if (_cursor.isNull(_columnIndexOfSource)) {
          _tmpSource = null
        } else {
          _tmpSource = _cursor.getString(_columnIndexOfSource)
        }
        val _tmpProvider: String?
        if (_cursor.isNull(_columnIndexOfProvider)) {
          _tmpProvider = null
        } else {
          _tmpProvider = _cursor.getString(_columnIndexOfProvider)
        }
        val _tmpRating: Int?
        if (_cursor.isNull(_columnIndexOfRating)) {
          _tmpRating = null
        } else {
          _tmpRating = _cursor.getInt(_columnIndexOfRating)
        }
        _item = MangaEntity(_tmpId, _tmpName, _tmpSubtitle, _tmpSummary, _tmpDescription,
            _tmpDir, _tmpTimestamp, _tmpSource, _tmpProvider, _tmpRating)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Reads just the source column of one row. It returns null both when no row has this id and when
   * that row's source is NULL, and the result alone cannot tell these apart.
   */
  public override fun getSource(id: Long): String? {
    val _sql: String = "SELECT source FROM mangas WHERE id=?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, id)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result: String?
      if (_cursor.moveToFirst()) {
        val _tmp: String?
        if (_cursor.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _cursor.getString(0)
        }
        _result = _tmp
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
   * Reads just the dir column of one row, returning null both for a missing id and for a NULL dir.
   */
  public override fun getDir(id: Long): String? {
    val _sql: String = "SELECT dir FROM mangas WHERE id=?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, id)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result: String?
      if (_cursor.moveToFirst()) {
        val _tmp: String?
        if (_cursor.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _cursor.getString(0)
        }
        _result = _tmp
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
   * Returns one entry per matching row, in SQLite's scan order rather than the order of ids, with
   * null for rows whose dir is NULL. Missing ids add nothing, so the list size can differ from
   * ids.size and positions do not line up with the input array. An empty array yields IN() and an
   * empty list.
   */
  public override fun getDirs(ids: LongArray): List<String?> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT dir FROM mangas WHERE id IN(")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _inputSize)
    var _argIndex: Int = 1
    for (_item: Long in ids) {
      _statement.bindLong(_argIndex, _item)
      _argIndex++
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      // The list capacity comes from the row count; each entry is the dir string, or null for a
      // NULL dir.
      val _result: MutableList<String?> = ArrayList<String?>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item_1: String?
        if (_cursor.isNull(0)) {
          _item_1 = null
        } else {
          _item_1 = _cursor.getString(0)
        }
        _result.add(_item_1)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }
}
