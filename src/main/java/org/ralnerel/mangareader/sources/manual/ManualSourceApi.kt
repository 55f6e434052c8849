/*
 * Adds, re-checks and renames user-entered manga sites by reducing a URL to a domain plus an
 * optional Ext, building candidate providers for that domain, and letting
 * ManualTasks.matchingUrlWith choose the one that fits. addUrl and renameUrl refuse a domain
 * already known to ManualRepo or SourceApi, while checkUrlAdd only skips creating a duplicate and
 * still calls updateDomain on a match. Candidates come from getServer, which builds one provider
 * for a given Ext, or from getServers, which builds one provider of each of four kinds. A failed
 * match ends in a toast, while an unparsable host or an unknown provider type throws.
 */
package org.ralnerel.mangareader.sources.manual

import android.content.Context
import android.util.Log
import android.widget.Toast
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.network.ExceptionResolver
import org.ralnerel.mangareader.providers.MangaProvider
import org.ralnerel.mangareader.providers.ext.GProvider
import org.ralnerel.mangareader.providers.ext.MadaraProvider
import org.ralnerel.mangareader.providers.ext.TeamProvider
import org.ralnerel.mangareader.providers.ext.ThemsiaProvider
import org.ralnerel.mangareader.providers.staff.ProviderSummary
import org.ralnerel.mangareader.sources.SourceApi
import org.ralnerel.mangareader.sources.SourceDialog
import org.ralnerel.mangareader.sources.interactor.SourceCallback
import org.ralnerel.mangareader.sources.manual.helper.ManualTasks
import org.ralnerel.mangareader.sources.manual.helper.fixUrl
import org.ralnerel.mangareader.sources.manual.helper.getHostWithoutProtocolAndPath
import org.ralnerel.mangareader.sources.manual.helper.getRandomBy
import org.ralnerel.mangareader.sources.manual.helper.getRealDomain
import org.ralnerel.mangareader.sources.manual.helper.getRealDomainAndExt
import org.ralnerel.mangareader.sources.manual.helper.updateDomain
import org.ralnerel.mangareader.sources.model.Ext
import org.ralnerel.mangareader.sources.model.FromWich
import org.ralnerel.mangareader.sources.model.ManualParameter
import org.ralnerel.mangareader.sources.model.ManualSource
import org.ralnerel.mangareader.sources.model.SourceJsonObject

/**
 * The resolver and the dialog are never used here directly; they are only passed through to every
 * matchingUrlWith call.
 */
