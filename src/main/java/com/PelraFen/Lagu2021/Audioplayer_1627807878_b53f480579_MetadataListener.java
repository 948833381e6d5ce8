/*
 * Metadata callback that fills the activity's track-info fields from the loaded metadata and the
 * item's title and description, then rebuilds the info text and shows the info dialog. The comment
 * field is always empty.
 */
package com.PelraFen.Lagu2021;

final class Audioplayer_1627807878_b53f480579_MetadataListener implements TrackMetadataListener {

    final Audioplayer_1627807878_b53f480579 outer;

    final AudioItem item;

    Audioplayer_1627807878_b53f480579_MetadataListener(Audioplayer_1627807878_b53f480579 activity, AudioItem item) {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata m) {
        outer.removeDialog(3);
        Audioplayer_1627807878_b53f480579.clearTrackInfoError(outer);
        outer.infoTitle = item.title;
        // Null metadata leaves artist, album and genre empty.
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
        Audioplayer_1627807878_b53f480579.makeTrackInfoText(outer);
        outer.trackInfoReady = true;
        // Unlike the failure runnable, the old info dialog is removed only after the new text is
        // built and the flag is set, just before the dialog is shown again.
        Audioplayer_1627807878_b53f480579.removeTrackInfoDialog(outer);
        outer.showDialog(2);
    }
}
