package com.PelraFen.Lagu2021;

final class Audioplayer1627807878B53f480579Closure16 implements TrackInfoLoader.Callback {

    final Audioplayer_1627807878_b53f480579 outer;

    final AudioItem item;

    Audioplayer1627807878B53f480579Closure16(Audioplayer_1627807878_b53f480579 audioplayer, AudioItem audioitem) {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo result) {
        Audioplayer_1627807878_b53f480579.access$3300(outer, item, result);
    }

    @Override
    public final void onError(String msg, int i) {
        if (i == -3 || i == -1) {
            outer.trackInfoError = msg;
        }
    }
}
