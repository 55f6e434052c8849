package org.ralnerel.mangareader.utils

import android.content.Context

import androidx.preference.PreferenceManager

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.db.dao.save.ChaptersDao
import org.ralnerel.mangareader.core.db.dao.save.MangaDao
import org.ralnerel.mangareader.core.db.dao.save.PagesDao
import org.ralnerel.mangareader.core.db.entity.ChaptersEntity
import org.ralnerel.mangareader.core.db.entity.MangaEntity
import org.ralnerel.mangareader.core.db.entity.PagesEntity
import org.ralnerel.mangareader.helpers.DirRemoveHelper
import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.items.MangaSummary

/**
 * The saved manga: rows in the mangas, chapters and pages tables and their files on disk. A manga
 * keeps its files in `<storage>/<manga id>/<chapter id>/`, a page row holds the file name inside
 * its chapter folder.
 */
class MangaStore private constructor(context: Context) {

    @JvmField
    val mContext: Context = context

    private val database = AppDatabase.getInstance(context)

    @JvmField
    val mangaDao: MangaDao = database.mangaDao()

    val chaptersDao: ChaptersDao = database.chaptersDao()

    val pagesDao: PagesDao = database.pagesDao()

    /**
     * Stores the manga being saved under its id (the hash of its address) with its folder, and
     * returns that id.
     */
    fun pushManga(manga: MangaSummary): Int {
        val id = if (manga.id != 0) manga.id else manga.path.hashCode()
        val dir = getMangaDir(mContext, mangaDao, id)
        dir.mkdirs()
        mangaDao.upsert(MangaEntity(id, manga.name, manga.subtitle, manga.genres, manga.description,
            dir.path, System.currentTimeMillis(), manga.path, manga.provider, manga.rating.toInt()))
        return id
    }

    /** Stores a chapter of a saved manga; a chapter with the same number is updated. Returns its id. */
    fun pushChapter(chapter: MangaChapter, mangaId: Int): Int {
        val existing = findChapter(mangaId, chapter.number)
        if (existing != null) {
            chaptersDao.update(existing.id.toLong(), mangaId.toLong(), chapter.name, chapter.number)
            return existing.id
        }
        chaptersDao.insert(ChaptersEntity(null, mangaId.toLong(), chapter.name, chapter.number))
        return findChapter(mangaId, chapter.number)!!.id
    }

    private fun findChapter(mangaId: Int, number: Int): ChaptersEntity? =
        chaptersDao.getByMangaId(mangaId.toLong()).firstOrNull { it.number == number }

    /** The folder of a chapter's page files, created if missing. */
    fun getChapterDir(mangaId: Int, chapterId: Int): File =
        File(getMangaDir(mContext, mangaDao, mangaId), chapterId.toString()).also { it.mkdirs() }

    /** Stores a page file already written into [getChapterDir]; a page with the same number is replaced. Returns its id. */
    fun pushPage(mangaId: Int, chapterId: Int, number: Int, file: File): Int {
        val existing = pagesDao.getByChapterIdAndMangaId(chapterId, mangaId.toLong()).firstOrNull { it.number == number }
        val id = pagesDao.upsert(PagesEntity(existing?.id, chapterId, mangaId.toLong(), file.name, number))
        return existing?.id ?: id.toInt()
    }

    /** The page files of a chapter in reading order. */
    fun getPageFiles(mangaId: Int, chapterId: Int): List<File> {
        val dir = File(getMangaDir(mContext, mangaDao, mangaId), chapterId.toString())
        return pagesDao.getByChapterIdAndMangaId(chapterId, mangaId.toLong()).map { File(dir, it.file) }
    }

    /** Removes saved manga with their chapters, pages and files. */
    fun removeMangas(ids: LongArray) {
        for (id in ids) {
            val dir = getMangaDir(mContext, mangaDao, id.toInt())
            if (dir.exists()) {
                DirRemoveHelper(dir).run()
            }
        }
        database.runInTransaction(Runnable {
            pagesDao.deleteMangaIds(ids)
            chaptersDao.deleteMangaId(ids)
            mangaDao.deleteByIds(ids)
        })
    }

    /** Removes saved chapters of one manga with their pages and files; onDone runs on the main thread. */
    fun removeChaptersAsync(ids: LongArray, mangaId: Int, onDone: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val mangaDir = getMangaDir(mContext, mangaDao, mangaId)
            for (id in ids) {
                val dir = File(mangaDir, id.toString())
                if (dir.exists()) {
                    DirRemoveHelper(dir).run()
                }
            }
            database.runInTransaction(Runnable {
                pagesDao.deleteChapterIdAndMangaId(ids, mangaId.toLong())
                chaptersDao.deleteAllByIds(ids)
            })
            withContext(Dispatchers.Main) {
                onDone()
            }
        }
    }

    companion object {
        @Volatile
        private var instance: MangaStore? = null

        @JvmStatic
        fun getInstance(context: Context): MangaStore =
            instance ?: synchronized(this) {
                instance ?: MangaStore(context.applicationContext).also { instance = it }
            }

        /**
         * The folder of a saved manga: the one stored with it, else `<id>` in the storage folder
         * (pref `mangadir` when it exists and is writable, else the app's `saved` folder).
         */
        @JvmStatic
        fun getMangaDir(context: Context, dao: MangaDao, id: Int): File {
            dao.getDir(id.toLong())?.let { return File(it) }
            val userDir = PreferenceManager.getDefaultSharedPreferences(context).getString("mangadir", null)
                ?.let(::File)?.takeIf { it.exists() && it.canWrite() }
            val root = userDir ?: context.getExternalFilesDir("saved") ?: File(context.filesDir, "saved")
            return File(root, id.toString())
        }
    }
}
