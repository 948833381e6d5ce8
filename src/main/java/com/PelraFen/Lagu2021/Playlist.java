/*
 * Holds a playlist's descriptive fields and tracks. PlaylistLoader reads a playlist from the app's
 * private files as one JSON object, or writes the playlist it was given, and tracks its progress
 * in a volatile state. PlaylistExpander is itself a playlist that collects tracks from parallel
 * string arrays and then copies its fields and tracks into a new Playlist. Both check for
 * CANCELLED while they work.
 */
package com.PelraFen.Lagu2021;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A playlist: its id, title, what describes it, and its tracks. */
public class Playlist {

    public final String id;
    public final String title;
    public String description;
    public String category;
    public String author;
    public String language;
    public String imageUrl;
    public String link;
    public String attributes;
    public String options;
    public String settings;
    public String extras;
    public final List<AudioItem> tracks = new ArrayList<>();

    public Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /** Reads a playlist saved in the app's files dir, or saves one there, as JSON. */
    public static class PlaylistLoader {

        public enum State { PENDING, RUNNING, CANCELLED, FAILED, DONE }

        /**
         * Volatile, so a state set from another thread is seen by the reading loop.
         */
        volatile State state = State.PENDING;

        /** When the playlist was saved. */
        long timestamp;

        /**
         * Set only at the end of a completed read, so a failed or cancelled read keeps the
         * previous playlist.
         */
        private Playlist playlist;

        PlaylistLoader() {
        }

        PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** FileNotFoundException when no playlist is saved under that name, IOException when it can't be read. */
        void read(Context context, String name) throws IOException {
            // A loader already cancelled doesn't open the file.
            if (state == State.CANCELLED) {
                return;
            }
            state = State.RUNNING;
            try (InputStream in = context.openFileInput(name)) {
                // The whole file is collected as bytes before decoding, so a UTF-8 character split
                // across two buffer reads still decodes correctly.
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                JSONObject json = new JSONObject(text.toString("UTF-8"));
                // opt gives null for a missing key, and write omits null fields, so they read back
                // as null. A value of another JSON type, such as a number, fails the cast and is
                // reported as a broken playlist.
                Playlist read = new Playlist((String) json.opt("id"), (String) json.opt("title"));
                read.description = (String) json.opt("description");
                read.category = (String) json.opt("category");
                read.author = (String) json.opt("author");
                read.language = (String) json.opt("language");
                read.imageUrl = (String) json.opt("imageUrl");
                read.link = (String) json.opt("link");
                read.attributes = (String) json.opt("attributes");
                read.options = (String) json.opt("options");
                read.settings = (String) json.opt("settings");
                read.extras = (String) json.opt("extras");
                // The tracks array is required; without it, getJSONArray throws a JSONException
                // and the read fails.
                JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    // A cancel between tracks returns without keeping the tracks read so far.
                    if (state == State.CANCELLED) {
                        return;
                    }
                    JSONObject track = tracks.getJSONObject(i);
                    read.tracks.add(new AudioItem((String) track.opt("title"), (String) track.opt("path"),
                            (String) track.opt("description"), (String) track.opt("trackType")));
                }
                // The file's last-modified time, in milliseconds since the epoch.
                timestamp = context.getFileStreamPath(name).lastModified();
                playlist = read;
                state = State.DONE;
            } catch (JSONException | ClassCastException e) {
                state = State.FAILED;
                throw new IOException("Broken playlist " + name, e);
            }
        }

        void write(Context context, String name) throws IOException {
            state = State.RUNNING;
            // MODE_PRIVATE replaces any earlier file of that name.
            try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.tracks) {
                    // put with a null value drops the key, so null fields are left out of the
                    // JSON.
                    tracks.put(new JSONObject().put("title", item.title).put("path", item.path)
                            .put("description", item.description).put("trackType", item.trackType));
                }
                JSONObject json = new JSONObject().put("id", playlist.id).put("title", playlist.title)
                        .put("description", playlist.description).put("category", playlist.category)
                        .put("author", playlist.author).put("language", playlist.language)
                        .put("imageUrl", playlist.imageUrl).put("link", playlist.link)
                        .put("attributes", playlist.attributes).put("options", playlist.options)
                        .put("settings", playlist.settings).put("extras", playlist.extras)
                        .put("tracks", tracks);
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                state = State.DONE;
            } catch (JSONException e) {
                state = State.FAILED;
                throw new IOException("Can't write playlist " + name, e);
            }
        }

        Playlist getPlaylist(Context context) {
            return playlist;
        }

        boolean isPending() {
            return state == State.PENDING;
        }

        boolean isRunning() {
            return state == State.RUNNING;
        }

        boolean isCancelled() {
            return state == State.CANCELLED;
        }

        boolean hasFailed() {
            return state == State.FAILED;
        }
    }

    /** Builds a new playlist of the given id and title, with the copied fields and the tracks added. */
    public static class PlaylistExpander extends Playlist {

        /**
         * Reuses the loader's states; only PENDING, RUNNING, CANCELLED and DONE are set here.
         */
        private volatile PlaylistLoader.State state = PlaylistLoader.State.PENDING;

        PlaylistExpander(String id, String title) {
            super(id, title);
        }

        /** One track a file, with the title, description and track type of the same index. */
        PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            // Only PENDING moves to RUNNING, so a cancelled expander stays cancelled.
            if (state == PlaylistLoader.State.PENDING) {
                state = PlaylistLoader.State.RUNNING;
            }
            // files sets the count, so the other arrays must be at least as long. With 3 files and
            // 2 titles, index 2 throws ArrayIndexOutOfBoundsException. A cancel from another
            // thread stops the loop before the next track.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                tracks.add(new AudioItem(titles[i], files[i], descriptions[i], trackTypes[i]));
            }
            // Returns itself, so calls can be chained into build.
            return this;
        }

        /** The new playlist; none once cancelled. */
        Playlist build() {
            if (isCancelled()) {
                return null;
            }
            // A new playlist holds the copy, so later changes to the expander's fields don't reach
            // it. The track list is copied too, but the tracks themselves are shared.
            Playlist playlist = new Playlist(id, title);
            playlist.description = description;
            playlist.category = category;
            playlist.author = author;
            playlist.language = language;
            playlist.imageUrl = imageUrl;
            playlist.link = link;
            playlist.attributes = attributes;
            playlist.options = options;
            playlist.settings = settings;
            playlist.extras = extras;
            playlist.tracks.addAll(tracks);
            state = PlaylistLoader.State.DONE;
            return playlist;
        }

        void cancel() {
            state = PlaylistLoader.State.CANCELLED;
        }

        boolean isCancelled() {
            return state == PlaylistLoader.State.CANCELLED;
        }

        boolean isPending() {
            return state == PlaylistLoader.State.PENDING;
        }

        boolean isRunning() {
            return state == PlaylistLoader.State.RUNNING;
        }
    }
}
