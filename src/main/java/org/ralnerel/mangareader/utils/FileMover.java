/*
 * Moves a file or a folder tree. A folder is recreated at the destination, its children are moved
 * one by one, and then the folder is deleted. A file is renamed; when the rename fails, its bytes
 * are copied in 8 KB chunks and the source is deleted.
 */
package org.ralnerel.mangareader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves a file or a folder's contents to a new place when constructed; files that cannot be
 * renamed are copied and then deleted.
 */
public class FileMover {

    public FileMover(File source, File destination) {
        move(source, destination);
    }

    private static void move(File source, File destination) {
        if (!source.exists()) return;
        if (source.isDirectory()) {
            destination.mkdirs();
            File[] files = source.listFiles();
            if (files != null) {
                for (File file : files) {
                    move(file, new File(destination, file.getName()));
                }
            }
            // Deleting succeeds only on an empty folder, so a child that could not be moved keeps
            // the source folder in place.
            source.delete();
        } else if (!source.renameTo(destination)) {
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy leaves the source file where it was.
                return;
            }
            source.delete();
        }
    }
}
