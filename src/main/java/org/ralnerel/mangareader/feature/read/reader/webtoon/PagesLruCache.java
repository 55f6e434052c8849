/*
 * Caches PageImage entries by integer key and recycles each bitmap when LruCache evicts, removes
 * or replaces it, so callers must stop drawing it.
 */
package org.ralnerel.mangareader.feature.read.reader.webtoon;

import android.util.LruCache;

public final class PagesLruCache extends LruCache<Integer,PageImage> {

    @Override
    public final void entryRemoved(boolean evicted, Integer key, PageImage oldValue, PageImage newValue) {
        oldValue.mBitmap.recycle();
    }

    public PagesLruCache(int maxSize) {
        super(maxSize);
    }
}
