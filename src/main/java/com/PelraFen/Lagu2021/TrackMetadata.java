package com.PelraFen.Lagu2021;

/** A track's artist, album and genre, as its file tells them; a tag it lacks is "". */
public class TrackMetadata {

    public final String artist;
    public final String album;
    public final String genre;

    TrackMetadata(String artist, String album, String genre) {
        this.artist = artist == null ? "" : artist;
        this.album = album == null ? "" : album;
        this.genre = genre == null ? "" : genre;
    }
}
