/*
 * Scrapes one manga website, described by a SourceJsonObject that supplies its base URL, id, name
 * and request headers, and turns its HTML into catalogue lists, series details, chapter lists and
 * page image URLs. getList and search parse listing cards into MangaInfo entries whose path links
 * to a series page. getDetailedInfo loads that page into a MangaSummary and, when the chapter list
 * is paginated, hands off to loadAllChapters to gather chapters from every page. getPages turns a
 * chapter's readLink into image URLs, either read directly from the reading container or fetched
 * through a URL found in a script. Genre and sort filters arrive as indexes into the Arabic title
 * arrays, whose text goes into the query string, and every fetch goes through
 * MangaProvider.getPage, which returns a jsoup Document.
 */
package org.ralnerel.mangareader.providers.ext

import android.content.Context
import android.util.Log

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.items.MangaChapter
import org.ralnerel.mangareader.items.MangaPage
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.lists.MangaList
import org.ralnerel.mangareader.providers.MangaProvider
import org.ralnerel.mangareader.sources.model.SourceJsonObject
import org.ralnerel.mangareader.utils.FileLogger
import org.ralnerel.mangareader.utils.IgnoreEcchiUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.nodes.Document
import org.jsoup.select.Elements

/**
 * Each instance serves the single site described by jsonObject; context is used to look up the
 * filter titles and to report errors to FileLogger.
 */
class TeamProvider (val context: Context, val jsonObject: SourceJsonObject) : MangaProvider(context) {
    @JvmField
    val baseUrl: String = jsonObject.baseUrl

    /**
     * Source id stamped onto every MangaInfo and MangaPage this provider creates, so the rest of
     * the app can route them back here.
     */
    @JvmField
    val provider: String = jsonObject.id

    private val domain by lazy { jsonObject.name }

    /**
     * Both flags are true, so callers may pass nonzero genre and sort indexes to getList, which
     * turns them into query parameters.
     */
    override fun hasGenres(): Boolean = true

    override fun hasSort(): Boolean = true

    override fun getName(): String {
        return jsonObject.name
    }

    override fun getUrl(): String {
        return jsonObject.baseUrl
    }

    /**
     * No related titles are scraped; an empty list is always returned.
     */
    override fun getRelated(url: String): MangaList {
        return MangaList(0);
    }

    /**
     * getPages already stores absolute image URLs in each page's path, so the path is returned
     * unchanged.
     */
    override fun getPageImage(mangaPage: MangaPage): String {
        return mangaPage.path
    }

