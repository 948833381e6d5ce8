/*
 * Ties the shared AudioplayerScreen to this screen's PlaylistManager, playlist file and resource
 * arrays, and gives it per-screen objects for the track-info step. A tapped track's info goes
 * through onTrackInfoLoaded to readMetadata, with this screen's metadata listener and failure
 * handler. makeTrackInfoText formats the info fields, ending with the track's description rather
 * than its path. Unlike the other screen, the loaded playlist is read and written through the
 * manager's getCurrentPlaylist and setCurrentPlaylist. The helpers are static and take the
 * activity, so the separate callback classes can drive it.
 */
package com.PelraFen.Lagu2021;

import android.content.Intent;

/** A player screen: lists its playlist's tracks; a tapped track's info shows its description. */
public class Audioplayer_1627807878_b53f480579 extends AudioplayerScreen {

    /**
     * The file this screen's manager loads its playlist from; the screen tests seed it with a
     * one-track playlist.
     */
    static final String PLAYLIST_FILE = "audioplayer_1627807878_b53f480579_playlist";

    /**
     * Passed, in this order, as the six format arguments of R.string.track_info_text; any still
     * null would print as "null".
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    boolean trackInfoReady;

    public Audioplayer_1627807878_b53f480579() {
        // The arrays give the default tracks' files, titles, descriptions and types; the screen
        // test expects the titles array to be listed.
        super(Audioplayer_1627807878_b53f480579_PlaylistManager.getPrefix(), Audioplayer_1627807878_b53f480579_PlaylistManager.class,
                PLAYLIST_FILE,
                R.array.audioplayer_1627807878_b53f480579_files, R.array.audioplayer_1627807878_b53f480579_titles,
                R.array.audioplayer_1627807878_b53f480579_descriptions, R.array.audioplayer_1627807878_b53f480579_track_types);
    }

    @Override
    Intent createLoadIntent(String playlistFile) {
        return Audioplayer_1627807878_b53f480579_PlaylistManager.createLoadIntent(this, playlistFile);
    }

    @Override
    Playlist getLoadedPlaylist() {
        // The playlist is held in the manager's static state, not in the activity.
        return Audioplayer_1627807878_b53f480579_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1627807878_b53f480579_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackInfoLoader.Callback trackInfoCallback(AudioItem item) {
        // A callback per tap, carrying the tapped item to onTrackInfoLoaded.
        return new Audioplayer_1627807878_b53f480579_TrackInfoCallback(this, item);
    }

    @Override
    Runnable trackInfoFailure() {
        return new Audioplayer_1627807878_b53f480579_TrackInfoFailure(this);
    }

    /** The track's info is had: read its metadata, then show it, or the title alone when it can't be read. */
    static void onTrackInfoLoaded(Audioplayer_1627807878_b53f480579 activity, AudioItem item, TrackInfo info) {
        activity.readMetadata(item, new Audioplayer_1627807878_b53f480579_MetadataListener(activity, item),
                new Audioplayer_1627807878_b53f480579_MetadataFailure(activity, item));
    }

    /** Makes the info dialog's text. */
    static void makeTrackInfoText(Audioplayer_1627807878_b53f480579 activity) {
        // The description takes the last slot, where the other screen puts the path.
        activity.trackInfoText = activity.getString(R.string.track_info_text, activity.infoTitle, activity.infoArtist,
                activity.infoAlbum, activity.infoGenre, activity.infoComment, activity.infoDescription);
    }

    static void clearTrackInfoError(Audioplayer_1627807878_b53f480579 activity) {
        // Clears the message that the callback's onError stores for HTTP-status and I/O errors.
        activity.trackInfoError = null;
    }

    /** Removes the old info dialog, so that dialog 2 is built anew. */
    static void removeTrackInfoDialog(Audioplayer_1627807878_b53f480579 activity) {
        // Drops the managed dialog cached for id 2, so showDialog(2) creates it again with the new
        // text.
        activity.removeDialog(2);
    }
}
