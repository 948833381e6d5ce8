/*
 * Downloads one URI per request to a file on the IntentService worker thread, broadcasting
 * DOWNLOADING, PROGRESS for each chunk, and then DOWNLOADED, CANCELLED or ERROR. A CANCEL request
 * is recorded as soon as it arrives, not in queue order, so a running or queued download of that
 * URI can see it. Partial files are deleted on cancel or error.
 */
package com.PelraFen.Lagu2021;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH in the background: DOWNLOADING, PROGRESS, then DOWNLOADED, CANCELLED
 * or ERROR. The action CANCEL stops the queued or running download of FROM_URI.
 */
public class FileDownloader extends AudioCacheIntentService {

    private static final String ACTION_CANCEL = "com.PelraFen.Lagu2021.FileDownloader.action.CANCEL";

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence the
     * synchronized set.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread when the intent arrives, while the worker may be
        // mid-download. That is why the cancel is recorded here rather than in onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra(EXTRA + "FROM_URI"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The CANCEL intent is still queued by the superclass, so it is skipped once it reaches
        // the worker.
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String uri = intent.getStringExtra(EXTRA + "FROM_URI");
        File file = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
        // A cancel that arrived before this download started ends it here without connecting.
        if (cancelled.remove(uri)) {
            broadcast("CANCELLED", intent);
            return;
        }
        // An existing file counts as downloaded unless OVERWRITE is set.
        if (file.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
            broadcast("DOWNLOADED", intent);
            return;
        }
        broadcast("DOWNLOADING", intent);
        try {
            if (download(intent, uri, file)) {
                broadcast("DOWNLOADED", intent);
            } else {
                // The partial file from a cancelled transfer is removed.
                file.delete();
                broadcast("CANCELLED", intent);
            }
        } catch (IOException e) {
            file.delete();
            broadcast("ERROR", intent, new Intent().putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage()));
        }
    }

    /** Fetches the URI into the file; false when cancelled on the way. */
    private boolean download(Intent intent, String uri, File file) throws IOException {
        URLConnection connection = new URL(uri).openConnection();
        String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        try {
            // Status codes of 400 or more become an IOException, which onHandleIntent reports as
            // ERROR with this message.
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " for " + uri);
            }
            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            // Parameters and case are dropped before the lookup: a type of Audio/MPEG; charset=x
            // is checked as audio/mpeg.
            if (type != null && refused != null && refused.contains(type.split(";")[0].trim().toLowerCase())) {
                throw new IOException("Content type " + type + " refused for " + uri);
            }
            // -1 when the server gives no length, and that value is sent as TOTAL_BYTES.
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Checked before each write, so a cancel stops the transfer within one buffer
                    // of up to 8192 bytes. Returning here still closes both streams.
                    if (cancelled.remove(uri)) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // done is the running total: after chunks of 8192 and 3000 bytes it is 11192.
                    broadcast("PROGRESS", intent, new Intent()
                            .putExtra(EXTRA + "PROGRESS_BYTES", done)
                            .putExtra(EXTRA + "TOTAL_BYTES", total));
                }
            }
            return true;
        } finally {
            // Disconnects on every exit: success, cancel or exception.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
