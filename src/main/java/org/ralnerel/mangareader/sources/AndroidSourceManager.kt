/*
 * Builds and holds the app's table of manga sources, keyed by source id, from two inputs: sources
 * loaded through SourceApi and user-entered manual sources from ManualRepo. init() clears and
 * refills sourcesMap. It runs on construction and runs again once MangaProviderManager.hasCommit
 * has been set, through getAllUnsafe or Providers.get. Along the way it records each loaded
 * source's current domain in shared preferences under key_domains. Each summary's numeric id comes
 * from a running counter, so ids follow insertion order.
 */
package org.ralnerel.mangareader.sources

import android.util.Log
import android.webkit.URLUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.ralnerel.mangareader.OpenMangaApplication
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.providers.LocalMangaProvider
import org.ralnerel.mangareader.providers.ext.GProvider
import org.ralnerel.mangareader.providers.ext.MadaraProvider
import org.ralnerel.mangareader.providers.ext.TeamProvider
import org.ralnerel.mangareader.providers.ext.ThemsiaProvider
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.providers.staff.ProviderSummary
import org.ralnerel.mangareader.sources.manual.ManualRepo
import org.ralnerel.mangareader.sources.manual.ManualSourceApi
import org.ralnerel.mangareader.sources.model.Ext
import org.ralnerel.mangareader.sources.model.SourceJsonObject
import org.ralnerel.mangareader.utils.HeaderUtils

class AndroidSourceManager(val context: OpenMangaApplication) : SourceManager {
    private val scope = CoroutineScope(Job() + Dispatchers.IO)
    /**
     * Manual sources are inserted after the loaded ones, so a manual source with the same id
     * replaces the loaded entry.
     */
    val sourcesMap = ConcurrentHashMap<String, ProviderSummary>()

    private val sourceApi by lazy { SourceApi(context) }

    /**
     * Fills the map during construction, so the first injected use already sees sources.
     */
    init {
        init()
    }

    /**
     * Synchronized on this instance. When the commit flag is set, it rebuilds, clears the flag and
     * calls itself again. That second call returns a snapshot list of the values.
     */
    fun getAllUnsafe(): List<ProviderSummary> = synchronized(this) {
        Log.e("SourcesActivity","getAllUnsafe hasCommit ${MangaProviderManager.hasCommit}")
        if (!MangaProviderManager.hasCommit)
           return sourcesMap.values.toList()
        init()
        MangaProviderManager.hasCommit = false
        getAllUnsafe()
    }

    companion object {
        /**
         * Gives the file icon only when pkg contains LocalMangaProvider's class name. Null and
         * every other value get the media icon.
         */
        fun getPkgIcon(pkg: String?): Int = when {
            pkg == null -> R.drawable.ic_baseline_perm_media_24
            pkg.contains(LocalMangaProvider::class.java.name) -> R.drawable.ic_baseline_insert_drive_file_24
            else -> R.drawable.ic_baseline_perm_media_24
        }
    }

