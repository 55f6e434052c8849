package org.ralnerel.mangareader.helpers;

import java.io.File;

/** Deletes a file or a folder with everything in it. */
public class DirRemoveHelper implements Runnable {

    private final File mRoot;

    public DirRemoveHelper(File root) {
        mRoot = root;
    }

    @Override
    public void run() {
        remove(mRoot);
    }

    private static void remove(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                remove(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }
}
