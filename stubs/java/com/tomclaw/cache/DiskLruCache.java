/*
 * Stand-in for com.tomclaw.cache:cache (the tomclaw disk LRU cache), which Maven Central does not
 * serve: a small working replacement with only the members the app uses.
 */
package com.tomclaw.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Files kept in one folder under string keys, within a total size: the least recently used
 * files go first when a new one needs room. The records persist in a journal file in the
 * folder.
 */
public class DiskLruCache {

    private static final String JOURNAL_NAME = "journal.bin";
    private static final int JOURNAL_VERSION = 1;

    private final File dir;
    private final long cacheSize;
    /** Access-ordered: iteration starts at the least recently used record. */
    private final LinkedHashMap<String, Record> records = new LinkedHashMap<>(16, 0.75f, true);
    private long usedSpace;

    private DiskLruCache(File dir, long cacheSize) {
        this.dir = dir;
        this.cacheSize = cacheSize;
    }

    public static DiskLruCache create(File dir, long cacheSize) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Unable to create cache directory " + dir);
        }
        DiskLruCache cache = new DiskLruCache(dir, cacheSize);
        cache.readJournal();
        return cache;
    }

    /**
     * Moves the file into the cache under the key (replacing what the key held) and returns the
     * cached file.
     */
    public File put(String key, File file) throws IOException {
        synchronized (records) {
            assertKeyValid(key);
            Record old = records.remove(key);
            if (old != null) {
                usedSpace -= old.size;
                new File(dir, old.name).delete();
            }
            String name = fileName(key, file);
            File cached = new File(dir, name);
            if (!file.renameTo(cached)) {
                copy(file, cached);
            }
            long size = cached.length();
            // Oldest first, until the new file fits (a file larger than the cache stays alone).
            while (usedSpace + size > cacheSize && !records.isEmpty()) {
                Map.Entry<String, Record> eldest = records.entrySet().iterator().next();
                records.remove(eldest.getKey());
                usedSpace -= eldest.getValue().size;
                new File(dir, eldest.getValue().name).delete();
            }
            records.put(key, new Record(name, size));
            usedSpace += size;
            writeJournal();
            return cached;
        }
    }

    /** The cached file of the key, or null; a record whose file is gone is dropped. */
    public File get(String key) {
        synchronized (records) {
            assertKeyValid(key);
            Record record = records.get(key);
            if (record == null) {
                return null;
            }
            File cached = new File(dir, record.name);
            if (!cached.exists()) {
                records.remove(key);
                usedSpace -= record.size;
            }
            writeJournal();
            return cached.exists() ? cached : null;
        }
    }

    public void delete(String key) throws RecordNotFoundException {
        synchronized (records) {
            Record record = records.remove(key);
            if (record == null) {
                throw new RecordNotFoundException();
            }
            usedSpace -= record.size;
            new File(dir, record.name).delete();
            writeJournal();
        }
    }

    /** A copy of the keys. */
    public Set<String> keySet() {
        synchronized (records) {
            return new HashSet<>(records.keySet());
        }
    }

    private static void assertKeyValid(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Invalid key value");
        }
    }

    private static String fileName(String key, File file) {
        String extension = "";
        String original = file.getName();
        int dot = original.lastIndexOf('.');
        if (dot >= 0) {
            extension = original.substring(dot);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return name + extension;
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(key.hashCode()) + extension;
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        from.delete();
    }

    private void readJournal() {
        File journal = new File(dir, JOURNAL_NAME);
        if (!journal.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(journal))) {
            if (in.readInt() != JOURNAL_VERSION) {
                return;
            }
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readUTF();
                String name = in.readUTF();
                long size = in.readLong();
                if (new File(dir, name).exists()) {
                    records.put(key, new Record(name, size));
                    usedSpace += size;
                }
            }
        } catch (IOException e) {
            // A damaged journal starts an empty cache.
            records.clear();
            usedSpace = 0;
        }
    }

    private void writeJournal() {
        File journal = new File(dir, JOURNAL_NAME);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(journal))) {
            out.writeInt(JOURNAL_VERSION);
            out.writeInt(records.size());
            for (Map.Entry<String, Record> entry : records.entrySet()) {
                out.writeUTF(entry.getKey());
                out.writeUTF(entry.getValue().name);
                out.writeLong(entry.getValue().size);
            }
        } catch (IOException e) {
            // The records in memory stay valid; the journal is written again on the next change.
        }
    }

    private static final class Record {
        final String name;
        final long size;

        Record(String name, long size) {
            this.name = name;
            this.size = size;
        }
    }
}
