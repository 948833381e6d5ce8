/*
 * Drives the first PlaylistManager through its failing paths and reads the STATUS extra of the
 * broadcast each failure sends. Each request goes through Host.handle, then the last broadcast of
 * the expected action is awaited. Each test registers its own listener, so seen must be set before
 * statusOf runs.
 */
package com.PelraFen.Lagu2021;

import static com.PelraFen.Lagu2021.Host.app;
import static com.PelraFen.Lagu2021.PlaylistManagerTest.EXTRA;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.List;

/** What makes a PlaylistManager refuse to load or save, shown once on one of the three. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerErrorTest {

    /**
     * Action and broadcast names are this prefix plus "action." or "broadcast." and the name.
     */
    private static final String PREFIX = Audioplayer_1627806372_389d9366b1_PlaylistManager.getPrefix();

    private List<Intent> seen;

    private String statusOf(Intent request, String broadcast) throws InterruptedException {
        // waitFor returns the last match in seen, so clearing first keeps an earlier request's
        // broadcast from answering this one.
        seen.clear();
        Host.handle(Audioplayer_1627806372_389d9366b1_PlaylistManager.class, request);
        return Host.waitFor(seen, PREFIX + "broadcast." + broadcast).getStringExtra(EXTRA + "STATUS");
    }

    private static Intent load(String filename, long maxAge) {
        return new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    @Test
    public void loadingRefusesNoNameAMissingAStaleOrABrokenFile() throws Exception {
        seen = Host.listen(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", PREFIX + "broadcast.ERROR");
        assertEquals("ERROR_LOADING", statusOf(load("", 0), "ERROR"));

        assertEquals("NOT_FOUND", statusOf(load("none", 0), "PLAYLIST_NOT_LOADED"));
        assertEquals(PlaylistStatus.NOT_FOUND, Audioplayer_1627806372_389d9366b1_PlaylistManager.readStatus(app()));

        new Playlist.PlaylistLoader(PlaylistManagerTest.twoTracks()).write(app(), "old");
        // Setting the file's time two days back makes it older than the one-day max age of
        // 86400000 ms passed below, so loading reports STALE.
        app().getFileStreamPath("old").setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        assertEquals("STALE", statusOf(load("old", 86400000L), "PLAYLIST_NOT_LOADED"));

        try (FileOutputStream out = app().openFileOutput("broken", 0)) {
            // The file exists but holds an unterminated JSON array, so loading it fails.
            out.write("{\"tracks\": [".getBytes());
        }
        assertEquals("ERROR_LOADING", statusOf(load("broken", 0), "PLAYLIST_NOT_LOADED"));
    }

    @Test
    public void savingWithNothingLoadedIsAnError() throws Exception {
        seen = Host.listen(PREFIX + "broadcast.ERROR");
        // With no playlist held, SAVE has nothing to write.
        Audioplayer_1627806372_389d9366b1_PlaylistManager.setLoadedPlaylist(null);

        assertEquals("ERROR_SAVING", statusOf(new Intent(PREFIX + "action.SAVE").putExtra(EXTRA + "FILENAME", "x"), "ERROR"));
    }
}
