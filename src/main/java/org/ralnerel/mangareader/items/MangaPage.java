/*
 * One page of a chapter; saved pages carry their file path as path.
 */
package org.ralnerel.mangareader.items;

public class MangaPage {
    public int id;
    public String path;
    public String provider;

    public MangaPage() {
    }

    public MangaPage(String path) {
        this.path = path;
    }
}
