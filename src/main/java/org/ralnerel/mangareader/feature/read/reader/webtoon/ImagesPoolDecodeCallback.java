/*
 * Implements the empty DecodeCallback interface, and onBitmapDecoded reads the width of the
 * decoded bitmap.
 */
package org.ralnerel.mangareader.feature.read.reader.webtoon;

import android.graphics.Bitmap;

final class ImagesPoolDecodeCallback implements AsyncBitmapDecoder.DecodeCallback{

    public ImagesPoolDecodeCallback() {
    }

    public void onBitmapDecoded(Bitmap bitmap) {
        bitmap.getWidth();
        throw null;
    }
}
