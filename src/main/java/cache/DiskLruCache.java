/*
 * Keeps a size-bounded thumbnail cache on disk and replays its journal to find it again after a
 * restart. The caller runs readJournal then processJournal, or rebuildJournal, before get, edit or
 * remove, because those write journal records through journalWriter and it starts out null. A
 * write goes through edit, then Editor.newOutputStream for each index, then completeEdit, which
 * trims the cache. The entries map in access order, the running size and the writer are shared
 * state, guarded by the cache's own lock.
 */
package cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of the PDF thumbnails on disk: each key holds VALUE_COUNT files (key.0, key.1, ...),
 * and the least recently used keys go once the files pass MAX_SIZE bytes. A journal file lists
 * what was written (CLEAN key lengths...), is being written (DIRTY key), read (READ key) and
 * removed (REMOVE key), so that the cache is found again after the app restarts; an edit that was
 * never completed is dropped then.
 */
public final class DiskLruCache implements Closeable {
    /**
     * The header carries this count, so a journal written with a different count fails
     * readJournal's header check.
     */
    public static final int VALUE_COUNT = 3;
    public static final long MAX_SIZE = 20L * 1024 * 1024;
    private static final String HEADER = "thumbnail-journal 1 " + VALUE_COUNT;

    public final File directory;
    public final File journalFile;
    public final File journalFileTmp;
    /**
     * The true flag keeps the map in access order, so get and put move a key to the end and
     * iteration runs from least to most recently used, which trimToSize relies on.
     */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>(0, 0.75f, true);
    private Writer journalWriter;
    /**
     * Sum of all clean file lengths, kept up to date by processJournal, completeEdit and remove.
     */
    private long size;

    /** One key's files: their lengths once written, and the edit under way if any. */
    public final class Entry {
        public final String key;
        public final long[] lengths = new long[VALUE_COUNT];
        /**
         * Stays true while a later edit is under way, so get still serves the previous files until
         * that edit completes.
         */
        public boolean readable;
        /**
         * Non-null means the key is being written (DIRTY): edit and remove refuse it and
         * trimToSize skips it.
         */
        public Editor currentEditor;

        Entry(String key) {
            this.key = key;
        }

        public File cleanFile(int i) {
            return new File(directory, key + "." + i);
        }

        public File dirtyFile(int i) {
            // For key "ab" and index 1 the edit writes "ab.1.tmp", which completeEdit renames to
            // "ab.1".
            return new File(directory, key + "." + i + ".tmp");
        }
    }

    /** What get gives: the key's files, open for reading. */
    public static final class CacheEntry {
        public final String key;
        public final InputStream[] streams;

        CacheEntry(String key, InputStream[] streams) {
            this.key = key;
            this.streams = streams;
        }
    }

    /** Writes the files of one key; completeEdit keeps them (or drops them). */
    public final class Editor {
        public final Entry entry;
        public boolean hasErrors;

        Editor(Entry entry) {
            this.entry = entry;
        }

        /** A stream writing the value at index; a write that fails marks the edit as failed. */
        public OutputStream newOutputStream(int index) {
            synchronized (DiskLruCache.this) {
                try {
                    // Write and close failures are swallowed into hasErrors, so the stream's user
                    // never sees an IOException.
                    return new FilterOutputStream(new FileOutputStream(entry.dirtyFile(index))) {
                        @Override
                        public void write(int b) {
                            try {
                                out.write(b);
                            } catch (IOException e) {
                                hasErrors = true;
                            }
                        }

                        @Override
                        public void write(byte[] buffer, int offset, int length) {
                            try {
                                out.write(buffer, offset, length);
                            } catch (IOException e) {
                                hasErrors = true;
                            }
                        }

                        @Override
                        public void close() {
                            try {
                                out.close();
                            } catch (IOException e) {
                                hasErrors = true;
                            }
                        }
                    };
                } catch (FileNotFoundException e) {
                    // A file that cannot be opened gives a null stream, which the caller must
                    // check.
                    hasErrors = true;
                    return null;
                }
            }
        }
    }

