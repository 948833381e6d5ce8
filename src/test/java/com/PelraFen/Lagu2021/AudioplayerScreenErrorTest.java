/*
 * Covers two failure paths on the first screen. When the track's info can't be had, the toast for
 * unable_to_get_track_info is shown and neither dialog 2 nor dialog 3 exists. When reading the
 * metadata throws, dialog 2 still opens, with the title first and without the artist the retriever
 * was given.
 */
package com.PelraFen.Lagu2021;

import static com.PelraFen.Lagu2021.AudioplayerScreenTest.infoShown;
import static com.PelraFen.Lagu2021.AudioplayerScreenTest.tapTrack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A tapped track whose info or metadata can't be had, shown once on one of the two screens. */
@RunWith(RobolectricTestRunner.class)
public class AudioplayerScreenErrorTest {

    private static AudioplayerScreen tap(String url) throws Exception {
        return tapTrack(Audioplayer_1627806716_4be3e9edcc.class, Audioplayer_1627806716_4be3e9edcc_PlaylistManager.class,
                Audioplayer_1627806716_4be3e9edcc.PLAYLIST_FILE, url);
    }

    @Test
    public void aTrackTheServerRefusesEndsInTheToast() throws Exception {
        AudioplayerScreen screen = tap(Host.serve() + "gone.ogg");

        // Polls, because the outcome of the tap arrives later than performClick returns.
        Host.waitUntil(() -> ShadowToast.shownToastCount() > 0, "toast");
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getDialogById(3));
        assertNull(shadowOf(screen).getDialogById(2));
    }

    @Test
    public void aTrackWithoutReadableMetadataShowsItsTitleOnly() throws Exception {
        String url = Host.serve() + "song.mp3";
        ShadowMediaMetadataRetriever.addMetadata(url, android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST, "Pelra");
        // The exception registered for this URL's data source makes reading fail, so the artist
        // added just before must not appear.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url), new IllegalArgumentException("unreadable"));

        String info = infoShown(tap(url));
        // The title "Song" must open the message, at index 0.
        assertEquals(0, info.indexOf("Song"));
        assertFalse(info.contains("Pelra"));
    }
}
