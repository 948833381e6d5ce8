/*
 * Ties the shared AudioplayerScreen to this screen's own PlaylistManager, playlist file and
 * resource arrays, and gives it per-screen objects for the track-info step. When a tapped track's
 * info arrives, onTrackInfoLoaded passes it to readMetadata with this screen's metadata listener
 * and failure handler. makeTrackInfoText then formats the track fields into trackInfoText, with
 * the track's path last. The helpers are static and take the activity as a parameter, so the
 * separate callback classes can reach its package fields.
 */
package com.PelraFen.Lagu2021;

import android.content.Intent;

/** A player screen: lists its playlist's tracks; a tapped track's info shows its path. */
public class Audioplayer_1627806716_4be3e9edcc extends AudioplayerScreen {

    /**
     * The file this screen's manager loads its playlist from; the screen tests write a one-track
     * playlist here before opening the screen.
     */
    static final String PLAYLIST_FILE = "audioplayer_1627806716_4be3e9edcc_playlist";

    /**
     * These six are passed, in this order, as the format arguments of R.string.track_info_text;
     * one left null would show as the text "null".
     */
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackInfoAvailable;

    public Audioplayer_1627806716_4be3e9edcc() {
        // The four array ids name the default tracks' files, titles, descriptions and types; the
        // screen test expects the titles array to be what the list shows.
        super(Audioplayer_1627806716_4be3e9edcc_PlaylistManager.getPrefix(), Audioplayer_1627806716_4be3e9edcc_PlaylistManager.class,
                PLAYLIST_FILE,
                R.array.audioplayer_1627806716_4be3e9edcc_files, R.array.audioplayer_1627806716_4be3e9edcc_titles,
                R.array.audioplayer_1627806716_4be3e9edcc_descriptions, R.array.audioplayer_1627806716_4be3e9edcc_track_types);
    }

    @Override
    Intent createLoadIntent(String playlistFile) {
        return Audioplayer_1627806716_4be3e9edcc_PlaylistManager.createLoadIntent(this, playlistFile);
    }

    @Override
    Playlist getLoadedPlaylist() {
        // The loaded playlist is kept in the PlaylistManager's static state, not in this activity.
        return Audioplayer_1627806716_4be3e9edcc_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1627806716_4be3e9edcc_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    TrackInfoLoader.Callback trackInfoCallback(AudioItem item) {
        // A new callback for each tap, so the tapped item travels with it to onTrackInfoLoaded.
        return new Audioplayer_1627806716_4be3e9edcc_TrackInfoCallback(this, item);
    }

    @Override
    Runnable trackInfoFailure() {
        return new Audioplayer_1627806716_4be3e9edcc_TrackInfoFailure(this);
    }

    /** The track's info is had: read its metadata, then show it, or the title alone when it can't be read. */
    static void onTrackInfoLoaded(Audioplayer_1627806716_4be3e9edcc activity, AudioItem item, TrackInfo info) {
        activity.readMetadata(item, new Audioplayer_1627806716_4be3e9edcc_MetadataListener(activity, item),
                new Audioplayer_1627806716_4be3e9edcc_MetadataFailure(activity, item));
    }

    /** Makes the info dialog's text. */
    static void makeTrackInfoText(Audioplayer_1627806716_4be3e9edcc activity) {
        // The path is the last argument, where the other screen passes the description.
        activity.trackInfoText = activity.getString(R.string.track_info_text, activity.trackTitle, activity.trackArtist,
                activity.trackAlbum, activity.trackGenre, activity.trackComment, activity.trackPath);
    }

    static void clearTrackInfoError(Audioplayer_1627806716_4be3e9edcc activity) {
        // Drops the message that the track-info callback's onError stores for HTTP-status and I/O
        // failures.
        activity.trackInfoError = null;
    }

    /** Removes the old info dialog, so that dialog 2 is built anew. */
    static void removeTrackInfoDialog(Audioplayer_1627806716_4be3e9edcc activity) {
        // removeDialog discards the managed dialog Android keeps for id 2, so the next
        // showDialog(2) builds it again with the current trackInfoText.
        activity.removeDialog(2);
    }
}
