package org.ralnerel.mangareader.lists;

import java.util.ArrayList;

import org.ralnerel.mangareader.items.MangaChapter;

/** Chapters oldest first; a chapter's number is its place in that order. */
public class ChaptersList extends ArrayList<MangaChapter> {

    public ChaptersList() {
    }

    public ChaptersList(int capacity) {
        super(capacity);
    }

    /** Numbers every chapter by its position. */
    public void enumerate() {
        for (int i = 0; i < size(); i++) {
            get(i).number = i;
        }
    }

    /** The position of the chapter with this number, or -1. */
    public int indexByNumber(int number) {
        for (int i = 0; i < size(); i++) {
            if (get(i).number == number) return i;
        }
        return -1;
    }

    public MangaChapter first() {
        return get(0);
    }
}
