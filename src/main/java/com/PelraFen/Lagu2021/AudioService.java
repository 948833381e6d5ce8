package com.PelraFen.Lagu2021;

/**
 * The player's side of the playlists: the PlaylistManagers hand it the playlist they loaded or
 * expanded, and it keeps it as the player's current playlist. The player itself is not part of this code.
 */
final class AudioService {

    static volatile Playlist currentPlaylist;

    private AudioService() {
    }

    static void onPlaylistLoaded(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static void onPlaylistExpanded(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
