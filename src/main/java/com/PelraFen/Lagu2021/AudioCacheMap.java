/*
 * Keeps the audio cache's per-URI records (file name, cached flag, status, progress) in an
 * access-ordered map capped at a size, so adding past the cap drops the least recently used item
 * and deletes its cached file. Callers read and change items by key under the map's lock. A
 * missing key reads as an empty item, but any setter creates it. setStatus also tells
 * statusListener, and evictions tell deleteListener. save and load write and read the whole map as
 * tab-separated lines in the app's private files.
 */
package com.PelraFen.Lagu2021;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache index: its items keyed by URI, at most the size it is made with, the least
 * recently used dropped first (with its file). Saved as a file of the app's files dir, a line an item.
 */
public class AudioCacheMap {

    /**
     * With a cap of 0, every item added is dropped again at once, so this map stays empty and has
     * no delete listener.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public interface DeleteListener {
        void onDeleted(String key, String path, boolean deleted);
    }

    DeleteListener deleteListener;
    AudioCacheListener.CacheStatusListener statusListener;

    private final Map<String, CacheItem> items;

    public AudioCacheMap(final int size, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        // The true flag turns on access order: each get or put moves an entry to the end, so the
        // eldest is the least recently used. With size 2: put a, put b, get a, put c drops b.
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Called after each put; nothing is removed while the count is within the cap.
                if (size() <= size) {
                    return false;
                }
                CacheItem item = eldest.getValue();
                if (item.cached) {
                    String path = pathOf(item);
                    File file = new File(path);
                    // A file that is already gone counts as deleted. Only items marked cached have
                    // their file touched, but the eldest entry is removed either way.
                    boolean deleted = !file.exists() || file.delete();
                    if (AudioCacheMap.this.deleteListener != null) {
                        AudioCacheMap.this.deleteListener.onDeleted(item.key, path, deleted);
                    }
                }
                return true;
            }
        };
    }

    /**
     * Get-or-create: the setters go through here, so setting anything on an unknown key adds an
     * item, which may evict the eldest.
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem(key);
            items.put(key, item);
        }
        return item;
    }

    private String pathOf(CacheItem item) {
        return new File(getDirectory(), item.filename).getPath();
    }

    /** Takes in the other map's items; they replace this map's items of the same keys. */
    synchronized void merge(AudioCacheMap other) {
        // Locks this map and then the other, so the other's items can't change during the copy.
        // Each copied entry counts as a use and can evict.
        synchronized (other) {
            items.putAll(other.items);
        }
    }

    synchronized boolean containsKey(String key) {
        return items.containsKey(key);
    }

    synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // An unknown key gives a fresh item that is not stored, so changing that item leaves the
        // map as it was.
        return item != null ? item : CacheItem.empty();
    }

    synchronized CacheItem.Status getStatus(String key) {
        return getItem(key).status;
    }

    void setStatus(String key, CacheItem.Status status) {
        synchronized (this) {
            item(key).status = status;
        }
        // The listener is called after the lock is released, so it runs without holding the map.
        if (statusListener != null) {
            statusListener.onStatusChanged(key, status);
        }
    }

    synchronized void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    void setProgress(String key, int progress, CacheItem.Status status) {
        setProgress(key, progress);
        setStatus(key, status);
    }

    synchronized void setCached(String key, boolean cached) {
        item(key).cached = cached;
    }

    synchronized boolean isCached(String key) {
        return getItem(key).cached;
    }

    synchronized String getPath(String key) {
        CacheItem item = items.get(key);
        // Empty string when the key is unknown or has no file name yet.
        return item != null && item.filename.length() > 0 ? pathOf(item) : "";
    }

    /** The app's folder for cached tracks on external storage. */
    String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + AudioCacheMap.class.getPackage().getName() + "/files/audio_cache").getPath();
    }

    /** A file name from the URI's last path segment that no other item's file has. */
    synchronized String generateFilename(String key) {
        // A key whose last segment is song.mp3 gives song.mp3. If another key's item already has
        // that name, the loop tries song-1.mp3, then song-2.mp3, and so on. A dot at index 0, as
        // in .mp3, is not split off as an extension.
        String name = Uri.parse(key).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "audio";
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        String filename = name;
        for (int i = 1; isTaken(filename, key); i++) {
            filename = base + "-" + i + extension;
        }
        return filename;
    }

    private boolean isTaken(String filename, String key) {
        for (CacheItem item : items.values()) {
            // The key's own item doesn't count, so asking again for the same key can return its
            // current name.
            if (filename.equals(item.filename) && !key.equals(item.key)) {
                return true;
            }
        }
        return false;
    }

    synchronized void setFilename(String key, String filename) {
        item(key).filename = filename;
    }

    synchronized String getFilename(String key) {
        return getItem(key).filename;
    }

    /** Writes the map to the named file of the app's files dir: key, file name, cached, status, progress. */
    synchronized void save(Context context, String name) throws IOException {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            for (CacheItem item : items.values()) {
                // One line per item, in access order. The status is written by its enum name, so
                // load can read it back with valueOf.
                writer.write(item.key + "\t" + item.filename + "\t" + item.cached + "\t" + item.status + "\t" + item.progress + "\n");
            }
        }
    }

    /** Reads the named file of the app's files dir; FileNotFoundException when there is none. */
    static AudioCacheMap load(Context context, String name) throws IOException {
        // The loaded map gets the service's default cap and no delete listener.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(name), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // The -1 limit keeps trailing empty fields, so a line with an empty file name
                // still splits into 5 fields.
                String[] fields = line.split("\t", -1);
                if (fields.length != 5) {
                    throw new IOException("Bad line in " + name + ": " + line);
                }
                CacheItem item = map.item(fields[0]);
                item.filename = fields[1];
                item.cached = Boolean.parseBoolean(fields[2]);
                item.status = CacheItem.Status.valueOf(fields[3]);
                item.progress = Integer.parseInt(fields[4]);
            }
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad cache file " + name, e);
        }
        return map;
    }
}

