/*
 * Loads the named audio cache index on the service's worker thread, hands the map to
 * AudioCacheService under that file name, and broadcasts the outcome. Each broadcast carries the
 * request's extras, so the listener can tell which file it answers.
 */
package com.PelraFen.Lagu2021;

import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Reads FILENAME into a cache map that AudioCacheService then holds: LOADED, FILE_NOT_FOUND or ERROR. */
public class AudioCacheLoader extends AudioCacheIntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        try {
            AudioCacheService.putCacheMap(filename, AudioCacheMap.load(this, filename));
            broadcast("LOADED", intent);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before IOException because it is a subclass; no
            // cache file yet is reported apart from a read failure.
            broadcast("FILE_NOT_FOUND", intent);
        } catch (IOException e) {
            e.printStackTrace();
            broadcast("ERROR", intent);
        }
    }
}
