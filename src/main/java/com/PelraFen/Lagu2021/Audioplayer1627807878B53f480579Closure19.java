package com.PelraFen.Lagu2021;

import android.widget.Toast;

final class Audioplayer1627807878B53f480579Closure19
        implements Runnable {

    final Audioplayer_1627807878_b53f480579 outer;

    Audioplayer1627807878B53f480579Closure19(Audioplayer_1627807878_b53f480579 audioplayer1) {
        outer = audioplayer1;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
