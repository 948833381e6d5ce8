/*
 * Runs when track info cannot be fetched: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.PelraFen.Lagu2021;

import android.widget.Toast;

final class Audioplayer_1627806716_4be3e9edcc_TrackInfoFailure implements Runnable {
	
	private final Audioplayer_1627806716_4be3e9edcc activity;

	Audioplayer_1627806716_4be3e9edcc_TrackInfoFailure(final Audioplayer_1627806716_4be3e9edcc activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);

		Toast.makeText(
			activity,
			R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG
		).show();
	}
}
