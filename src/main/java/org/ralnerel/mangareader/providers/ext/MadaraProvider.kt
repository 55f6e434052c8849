/*
 * Scrapes Madara WordPress sites with CSS selectors, using settings from the source's JSON object.
 * The init block copies the list path, tag prefix and chapter-loading flags into the base class
 * fields, with defaults where the JSON has none. List and search cards are parsed by
 * mangaFromElement. getDetailedInfo reads the details page and gets the chapter items from
 * chapterElements, which reuses that page or makes one ajax request. sorts and sortUrls are read
 * by the same index, so the title at a position goes with the m_orderby value at that position.
 */
package org.ralnerel.mangareader.providers.ext

import android.content.Context
import java.io.IOException
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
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

/**
 * A WordPress site on the Madara theme. The chapters are on the details page when
 * [paraWithoutAjax] is set; otherwise they come from the theme's ajax call: a POST to
 * admin-ajax.php when [postRequestChapter] is set, else a GET of `<manga url>ajax/chapters/`.
 */
class MadaraProvider(context: Context, val jsonObject: SourceJsonObject) : MangaProvider(context) {

    /**
     * Trailing slashes are cut so that the paths joined below have one slash.
     */
    private val baseUrl = jsonObject.baseUrl.trimEnd('/')
    /**
     * Set on every manga, chapter and page made here.
     */
    private val provider = jsonObject.id
    /**
     * Built once and reused; the ajax requests extend a copy of it.
     */
    private val headers: Headers = jsonObject.headers.toHeaders()

    /**
     * An empty JSON array falls back to the built-in titles instead of giving no sort at all.
     */
    private val sorts: Array<String> = jsonObject.sorts.takeIf { it.isNotEmpty() } ?: DEFAULT_SORTS
    /**
     * The user's sort index picks its value here, at the same position as its title in sorts.
     */
    private val sortUrls: Array<String> = jsonObject.sortUrls.takeIf { it.isNotEmpty() } ?: DEFAULT_SORT_URLS

    /**
     * Runs after the property initializers above and fills the base fields that getList and the
     * chapter loading read.
     */
    init {
        listUrl = jsonObject.listUrl ?: "/manga"
        tagPrefix = jsonObject.tagPrefix ?: "manga-genre"
        paraWithoutAjax = jsonObject.paraWithoutAjax ?: false
        postRequestChapter = jsonObject.postreq ?: false
    }

    override fun getName(): String = jsonObject.name

    override fun getUrl(): String = jsonObject.baseUrl

    override fun getHeaders(): Map<String, String> = jsonObject.headers

    override fun hasSort(): Boolean = true

    /**
     * Genres are offered only when the JSON lists some; otherwise getGenresTitles returns null, as
     * the base class does.
     */
    override fun hasGenres(): Boolean = jsonObject.genre.isNotEmpty()

    override fun getSortTitles(context: Context): Array<String> = sorts

    override fun getGenresTitles(context: Context): Array<String>? = jsonObject.genre.takeIf { it.isNotEmpty() }

    override fun listsUrls(): Array<String> = arrayOf("/manga", "/series", "/comics")

    /** Genre 0 and sort 0 mean none. Pages are zero-based here and one-based on the site. */
    override fun getList(page: Int, sort: Int, genre: Int): MangaList {
        // A genre index beyond genreUrls gives null, and the plain list path is used.
        val genreSlug = if (genre > 0) jsonObject.genreUrls.getOrNull(genre) else null
        // With tagPrefix "manga-genre" and slug "action" the path is "/manga-genre/action";
        // without a genre it is listUrl without its trailing slash.
        val path = if (genreSlug != null) "/$tagPrefix/$genreSlug" else listUrl.trimEnd('/')
        // Page 0 becomes ".../page/1/".
        val url = "$baseUrl$path/page/${page + 1}/".toHttpUrl().newBuilder().apply {
            // An empty value (index 0 in the defaults) or an index past the end adds no m_orderby.
            sortUrls.getOrNull(sort)?.takeIf { it.isNotEmpty() }?.let { addQueryParameter("m_orderby", it) }
        }.build()
        // Any answer is parsed, as ThemsiaProvider does: a list path that the site lacks (404) is an
        // empty list, so that a site added by URL is tried at its next list path.
        val document = NetworkUtils.parseHtml(network.cloudflareClient.newCall(GET(url.toString(), headers)).execute())
        return MangaList().apply {
            // Each div.page-item-detail is one manga card.
            addAll(document.select("div.page-item-detail").map { mangaFromElement(it) })
        }
    }

    override fun search(page: Int, query: String): MangaList {
        // Standard WordPress search: s carries the query, post_type limits it to manga posts, and
        // the page is one-based.
        val url = "$baseUrl/page/${page + 1}/".toHttpUrl().newBuilder()
            .addQueryParameter("s", query)
            .addQueryParameter("post_type", "wp-manga")
            .build()
        // Unlike getList, any answer other than 2xx here is an IOException.
        val document = getPage(GET(url.toString(), headers))
        return MangaList().apply {
            addAll(document.select("div.c-tabs-item__content").map { element ->
                mangaFromElement(element).apply {
                    // Search cards carry genre links, so genres are filled in here; list cards are
                    // not given any.
                    genres = element.select("div.mg_genres a").joinToString(", ") { it.text() }
                }
            })
        }
    }

