package com.PelraFen.Lagu2021;

/** What listens to the audio cache: AudioCacheService. */
public interface AudioCacheListener {

    /** Told of every status change of a cached item. */
    interface CacheStatusListener {
        void onStatusChanged(String key, CacheItem.Status status);
    }
}
