/*
 * Scrapes one manga site, configured by a SourceJsonObject (base URL, list path, headers, fallback
 * genres, id and name), into the app's list, detail, chapter and page models. Listing and search
 * both go through fetchSearchManga. It builds a URL from the page, sort and genre indices. On the
 * first page it fetches, it also scrapes the genre and sort choices into arrays that later calls
 * use to turn those indices back into query values. getDetailedInfo turns a title page into a
 * MangaSummary with its chapters. getPages resolves a chapter's image URLs through three
 * fallbacks, and every request shares one lazily created client and the configured headers.
 */
package org.ralnerel.mangareader.providers.ext

import android.content.Context
import android.util.Base64
import android.util.Log

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.network.DEFAULT_CACHE_CONTROL
import org.ralnerel.mangareader.core.network.GET
import org.ralnerel.mangareader.core.network.NetworkUtils
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.items.MangaPage
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.lists.ChaptersList
import org.ralnerel.mangareader.lists.MangaList
import org.ralnerel.mangareader.providers.MangaProvider
import org.ralnerel.mangareader.sources.model.SourceJsonObject
import org.jsoup.nodes.Element

import uy.kohesive.injekt.injectLazy

class ThemsiaProvider(private val context: Context, val jsonObject: SourceJsonObject) : MangaProvider(context) {
    private val json: Json by injectLazy()

    /**
     * Stamped on every MangaInfo, chapter and page this class creates.
     */
    private val provider = jsonObject.id

    init {
        // Defaults to /manga. fetchSearchManga drops its first character, so the value must begin
        // with a slash.
        listUrl = jsonObject.listUrl ?: "/manga"
    }

    private val headers: Headers = jsonObject.headers.toHeaders()

    /**
     * The client is only obtained on the first request, not when the provider is constructed.
     */
    private val client: Lazy<OkHttpClient> = lazy {
        network.cloudflareClient
    }

    /**
     * Selects the value from the info row whose label contains the Arabic type label;
     * getDetailedInfo compares the result to decide whether to scrape chapters.
     */
    val selectType = "div.imptdt:contains(نوع) i"
    val seriesDescriptionSelector = ".desc, .entry-content[itemprop=description]"
    val chapterDesSelector = "span.chapter-date, span.chapterdate"

    /**
     * Stays null until some listing or search has been fetched, because only fetchSearchManga
     * fills it.
     */
    override fun getGenresTitles(context: Context): Array<String>? {
        return genres
    }

    override fun getName(): String {
        return jsonObject.name
    }

    override fun getUrl(): String {
        return jsonObject.baseUrl
    }

    override fun getList(page: Int, sort: Int, genre: Int): MangaList {
        // The page index is zero-based here, and genre 0 means no genre filter.
        return fetchSearchManga(page, "", sort, genre)
    }

    override fun hasAsyncTags() = true
    override fun hasGenres() = true
    override fun hasSort() = true
    override fun hasSyncSort() = true

    /**
     * These are parallel arrays: genres[i] is the title shown for genreUrls[i], and likewise for
     * sorts and sortsUrls. They stay null until the first fetched page is scraped, and every later
     * request reuses them.
     */
    private var genres: Array<String>? = null
    private var genreUrls: Array<String>? = null
    private var sorts: Array<String>? = null
    private var sortsUrls: Array<String>? = null
    /**
     * Set to true only while the tag arrays are being scraped.
     */
    private var fetchTags = false

