package com.PelraFen.Lagu2021;

final class Audioplayer1627807878B53f480579Closure17 implements com.PelraFen.Lagu2021.TrackMetadataListener {

    final Audioplayer_1627807878_b53f480579 outer;

    final AudioItem item;

    Audioplayer1627807878B53f480579Closure17(Audioplayer_1627807878_b53f480579 audioplayer, AudioItem audioitem) {
        super();
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata m) {
        outer.removeDialog(3);
        Audioplayer_1627807878_b53f480579.access$5300(outer);
        outer.infoTitle = item.title;
        if (m != null) {
            outer.infoArtist = m.artist;
            outer.infoAlbum = m.album;
            outer.infoGenre = m.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1627807878_b53f480579.access$5100(outer);
        outer.trackInfoReady = true;
        Audioplayer_1627807878_b53f480579.access$5500(outer);
        outer.showDialog(2);
    }
}