class ManualSourceApi(
    context: Context,
    val exceptionResolver: ExceptionResolver,
    val cloudflareCallBack: SourceDialog
) {
    /**
     * Used only through getBy, to refuse a domain that this other registry already knows.
     */
    val sourceApi = SourceApi(context)

    /**
     * Supplies the duplicate lookup and the writes: createNewServer for new sources and update for
     * renamed ones.
     */
    internal val repo = ManualRepo(context)

    suspend fun addUrl(context: Context, url: String, callback: SourceCallback?) {
        val (domain, ext) = getRealDomainAndExt(url)
        val duplicateServer = repo.getDuplicatedUrl(domain)

        // The repo check runs first, so a domain known to both places gets the duplicate_domain
        // message.
        if (duplicateServer != null) {
            SourceDialog.showToast(context, R.string.duplicate_domain, Toast.LENGTH_SHORT)
        } else if (sourceApi.getBy(domain) != null) {
            SourceDialog.showToast(context, R.string.duplicate_domain_in_downloader, Toast.LENGTH_SHORT)
        } else {
            val servers = if (ext != null) {
                // getServer returns null only when toServer has no provider for the ext, and in
                // that case all four candidate kinds are tried instead.
                getServer(context, domain, ext)?.let { listOf(it) } ?: getServers(context, domain)
            } else {
                getServers(context, domain)
            }
            // The null path and null package mean that only the domain itself is matched, with
            // FromWich.MAIN.
            val source =
                ManualTasks.matchingUrlWith(
                    context,
                    exceptionResolver,
                    cloudflareCallBack,
                    servers,
                    null,
                    domain,
                    FromWich.MAIN,
                    null
                )
            when (source) {
                null -> SourceDialog.showToast(context, R.string.failed_domain, Toast.LENGTH_LONG)
                else -> repo.createNewServer(context, source, true, callback)
            }
        }
    }

    /**
     * Unlike addUrl, this never rejects a domain up front; the duplicate lookup only decides
     * whether a new server is created.
     */
    suspend fun checkUrlAdd(
        context: Context,
        path: String,
        url: String,
        packageStr: String,
        fromWich: FromWich,
        callback: SourceCallback?
    ) {
        val (domain, ext) = getRealDomainAndExt(url)
        // The candidate choice matches addUrl's: a single provider when ext is known and
        // supported, otherwise all four.
        val servers = ext?.let { ext ->
            getServer(context, domain, ext)?.let {
                listOf(it)
            } ?: getServers(context, domain)
        } ?: getServers(context, domain)

        val source = ManualTasks.matchingUrlWith(
            context, exceptionResolver,
            cloudflareCallBack,
            servers, path, domain, fromWich,
            packageStr.takeIf {
                // A package name without this prefix is passed as null, so matching proceeds as if
                // no package were given.
                it.contains("org.ralnerel.mangareader.")
            }
        )
        val duplicateServer = repo.getDuplicatedUrl(domain)
        when (source) {
            null -> SourceDialog.showToast(context, R.string.failed_domain_path, Toast.LENGTH_LONG)
            else -> {
                // This is logged at error level on every successful match, even when no duplicate
                // exists.
                Log.e("ManualSourceApi", "checkUrlAdd duplicateServer $duplicateServer")
                // An already stored domain is not created again, but updateDomain still runs, so
                // the path is linked to the matched baseUrl, previewDomain and id either way.
                if (duplicateServer == null) {
                    repo.createNewServer(context, source, false, callback)
                }
                updateDomain(
                    context, path, source.baseUrl, source.previewDomain,
                    packageStr, source.id
                )
            }
        }
    }

    /**
     * A null context returns null without calling getRandomBy.
     */
    suspend fun getRandomPath(context: Context?, url: String, packageStr: String): String? =
        context?.let {
            getRandomBy(context, url, packageStr)
        }

    /**
     * Returns the matched source after storing it over previousProvider, or null after a toast
     * when the domain is taken or nothing matches.
     */
    suspend fun renameUrl(
        context: Context, previousProvider: ProviderSummary,
        url: String, path: String?, callback: SourceCallback?
    ): ManualSource? {
        val domain = getRealDomain(url)
        val duplicateServer = repo.getDuplicatedUrl(domain)
        return if (duplicateServer != null) {
            SourceDialog.showToast(context, R.string.duplicate_domain, Toast.LENGTH_SHORT)
            null
        } else if (sourceApi.getBy(domain) != null) {
            SourceDialog.showToast(context, R.string.duplicate_domain_in_downloader, Toast.LENGTH_SHORT)
            null
        } else {
            Log.e(
                "ManualSourceApi", "renameUrl oldPath [${path}] oldDomain ${previousProvider.domain}"
            )
            // The new domain is tried only with the previous provider's kind. The ext getter
            // throws for provider classes outside the four mapped ones, and getServer throws when
            // no host can be read.
            val servers =
                getServer(context, domain, previousProvider.provider.ext)!!.let { listOf(it) }
            // A null idStr throws here; a value without the prefix becomes null, as in
            // checkUrlAdd.
            val idStr = previousProvider.idStr!!.takeIf { idStr -> idStr.contains("org.ralnerel.mangareader.") }
            val source =
                ManualTasks.matchingUrlWith(
                    context, exceptionResolver, cloudflareCallBack,
                    servers, path, domain, FromWich.PREVIEW,
                    idStr
                )
            when (source) {
                null -> {
                    SourceDialog.showToast(context, R.string.failed_domain, Toast.LENGTH_LONG)
                    null
                }
                else -> {
                    // The callback is notified here directly, whereas addUrl and checkUrlAdd pass
                    // it to createNewServer.
                    repo.update(context, previousProvider, source)
                    callback?.onSourcesUpdated()
                    source
                }
            }
        }
    }

    companion object {
        /**
         * Maps each of the four provider classes to its Ext; any other MangaProvider throws,
         * naming the provider's name and url.
         */
        val MangaProvider.ext: Ext
            get() = when (this) {
                is MadaraProvider -> Ext.MAD
                is ThemsiaProvider -> Ext.Them
                is GProvider -> Ext.GProv
                is TeamProvider -> Ext.TeamProv
                else -> throw RuntimeException("provider not found ${this.name} ${this.url}")
            }

        /**
         * Each branch copies the JSON with sExt set to the branch's Ext, so the stored ext matches
         * the provider class. Any Ext outside these four yields null.
         */
        fun Ext.toServer(context: Context, jsonObject: SourceJsonObject) =
            when (this) {
                Ext.MAD -> MadaraProvider(context, jsonObject.copy(sExt = Ext.MAD))
                Ext.Them -> ThemsiaProvider(context, jsonObject.copy(sExt = Ext.Them))
                Ext.GProv -> GProvider(context, jsonObject.copy(sExt = Ext.GProv))
                Ext.TeamProv -> TeamProvider(
                    context, jsonObject.copy(sExt = Ext.TeamProv)
                )
                else -> null
            }

        /**
         * The host is taken from the URL and normalized by fixUrl, and a URL with no readable host
         * throws. The first two JSON fields stay empty, and the remaining fields come from
         * ManualParameter defaults.
         */
        fun getServer(context: Context, _baseUrl: String, ext: Ext): MangaProvider? {
            val domain = getHostWithoutProtocolAndPath(_baseUrl)?.fixUrl()
                ?: throw RuntimeException("domain from $_baseUrl not found !")
            // The default object is built as Madara; the requested ext is applied by toServer
            val defaultExt: Ext = Ext.MAD

            val defaultParam = ManualParameter()
            val jsonObject = SourceJsonObject(
                "", "",
                domain, defaultExt,
                tagPrefix = defaultParam.tagPrefix,
                postreq = defaultParam.postReq,
                paraWithoutAjax = defaultParam.paraWithoutAjax,
                listUrl = defaultParam.listUrl
            )
            return ext.toServer(context, jsonObject)
        }

        /**
         * Builds the same default JSON as getServer and returns exactly four providers in the
         * order Madara, Themsia, Team, G. This order is the order in which they reach
         * matchingUrlWith.
         */
        fun getServers(context: Context, _baseUrl: String) =
            (getHostWithoutProtocolAndPath(_baseUrl)?.fixUrl()?.let {
                val ext: Ext = Ext.MAD

                val defaultParam = ManualParameter()
                val jsonObject = SourceJsonObject(
                    "", "", it, ext,
                    tagPrefix = defaultParam.tagPrefix,
                    postreq = defaultParam.postReq,
                    paraWithoutAjax = defaultParam.paraWithoutAjax,
                    listUrl = defaultParam.listUrl
                )
                listOf(
                    MadaraProvider(context, jsonObject.copy(sExt = Ext.MAD)),
                    ThemsiaProvider(context, jsonObject.copy(sExt = Ext.Them)),
                    TeamProvider(context, jsonObject.copy(sExt = Ext.TeamProv)),
                    GProvider(context, jsonObject.copy(sExt = Ext.GProv))
                )
            })
                ?: throw RuntimeException("domain from $_baseUrl not found !")
    }
}