    /**
     * A non-empty query searches from the site root with s=query; otherwise listUrl becomes the
     * path. Example: page 0, empty query, sort 1, genre 2 and listUrl /manga give
     * base/manga/?page=1&order=sortsUrls[1]&genre[]=genreUrls[2].
     */
    private fun fetchSearchManga(
        page: Int,
        query: String,
        sort: Int?,
        filter: Int?
    ): MangaList {

        val url = jsonObject.baseUrl.toHttpUrl().newBuilder().apply {
            if (query.isNotEmpty()) {
                // Drops any title parameter carried over from the base URL before the search term
                // is added.
                removeAllQueryParameters("title")
                addQueryParameter("s", query)
            } else {
                addPathSegment(listUrl.substring(1))
            }
            // The site counts pages from 1, so the zero-based index is shifted by one.
            addQueryParameter("page", "${page + 1}")
            // A sort index past the end of sortsUrls, or any sort given before the sorts are
            // scraped, adds no order parameter.
            sort?.let { sort ->
                this@ThemsiaProvider.sortsUrls?.getOrNull(sort)?.let {
                    addQueryParameter("order", it)
                }
            }
            // Genre 0 is the all entry and adds no filter. Scraped values win; the config's genre
            // list is used only when genreUrls is null or too short for the index.
            filter?.takeIf { it != 0 }?.let { filter ->
                (genreUrls?.getOrNull(filter)
                    ?: this@ThemsiaProvider.jsonObject.genre.getOrNull(filter))?.let {
                    addQueryParameter("genre[]", it)
                }
            }
            // An empty final segment makes the path end with a slash.
            addPathSegment("")
        }.build()

        val request = Request.Builder()
            .url(url)
            .headers(headers)
            .cacheControl(DEFAULT_CACHE_CONTROL)
            .build()

        // execute() blocks until the response arrives, so callers must be off the main thread.
        val document = NetworkUtils.parseHtml(client.value.newCall(request).execute())

        // The filter controls are scraped once, from whichever page is fetched first, listing or
        // search.
        if (!fetchTags && genres == null && genreUrls == null && sorts == null && sortsUrls == null) {
            fetchTags = true;
            val genres = mutableListOf<String>()
            val genreUrls = mutableListOf<String>()
            val sorts = mutableListOf<String>()
            val sortsUrls = mutableListOf<String>()
            // Prepended so that index 0 is always the all choice with an empty value, which
            // matches the filter != 0 check above.
            val allEntry = arrayOf(context.getString(R.string.all)to "")
            // If any genre item lacks its label or checkbox, the !! throws and all scraped genres
            // are discarded, leaving only the all entry.
            val scrapedGenres = try {
                document.selectFirst("ul.genrez")?.select("li")?.map {
                    val name = it.selectFirst("label")!!.text()
                    val url = it.selectFirst("input[type=checkbox]")!!.attr("value")
                    name to url
                }?.toTypedArray() ?: arrayOf()
            } catch (e: Exception) {
                arrayOf()
            }

            // Each sort item whose input id starts with sort_by yields a title and an order value.
            // An item with no text gets an Arabic fallback title.
            val scrapedSorts = document.select("div.filter li:has(input[id^=sort_by])")?.map {
                Log.e("ThemsiaProvider","getmSorts li "+ it.html())
                val input = it.select("input")
                val name = it.text().ifEmpty { "الكل" }
                val url = input.attr("value")
                name to url
            }?.toTypedArray() ?: arrayOf()

            (allEntry + scrapedGenres).forEach {
                genres.add(it.first)
                genreUrls.add(it.second)
            }

            scrapedSorts.forEach {
                val name = it.first
                val url = it.second
                Log.e("ThemsiaProvider","sorts $name $url")
                sorts.add(name)
                sortsUrls.add(url)
            }

            // The arrays are assigned only after both lists are complete, so titles and values
            // stay index-aligned.
            this.genres = genres.toTypedArray()
            this.genreUrls = genreUrls.toTypedArray()
            this.sorts = sorts.toTypedArray()
            this.sortsUrls = sortsUrls.toTypedArray()
            fetchTags = false
        }

        // Matches result cards in any of three list layouts.
        val elements = document.select(".utao .uta .imgu, .listupd .bs .bsx, .listo .bs .bsx")

        return MangaList().apply { addAll(elements.map { element -> searchMangaFromElement(element) }) }

    }

    /**
     * Makes a relative path absolute, trimming slashes so exactly one separates the parts: base B/
     * and path /manga/a give B/manga/a. Anything beginning with http, which includes https, is
     * returned unchanged.
     */
    private fun fixUrl(url: String): String {
        return if (!url.startsWith("https") && !url.startsWith("http")) {
            "${jsonObject.baseUrl.trimEnd('/')}/${url.trimStart('/')}"
        } else {
            url
        }
    }

