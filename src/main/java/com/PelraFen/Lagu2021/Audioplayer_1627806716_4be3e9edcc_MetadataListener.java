/*
 * Receives the loaded metadata for one item, fills the activity's track-info fields from that
 * metadata and the item, then removes dialog 3 and shows dialog 2.
 */
package com.PelraFen.Lagu2021;

final class Audioplayer_1627806716_4be3e9edcc_MetadataListener implements TrackMetadataListener {
	
	private final Audioplayer_1627806716_4be3e9edcc activity;
	
	private final AudioItem item;

	Audioplayer_1627806716_4be3e9edcc_MetadataListener(
		final Audioplayer_1627806716_4be3e9edcc activity,
		final AudioItem item
	) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(final TrackMetadata metadata) {
		activity.removeDialog(3);

		Audioplayer_1627806716_4be3e9edcc.clearTrackInfoError(activity);

		activity.trackTitle = item.title;

		// Null metadata leaves artist, album and genre empty rather than null; the comment field
		// is emptied in every case.
		if (metadata != null) {
			activity.trackArtist = metadata.artist;
			activity.trackAlbum  = metadata.album;
			activity.trackGenre = metadata.genre;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum  = "";
			activity.trackGenre = "";
		}

		activity.trackComment = "";

		activity.trackPath = item.path;

		Audioplayer_1627806716_4be3e9edcc.makeTrackInfoText(activity);

		activity.trackInfoAvailable = true;

		// Unlike the failure path, removeTrackInfoDialog runs only after the new text is built and
		// trackInfoAvailable is set.
		Audioplayer_1627806716_4be3e9edcc.removeTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
