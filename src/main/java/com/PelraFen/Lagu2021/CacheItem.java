package com.PelraFen.Lagu2021;

/** One track of the audio cache, keyed by its URI. */
public class CacheItem {

    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public final String key;
    public String filename = "";
    public boolean cached;
    public Status status = Status.READY;
    public int progress;

    CacheItem(String key) {
        this.key = key;
    }

    static CacheItem empty() {
        return new CacheItem("");
    }
}