    public DiskLruCache(File directory) {
        this.directory = directory;
        this.journalFile = new File(directory, "journal");
        this.journalFileTmp = new File(directory, "journal.tmp");
    }

    /** Moves from to to, first deleting to when deleteDestination is set. */
    public static void renameTo(File from, File to, boolean deleteDestination) throws IOException {
        // An existing destination that cannot be deleted stops the move before the rename is
        // tried.
        if (deleteDestination && to.exists() && !to.delete()) {
            throw new IOException("cannot delete " + to);
        }
        if (!from.renameTo(to)) {
            throw new IOException("cannot rename " + from + " to " + to);
        }
    }

    /** Reads what the journal says is in the cache; IOException when it is not a journal. */
    public synchronized void readJournal() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(journalFile))) {
            // The first line must match the header exactly, count included.
            if (!HEADER.equals(reader.readLine())) {
                throw new IOException("not a thumbnail journal");
            }
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ");
                if (parts.length < 2) {
                    throw new IOException("bad journal line: " + line);
                }
                String key = parts[1];
                // REMOVE drops whatever earlier lines built for the key.
                if (parts[0].equals("REMOVE")) {
                    entries.remove(key);
                    continue;
                }
                Entry entry = entries.get(key);
                if (entry == null) {
                    entry = new Entry(key);
                    entries.put(key, entry);
                }
                // With VALUE_COUNT 3 a valid record is "CLEAN key 10 20 30", five parts; a CLEAN
                // with any other part count falls through to the final branch and is rejected.
                if (parts[0].equals("CLEAN") && parts.length == 2 + VALUE_COUNT) {
                    entry.readable = true;
                    // A CLEAN after a DIRTY means that edit completed, so the pending editor is
                    // cleared.
                    entry.currentEditor = null;
                    for (int i = 0; i < VALUE_COUNT; i++) {
                        entry.lengths[i] = Long.parseLong(parts[2 + i]);
                    }
                } else if (parts[0].equals("DIRTY")) {
                    // A DIRTY with no later CLEAN leaves the editor set, which processJournal then
                    // treats as an unfinished edit.
                    entry.currentEditor = new Editor(entry);
                } else if (!parts[0].equals("READ")) {
                    throw new IOException("bad journal line: " + line);
                }
            }
        } catch (NumberFormatException e) {
            // A bad length is rethrown as IOException, so callers handle a single failure type.
            throw new IOException("bad journal length", e);
        }
        // Opened in append mode so new records follow the replayed ones.
        journalWriter = new BufferedWriter(new FileWriter(journalFile, true));
    }

    /** Counts the size of the cache and drops the edits that were never completed. */
    public synchronized void processJournal() {
        // Removes a temporary journal left by an interrupted rebuildJournal.
        journalFileTmp.delete();
        size = 0;
        for (Iterator<Entry> it = entries.values().iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (entry.currentEditor == null) {
                for (int i = 0; i < VALUE_COUNT; i++) {
                    size += entry.lengths[i];
                }
            } else {
                // Both clean and dirty files of an unfinished edit are deleted and the key is
                // dropped, so its half-written files are never served.
                entry.currentEditor = null;
                for (int i = 0; i < VALUE_COUNT; i++) {
                    entry.cleanFile(i).delete();
                    entry.dirtyFile(i).delete();
                }
                it.remove();
            }
        }
    }

    /** Writes a new journal holding only what the cache has now. */
    public synchronized void rebuildJournal() throws IOException {
        // The old writer is closed before its file is replaced by the rename below.
        if (journalWriter != null) {
            journalWriter.close();
        }
        // The journal is written to the temporary file first and then renamed, so a failure midway
        // leaves the old journal in place.
        try (Writer writer = new BufferedWriter(new FileWriter(journalFileTmp))) {
            writer.write(HEADER + "\n");
            for (Entry entry : entries.values()) {
                writer.write(entry.currentEditor != null ? "DIRTY " + entry.key + "\n" : cleanLine(entry));
            }
        }
        renameTo(journalFileTmp, journalFile, true);
        journalWriter = new BufferedWriter(new FileWriter(journalFile, true));
    }

    private static String cleanLine(Entry entry) {
        StringBuilder line = new StringBuilder("CLEAN ").append(entry.key);
        for (long length : entry.lengths) {
            line.append(' ').append(length);
        }
        return line.append('\n').toString();
    }

    /**
     * Each record is flushed at once so the file matches the in-memory state if the process dies.
     */
    private void journal(String line) throws IOException {
        journalWriter.write(line);
        journalWriter.flush();
    }

    /** The key's files when all are written, else null. */
    public synchronized CacheEntry get(String key) throws IOException {
        Entry entry = entries.get(key);
        // A key that is absent or has never been fully written gives null.
        if (entry == null || !entry.readable) {
            return null;
        }
        InputStream[] streams = new InputStream[VALUE_COUNT];
        try {
            for (int i = 0; i < VALUE_COUNT; i++) {
                streams[i] = new FileInputStream(entry.cleanFile(i));
            }
        } catch (FileNotFoundException e) {
            for (InputStream stream : streams) {
                if (stream != null) {
                    stream.close();
                }
            }
            return null;
        }
        // The map lookup above already made the key most recent; the READ record logs the access.
        journal("READ " + key + "\n");
        return new CacheEntry(key, streams);
    }

    /** An editor of the key; null while another edit of it is under way. */
    public synchronized Editor edit(String key) throws IOException {
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        // DIRTY is logged before any file is written, so a crash during the write is recognised on
        // the next start.
        journal("DIRTY " + key + "\n");
        return editor;
    }

    /** Keeps the editor's files as the key's (success) or drops them. */
    public static void completeEdit(DiskLruCache cache, Editor editor, boolean success) throws IOException {
        // Static, so it takes the cache's lock explicitly to match the synchronized methods.
        synchronized (cache) {
            Entry entry = editor.entry;
            // Success needs every dirty file: if index 2 was never written, all the files are
            // dropped.
            for (int i = 0; success && i < VALUE_COUNT; i++) {
                success = entry.dirtyFile(i).exists();
            }
            for (int i = 0; i < VALUE_COUNT; i++) {
                File dirty = entry.dirtyFile(i);
                if (success && dirty.exists()) {
                    File clean = entry.cleanFile(i);
                    renameTo(dirty, clean, true);
                    long length = clean.length();
                    // Size moves by the difference: an old length of 100 and a new one of 150 add
                    // 50.
                    cache.size += length - entry.lengths[i];
                    entry.lengths[i] = length;
                } else {
                    dirty.delete();
                    success = false;
                }
            }
            entry.currentEditor = null;
            if (success) {
                entry.readable = true;
                cache.journal(cleanLine(entry));
            } else if (!entry.readable) {
                cache.entries.remove(entry.key);
                cache.journal("REMOVE " + entry.key + "\n");
            }
            cache.trimToSize();
        }
    }

    /** Drops the key and its files. */
    public synchronized boolean remove(String key) throws IOException {
        Entry entry = entries.get(key);
        // A key under edit cannot be removed, and the call returns false.
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < VALUE_COUNT; i++) {
            entry.cleanFile(i).delete();
            size -= entry.lengths[i];
        }
        entries.remove(key);
        journal("REMOVE " + key + "\n");
        return true;
    }

    private void trimToSize() throws IOException {
        ArrayList<String> oldest = new ArrayList<>();
        long projected = size;
        for (Map.Entry<String, Entry> item : entries.entrySet()) {
            // Stops once the projected size fits: with 21 MiB in use and a 2 MiB oldest key, only
            // that key is collected.
            if (projected <= MAX_SIZE) {
                break;
            }
            if (item.getValue().currentEditor == null) {
                oldest.add(item.getKey());
                for (long length : item.getValue().lengths) {
                    projected -= length;
                }
            }
        }
        // Keys are removed after the loop, since removing while iterating the map would break the
        // iteration.
        for (String key : oldest) {
            remove(key);
        }
    }

    @Override
    public synchronized void close() {
        // A close error is ignored; after this, journal-writing calls need readJournal or
        // rebuildJournal to open a writer again.
        try {
            if (journalWriter != null) {
                journalWriter.close();
            }
        } catch (IOException ignored) {
        }
        journalWriter = null;
    }
}
