/*
 * Saves the cache map AudioCacheService holds under FILENAME to the file of that name and
 * broadcasts SAVED or ERROR. A missing map is sent down the same ERROR path as a write failure.
 */
package com.PelraFen.Lagu2021;

import android.content.Intent;

import java.io.IOException;

/** Writes the cache map that AudioCacheService holds under FILENAME to that file: SAVED, or ERROR. */
public class AudioCacheSaver extends AudioCacheIntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs first because the service is started as a foreground service and must show its
        // notification.
        startForeground();
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        try {
            if (map == null) {
                throw new IOException("No cache map " + filename);
            }
            map.save(this, filename);
            broadcast("SAVED", intent);
        } catch (IOException e) {
            e.printStackTrace();
            broadcast("ERROR", intent);
        }
    }
}
