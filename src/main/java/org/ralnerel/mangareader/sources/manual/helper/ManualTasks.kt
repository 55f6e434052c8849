/*
 * Probes a list of manga providers to find one that can serve a given site, then builds a
 * ManualSource from the first that passes every check. For each provider, matchingUrlWith calls
 * matchMainPage to find a list URL that returns entries. It then loads detail info in up to three
 * attempts, rejects ecchi content, and requires a chapter to yield pages. Probing flips the
 * provider flags paraWithoutAjax and postRequestChapter and copies them into the ManualParameter.
 * createManualSource then fetches the site's title and icon.
 */
package org.ralnerel.mangareader.sources.manual.helper

import android.content.Context
import android.view.View
import android.webkit.URLUtil

import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.network.CloudFlareProtectedException
import org.ralnerel.mangareader.core.network.ExceptionResolver
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.lists.MangaList
import org.ralnerel.mangareader.providers.MangaProvider
import org.ralnerel.mangareader.providers.ext.MadaraProvider
import org.ralnerel.mangareader.sources.SourceDialog
import org.ralnerel.mangareader.sources.manual.ManualSourceApi
import org.ralnerel.mangareader.sources.model.FromWich
import org.ralnerel.mangareader.sources.model.ManualParameter
import org.ralnerel.mangareader.sources.model.ManualSource
import org.ralnerel.mangareader.utils.IgnoreEcchiUtils

object ManualTasks {
    /**
     * While true, a Cloudflare failure makes matchingUrlWith return null without calling the
     * resolver again; this object only ever sets it to true.
     */
    var dialogExceptionShowing = false

    /**
     * Returns null if no list URL produced entries or a non-Cloudflare error occurred, and
     * rethrows Cloudflare errors. If there are no list URLs, it returns the default list
     * unchecked, even when empty.
     */
    private fun matchMainPage(s: MangaProvider, p: ManualParameter): Pair<MangaList, ManualParameter>? {
        //Here we check if the main page lists load, toggling paraWithoutAjax when they don't
        try {
            val ut = s.listsUrls()
            if(ut.isEmpty()){
                return Pair(s.getList(0, 0, 0),p)
            }
            var r = try {
                findMatchingMainPageWith(s, p)
            }catch (e: CloudFlareProtectedException){
                // The toggled flag stays on the provider. If this retry also finds nothing, the
                // toggle below restores the original value (false → true → false).
                s.paraWithoutAjax = !s.paraWithoutAjax
                findMatchingMainPageWith(s, p)
            }
            if(r==null){
                s.paraWithoutAjax = !s.paraWithoutAjax
                r = findMatchingMainPageWith(s, p)
            }
            return r
        } catch (e: Exception) {
            e.printStackTrace()
            if(e is CloudFlareProtectedException) {
                throw e
            }
        }
        return null
    }

    /**
     * Sets s.listUrl on each try, so after a full miss the provider keeps the last tag. The first
     * non-empty list wins, and the returned parameter records that tag and the current
     * paraWithoutAjax.
     */
    private fun findMatchingMainPageWith(s: MangaProvider, p: ManualParameter): Pair<MangaList, ManualParameter>? {
        s.listsUrls().forEach { urlTag ->
            s.listUrl = urlTag
            val list =  s.getList(0, 0, 0)
            debugLogger("ManualSourceHH","findMatchingMainPageWith-> urlTag $urlTag[provider:${s.listUrl}] list[${list.size}]")
            if (list.isNotEmpty()) {
                return Pair(list, p.copy(listUrl=urlTag, paraWithoutAjax = s.paraWithoutAjax))
            }
        }
        return null
    }

