/*
 * Builds the Room database for the whole app and hands every caller one shared instance.
 * getInstance lazily constructs it under a lock, registers the existing "localmanga" file as a
 * prepackaged source when it is already on disk, and attaches a chain of MigrationToRoom steps.
 * The abstract DAO accessors are implemented by Room's generated subclass and are reached through
 * the returned instance.
 */
package org.ralnerel.mangareader.core.db

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

import java.io.File

import org.ralnerel.mangareader.core.db.dao.BookmarkDao
import org.ralnerel.mangareader.core.db.dao.FavouritesDao
import org.ralnerel.mangareader.core.db.dao.HistoryDao
import org.ralnerel.mangareader.core.db.dao.NewChapterDao
import org.ralnerel.mangareader.core.db.dao.SearchHistoryDao
import org.ralnerel.mangareader.core.db.dao.save.ChaptersDao
import org.ralnerel.mangareader.core.db.dao.save.MangaDao
import org.ralnerel.mangareader.core.db.dao.save.PagesDao
import org.ralnerel.mangareader.core.db.migration.MigrationToRoom

abstract class AppDatabase : RoomDatabase() {
    abstract fun mangaDao(): MangaDao
    abstract fun chaptersDao(): ChaptersDao
    abstract fun pagesDao(): PagesDao
    abstract fun historyDao(): HistoryDao
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun favouritesDao(): FavouritesDao
    abstract fun newChapterDao(): NewChapterDao
    abstract fun searchHistoryDao(): SearchHistoryDao

    companion object {
        @JvmField
        @Volatile
        var INSTANCE: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase {
            // Double-checked locking: the unlocked check skips the lock once the database exists,
            // and the check inside the lock stops a second thread from building another instance
            // after the first has finished.
            if (INSTANCE == null) {
                synchronized(AppDatabase::class.java) {
                    if (INSTANCE == null) {
                        // getDatabasePath resolves the name inside the app's databases directory,
                        // so this is the same file Room will use for "localmanga".
                        val oldDb = File(context.getDatabasePath("localmanga").path)
                        val builder = Room.databaseBuilder(context.applicationContext,
                            AppDatabase::class.java, "localmanga")
                        // Seed the Room database from the existing pre-Room file, if any
                        if (oldDb.exists()) {
                            builder.createFromFile(oldDb)
                        }
                        // Each migration covers one version step, from 21→22 up to 32→33, so Room
                        // can chain them to upgrade a database stored at any version from 21
                        // through 32.
                        builder
                            .addMigrations(
                                MigrationToRoom(context, 21, 22),
                                MigrationToRoom(context, 22, 23),
                                MigrationToRoom(context, 23, 24),
                                MigrationToRoom(context, 24, 25),
                                MigrationToRoom(context, 25, 26),
                                MigrationToRoom(context, 26, 27),
                                MigrationToRoom(context, 27, 28),
                                MigrationToRoom(context, 28, 29),
                                MigrationToRoom(context, 29, 30),
                                MigrationToRoom(context, 30, 31),
                                MigrationToRoom(context, 31, 32),
                                MigrationToRoom(context, 32, 33)
                            )
                        // Without this Room throws IllegalStateException when a query runs on the
                        // main thread.
                        builder.allowMainThreadQueries()
                        // The write to the volatile field is what makes the built database visible
                        // to other threads' unlocked check.
                        INSTANCE = builder.build()
                    }
                }
            }
            // By this point INSTANCE has been assigned, either by this call or by another thread
            // that held the lock first.
            return INSTANCE!!
        }
    }
}
