/*
 * Runnable that fills the activity's track-info fields with only the item's title and description,
 * leaving artist, album, genre and comment empty. It then rebuilds the info text, marks it ready
 * and shows the info dialog.
 */
package com.PelraFen.Lagu2021;

final class Audioplayer_1627807878_b53f480579_MetadataFailure
        implements Runnable {

    final Audioplayer_1627807878_b53f480579 outer;

    final AudioItem item;

    Audioplayer_1627807878_b53f480579_MetadataFailure(Audioplayer_1627807878_b53f480579 activity, AudioItem item) {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1627807878_b53f480579.clearTrackInfoError(outer);
        Audioplayer_1627807878_b53f480579.removeTrackInfoDialog(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1627807878_b53f480579.makeTrackInfoText(outer);
        // Set only after makeTrackInfoText has run, so the flag is raised once the text has been
        // built.
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
}
