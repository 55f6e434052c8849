/*
 * Turns a site's JSON endpoints, and JSON embedded in its pages, into the app's lists, summaries,
 * chapters and pages. List and search answers are read as text by fetch and decoded with the
 * injected Json. Details and reader pages go through getPage, and their
 * `.js-react-on-rails-component` script holds the JSON. getDetailedInfo builds each chapter's read
 * link, and getPages later resolves that link with absolute. Addresses are built on baseUrl, and
 * every request carries the source's headers.
 */
package org.ralnerel.mangareader.providers.ext

import android.content.Context
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.ralnerel.mangareader.core.network.GET
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.items.MangaPage
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.lists.ChaptersList
import org.ralnerel.mangareader.lists.MangaList
import org.ralnerel.mangareader.providers.GProviderUtils.BrowseManga
import org.ralnerel.mangareader.providers.GProviderUtils.ChapterListDto
import org.ralnerel.mangareader.providers.GProviderUtils.LatestChaptersDto
import org.ralnerel.mangareader.providers.GProviderUtils.MangaDataAction
import org.ralnerel.mangareader.providers.GProviderUtils.MangaDetailsDto
import org.ralnerel.mangareader.providers.GProviderUtils.NameDto
import org.ralnerel.mangareader.providers.GProviderUtils.ReaderDto
import org.ralnerel.mangareader.providers.MangaProvider
import org.ralnerel.mangareader.sources.model.SourceJsonObject
import uy.kohesive.injekt.injectLazy

/**
 * A site on the JSON API: the latest releases and the search come as JSON, the details and reader
 * pages carry their data as JSON in a `.js-react-on-rails-component` script.
 */
class GProvider(context: Context, val jsonObject: SourceJsonObject) : MangaProvider(context) {
    /**
     * Resolved from the injector on first use, so the first decode pays for the lookup.
     */
    private val json: Json by injectLazy()

    private val baseUrl = jsonObject.baseUrl.trimEnd('/')
    /**
     * Set on every manga, chapter and page made here, so later look-ups find this source again.
     */
    private val provider = jsonObject.id
    /**
     * Converted once to okhttp Headers and reused by each request.
     */
    private val headers: Headers = jsonObject.headers.toHeaders()

    override fun getName(): String = jsonObject.name

    override fun getUrl(): String = jsonObject.baseUrl

    override fun getHeaders(): Map<String, String> = jsonObject.headers

    override fun getList(page: Int, sort: Int, genre: Int): MangaList {
        // The app counts pages from 0 and the API from 1: page 0 asks for page=1.
        val body = fetch(GET("$baseUrl/api/releases?page=${page + 1}", headers))
        // The answer lists chapter releases, and one manga can have several of them; distinctBy
        // keeps the first, so a manga with three new chapters on one page appears once.
        val mangas = json.decodeFromString<LatestChaptersDto>(body).releases
            .map { it.manga }
            .distinctBy { it.id }
        return toList(mangas)
    }

    override fun search(page: Int, query: String): MangaList {
        // The builder encodes the title; toHttpUrl throws IllegalArgumentException when baseUrl is
        // not an http(s) address.
        val url = "$baseUrl/api/mangas/search".toHttpUrl().newBuilder()
            .addQueryParameter("title", query)
            .addQueryParameter("page", "${page + 1}")
            .build()
        // The search answer is a bare JSON array of manga, not wrapped like the releases.
        return toList(json.decodeFromString<List<BrowseManga>>(fetch(GET(url.toString(), headers))))
    }

    override fun getDetailedInfo(info: MangaInfo): MangaSummary {
        val summary = MangaSummary(info)
        // info.path may be a site path from a list or a full address; absolute accepts both.
        val document = getPage(GET(absolute(info.path), headers))
        // A page without the script raises IOException, so the caller sees a failed load rather
        // than an empty summary.
        val data = document.selectFirst(".js-react-on-rails-component")?.data()
            ?: throw IOException("No manga data in ${info.path}")
        val manga = json.decodeFromString<MangaDataAction<MangaDetailsDto>>(data).mangaDataAction.mangaData

        summary.name = manga.title
        summary.description = manga.summary ?: ""
        summary.genres = manga.categories.joinToString(", ", transform = NameDto::name)
        // The API gives only the cover's file name; createThumbnail turns it into a full address.
        manga.cover?.let { summary.preview = createThumbnail(manga.id.toString(), it) }
        manga.type?.let {
            summary.headlineTitle2 = "النوع"
            summary.headlineDesc2 = it.name
        }

        // Chapters come from a second request keyed by the manga id, not from the details page.
        val releases = json.decodeFromString<ChapterListDto>(
            fetch(GET("$baseUrl/api/mangas/${manga.id}/releases", headers))
        ).releases
        val chapters = ChaptersList()
        // Oldest first, as the other providers give them
        releases.sortedBy { it.chapterization.chapter }.forEach { release ->
            val number = release.chapterization.chapter.let {
                // Whole numbers lose their fraction: 12.0 gives "12", while 12.5 stays "12.5".
                if (it % 1f == 0f) it.toInt().toString() else it.toString()
            }
            chapters.add(MangaChapter().apply {
                // A blank title leaves just the number; otherwise the name is "12 - Title".
                name = release.chapterization.title.takeIf { it.isNotBlank() }?.let { "$number - $it" } ?: number
                // The link holds the manga id, the number text and the release id; getPages loads
                // this page.
                readLink = "$baseUrl/mangas/${manga.id}/$number/${release.id}"
                provider = this@GProvider.provider
                subTeam = release.teamName
            })
        }
        // Called once the list is complete and in oldest-first order.
        chapters.enumerate()
        summary.chapters = chapters
        return summary
    }

    override fun getPages(readLink: String): ArrayList<MangaPage> {
        val document = getPage(GET(absolute(readLink), headers))
        val data = document.selectFirst(".js-react-on-rails-component")?.data()
            ?: throw IOException("No reader data in $readLink")
        // The release gives the storage key and the page file names, in reading order.
        val release = json.decodeFromString<ReaderDto>(data).readerDataAction.readerData.release
        // A page's id is its index in reading order, from 0.
        return release.pages.mapIndexed { i, file ->
            MangaPage("$baseUrl/uploads/releases/${release.storageKey}/hq/$file").apply {
                id = i
                provider = this@GProvider.provider
            }
        }.let(::ArrayList)
    }

    private fun toList(mangas: List<BrowseManga>): MangaList = MangaList().apply {
        // Novels are dropped, so a list can hold fewer entries than the API returned.
        mangas.filterNot { it.is_novel }.forEach { manga ->
            add(manga.toMangaInfo(::createThumbnail).also { it.provider = provider })
        }
    }

    /**
     * For id "42" and cover "a.jpg": "$baseUrl/uploads/manga/cover/42/a.jpg".
     */
    private fun createThumbnail(id: String, cover: String): String = "$baseUrl/uploads/manga/cover/$id/$cover"

    /**
     * Anything starting with "http" counts as absolute; any other path is appended to baseUrl, so
     * it must begin with a slash.
     */
    private fun absolute(path: String): String = if (path.startsWith("http")) path else baseUrl + path

    private fun fetch(request: Request): String {
        // use closes the response on every path, the throws included. The body is read as raw
        // text, unlike getPage, which parses HTML.
        network.cloudflareClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} ${request.url}")
            // A missing body is an IOException, not an empty string.
            return response.body?.string() ?: throw IOException("Empty answer from ${request.url}")
        }
    }
}
