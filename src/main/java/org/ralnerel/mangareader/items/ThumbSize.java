package org.ralnerel.mangareader.items;

/** Cover sizes in pixels, set from the dimens when the application starts. */
public class ThumbSize {
    public static ThumbSize THUMB_SIZE_LIST;
    public static ThumbSize THUMB_SIZE_SMALL;
    public static ThumbSize THUMB_SIZE_MEDIUM;
    public static ThumbSize THUMB_SIZE_LARGE;

    public int mWidth;
    public int mHeight;

    public ThumbSize() {
    }

    /** A cover of the given width, at the cover's aspect ratio. */
    public ThumbSize(int width) {
        mWidth = width;
        mHeight = width * 18 / 13;
    }
}
