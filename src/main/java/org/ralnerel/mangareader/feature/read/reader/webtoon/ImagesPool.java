/*
 * Holds the webtoon reader's page-loading parts: a PageLoader built from the activity, the
 * WebtoonReader2 listener, a thread-safe sorted decode queue, a four-entry page cache, and a
 * single-thread executor that runs submitted tasks one at a time.
 */
package org.ralnerel.mangareader.feature.read.reader.webtoon;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ralnerel.mangareader.feature.read.ReadActivity2;
import org.ralnerel.mangareader.feature.read.reader.PageLoader;

public final class ImagesPool {

    public final PageLoader mLoader;
    public final WebtoonReader2 mListener;
    public final Set mDecodeQueue;
    public final PagesLruCache mCache;
    public final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public ImagesPool(ReadActivity2 activity, WebtoonReader2 listener) {
        mLoader = new PageLoader(activity);
        mListener = listener;
        // TreeSet needs mutually comparable elements, and iterating the synchronized wrapper still
        // needs manual locking on it.
        mDecodeQueue = Collections.synchronizedSet(new TreeSet<>());
        // The limit is four entries, because PagesLruCache keeps LruCache's default size of 1 per
        // entry.
        mCache = new PagesLruCache(4);
    }
}
