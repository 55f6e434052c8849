package org.ralnerel.mangareader.providers

import android.content.Context

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.ralnerel.mangareader.core.db.entity.MangaEntity
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.items.MangaPage
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.lists.MangaList
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.utils.MangaStore

/**
 * The saved manga as a source. Listed manga carry this class's name as provider; a chapter's
 * readLink is the folder of its page files.
 */
class LocalMangaProvider private constructor(context: Context) : MangaProvider(context) {

    @JvmField
    val mStore: MangaStore = MangaStore.getInstance(context)

    /** A saved manga; [source] is the address on the site it was saved from, kept in [path]. */
    class LocalManga(info: MangaInfo) : MangaSummary(info) {
        var source: String
            get() = path
            set(value) {
                path = value
            }
    }

    /** sort 0: last saved first; any other: by name. */
    override fun getList(page: Int, sort: Int, genre: Int): MangaList {
        val list = MangaList()
        list.skipNextPage = true
        if (page > 0) {
            return list
        }
        val dao = mStore.mangaDao
        (if (sort == 0) dao.getListByLast() else dao.getListByName()).mapTo(list) { toLocal(it) }
        return list
    }

    override fun search(page: Int, query: String): MangaList {
        val list = MangaList()
        list.skipNextPage = true
        if (page == 0) {
            mStore.mangaDao.getByQueryByTimeStamp("%$query%").mapTo(list) { toLocal(it) }
        }
        return list
    }

    /** The saved manga with its saved chapters. */
    override fun getDetailedInfo(info: MangaInfo): MangaSummary {
        val entity = mStore.mangaDao.getById(info.id) ?: return MangaSummary(info)
        val summary = MangaSummary(toLocal(entity))
        summary.description = entity.description
        for (chapter in mStore.chaptersDao.getByMangaId(entity.id.toLong())) {
            summary.chapters.add(MangaChapter().also {
                it.id = chapter.id
                it.number = chapter.number ?: 0
                it.name = chapter.name
                it.provider = LocalMangaProvider::class.java.name
                it.readLink = File(MangaStore.getMangaDir(context, mStore.mangaDao, entity.id), chapter.id.toString()).path
            })
        }
        return summary
    }

    /** The page files of the chapter whose folder is readLink. */
    override fun getPages(readLink: String): ArrayList<MangaPage> {
        val dir = File(readLink)
        val files = mStore.getPageFiles(dir.parentFile!!.name.toInt(), dir.name.toInt())
        return files.mapTo(ArrayList()) { file ->
            MangaPage(file.path).also { it.provider = LocalMangaProvider::class.java.name }
        }
    }

    override fun remove(ids: LongArray, onDone: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            mStore.removeMangas(ids)
            withContext(Dispatchers.Main) {
                onDone()
            }
        }
    }

    /** The saved copy of a manga, or the manga itself when it was not saved. */
    fun getLocalManga(info: MangaInfo): MangaInfo =
        mStore.mangaDao.getById(info.id)?.let { toLocal(it) } ?: info

    /**
     * The saved manga as the site it was saved from gives it (fromStore is not read). Null when the
     * manga is not saved, or was imported from an archive and has no site.
     */
    @Throws(ProviderNotFound::class)
    fun getSource(info: MangaInfo, fromStore: Boolean): MangaSummary? {
        val entity = mStore.mangaDao.getById(info.id) ?: return null
        if (entity.provider == LocalMangaProvider::class.java.name) return null
        val online = toManga(entity)
        val provider = MangaProviderManager.getInstance(context).providers.get(entity.provider, entity.source)
            ?: throw ProviderNotFound(online)
        return provider.getDetailedInfo(online)
    }

    /** The saved manga of the provider with this id. */
    fun getByKey(id: String): List<LocalManga> = mStore.mangaDao.getProvider(id).map { toManga(it) }

    /** The saved manga whose address contains domain, or of the provider with this id. */
    fun getByKey(domain: String, id: String): List<LocalManga> =
        mStore.mangaDao.getBySourceOrProvider("%$domain%", id).map { toManga(it) }

    /** The row as its source knows it: its address and provider. */
    private fun toManga(entity: MangaEntity): LocalManga {
        val info = MangaInfo()
        info.id = entity.id
        info.name = entity.name
        info.subtitle = entity.subtitle
        info.genres = entity.summary
        info.path = entity.source
        info.provider = entity.provider
        info.rating = (entity.rating ?: 0).toFloat()
        info.preview = cover(entity)
        return LocalManga(info).also { it.description = entity.description }
    }

    /** The row as this provider lists it. */
    private fun toLocal(entity: MangaEntity): LocalManga =
        toManga(entity).also { it.provider = LocalMangaProvider::class.java.name }

    /** The first page of the first saved chapter stands for the cover. */
    private fun cover(entity: MangaEntity): String? {
        val chapter = mStore.chaptersDao.getByMangaId(entity.id.toLong()).firstOrNull() ?: return null
        return mStore.getPageFiles(entity.id, chapter.id).firstOrNull()?.path
    }

    companion object {
        @Volatile
        private var instance: LocalMangaProvider? = null

        @JvmStatic
        fun getInstance(context: Context): LocalMangaProvider =
            instance ?: synchronized(this) {
                instance ?: LocalMangaProvider(context.applicationContext).also { instance = it }
            }
    }
}
