/*
 * Turns a track path into a TrackInfo and reports it through a Callback: http and https paths are
 * fetched with an HttpURLConnection, any other path is read as a local file. Failures go to
 * onError with an error code instead of being thrown.
 */
package com.PelraFen.Lagu2021;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gets a track's info from its path: for http(s) the response's content type and length, for a
 * file its length. It works on the calling thread: call it off the UI thread.
 */
class TrackInfoLoader {

    static final int ERROR_IO = -1;
    static final int ERROR_HTTP_STATUS = -3;

    interface Callback {
        void onTrackInfoLoaded(TrackInfo trackInfo);

        void onError(String message, int errorCode);
    }

    private final String path;

    TrackInfoLoader(String path) {
        this.path = path;
    }

    void load(Callback callback) {
        TrackInfo info;
        try {
            if (path.startsWith("http:") || path.startsWith("https:")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                try {
                    // A status of 400 or more, such as 404, is reported as "HTTP 404 for " plus
                    // the path, with ERROR_HTTP_STATUS; the finally block still disconnects.
                    if (connection.getResponseCode() >= 400) {
                        callback.onError("HTTP " + connection.getResponseCode() + " for " + path, ERROR_HTTP_STATUS);
                        return;
                    }
                    // getContentLengthLong returns -1 when the response gives no length, so length
                    // may be -1.
                    info = new TrackInfo(connection.getContentType(), connection.getContentLengthLong());
                } finally {
                    connection.disconnect();
                }
            } else {
                File file = new File(path);
                // A missing path and a directory both become FileNotFoundException, reported below
                // as ERROR_IO.
                if (!file.isFile()) {
                    throw new FileNotFoundException(path);
                }
                info = new TrackInfo(null, file.length());
            }
        } catch (IOException e) {
            // String.valueOf turns a null message into "null" rather than passing null.
            callback.onError(String.valueOf(e.getMessage()), ERROR_IO);
            return;
        }
        callback.onTrackInfoLoaded(info);
    }
}
