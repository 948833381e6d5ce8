package com.PelraFen.Lagu2021;

final class Audioplayer16278067164be3e9edccClosure17 implements TrackMetadataListener {
	
	private final Audioplayer_1627806716_4be3e9edcc activity;
	
	private final AudioItem item;

	Audioplayer16278067164be3e9edccClosure17(
		final Audioplayer_1627806716_4be3e9edcc activity,
		final AudioItem item
	) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(final TrackMetadata metadata) {
		activity.removeDialog(3);

		Audioplayer_1627806716_4be3e9edcc.access$5300(activity);

		activity.trackTitle = item.title;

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

		Audioplayer_1627806716_4be3e9edcc.access$5100(activity);

		activity.trackInfoAvailable = true;

		Audioplayer_1627806716_4be3e9edcc.access$5500(activity);
		activity.showDialog(2);
	}
}
