package org.ralnerel.mangareader.providers;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.ralnerel.mangareader.core.network.NetworkUtils;
import org.ralnerel.mangareader.core.network.RequestsKt;
import org.ralnerel.mangareader.core.network.cloudflarescrape.NetworkHelper;
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo;
import org.ralnerel.mangareader.items.MangaPage;
import org.ralnerel.mangareader.items.MangaSummary;
import org.ralnerel.mangareader.lists.MangaList;

import uy.kohesive.injekt.InjektKt;

/**
 * The base of every source of manga: a site scraped by a provider, or the app's own history,
 * favourites and saved manga.
 */
public abstract class MangaProvider {
    protected final Context context;
    /** The path of the site's manga list, starting with a slash. */
    public String listUrl = "";
    public String tagPrefix;
    /** Madara sites: the chapters are on the details page, without the ajax call. */
    public boolean paraWithoutAjax;
    /** Madara sites: the ajax chapter call is a POST. */
    public boolean postRequestChapter;

    public MangaProvider(Context context) {
        this.context = context;
    }

    /**
     * Fetches and parses a page through the client that reports a Cloudflare check page as
     * CloudFlareProtectedException. Any other answer than 2xx is an IOException.
     */
    public static Document getPage(String url) throws IOException {
        return getPage(RequestsKt.GET(url));
    }

    /** As {@link #getPage(String)}, for a request of one's own (headers, method, body). */
    public static Document getPage(Request request) throws IOException {
        NetworkHelper network = InjektKt.getInjekt().getInstance(NetworkHelper.class);
        Response response = network.getCloudflareClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + request.url());
        }
        return NetworkUtils.parseHtml(response);
    }

    protected NetworkHelper getNetwork() {
        return InjektKt.getInjekt().getInstance(NetworkHelper.class);
    }

    public abstract MangaList getList(int page, int sort, int genre) throws Exception;

    public String getName() {
        return "";
    }

    public String getUrl() {
        return "";
    }

    public MangaList search(int page, String query) throws Exception {
        return null;
    }

    public MangaSummary getDetailedInfo(MangaInfo info) throws Exception {
        return new MangaSummary(info);
    }

    public ArrayList<MangaPage> getPages(String readLink) throws Exception {
        return null;
    }

    public String getPageImage(MangaPage page) throws Exception {
        return page.path;
    }

    public MangaList getRelated(String link) throws Exception {
        return null;
    }

    public String[] getSortTitles(Context context) {
        return null;
    }

    public String[] getGenresTitles(Context context) {
        return null;
    }

    /** The list paths a site of this kind may use, tried in order when a site is added by URL. */
    public String[] listsUrls() {
        return new String[0];
    }

    /** The headers every request to this source carries (pages and images too). */
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** Removes the given manga from this source (history, favourites, saved); then onDone runs. */
    public void remove(long[] ids, Function0<Unit> onDone) {
        onDone.invoke();
    }

    public boolean hasGenres() {
        return false;
    }

    public boolean hasSort() {
        return false;
    }

    public boolean hasAsyncTags() {
        return false;
    }

    public boolean hasSyncSort() {
        return false;
    }

    /** The absolute address of an image element's picture, lazy-loading attributes first. */
    protected String imageFromElement(Element element) {
        if (element == null) return null;
        for (String attr : new String[]{"data-lazy-src", "data-src", "data-cfsrc", "src"}) {
            if (element.hasAttr(attr)) return element.absUrl(attr);
        }
        if (element.hasAttr("srcset")) return element.absUrl("srcset").split(" ")[0];
        return null;
    }
}