    suspend fun matchingUrlWith(context: Context, errorHelper: ExceptionResolver, dialog: SourceDialog?, servers: List<MangaProvider>, oldUrl: String?, newUrl: String, wich: FromWich, repoId: String?): ManualSource? = withContext(Dispatchers.Default) {
        var p = ManualParameter()
        val mainPreview = wich == FromWich.PREVIEW
        val isChapter = wich == FromWich.CHAPTER
        val newDomain = getHostWithoutProtocolAndPath(newUrl)
        val newUrl2 = if (oldUrl != null) {
            val oldDomain = getHostWithoutProtocolAndPath(oldUrl)
            val v = if (oldDomain != null && URLUtil.isValidUrl(oldUrl) && newDomain != null) oldUrl.replace(oldDomain,newDomain ) else (newDomain+oldUrl).fixUrl()
            debugLogger("CheckUrlHaveServ","fromWich $wich oldDomain $oldDomain[$oldUrl] newDomain $newDomain[$newUrl] -> $v")
            v
        }else null
        debugLogger("matchingUrlWith","servers ${servers.map { "${with(ManualSourceApi) { it.ext }.name}|${it::class.java.name}"}}")
        servers.forEach { s ->
            debugLogger("CheckUrlHaveServ", "server ${s::class.java.name} url[${s.url}]")
            val pm = try {
                matchMainPage(s, p)
            } catch (e: CloudFlareProtectedException) {
                // only one Cloudflare dialog is shown at a time
                if (!dialogExceptionShowing) {
                    dialogExceptionShowing = true
                    errorHelper.resolveCFWithoutScope(e, dialog)
                }
                // A Cloudflare error on any provider ends the whole search instead of moving to
                // the next provider.
                return@withContext null
            }
            // p changes only on a match, so a provider with no list keeps the parameter from an
            // earlier one.
            pm?.second?.let {p = it}
            var detailError: Exception? = null

            debugLogger("CheckUrlHaveServ","s:${s::class.java.name} -> parameter $p server hasAjax ${s is MadaraProvider} paraWithoutAjax ${s.paraWithoutAjax}")
            val mainList = pm?.first
            if (!mainList.isNullOrEmpty()) {
                // Only in preview mode is the sampled entry's path replaced with the rebuilt URL,
                // so the detail check targets that page.
                val fUrl = if (mainPreview) newUrl2 else null
                val detail: MangaSummary? = try {
                    mainList.random().let {
                            if (fUrl != null) it.path = fUrl
                            s.getDetailedInfo(it)
                    }
                } catch (e: CloudFlareProtectedException){
                    null
                }catch (e: Exception) {
                    detailError = e
                    null
                }
                // Any non-Cloudflare error sets detailError, which skips the remaining retries. A
                // Cloudflare error gives null, so the next retry still runs.
                val info = if(detailError != null || (detail != null && detail.chapters.isNotEmpty())) detail else run {
                    try {
                        //here we try to reverse order
                        mainList.reverse()
                        mainList.random().let {
                            if (fUrl != null) it.path = fUrl
                            s.getDetailedInfo(it)
                        }
                    }catch (e: CloudFlareProtectedException){
                        null
                    }catch (e: Exception) {
                        detailError = e
                        detail
                    }
                }
                // This last attempt leaves postRequestChapter toggled on the provider. Its result
                // counts only if it has chapters, and p.postReq below stores whichever value the
                // flag ended with.
                val lastTryInfo = if(detailError != null || (info != null && info.chapters.isNotEmpty())) info else try {
                    //here we retry with the flag s.postRequestChapter toggled
                    s.postRequestChapter = !s.postRequestChapter
                    mainList.random().let {
                        if (fUrl != null) it.path = fUrl
                        s.getDetailedInfo(it)
                    }?.takeIf { it.chapters.isNotEmpty() }
                }catch (e: CloudFlareProtectedException){
                    null
                }catch (e: Exception) {
                    detailError = e
                    info
                }
                detailError?.printStackTrace()

                p.postReq = s.postRequestChapter
                if (lastTryInfo != null) {
                    //here we check for no-ecchi like settings
                    val isEcchi = IgnoreEcchiUtils.isEcchi(lastTryInfo)
                    // A title-based ecchi hit skips the genre lookup. Otherwise only genre titles
                    // longer than three characters are compared with the pureEcchi tags.
                    val hasCategory = if (isEcchi) true else {
                        val genres = s.getGenresTitles(context)?.filter { it.isNotEmpty() && it.length > 3 } ?: emptyList()
                        val found = IgnoreEcchiUtils.pureEcchi.any { ecchiTag -> genres.contains(ecchiTag) }
                        debugLogger("ManualTasks","checkIfEcchi -> name[$isEcchi] category[$genres] hasCategory $found")
                        found
                    }
                    // An ecchi match stops the search for all providers, not just this one.
                    if (hasCategory) {
                        // Without a reachable activity it returns null with no message.
                        val activity = errorHelper.activity ?: errorHelper.fragment?.activity ?: return@withContext null
                        Snackbar.make(activity, activity.findViewById<View>(android.R.id.content), activity.getString(R.string.purEcchi), Snackbar.LENGTH_LONG).show()
                        return@withContext null
                    }
                    var pages: List<*>? = null
                    // In chapter mode the rebuilt URL is the one tested, and it is null when
                    // oldUrl was null. Otherwise a random chapter's readLink is used.
                    val url = if(isChapter) newUrl2 else null
                    try {
                        val url2 = url ?: lastTryInfo.chapters.random().readLink
                        pages = s.getPages(url2)
                    }catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Empty or failed pages send the loop on to the next provider.
                    if (pages?.isNotEmpty() == true) {
                        return@withContext createManualSource(context, s,repoId, mainList.first().preview, p)
                    }
                }
            }

        }
        return@withContext null
    }

    /**
     * The name falls back to the provider host with everything after its last dot removed. Any
     * failure there, including a null host, falls back to getSimpleDomain.
     */
    suspend fun createManualSource(context: Context, provider: MangaProvider, repoId: String?, previewUrl: String, parameter: ManualParameter): ManualSource {
        val domain = provider.url.let {
            try {
                getHostWithoutProtocolAndPath(it)!!.substringBeforeLast(".")
            } catch (e: Exception) {
                e.printStackTrace()
                it.getSimpleDomain()
            }
        }

        val fetchHelper = WebFetchHelper()
        val document = fetchHelper.setup(context, provider.url)
        val domainTitleLocal = try{ document.title() }catch (e: Exception){e.printStackTrace();null}
        // The page title is used only if it is non-blank and shorter than 25 characters, e.g. a
        // 40-character title falls back to the domain.
        val name = if(domainTitleLocal != null && domainTitleLocal.isNotBlank() && domainTitleLocal.length < 25)domainTitleLocal else domain
        val icon = fetchHelper.fetchIcon(context, document, provider.url)

        // The source is marked as coming from a repository exactly when repoId is non-null.
        val manualSource = ManualSource(name, provider.url, with(ManualSourceApi) { provider.ext }, getHostWithoutProtocolAndPath(previewUrl), repoId!=null, repoId, parameter)
        // The icon is saved under the new source's id. The source is returned whether or not an
        // icon was found or saved.
        val exist = icon?.let { saveIcon(context, it, manualSource.id) }
        debugLogger("ManaualSource","createManualSource ->exist:${exist?.exists()} path:${exist?.absolutePath} previewDomain ${getHostWithoutProtocolAndPath(previewUrl)}")
        return manualSource
    }
}