    /**
     * Picks between two layouts: with no filters it pages through the home page's div.box cards,
     * and otherwise it reads the series listing's div.bs cards. The page argument is zero-based
     * and is sent to the site as page + 1.
     */
    override fun getList(page: Int, sort: Int, genre: Int): MangaList {
        var list = MangaList(0)
        // Built from the title text, for example genre 1 with sort 0 and page 0 gives
        // baseUrl/series?genre=أكشن&page=1. The genre index must lie inside the genre array, while
        // an out-of-range sort index falls back to an empty type through getOrNull.
        var url = ((baseUrl + "/series"
                + (if (genre == 0) "" else "?genre=" + getGenresTitles(context)[genre])
                + (if (sort == 0) "" else "?type=" + (getSortTitles(context).getOrNull(sort) ?: "")))
                + "&page=" + (page + 1))
        Log.e("TeamProvider", "url $url")

        // The URL built above is discarded here; for page 2 the request goes to baseUrl/?page=3.
        if (sort == 0 && genre == 0) {
            url = baseUrl + "/?page=" + (page + 1)
            val doc: Document = MangaProvider.getPage(url)
            list = MangaList(0)
            val children = doc.select("div.box")
            for (manga in children) {
                val summary = MangaInfo()
                try {
                    summary.name = manga.select("h3").text()
                } catch (e: Exception) {
                    summary.name = ""
                }

                summary.subtitle = null
                summary.genres = ""

                // Every link in the card's list items is appended with a trailing newline, so two
                // genres give "أكشن\nدراما\n".
                try {
                    val g = manga.select("li").select("a")
                    for (item in g) {
                        summary.genres = summary.genres + item.text() + "\n"
                    }
                } catch (e: Exception) {
                    summary.genres = ""
                }

                // When a box has no anchor, first() returns null and path stays null; this branch
                // does not throw.
                summary.path = manga.select("a").first()?.attr("href")

                // Each non-empty image URL overwrites the previous one, so the card's last usable
                // image becomes the preview. A null from imageFromElement fails the !! and is
                // caught, which sets the preview to "".
                try {
                    val p = manga.select("img")
                    for (img in p) {
                        val imageURL = imageFromElement(img)!!
                        if (imageURL.isEmpty()) continue
                        summary.preview = imageURL
                    }
                } catch (e: Exception) {
                    summary.preview = ""
                }

                summary.provider = provider
                // The id is derived from the link's hash, so two cards pointing at the same series
                // get the same id.
                summary.id = summary.path.hashCode()
                // Only this home-page branch drops names for which IgnoreEcchiUtils.getNameAdult
                // returns true; the filtered listing and search add every card.
                if (!IgnoreEcchiUtils.getNameAdult(summary.name)) {
                    list.add(summary)
                }
            }
        } else {
            val doc = if(genre == 0 && sort == 0) {
                url = url.replace("&page=", "?page=")
                MangaProvider.getPage(url)
            } else if (genre > 0 && sort > 0){
                url = url.replace("?type=", "&type=")
                MangaProvider.getPage(url)
            } else {
                MangaProvider.getPage(url)
            }
            // Series cards are div.bs elements inside div.listupd; the same selectors and field
            // mapping are repeated in search.
            val children = doc.select("div.listupd").select("div.bs")
            for (manga in children) {
                val summary = MangaInfo()

                // The !! on the title div and on the first anchor are outside any try, so a card
                // missing either makes the whole call throw instead of skipping that card.
                val div = manga.select("div.bigor").first()!!
                summary.name = div.text()
                summary.subtitle = null

                try {
                    summary.genres = manga.select("div.status").text()
                } catch (e: Exception) {
                    summary.genres = ""
                }
                summary.path = manga.select("a").first()!!.attr("href")

                try {
                    val p = manga.select("img")
                    for (img in p) {
                        val imageURL = imageFromElement(img)!!
                        if (imageURL.isEmpty()) continue
                        summary.preview = imageURL
                    }
                } catch (e: Exception) {
                    summary.preview = ""
                }
                summary.provider = provider
                summary.id = summary.path.hashCode()
                list.add(summary)
            }
        }
        return list
    }

    /**
     * Index 0 means no sort filter. Any other index adds its text as the type parameter, so
     * reordering entries changes which listing a stored index requests.
     */
    override fun getSortTitles(context: Context): Array<String> {
        return arrayOf<String>(
            "الكل",                    //All
            "مانها صيني",              //Manhua Chinese
            "مانجا ياباني",            //Manga Japanese
            "مانها أندونيسية",         //Manhwa Indonesian
            "ويب تون انجليزية",        //Webtoon English
            "مانهوا كورية",            //Manhwa Korean
            "ويب تون يابانية",         //Webtoon Japanese
            "ويب تون يابانية صينية",    //Webtoon Japanese Chinese
            "مانجا كورية",             //Manga Korean
        )
    }

