package com.PelraFen.Lagu2021;

/** What TrackInfoLoader found out about a track: its content type (for a URL) and its length. */
public class TrackInfo {

    public final String contentType;
    public final long length;

    TrackInfo(String contentType, long length) {
        this.contentType = contentType;
        this.length = length;
    }
}