    fun init(){
            // The map is emptied before the rebuild, so readers on other threads can see it empty
            // or partly filled until both loops finish.
            sourcesMap.clear()
            val sources = sourceApi.getSourcesDB()
            // k advances only for sources that produced a summary, so ids stay contiguous from 0
            // across both loops. For example, three loaded sources of which one has an unknown
            // extension, plus two manual ones, give ids 0, 1, 2, 3.
            var k = 0
            val manualSources = ManualRepo.getAll(context)

            // Creates the shared HeaderUtils on first use, because its preferences hold the domain
            // table.
            if (HeaderUtils.instance == null) {
                HeaderUtils.instance = HeaderUtils(context)
            }
            val utils = HeaderUtils.instance!!

            for (provider in sources) {
                Log.e("SourcesActivity","provider ${provider.id} isDeprecated ${provider.isDeprecated}")
                // A loaded source is skipped when its base URL and any manual source's base URL
                // contain one another, so the manual entry takes its place.
                if (manualSources.any { it.baseUrl.contains(provider.baseUrl) || provider.baseUrl.contains(it.baseUrl) })
                    continue

                val shouldUpdateThumb = provider.updateThumb

               //update thumb

                if (URLUtil.isValidUrl(provider.baseUrl) && provider.baseUrl != null && provider.id != null) {
                    // Each pass reads, changes and writes back the whole key_domains JSON map,
                    // which links a source id to a (domain, thumbnail domain) pair.
                    // SharedPreferences.apply updates the in-memory copy at once, so the next pass
                    // reads this pass's write.
                    val sPref = utils.sharedPreferences
                    val key_domains = sPref.getString("key_domains", "")
                    var tempDomain = HeaderUtils.getDomain(provider.baseUrl)
                    val oldHashMap: MutableMap<String, Pair<String, String>> = if (key_domains.isNullOrEmpty()) mutableMapOf() else
                        Gson().fromJson<Map<String, Pair<String, String>>>(
                            key_domains,
                            object : TypeToken<Map<String, Pair<String, String>>>() {}.type
                        ).toMutableMap()
                    var oldPair = oldHashMap[provider.id] ?: Pair("", "")
                    Log.e(
                        "HeaderUtils",
                        "thumbnailDomain ${oldPair.second}(${provider.id}) || isThumbnail false shouldUpdateThumb false"
                    )

                    // the thumbnail domain is masked unless the source asks for thumbnail updates
                    if (!shouldUpdateThumb) {
                        oldPair = oldPair.copy(second = "***")
                    }
                    // The first element always ends up as the domain just derived from the base
                    // URL. The second keeps the stored thumbnail domain or the mask.
                    val updatedPair = Pair(
                        if (oldPair.first == tempDomain) oldPair.first else tempDomain,
                        oldPair.second
                    )
                    oldHashMap.put(provider.id, updatedPair)

                    sPref.edit().putString("key_domains", Gson().toJson(oldHashMap)).apply()
                    Log.e(
                        "HeaderUtils",
                        "shouldUpdateThumb ${shouldUpdateThumb}(${provider.id}) || updatedPair $updatedPair"
                    )

                }


                // Only these four extension kinds yield a provider. Any other value gives null,
                // and that source is left out of the map without using up an id.
                val p = when (provider.sExt) {
                    Ext.MAD -> MadaraProvider(context, provider)
                    Ext.Them -> ThemsiaProvider(context, provider)
                    Ext.GProv -> GProvider(context, provider)
                    Ext.TeamProv -> TeamProvider(context, provider)
                    else -> null
                }
                p?.let { ProviderSummary(k, provider.name, getPkgIcon(provider.id), it, provider.id, provider.baseUrl, provider.isDeprecated, false,provider.msg) }
                    ?.let {
                        sourcesMap.put(provider.id, it)
                        k++
                    }
            }

            for (source in manualSources) {
                Log.e("SourcesActivity","provider ManualSourceApi ${source.id} ${source.sExt} ${source.baseUrl}")
                val parameters = source.parameters
                Log.e(
                    "ManualSourceApi",
                    "toServers ${source.name} ${source.sExt} ${source.baseUrl} parameters ${source.parameters}"
                )
                // Every manual source is described as Ext.MAD in the JSON object and carries its
                // saved parameters. The provider class itself is chosen by source.sExt through
                // toServer.
                val sourceJson = SourceJsonObject(
                    source.id,
                    source.name,
                    source.baseUrl,
                    Ext.MAD,
                    listUrl = parameters.listUrl,
                    tagPrefix = parameters.tagPrefix,
                    paraWithoutAjax = parameters.paraWithoutAjax,
                    postreq = parameters.postReq
                )
                val p =
                    with(ManualSourceApi) { source.sExt.toServer(context, sourceJson) }
                // Unlike loaded sources, these always use the media icon and pass false then true
                // for the two flag arguments.
                p?.let { ProviderSummary(k, source.name, R.drawable.ic_baseline_perm_media_24,it, source.id, source.baseUrl, false, true) }
                    ?.let {
                        sourcesMap.put(source.id, it)
                        k++
                    }
            }

    }

}
