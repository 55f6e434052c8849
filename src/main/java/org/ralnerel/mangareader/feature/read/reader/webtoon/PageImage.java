/*
 * Wraps one page Bitmap in a final field set once by the constructor.
 */
package org.ralnerel.mangareader.feature.read.reader.webtoon;

import android.graphics.Bitmap;

public final class PageImage {

    public final Bitmap mBitmap;

    public PageImage(Bitmap image) {

        mBitmap = image;

    }

}
