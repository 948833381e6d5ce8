/*
 * Runnable that closes the pending dialog on the activity and shows a long toast saying the track
 * info could not be fetched.
 */
package com.PelraFen.Lagu2021;

import android.widget.Toast;

final class Audioplayer_1627807878_b53f480579_TrackInfoFailure
        implements Runnable {

    final Audioplayer_1627807878_b53f480579 outer;

    Audioplayer_1627807878_b53f480579_TrackInfoFailure(Audioplayer_1627807878_b53f480579 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