    override fun getDetailedInfo(info: MangaInfo): MangaSummary {
        // Returns a MangaSummary built from the title page: the cover, description, genres and
        // three labelled headlines, plus chapters unless the type check below rules them out.
        super.getDetailedInfo(info)

        val document = NetworkUtils.parseHtml(client.value.newCall(GET(fixUrl(info.path), headers)).execute())
        val doc = document.body()
        val mangaInfo = MangaSummary(info)

        // Tries each info container in turn; the first match supplies the description, type,
        // genres and headlines.
        val infoElement = doc.select("div.infox").firstOrNull()
            ?: doc.select("div.info-half").firstOrNull()
            ?: doc.select("div.main-info").firstOrNull()
            ?: doc.select("div.bigcontent, div.animefull, div.postbody").firstOrNull()

        // When there is no div.spe, genre links are taken from div.wd-full instead.
        val mangaDetails = infoElement?.select("div.spe")?.first()?.select("a[rel]")
            ?: infoElement?.select("div.wd-full")?.select("a[rel]")

        // Cover errors are swallowed so the rest of the page still fills in.
        try {
            val contentElement = document.selectFirst("div.bigcontent, div.animefull, div.main-info, div.postbody")
            if (contentElement != null) {
                contentElement
                    .select(".infomanga > div[itemprop=image] img, .thumb img")
                    ?.first()?.imgAttr()
                    ?.let { url ->
                        mangaInfo.preview = url
                    }
            }
        } catch (e: Exception) {
        }

        // Falls back to the description anywhere in the body when the info block has none.
        val description = infoElement?.select(seriesDescriptionSelector)?.text().takeIf {
            !it.isNullOrEmpty()
        } ?: doc.select(seriesDescriptionSelector).text()

        val typeInfo = infoElement?.select(selectType)?.text()


        if (mangaDetails != null) {
            mangaInfo.genres = mangaDetails.joinToString(transform = { it.text() })
        }

        infoElement?.apply {
            try {
                // The wide cover is kept only when its src starts with http; otherwise it is set
                // to null.
                mangaInfo.preview3 = doc.select("div.bigcover").select("img").attr("src").takeIf { it.startsWith("http") }
            } catch (e: Exception) {}
            try {
                // Each headline pairs a fixed Arabic title with the text after the colon in the
                // matching span. It is empty when no span matches, and it is the whole span text
                // when there is no colon.
                mangaInfo.headlineTitle1 = "الحالة"
                mangaInfo.headlineDesc1 = select("span:contains(الحالة)").text().substringAfter(":")
            } catch (e: Exception) {}

            try {
                mangaInfo.headlineTitle3 = "الإصدار"
                mangaInfo.headlineDesc3 = select("span:contains(الإصدار)").text().substringAfter(":")
            } catch (e: Exception) {}

            try {
                mangaInfo.headlineTitle2 = "النوع"
                mangaInfo.headlineDesc2 = select("span:contains(النوع)").text().substringAfter(":")
            } catch (e: Exception) {}
        }

        mangaInfo.description = description

        // Chapters are skipped only when the type text equals one specific Arabic label. They are
        // still scraped when typeInfo is null.
        if (typeInfo != "رواية") {
            val chapters = ChaptersList()
            document.select("div.bxcl li, div.cl li, #chapterlist li, ul li:has(div.chbox):has(div.eph-num)").forEach { element ->
                val page = element.select("a")
                // When neither chapter-name selector matches, the text of the row's last link is
                // used.
                val name = element.select(".lch a, .chapternum").text().let {
                    if (it.isBlank()) page.takeIf { it.isNotEmpty() }?.get(page.size - 1)?.text() else it
                }
                // Newest chapters come first on the page, so insert in reverse order
                chapters.add(0, MangaChapter().apply {
                    this.name = name
                    provider = this@ThemsiaProvider.provider
                    // attr on the selected links returns the first link's href.
                    readLink = page.attr("href")
                    subTeam = element.select(chapterDesSelector).text()
                })
            }
            mangaInfo.chapters = chapters
            chapters.enumerate()
        }
        return mangaInfo
    }

    private fun searchMangaFromElement(element: Element): MangaInfo {
        // The first link supplies both title and path. The score is halved, so 7.5 becomes 3.75,
        // and missing or non-numeric text gives 0. The id is the path's hash, so equal paths get
        // equal ids.
        return MangaInfo().apply {
            preview = element.select("img").first()?.imgAttr()
            name = element.select("a").attr("title")
            provider = this@ThemsiaProvider.provider
            path = element.select("a").attr("href")
            rating = try {
                element.select("div.numscore").text().toFloat() / 2
            } catch (e: Exception) {
                0f
            }
            id = path.hashCode()
        }
    }