    override fun getDetailedInfo(info: MangaInfo): MangaSummary {
        val summary = MangaSummary(info)
        // info.path is used as is; mangaFromElement stores an absolute href.
        val document = getPage(GET(info.path, headers))

        // ownText leaves out the text of child elements; when the heading holds only children, its
        // full text is used.
        document.selectFirst("div.post-title h1, div.post-title h3")?.let { summary.name = it.ownText().ifEmpty { it.text() } }
        // The first match wins; with none the description is empty.
        summary.description = document.select("div.description-summary div.summary__content, div.summary__content").firstOrNull()?.text() ?: ""
        // Without genre links the genres stay as MangaSummary(info) set them.
        document.select("div.genres-content a").takeIf { it.isNotEmpty() }?.let { links ->
            summary.genres = links.joinToString(", ") { it.text() }
        }
        // An empty address is ignored, keeping the preview already in the summary.
        imageFromElement(document.selectFirst("div.summary_image img"))?.takeIf { it.isNotEmpty() }?.let {
            summary.preview = it
        }
        // The last summary-content row of the post-status block is taken as the status text.
        document.select("div.post-status div.summary-content").lastOrNull()?.let {
            summary.headlineTitle1 = "الحالة"
            summary.headlineDesc1 = it.text()
        }

        val chapters = ChaptersList()
        // The site lists the newest chapter first, so each one goes to the front
        chapterElements(document, info.path).forEach { element ->
            val link = element.selectFirst("a") ?: return@forEach
            // Inserting each item at the front reverses the site's order: [10, 9, 8] becomes [8,
            // 9, 10].
            chapters.add(0, MangaChapter().apply {
                name = link.text()
                readLink = link.attr("abs:href")
                provider = this@MadaraProvider.provider
                // For this kind of site, subTeam holds the chapter's release date text.
                subTeam = element.select("span.chapter-release-date").text()
            })
        }
        // Called once all chapters are in, in oldest-first order.
        chapters.enumerate()
        summary.chapters = chapters
        return summary
    }

    private fun chapterElements(document: Document, mangaUrl: String): List<Element> {
        if (paraWithoutAjax) return document.select(CHAPTER_SELECTOR)
        // The X-Requested-With header marks the request as ajax, on a copy of the source headers.
        val ajaxHeaders = headers.newBuilder().add("X-Requested-With", "XMLHttpRequest").build()
        val request = if (postRequestChapter) {
            // The post id comes from data-id, or from the rating input when that is blank; with
            // neither, the chapters cannot be asked for and an IOException is raised.
            val postId = document.selectFirst("div#manga-chapters-holder")?.attr("data-id")?.takeIf { it.isNotEmpty() }
                ?: document.selectFirst("input.rating-post-id")?.attr("value")
                ?: throw IOException("No manga id on $mangaUrl")
            Request.Builder()
                .url("$baseUrl/wp-admin/admin-ajax.php")
                .headers(ajaxHeaders)
                .post(FormBody.Builder().add("action", "manga_get_chapters").add("manga", postId).build())
                .build()
        } else {
            GET(mangaUrl.trimEnd('/') + "/ajax/chapters/", ajaxHeaders)
        }
        // The ajax answer is an HTML fragment, read with the same selector as the full page.
        return getPage(request).select(CHAPTER_SELECTOR)
    }

    override fun getPages(readLink: String): ArrayList<MangaPage> {
        val document = getPage(GET(readLink, headers))
        // An image can match both selectors; distinct drops repeats and keeps the first order, so
        // page ids stay consecutive.
        return document.select("div.page-break img, div.reading-content img")
            .mapNotNull { imageFromElement(it)?.trim()?.takeIf { url -> url.isNotEmpty() } }
            .distinct()
            .mapIndexed { i, url ->
                MangaPage(url).apply {
                    id = i
                    provider = this@MadaraProvider.provider
                }
            }.let(::ArrayList)
    }

    private fun mangaFromElement(element: Element): MangaInfo = MangaInfo().apply {
        val link = element.selectFirst("div.post-title a, h3 a, h5 a") ?: element.selectFirst("a")
        // Empty link text falls back to the title attribute; with no link, name and path are
        // empty.
        name = link?.text()?.ifEmpty { link.attr("title") } ?: ""
        path = link?.attr("abs:href") ?: ""
        preview = imageFromElement(element.selectFirst("img"))
        provider = this@MadaraProvider.provider
        // A missing or non-numeric score gives 0.
        rating = element.select("span.score").text().toFloatOrNull() ?: 0f
        // The id is derived from the address, so the same manga URL always gets the same id.
        id = path.hashCode()
    }

    companion object {
        /**
         * Matches the chapter items both on the details page and in the ajax answer.
         */
        private const val CHAPTER_SELECTOR = "li.wp-manga-chapter"
        private val DEFAULT_SORTS = arrayOf("الكل", "الأحدث", "الأبجدية", "التقييم", "الرائج", "الأكثر مشاهدة", "جديد")
        private val DEFAULT_SORT_URLS = arrayOf("", "latest", "alphabet", "rating", "trending", "views", "new-manga")
    }
}
