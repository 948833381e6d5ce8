package com.PelraFen.Lagu2021;

final class Audioplayer16278067164be3e9edccClosure18 implements Runnable {
	
	private final Audioplayer_1627806716_4be3e9edcc activity;
	
	private final AudioItem item;

	Audioplayer16278067164be3e9edccClosure18(
		final Audioplayer_1627806716_4be3e9edcc activity,
		final AudioItem item
	) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);

		Audioplayer_1627806716_4be3e9edcc.access$5300(activity);
		Audioplayer_1627806716_4be3e9edcc.access$5500(activity);

		activity.trackTitle   = item.title;
		activity.trackArtist = "";
		activity.trackAlbum   = "";
		activity.trackGenre = "";
		activity.trackComment   = "";

		activity.trackPath   = item.path;

		Audioplayer_1627806716_4be3e9edcc.access$5100(activity);

		activity.trackInfoAvailable = true;

		activity.showDialog(2);
	}
}