    override fun getRelated(link: String?): MangaList {
        // A null link gives an empty list. Errors are printed and the list is returned as filled
        // so far, with skipNextPage set only after results were added.
        val list = MangaList()
        if (link == null) return list
        try {
            val page = getPage(link).select("div.bsx")?.map {
                searchMangaFromElement(it)
            } ?: listOf()
            list.addAll(page)
            list.skipNextPage = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    override fun listsUrls(): Array<String> {
        return arrayOf("/manga", "/series")
    }

    override fun getHeaders(): Map<String, String> {
        return jsonObject.headers
    }

    override fun search(page: Int, query: String): MangaList? {
        // Only the first page is fetched; any later page returns null.
        return if (page > 0) null else fetchSearchManga(page, query, null, null)
    }

    override fun getSortTitles(context: Context): Array<String> {
        return sorts ?: arrayOf()
    }


    override fun getPages(readLink: String): ArrayList<MangaPage> {
        // Tries three sources and returns the first that yields pages: the images array in an
        // inline ts_reader script, then the #readerarea images, then the same array inside a
        // base64 data: script. Page ids are zero-based positions.
        val fixed = fixUrl(readLink)

        val document = NetworkUtils.parseHtml(client.value.newCall(GET(fixed, headers)).execute())
        val htmlPages = document.select("script:containsData(ts_reader)").first()?.let { script ->
            val scriptData = script.data()
            JSON_IMAGE_LIST_REGEX.find(scriptData)
        }
        run {
            val pgs = try {
                // With no script or no match, the empty string is parsed; that throws and is
                // treated as no pages.
                json.parseToJsonElement(htmlPages?.destructured?.toList()?.get(0) ?: "").jsonArray
            } catch (_: IllegalArgumentException) { emptyList() }
            // This return leaves getPages itself, not just the run block.
            if (pgs.isNotEmpty()) return pgs.mapIndexed { i, it ->
                MangaPage().apply {
                    id = i
                    path = it.jsonPrimitive.content
                    provider = this@ThemsiaProvider.provider
                }
            }.let(::ArrayList)
        }

        // Images with no source attribute are dropped before numbering, so the ids stay
        // contiguous.
        document.select(pageSelector).filter { it.imgAttr().isNotEmpty() }
            .mapIndexed { i, it ->
                MangaPage().apply {
                    val url = it.imgAttr()
                    id = i
                    path = url
                    provider = this@ThemsiaProvider.provider
                }
            }.takeIf { it.isNotEmpty() }?.let { urls ->
                return urls.let(::ArrayList)
            }

        // Reader data may also be embedded as a base64 encoded script source
        return document.selectFirst("script[src^=data:text/javascript;base64,dHNfcmVhZGVyLnJ1bih7]")
            ?.attr("src")?.let {
                // Only the text after the base64 marker is decoded.
                val data = it.substringAfter("base64,")
                String(Base64.decode(data, Base64.DEFAULT))
            }?.let { scriptContent ->
                val tsReader = JSON_IMAGE_LIST_REGEX.find(scriptContent)
                val pgs = try {
                    json.parseToJsonElement(tsReader?.destructured?.toList()?.get(0) ?: "").jsonArray
                } catch (_: IllegalArgumentException) { emptyList() }
                if (pgs.isEmpty()) return arrayListOf()
                pgs.mapIndexed { i, it ->
                    MangaPage().apply {
                        id = i
                        path = it.jsonPrimitive.content
                        provider = this@ThemsiaProvider.provider
                    } }.let(::ArrayList)
            } ?: arrayListOf()

    }

    override fun getPageImage(page: MangaPage): String {
        return page.path
    }


    companion object {
        /**
         * Prefers the lazy-loading attributes over src, in this order. The abs: prefix resolves
         * each against the document's base URI, and an element with none of them yields an empty
         * string.
         */
        private fun Element.imgAttr(): String = when {
            this.hasAttr("data-lazy-src") -> this.attr("abs:data-lazy-src")
            this.hasAttr("data-src") -> this.attr("abs:data-src")
            this.hasAttr("data-cfsrc") -> this.attr("abs:data-cfsrc")
            else -> this.attr("abs:src")
        }

        /**
         * Captures the bracketed images array. The lazy match stops at the first closing bracket,
         * and because . does not cross newlines, the array must sit on one line.
         */
        val JSON_IMAGE_LIST_REGEX = """"images"\s*:\s*(\[.*?])""".toRegex()
        val POST_PAGE_REGEX = """post_id\s*:\s*(\d+)\}""".toRegex()
        val CHAPTER_ID_REGEX = """chapter_id\s*=\s*(\d+);""".toRegex()
    }

    /**
     * These are the reader images used by getPages' second fallback.
     */
    val pageSelector = "div#readerarea img"
}
