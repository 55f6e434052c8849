/*
 * Binds a HistoryInfo into a plain INSERT on the history table for Room's insertion adapter to
 * execute. Room builds the statement from createQuery, calls bind with each entity, then runs the
 * insert. bind fills all sixteen 1-based parameters in the same column order as the SQL. With a
 * plain INSERT, a row that breaks a uniqueness or primary key constraint makes the statement fail,
 * rather than being skipped or replacing the existing row.
 */
package org.ralnerel.mangareader.core.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

import org.ralnerel.mangareader.core.db.entity.HistoryInfo

internal class HistoryInsertAdapter(database: RoomDatabase) : EntityInsertionAdapter<HistoryInfo>(database) {
    /**
     * Parameter n belongs to the n-th column named in createQuery, so adding, removing or
     * reordering a column means changing both places together. A null field is bound as SQL NULL,
     * never skipped.
     */
    override public fun bind(statement: SupportSQLiteStatement, entity: HistoryInfo) {
        val value = entity.id
        if (value == null) {
            statement!!.bindNull(1)
        } else {
            statement!!.bindLong(1, value)
        }
        val value2 = entity.name
        if (value2 == null) {
            statement!!.bindNull(2)
        } else {
            statement!!.bindString(2, value2)
        }
        val value3 = entity.subtitle
        if (value3 == null) {
            statement!!.bindNull(3)
        } else {
            statement!!.bindString(3, value3)
        }
        val value4 = entity.preview
        if (value4 == null) {
            statement!!.bindNull(4)
        } else {
            statement!!.bindString(4, value4)
        }
        val value5 = entity.summary
        if (value5 == null) {
            statement!!.bindNull(5)
        } else {
            statement!!.bindString(5, value5)
        }
        val value6 = entity.provider
        if (value6 == null) {
            statement!!.bindNull(6)
        } else {
            statement!!.bindString(6, value6)
        }
        val value7 = entity.path
        if (value7 == null) {
            statement!!.bindNull(7)
        } else {
            statement!!.bindString(7, value7)
        }
        val value8 = entity.timestamp
        if (value8 == null) {
            statement!!.bindNull(8)
        } else {
            statement!!.bindLong(8, value8)
        }
        val value9 = entity.chapter
        if (value9 == null) {
            statement!!.bindNull(9)
        } else {
            // Int fields are widened with toLong because integers are bound through bindLong only;
            // for example chapter 12 is bound as 12L.
            statement!!.bindLong(9, value9.toLong())
        }
        val value10 = entity.page
        if (value10 == null) {
            statement!!.bindNull(10)
        } else {
            statement!!.bindLong(10, value10.toLong())
        }
        val value11 = entity.size
        if (value11 == null) {
            statement!!.bindNull(11)
        } else {
            statement!!.bindLong(11, value11.toLong())
        }
        // lastIndex is text and is bound as a string, unlike the numeric progress fields around
        // it.
        val value12 = entity.lastIndex
        if (value12 == null) {
            statement!!.bindNull(12)
        } else {
            statement!!.bindString(12, value12)
        }
        val value13 = entity.percent
        if (value13 == null) {
            statement!!.bindNull(13)
        } else {
            statement!!.bindLong(13, value13.toLong())
        }
        val value14 = entity.duration
        if (value14 == null) {
            statement!!.bindNull(14)
        } else {
            statement!!.bindLong(14, value14)
        }
        val value15 = entity.rating
        if (value15 == null) {
            statement!!.bindNull(15)
        } else {
            statement!!.bindLong(15, value15.toLong())
        }
        // isweb is stored as 1 for true, 0 for false and NULL for null, which HistoryInfoCallable
        // reads back by treating any nonzero value as true.
        val isweb = entity.isweb
        var value16: Int? = null
        if (isweb == null) {
            value16 = null
        } else if (isweb) {
            value16 = 1
        } else {
            value16 = 0
        }
        if (value16 == null) {
            statement!!.bindNull(16)
        } else {
            statement!!.bindLong(16, value16!!.toLong())
        }
    }

    /**
     * The sixteen placeholders pair one-to-one with the sixteen bind calls above; a different
     * count would leave a parameter unbound or push a bind out of range.
     */
    override public fun createQuery(): String {
        return "INSERT INTO `history`" +
                " (`id`,`name`,`subtitle`,`preview`,`summary`,`provider`,`path`,`timestamp`,`chapter`,`page`," +
                "`size`,`last_index`,`percent`,`duration`,`rating`,`isweb`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    }
}
