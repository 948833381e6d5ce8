package com.PelraFen.Lagu2021;

import android.content.Intent;

import java.io.IOException;

/**
 * SET_DOWNLOADED: marks KEY cached and downloaded in the cache file AUDIO_CACHE_FILENAME (the map
 * AudioCacheService holds, else the one in the file) and saves it: SAVED, or ERROR.
 */
public class AudioCacheUpdater extends AudioCacheIntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startForeground();
        if (!"com.PelraFen.Lagu2021.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA + "KEY");
        try {
            AudioCacheMap map = AudioCacheService.getCacheMap(filename);
            if (map == null) {
                map = AudioCacheMap.load(this, filename);
            }
            map.setCached(key, true);
            map.setStatus(key, CacheItem.Status.DOWNLOADED);
            map.save(this, filename);
            broadcast("SAVED", intent);
        } catch (IOException e) {
            e.printStackTrace();
            broadcast("ERROR", intent);
        }
    }
}
