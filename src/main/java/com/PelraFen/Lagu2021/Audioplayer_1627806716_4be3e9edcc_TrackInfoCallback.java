/*
 * Passes TrackInfoLoader results for one item back to the activity.
 */
package com.PelraFen.Lagu2021;

final class Audioplayer_1627806716_4be3e9edcc_TrackInfoCallback implements TrackInfoLoader.Callback {
	private final Audioplayer_1627806716_4be3e9edcc activity;

	private final AudioItem item;

	Audioplayer_1627806716_4be3e9edcc_TrackInfoCallback(final Audioplayer_1627806716_4be3e9edcc activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
		// Delegates to the activity's static handler, passing the item captured at construction.
		Audioplayer_1627806716_4be3e9edcc.onTrackInfoLoaded(this.activity, this.item, trackInfo);
	}

	@Override
	public final void onError(final String p_message, final int p_errorCode) {
		// Only I/O and HTTP-status errors store their message in trackInfoError; any other code is
		// ignored.
		switch (p_errorCode) {
		case TrackInfoLoader.ERROR_IO:
		case TrackInfoLoader.ERROR_HTTP_STATUS:
			this.activity.trackInfoError = p_message;
			break;
		default:
			break;
		}
	}
}
