/*
 * An immutable track record. path is what the player screen passes to the metadata reader and the
 * track info loader.
 */
package com.PelraFen.Lagu2021;

/** A track of a playlist. */
public class AudioItem {

    public final String title;
    public final String path;
    public final String description;
    public final String trackType;

    public AudioItem(String title, String path, String description, String trackType) {
        this.title = title;
        this.path = path;
        this.description = description;
        this.trackType = trackType;
    }
}