    /**
     * Index 0 means no genre filter; any other index sends its exact Arabic text as the genre
     * parameter, so the entries must match the site's own labels.
     */
    override fun getGenresTitles(context: Context): Array<String> {
        return arrayOf<String>(
            "الكل",                //All
            "أكشن",               //Action
            "إثارة",              //Thriller
            "إيسيكاي",            //Isekai
            "بطل غير إعتيادي",     //Unusual hero
            "خيال",               //Imaginary
            "دموي",               //Bloody
            "نظام",               //System
            "صقل",                //Refinement
            "قوة خارقة",          //Supernatural power
            "فنون قتال",          //Martial arts
            "غموض",               //Mystery
            "وحوش",               //Monsters
            "شونين",              //Shonen
            "حريم",               //Harem
            "خيال علمي",          //Science Fiction
            "مغامرات",            //Adventures
            "دراما",              //Drama
            "خارق للطبيعة",       //Supernatural
            "سحر",                //Magic
            "كوميدي",             //Comedy
            "ويب تون",            //Webtoon
            "زمكاني",             //Space-time
            "رومانسي",            //Romantic
            "شياطين",             //Devils
            "فانتازيا",           //Fantasy
            "عنف",                //Violence
            "ملائكة",             //Angels
            "بعد الكارثة",        //Post-apocalyptic
            "إعادة إحياء",        //Revival
            "اعمار",              //Age
            "ثأر",                //Revenge
            "زنزانات",            //Dungeons
            "تاريخي",             //Historical
            "حرب",                //War
            "خارق",               //Supernatural
            "سنين",               //Seinen
            "عسكري",              //Military
            "بوليسي",             //Police
            "حياة مدرسية",        //School life
            "واقع افتراضي",       //Virtual reality
            "داخل لعبة",          //Inside the game
            "داخل رواية",         //Inside a novel
            "الحياة اليومية",     //Daily life
            "رعب",                //Horror
            "طبخ",                //Cooking
            "مدرسي",              //School
            "زومبي",              //zombie
            "شوجو",               //Shoujo
            "معالج",              //Healer
            "شريحة من الحياة",    //Slice of life
            "نفسي",               //Psychological
            "تاريخ",              //History
            "أكاديمية",           //Academia
            "أرواح",              //Souls
            "تراجيدي",            //Tragic
            "ابراج",              //Constellations
            "رياضي",              //Sports
            "مصاص دماء",          //Vampires
            "طبي",                //Medical
            "مأساة",              //Tragedy
            "انتقام",             //Revenge
            "جوسي",               //Josei
            "موريم",              //Murim
        )

    }

    /**
     * A readLink page is read in one of two ways: directly from div.reading-content, or from a URL
     * embedded in a script whose text mentions images_list.
     */
    @Throws(JSONException::class)
    override fun getPages(readLink: String): ArrayList<MangaPage> {
        val list = ArrayList<MangaPage>()
        val doc = MangaProvider.getPage(readLink)


        // Direct layout: images can be img or canvas elements, and whichever group is larger is
        // used. If both counts are equal, canvases win, and with none of either the list stays
        // empty.
        if (!doc.select("div.reading-content").isEmpty()) {
            var pages: Elements
            val reading = doc.select("div.reading-content")
            val pagesimg = reading.select("img")
            val pagescanvas = reading.select("canvas")
            pages = if((pagesimg.size <= pagescanvas.size)) pagescanvas else pagesimg
            for (img in pages) {
                // data-src is preferred over src so that lazily loaded images yield their real
                // address rather than a placeholder.
                val url = if (img.hasAttr("data-src")) img.attr("data-src") else img.attr("src")
                val page = MangaPage(url)
                page.provider = provider
                list.add(page)
            }
        } else {
            // the page list is loaded from a URL found in a script
            val scripts = doc.getElementsByTag("script")
            // Every script containing images_list is handled, so if several match, their pages are
            // appended one after another to the same list.
            for (script in scripts) {
                val string = script.data()
                if (string.contains("images_list") == true) {
                    val html = script.html()
                    // Collects every URL-like substring of the script, in order of appearance;
                    // only the first is fetched below.
                    val matcher: Matcher = Pattern.compile(
                        "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)",
                        Pattern.CASE_INSENSITIVE
                    ).matcher(html)
                    val urlList: MutableList<String> = ArrayList()
                    while (matcher.find()) {
                        val urlStr: String = html.substring(matcher.start(0), matcher.end(0))
                        urlList.add(urlStr)
                    }
                    // Throws IndexOutOfBoundsException when the script held no URL, and this is
                    // not caught here.
                    val doc = MangaProvider.getPage(urlList[0])
                    // Removing the body tags leaves the raw response text so it can be tried as
                    // JSON.
                    val jsonString = doc.body().outerHtml()
                        .replace("<body>", "")
                        .replace("</body>", "")
                    // A probe only: true when the text parses as either a JSON object or a JSON
                    // array.
                    val isJson = try {
                        JSONObject(jsonString)
                        true
                    } catch (ignored: JSONException) {
                        try {
                            JSONArray(jsonString)
                            true
                        } catch (ignored: JSONException) {
                            false
                        }
                    }

                    // The text is then always read as an array, so a response that parsed only as
                    // an object throws JSONException, which the method declares.
                    if(isJson) {
                        val jsonArray = JSONArray(jsonString)
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            // Each element's url is relative and is appended to baseUrl, for
                            // example baseUrl + "/img/1.jpg".
                            val page = MangaPage(baseUrl + jsonObject.getString("url"))
                            page.provider = provider
                            list.add(page)
                        }
                    } else {
                        // A non-JSON response is treated as HTML, and every img with a non-empty
                        // src becomes a page in document order.
                        val pages = doc.body().allElements.select("img")
                        for (img in pages) {
                            val url = img.attr("src")
                            if(url.isEmpty()) continue
                            val page = MangaPage(img.attr("src"))
                            page.provider = provider
                            list.add(page)
                        }
                    }
                }
            }
        }

