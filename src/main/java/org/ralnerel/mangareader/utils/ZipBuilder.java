/*
 * Streams files one at a time into a zip archive. Each addFile opens an entry, copies the file in
 * 8 KB chunks, closes the entry and returns the builder for chaining. The archive is complete only
 * after close() writes the central directory, so use it in try-with-resources.
 */
package org.ralnerel.mangareader.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes files into a zip archive. */
public class ZipBuilder implements Closeable {

    public final ZipOutputStream mZipOutputStream;

    public ZipBuilder(File file) throws IOException {
        mZipOutputStream = new ZipOutputStream(new FileOutputStream(file));
    }

    /** Adds the file under the given entry name. */
    public ZipBuilder addFile(File file, String name) throws IOException {
        // ZipOutputStream throws if the name repeats an earlier entry in the same archive.
        mZipOutputStream.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                mZipOutputStream.write(buffer, 0, read);
            }
        }
        mZipOutputStream.closeEntry();
        return this;
    }

    @Override
    public void close() throws IOException {
        mZipOutputStream.close();
    }
}
