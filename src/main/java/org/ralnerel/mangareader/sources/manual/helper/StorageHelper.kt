/*
 * Moves a manually added source from an old domain and id to a new one across history, favourites
 * and saved manga, and stores that source's icon. updateIcon asks WebFetchHelper for an icon URL
 * and passes it to saveIcon. saveIcon downloads the icon into the "fav" folder and then clears out
 * files in that folder it does not recognise. updateDomain runs the history, favourite and
 * local-storage updates one after another on the IO dispatcher. Each update rewrites host text in
 * stored paths and sets the provider to the new id, and local storage also moves the manga's
 * folder, rows, chapters and pages to a new id.
 */
package org.ralnerel.mangareader.sources.manual.helper

import android.content.Context
import android.util.Log
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.ralnerel.mangareader.core.db.entity.ChaptersEntity
import org.ralnerel.mangareader.core.db.entity.MangaEntity
import org.ralnerel.mangareader.core.db.entity.PagesEntity
import org.ralnerel.mangareader.core.db.entity.FavouriteInfo
import org.ralnerel.mangareader.items.SimpleDownload
import org.ralnerel.mangareader.providers.FavouritesProvider
import org.ralnerel.mangareader.providers.HistoryProvider
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.providers.staff.ProviderSummary
import org.ralnerel.mangareader.providers.staff.Providers
import org.ralnerel.mangareader.sources.model.ManualSource
import org.ralnerel.mangareader.utils.FileMover
import org.ralnerel.mangareader.utils.MangaStore

/**
 * Writes at error level, so every debug trace in this file shows up in logcat as an error.
 */
fun debugLogger(tag:String, msg:String) {
    Log.e(tag, msg)
}
/**
 * Creates the folder when it is absent but ignores what mkdir returns, so the File comes back even
 * if creation failed.
 */
fun getFavDir(context: Context):File {
    val favDir = File(context.filesDir, "fav")
    if (!favDir.exists()) favDir.mkdir()
     return favDir
}
/**
 * Takes a random matching history entry first and uses favourites only when that gives no path.
 * oldDomain is forced non-null for the favourites query, so a null oldDomain with no history match
 * throws.
 */
suspend fun getRandomBy(context: Context, oldDomain: String?, oldId: String): String? {
    return withContext(Dispatchers.Default) {
        HistoryProvider.getInstance(context).dao.findBy(oldDomain,oldId).randomOrNull()?.path
            ?: FavouritesProvider.getInstance(context).dao.findWhere(oldDomain!!,oldId).randomOrNull()?.path
    }
}
suspend fun saveIcon(context: Context, coverUrl: String, id: String): File? {
    val favDir = getFavDir(context)

    // The icon file is named after the id, so saving again for the same id replaces it: the old
    // file is deleted and an empty one is created before the download.
    val imageFile = File(favDir, "$id.png")
    if (imageFile.exists()) imageFile.delete()
    withContext(Dispatchers.IO) {
        imageFile.createNewFile()
    }
    SimpleDownload(coverUrl, imageFile, null, context).run()
    val folder = File(context.filesDir, "fav")
    if (folder.exists() && folder.isDirectory){
        val files = folder.listFiles()
        if(!files.isNullOrEmpty()) {
            // Cleanup pass: each file in the fav folder is kept only if it is the icon just saved
            // or equals some manual provider's cover path. Every other file is deleted. The
            // provider list is read once, before the loop.
            val manualProviders = Providers().sourceManager.getAllUnsafe()
            for (file in files) {
                // check if cover exists
                val findCover = if(imageFile == file) true else {
                    // found stays null when no provider's cover matches, and the elvis then turns
                    // it into false, which marks the file for deletion.
                    var found:Boolean? = null
                    for(i in manualProviders) {
                        // Check if the file is this provider's cover
                        val cover = ManualSource.getCoverSource(context,i.idStr)
                        if(cover?.absolutePath == file.absolutePath) {
                            // set found true
                            found = true
                            break
                        }
                    }
                    found ?: false
                }
                debugLogger("clearUnusedIcon","findCover $findCover ${file.absolutePath}")
                // A failed delete only logs a warning, and a SecurityException is only logged, so
                // cleanup never stops the icon from being returned.
                if(findCover){} else {
                    try {
                        val deleted = file.delete()
                        if (!deleted) {
                            Log.w("clearUnusedIcon", "Could not delete file: ${file.absolutePath}")
                        }
                    } catch (e: SecurityException) {
                        Log.e("clearUnusedIcon", "SecurityException while deleting file: ${file.absolutePath}", e)
                    }
                }
            }
        }
    }
    debugLogger("saveIcon","coverUrl $coverUrl cover ${imageFile.exists()}")
    // Returns null when the download left no file behind.
    return if(imageFile.exists()) imageFile else null
}
/**
 * The result covers history and local storage only, because updateFavourite returns nothing. A new
 * URL with no host throws RuntimeException. An old URL with no host makes each update search by id
 * alone.
 */
