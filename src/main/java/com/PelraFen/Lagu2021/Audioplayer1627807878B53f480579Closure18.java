package com.PelraFen.Lagu2021;

final class Audioplayer1627807878B53f480579Closure18
        implements Runnable {

    final Audioplayer_1627807878_b53f480579 outer;

    final AudioItem item;

    Audioplayer1627807878B53f480579Closure18(Audioplayer_1627807878_b53f480579 audioplayer1, AudioItem audioitem) {
        outer = audioplayer1;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1627807878_b53f480579.access$5300(outer);
        Audioplayer_1627807878_b53f480579.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1627807878_b53f480579.access$5100(outer);
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
}
