package com.PelraFen.Lagu2021;

final class Audioplayer16278067164be3e9edccClosure16 implements TrackInfoLoader.Callback {
	private final Audioplayer_1627806716_4be3e9edcc activity;

	private final AudioItem item;

	Audioplayer16278067164be3e9edccClosure16(final Audioplayer_1627806716_4be3e9edcc activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
		Audioplayer_1627806716_4be3e9edcc.access$3300(this.activity, this.item, trackInfo);
	}

	@Override
	public final void onError(final String p_message, final int p_errorCode) {
		switch (p_errorCode) {
		case -1:
		case -3:
			this.activity.trackInfoError = p_message;
			break;
		default:
			break;
		}
	}
}
