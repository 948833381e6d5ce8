/*
 * Fills the activity's track-info fields for an item whose metadata could not be read, using only
 * its title and path, then removes dialog 3 and shows dialog 2.
 */
package com.PelraFen.Lagu2021;

final class Audioplayer_1627806716_4be3e9edcc_MetadataFailure implements Runnable {
	
	private final Audioplayer_1627806716_4be3e9edcc activity;
	
	private final AudioItem item;

	Audioplayer_1627806716_4be3e9edcc_MetadataFailure(
		final Audioplayer_1627806716_4be3e9edcc activity,
		final AudioItem item
	) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);

		Audioplayer_1627806716_4be3e9edcc.clearTrackInfoError(activity);
		Audioplayer_1627806716_4be3e9edcc.removeTrackInfoDialog(activity);

		// Every text field other than title and path is blanked so that values from an earlier
		// track do not carry over. All fields are set before makeTrackInfoText runs and
		// trackInfoAvailable is set.
		activity.trackTitle   = item.title;
		activity.trackArtist = "";
		activity.trackAlbum   = "";
		activity.trackGenre = "";
		activity.trackComment   = "";

		activity.trackPath   = item.path;

		Audioplayer_1627806716_4be3e9edcc.makeTrackInfoText(activity);

		activity.trackInfoAvailable = true;

		activity.showDialog(2);
	}
}