        return list
    }

    /**
     * Reads the same div.bs cards as the filtered listing; page is zero-based and is sent as page
     * + 1, and the query is URL-encoded as UTF-8.
     */
    @Throws(UnsupportedEncodingException::class)
    override fun search(page: Int, query: String?): MangaList {
        val list = MangaList(0)
        val url =
            ((baseUrl + "/?search=" + URLEncoder.encode(query, "UTF-8")
                    + "&page=" + (page + 1)))

        val doc = MangaProvider.getPage(url)

        val children = doc.select("div.listupd").select("div.bs")
        for (manga in children) {
            val summary = MangaInfo()

            val div = manga.select("div.bigor").first()!!
            summary.name = div.text()
            summary.subtitle = null

            try {
                summary.genres = manga.select("div.status").text()
            } catch (e: Exception) {
                summary.genres = ""
            }
            summary.path = manga.select("a").first()!!.attr("href")

            try {
                val p = manga.select("img")
                for (img in p) {
                    val imageURL = imageFromElement(img)!!
                    if (imageURL.isEmpty()) continue
                    summary.preview = imageURL
                }
            } catch (e: Exception) {
                summary.preview = ""
            }
            summary.provider = provider
            summary.id = summary.path.hashCode()
            list.add(summary)
        }
        return list
    }

    /**
     * Fills a MangaSummary from the series page at summary.path. Each field has its own try, so a
     * missing section leaves that field blank without stopping the others.
     */
    override fun getDetailedInfo(summary: MangaInfo): MangaSummary {
        // The superclass result is discarded; detailed is built fresh from summary.
        super.getDetailedInfo(summary)
        val detailed = MangaSummary(summary)
        Log.e("TeamProvider", "getDetailedInfo -> url " + summary.path)

        try {
            val doc = MangaProvider.getPage(summary.path)
            val manga = doc.body()
            //description
            try {
                val description = manga.select("div.review-content").first()
                detailed.description = description!!.select("p").text()
            } catch (e: Exception) {
                detailed.description = ""
            }

            //genres
            try {
                // Trims characters whose code is at or below a space from both ends, like
                // String.trim: "  أكشن دراما " becomes "أكشن دراما". An empty string leaves end at
                // -1, so the loop never runs and the result is "".
                var st: String = manga.select("div.review-author-info").select("a").text()
                var start = 0
                var end = st.length - 1
                var startedNotBlank = 0
                while (start <= end) {
                    val c = if (startedNotBlank == 0) st[start] else st[end]
                    val blank = c.code <= ' '.code
                    if (startedNotBlank == 0) if (!blank) startedNotBlank = 1 else start++
                    else if (!blank) break else end--
                }
                st = st.subSequence(start, end + 1).toString()
                detailed.genres = st
            } catch (e: Exception) {
                detailed.genres = ""
            }

            //type
            try {
                // The label is set before the lookup, so a failure resets both label and value to
                // "" rather than leaving a label with no value.
                detailed.headlineTitle3 = "النوع: "
                val h3 = manga.select("div.full-list-info").first()
                detailed.headlineDesc3 = h3!!.select("a").text()
            } catch (e: Exception) {
                detailed.headlineTitle3 = ""
                detailed.headlineDesc3 = ""
            }

            //status
            try {
                detailed.headlineTitle1 = "الحالة:"
                // Status is the second div.full-list-info; with fewer than two, the index throws
                // and is caught, leaving both fields empty.
                detailed.headlineDesc1 = manga.select("div.full-list-info")[1].select("a").text()
            } catch (e: Exception) {
                detailed.headlineTitle1 = ""
                detailed.headlineDesc1 = ""
            }

            //thumbs
            try {
                // Any failure here is ignored, leaving preview and preview3 at whatever the
                // summary already held.
                val thumbsGet = doc.select("div.text-right").first()
                detailed.preview3 = imageFromElement(thumbsGet!!.select("img").first())
                detailed.preview = detailed.preview3
            } catch (e: Exception) {
            }

            //chapters
            val link: Elements = doc.select("ul.pagination").select("a")
            var paging = 0
            Log.e("TeamProvider", "getDetailedInfo -> size $link")

            // The page count is taken from the .page-link at the index of the last pagination
            // anchor, with everything except digits, '?', '!' and '.' removed. For example "5"
            // gives 5, while "»" becomes "" and falls back to the number of links.
            if (link.isNotEmpty()) {
                // A missing or non-numeric last-page text falls back to link.size.
                try {
                    //last page
                    var str = doc.select(".page-link").getOrNull(link.size - 1)?.text() ?: ""
                    paging = Integer.parseInt(str.replace("[^0-9?!\\.]".toRegex(), ""))
                } catch (e: NumberFormatException) {
                    paging = link.size
                }
                // A count of 0 is raised to 1 so that loadAllChapters still fetches the first
                // page.
                paging = if (paging == 0) 1 else paging

                loadAllChapters(paging, summary.path, detailed)
            } else {

                // Unpaginated series list every chapter on this page; the date text is stored in
                // subTeam.
                val chapters: Elements = manga.select("div.ts-chl-collapsible-content").select("li")
                for (chapter in chapters) {
                    val ch = MangaChapter()
                    ch.name = chapter.select("div.epl-num").text()
                    ch.readLink = chapter.select("a").attr("href")
                    ch.provider = detailed.provider
                    ch.subTeam = chapter.select("div.epl-date.eph-date.d-none.d-sm-block.date-time").text()
                    // Inserting at the front reverses the site's newest-first order into oldest
                    // first, the same order loadAllChapters builds.
                    detailed.chapters.add(0, ch)
                }
                detailed.chapters.enumerate()
            }
        } catch (e: NumberFormatException) {
            // Only number-format and I/O failures are caught and reported; any other exception
            // leaves this method, and in these two cases the partly filled summary is still
            // returned.
            e.printStackTrace()
            FileLogger.getInstance(context).report("TeamProvider", e)
        } catch (e: IOException) {
            e.printStackTrace()
            FileLogger.getInstance(context).report("TeamProvider", e)
        }
        return detailed
    }

    /**
     * These headers come from the source definition and are not built here.
     */
    override fun getHeaders(): Map<String, String> = jsonObject.headers

    companion object {
        /**
         * Fetches url?page=N for N from paging down to 1, so paging 3 requests ?page=3, ?page=2
         * and ?page=1 in that order. The url must carry no query string of its own, because
         * "?page=" is appended directly.
         */
        @JvmStatic
        fun loadAllChapters(paging: Int, url: String, mangaSummary: MangaSummary) {
            for (i in paging downTo 1) {
                val chapters =
                    MangaProvider.getPage("$url?page=$i")
                        .body().selectFirst("div.ts-chl-collapsible-content")?.select("li")

                if (chapters != null) {
                    // each page lists its chapters newest first, so walk it backwards
                    for (j in chapters.size - 1 downTo 0) {
                        // Each page's items are walked from last to first and appended, so the
                        // final list reverses both the page order and each page's own item order.
                        val ch = MangaChapter()
                        ch.name = chapters[j].select("div.epl-num").text()
                        ch.readLink = chapters[j].select("a").attr("href")
                        ch.provider = mangaSummary.provider
                        mangaSummary.chapters.add(ch)
                    }
                }
            }
            // Runs once after every page has been added, so the numbering covers the full combined
            // list.
            mangaSummary.chapters.enumerate()
        }
    }
}