suspend fun updateDomain(context: Context, oldUrl:String, newBaseUrl:String, _preview:String?, oldId:String, newId:String): Boolean = withContext(Dispatchers.IO){
    // Get Original Domain
    val oldDomain = getHostWithoutProtocolAndPath(oldUrl)
    val domain = getHostWithoutProtocolAndPath(newBaseUrl) ?: throw RuntimeException("domain[$newBaseUrl] is Null !!")
    // An empty preview is treated as null, which leaves stored previews unchanged in history and
    // favourites.
    val originalPreview = if(_preview != null && _preview.isNotEmpty()) _preview else null
    debugLogger("updateDomain","updateDomain -> oldDomain $oldDomain newDomain $domain")
    val hsStatus = updateHistory(context,oldDomain,domain,originalPreview,oldId,newId)
    val fvStatus = updateFavourite(context,oldDomain,domain,originalPreview,oldId,newId)
    val localStatus = updateLocalStorage(context,oldDomain,domain,originalPreview,oldId,newId)
    debugLogger("updateDomain","hsStatus $hsStatus fvStatus $fvStatus localStatus $localStatus")
    hsStatus && localStatus
}

private suspend fun updateHistory(context: Context,oldDomain:String?, newDomain: String, preview: String?, oldId: String, newId: String):Boolean {
    val dao = HistoryProvider.getInstance(context).dao
    // A null or empty oldDomain matches entries by id only; otherwise both domain and id must
    // match.
    val history = if(oldDomain.isNullOrEmpty() == true) ArrayList(dao.findWhere(oldId)) else ArrayList(dao.findBy(oldDomain,oldId))
    debugLogger("updateHistory","history[${history.size}] _oldDomain[emty:${oldDomain?.isEmpty()}]$oldDomain newDomain $newDomain oldId $oldId newId $newId")
    history.forEach{
         val oldPath = it.path
         val oldDomain = getHostWithoutProtocolAndPath(oldPath)
         val newPath = oldDomain?.let { oldPath.replace(it,newDomain) }
         // With no stored preview, the path's host is used as the text to replace. The replacement
         // is the preview argument, not newDomain.
         val oldPreview = if(it.preview.isNullOrEmpty()) oldDomain else getHostWithoutProtocolAndPath(it.preview)
         val newPreview = if(oldPreview != null && preview != null) it.preview.replace(oldPreview,preview) else null
         debugLogger("updateHistory","oldPath[$oldPath] || oldDomain[$oldDomain] || newPath[$newPath] || newPreview $oldPreview [$newPreview] ")
         if(newPath != null) it.path = newPath
         if(newPreview != null) it.preview = newPreview
         it.provider = newId
        dao.upsert(it)
    }
    // Returns true whatever was found or changed.
    return true
}
private suspend fun updateFavourite(context: Context,oldDomain:String?, newDomain: String, preview: String?, oldId: String, newId: String) {
    val dao = FavouritesProvider.getInstance(context).dao
    // Uses the same selection rule as history: by id alone when oldDomain is null or empty.
    val favourites = if (oldDomain.isNullOrEmpty() == true) dao.findWhere(oldId) else dao.findWhere(oldDomain,oldId)
    debugLogger("updateFavourite"," favourites[${favourites.size}]  oldDomain $oldDomain newDomain $newDomain newId $newId")
    val newHs = favourites.map {
        val sOld = it.path
        val oldDomain = getHostWithoutProtocolAndPath(sOld)
        val newPath = if(sOld != null && oldDomain != null) sOld.replace(oldDomain ?: "",newDomain) else null
        val oldPreview = if(it.preview.isNullOrEmpty()) oldDomain else getHostWithoutProtocolAndPath(it.preview)
        val newPreview = if( preview != null &&  oldPreview != null && it.preview != null ) it.preview.replace(oldPreview,preview) else null

        if(newPath != null) it.path = newPath
        if(newPreview != null) it.preview = newPreview
        it.provider = newId

        debugLogger("updateFavourite","oldDomain $oldDomain || category ${it.category} || sOld[$sOld] || newPath[$newPath] || newPreview[$newPreview]")
        // Saved as a fresh FavouriteInfo built from the edited fields, with a null category stored
        // as 0.
        dao.upsert(FavouriteInfo(it.id,it.name,it.subtitle,it.summary,it.provider,it.preview,it.path,it.timestamp,it.percent,it.last_update,it.rating, it.category ?: 0))
    }
    debugLogger("updateFavourite","newHs $newHs ")
}
private suspend fun updateLocalStorage(context: Context, oldDomain:String?, newDomain: String, preview: String?, oldId: String, newId: String):Boolean {
    val local = LocalMangaProvider.getInstance(context)
    val locals = if(oldDomain.isNullOrEmpty() == true) local.getByKey(oldId) else local.getByKey(oldDomain,oldId)
    val newStore = MangaStore.getInstance(context)
    debugLogger("updateLocalStorage","locals[${locals.size}] _oldDomain $oldDomain newDomain $newDomain newId $newId")
    val newHs = locals.map {
        val sOld = it.source
        val oldDomain = getHostWithoutProtocolAndPath(sOld)
        val newPath = oldDomain?.let { domain -> sOld.replace(domain, newDomain) }
        debugLogger("updateLocalStorage","oldDomain $oldDomain id ${it.id} || path[$sOld] || newPath[$newPath]")
        if(newPath != null) it.source = newPath
        it.provider = newId

        val oldMangaId = it.id
        // The new manga id is the hash of the rewritten source. If the source text did not change,
        // the id stays the same and the folder is reused where it is.
        val newMangaId = it.source.hashCode()
        // Move manga
        val mangaDao = newStore.mangaDao
        val mContext = newStore.mContext
        val mangaDir = if (oldMangaId == newMangaId) {
            debugLogger("renameMangaDir", "ids is same oldId $oldMangaId newId $newMangaId")
            MangaStore.getMangaDir(mContext, mangaDao, oldMangaId)
        } else {
            // When the id changes, the old folder's contents go to the new id's folder through
            // FileMover, and the old folder is then deleted.
            val dest = MangaStore.getMangaDir(mContext, mangaDao, oldMangaId)
            val newDest = MangaStore.getMangaDir(mContext, mangaDao, newMangaId)
            debugLogger("renameMangaDir", "dest ${dest.exists()} path ${dest.absolutePath}")
            debugLogger("renameMangaDir", "newDest ${newDest.exists()} path ${newDest.absolutePath}")
            FileMover(dest, newDest)
            dest.delete()
            newDest
        }
        // The row is written under the new id with the current time as its timestamp and the
        // chosen folder path; the rating is truncated to Int.
        mangaDao.upsert(MangaEntity(newMangaId, it.name, it.subtitle, it.genres, it.description, mangaDir.path, Date().time, it.path, it.provider, it.rating.toInt()))
        if (oldMangaId != newMangaId) {
            // The chapters and pages go with the manga to its new id, and the old row goes.
            newStore.chaptersDao.getByMangaId(oldMangaId.toLong()).forEach { chapter ->
                newStore.pagesDao.getByChapterIdAndMangaId(chapter.id, oldMangaId.toLong()).forEach { page ->
                    newStore.pagesDao.upsert(PagesEntity(page.id, page.chapterId, newMangaId.toLong(), page.file, page.number))
                }
                newStore.chaptersDao.upsert(ChaptersEntity(chapter.id, newMangaId.toLong(), chapter.name, chapter.number))
            }
            // The old manga row is removed only after its chapters and pages point to the new id.
            mangaDao.deleteByIds(longArrayOf(oldMangaId.toLong()))
        }
        // Each locals entry maps to its new id, and the return value below checks these ids.
        newMangaId
    }
    debugLogger("updateLocalStorage","newHs $newHs ")
    debugLogger("updateLocalStorage","newHs.contains [${newHs.contains(0) != true}] ")

    // Returns false if any new id equals 0; an empty locals list gives true.
    return !newHs.contains(0) == true
}
/**
 * domain is forced non-null. When no icon is found the function returns early, so the cleanup in
 * saveIcon does not run either. saveIcon's returned file is discarded.
 */
suspend fun updateIcon(context: Context,manualProviderSummary: ProviderSummary) {
    val domain = manualProviderSummary.domain
    val extractor = WebFetchHelper()
    val ref = extractor.setup(context, domain!!)
    val icon = extractor.fetchIcon(context, ref, domain!!) ?: return
    val idStr = manualProviderSummary.idStr
    // Image Source Found Url
    saveIcon(context, icon,idStr)
}
