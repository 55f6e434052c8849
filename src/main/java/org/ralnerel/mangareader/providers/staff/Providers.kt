/*
 * Resolves a MangaProvider from a package key or a URL by reading AndroidSourceManager's
 * sourcesMap, and rebuilds that map first whenever MangaProviderManager.hasCommit is set.
 */
package org.ralnerel.mangareader.providers.staff

import android.content.Context
import android.util.Log
import java.util.Locale
import org.ralnerel.mangareader.providers.MangaProvider
import org.ralnerel.mangareader.sources.AndroidSourceManager
import uy.kohesive.injekt.injectLazy

class Providers {

    val sourceManager: AndroidSourceManager by injectLazy()

    /**
     * Tries three lookups in turn: the map entry for pkg, then a class named pkg built through a
     * Context constructor (an exception is printed and skipped), then a domain match on
     * providerName. A non-null pkg always returns inside its block, so the final return runs only
     * for a null pkg.
     */
    fun get(pkg: String?, providerName: String?): MangaProvider? {
        if (MangaProviderManager.hasCommit) {
            sourceManager.init()
            MangaProviderManager.hasCommit = false
        }
        if (pkg == null && providerName == null) return null
        pkg?.let {
            val summaryProvider = sourceManager.sourcesMap[it]
            Log.e("SourcesActivity", "pkg $pkg summaryProvider $summaryProvider")
            return summaryProvider?.provider ?: run {
                try {
                    val kClass = Class.forName(it)
                    kClass.getDeclaredConstructor(Context::class.java).newInstance(sourceManager.context) as MangaProvider
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } ?: providerName?.let {
               return getByUrl(it)
            }

        }
        return providerName?.let {
            return getByUrl(it)
        }
    }

    fun  getById(id: Int): ProviderSummary? {
        return sourceManager.sourcesMap.values.find { it.id == id}
    }

    fun getByUrl(url: String): MangaProvider? {
        val lowerUrl = url.lowercase(Locale.getDefault())
        return sourceManager.sourcesMap.values.find { it.domain.lowercase(Locale.getDefault()).let { domain -> domain.contains(lowerUrl) || lowerUrl.contains(domain) } }?.provider
    }

}
