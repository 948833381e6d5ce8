package com.PelraFen.Lagu2021;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/** The audio cache's background services: each answers with "com.PelraFen.Lagu2021.NAME.broadcast.EVENT". */
abstract class AudioCacheIntentService extends IntentService {

    static final String EXTRA = "com.PelraFen.Lagu2021.extra.";

    AudioCacheIntentService(String name) {
        super(name);
    }

    /** Broadcasts the event with the extras of the request it answers, and the given ones. */
    final void broadcast(String event, Intent request, Intent extras) {
        Intent intent = new Intent("com.PelraFen.Lagu2021." + getClass().getSimpleName() + ".broadcast." + event);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(request);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    final void broadcast(String event, Intent request) {
        broadcast(event, request, new Intent());
    }

    /** For a service started with startForegroundService: it runs under the cache's notification. */
    final void startForeground() {
        startForeground(R.id.audio_download_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download).build());
    }
}
