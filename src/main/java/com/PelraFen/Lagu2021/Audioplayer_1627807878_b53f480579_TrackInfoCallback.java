/*
 * Relays TrackInfoLoader's answer for one tapped item to its screen. A result goes to the screen's
 * static onTrackInfoLoaded along with the item. Only HTTP-status and I/O errors store their
 * message in trackInfoError, and other error codes change nothing here.
 */
package com.PelraFen.Lagu2021;

final class Audioplayer_1627807878_b53f480579_TrackInfoCallback implements TrackInfoLoader.Callback {

    final Audioplayer_1627807878_b53f480579 outer;

    final AudioItem item;

    Audioplayer_1627807878_b53f480579_TrackInfoCallback(Audioplayer_1627807878_b53f480579 activity, AudioItem item) {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo result) {
        Audioplayer_1627807878_b53f480579.onTrackInfoLoaded(outer, item, result);
    }

    @Override
    public final void onError(String message, int errorCode) {
        if (errorCode == TrackInfoLoader.ERROR_HTTP_STATUS || errorCode == TrackInfoLoader.ERROR_IO) {
            outer.trackInfoError = message;
        }
    }
}
