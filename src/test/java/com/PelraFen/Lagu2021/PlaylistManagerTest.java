/*
 * Runs the same load, expand, save and cancel checks against three PlaylistManager services, each
 * given as its class, its prefix and a setter and getter for the playlist it holds. Each test
 * sends an intent through Host.handle and waits for the broadcast named with that prefix. It then
 * inspects the held playlist, AudioService.currentPlaylist or the saved file. A listener is
 * registered before each test, and seen is cleared before each request so only that request's
 * broadcasts count.
 */
package com.PelraFen.Lagu2021;

import static com.PelraFen.Lagu2021.Host.app;
import static com.PelraFen.Lagu2021.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.IntentService;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Each of the three PlaylistManagers loads, expands, saves and cancels its playlist. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Extras use this one key prefix for all three managers, while actions and broadcasts use each
     * manager's own prefix.
     */
    static final String EXTRA = "com.PelraFen.Lagu2021.PlaylistManager.extra.";

    /**
     * The name "{1}" labels each run by its prefix, the second element of its row.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> managers() {
        // Each row follows the constructor's order: class, prefix, setter, getter. The third
        // manager holds its playlist through setCurrentPlaylist and getCurrentPlaylist.
        return Arrays.asList(
                new Object[] {Audioplayer_1627806372_389d9366b1_PlaylistManager.class,
                        Audioplayer_1627806372_389d9366b1_PlaylistManager.getPrefix(),
                        (Consumer<Playlist>) Audioplayer_1627806372_389d9366b1_PlaylistManager::setLoadedPlaylist,
                        (Supplier<Playlist>) Audioplayer_1627806372_389d9366b1_PlaylistManager::getLoadedPlaylist},
                new Object[] {Audioplayer_1627806716_4be3e9edcc_PlaylistManager.class,
                        Audioplayer_1627806716_4be3e9edcc_PlaylistManager.getPrefix(),
                        (Consumer<Playlist>) Audioplayer_1627806716_4be3e9edcc_PlaylistManager::setLoadedPlaylist,
                        (Supplier<Playlist>) Audioplayer_1627806716_4be3e9edcc_PlaylistManager::getLoadedPlaylist},
                new Object[] {Audioplayer_1627807878_b53f480579_PlaylistManager.class,
                        Audioplayer_1627807878_b53f480579_PlaylistManager.getPrefix(),
                        (Consumer<Playlist>) Audioplayer_1627807878_b53f480579_PlaylistManager::setCurrentPlaylist,
                        (Supplier<Playlist>) Audioplayer_1627807878_b53f480579_PlaylistManager::getCurrentPlaylist});
    }

    private final Class<? extends IntentService> manager;
    private final String prefix;
    private final Consumer<Playlist> setLoaded;
    private final Supplier<Playlist> getLoaded;
    private List<Intent> seen;

    public PlaylistManagerTest(Class<? extends IntentService> manager, String prefix,
                               Consumer<Playlist> setLoaded, Supplier<Playlist> getLoaded) {
        this.manager = manager;
        this.prefix = prefix;
        this.setLoaded = setLoaded;
        this.getLoaded = getLoaded;
    }

    @Before
    public void setUp() throws Exception {
        // The failure broadcasts are registered along with the success ones, so the list records
        // them too.
        String broadcast = prefix + "broadcast.";
        seen = Host.listen(broadcast + "PLAYLIST_LOADED", broadcast + "PLAYLIST_EXPANDED", broadcast + "PLAYLIST_SAVED",
                broadcast + "PLAYLIST_NOT_LOADED", broadcast + "ERROR");
    }

    private Intent request(String action, String filename) {
        return new Intent(prefix + "action." + action).putExtra(EXTRA + "FILENAME", filename);
    }

    private Intent run(Intent request, String broadcast) throws InterruptedException {
        seen.clear();
        Host.handle(manager, request);
        return waitFor(seen, prefix + "broadcast." + broadcast);
    }

    /**
     * Also used by PlaylistManagerErrorTest: an author, JSON extras and two tracks let a load be
     * checked field by field.
     */
    static Playlist twoTracks() {
        Playlist playlist = new Playlist("p1", "Mix");
        playlist.author = "Pelra";
        playlist.extras = "{\"mood\":\"calm\"}";
        playlist.tracks.add(new AudioItem("One", "http://localhost/1.mp3", "first", "audio"));
        playlist.tracks.add(new AudioItem("Two", "http://localhost/2.mp3", "second", "audio"));
        return playlist;
    }

    @Test
    public void loadsASavedPlaylist() throws Exception {
        // The playlist is written to the app file b1, which the LOAD request then reads back by
        // name.
        new Playlist.PlaylistLoader(twoTracks()).write(app(), "b1");

        assertEquals("p1", run(request("LOAD", "b1"), "PLAYLIST_LOADED").getStringExtra(EXTRA + "PLAYLIST_ID"));
        Playlist loaded = getLoaded.get();
        assertEquals("Pelra", loaded.author);
        assertEquals("{\"mood\":\"calm\"}", loaded.extras);
        assertEquals("http://localhost/2.mp3", loaded.tracks.get(1).path);
        // Loading is expected to hand the playlist to AudioService.currentPlaylist as well.
        assertEquals(loaded, AudioService.currentPlaylist);
    }

    @Test
    public void expandsFromTheScreensArraysAndSavesThePlaylist() throws Exception {
        setLoaded.accept(new Playlist("p2", "Screen"));
        // EXPAND takes its tracks from four string-array resources given by id. With
        // SAVE_AFTER_EXPANDING it also writes file b2, so PLAYLIST_SAVED follows
        // PLAYLIST_EXPANDED.
        run(request("EXPAND", "b2").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.audioplayer_1627806716_4be3e9edcc_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.audioplayer_1627806716_4be3e9edcc_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.audioplayer_1627806716_4be3e9edcc_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.audioplayer_1627806716_4be3e9edcc_track_types),
                "PLAYLIST_EXPANDED");
        // run cleared seen only before the request, so the saved broadcast may already be listed
        // or may still come.
        waitFor(seen, prefix + "broadcast.PLAYLIST_SAVED");
        assertSame(getLoaded.get(), AudioService.currentPlaylist);

        // Clearing the held playlist proves the values below come from file b2, not from memory.
        setLoaded.accept(null);
        run(request("LOAD", "b2"), "PLAYLIST_LOADED");
        assertEquals("Screen", getLoaded.get().title);
        // Index 1 is the second entry of the screen's arrays.
        assertEquals("Lagu Dua", getLoaded.get().tracks.get(1).title);
        assertEquals("The second track", getLoaded.get().tracks.get(1).description);
    }

    @Test
    public void savesTheLoadedPlaylist() throws Exception {
        setLoaded.accept(twoTracks());

        assertEquals("b3", run(request("SAVE", "b3"), "PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));
        // A non-empty file under that name shows the save reached storage.
        assertTrue(app().getFileStreamPath("b3").length() > 0);
    }

    @Test
    public void cancelStopsLoadingAndExpanding() throws Exception {
        setLoaded.accept(twoTracks());
        // The service is started by hand with start ids 1 to 3, so CANCEL reaches it before LOAD
        // and EXPAND. Those two are expected to fail as cancelled.
        IntentService service = Robolectric.buildIntentService(manager).create().get();
        service.onStartCommand(request("CANCEL", null), 0, 1);

        service.onStartCommand(request("LOAD", "b4"), 0, 2);
        assertEquals("CANCELLED_LOADING", waitFor(seen, prefix + "broadcast.ERROR").getStringExtra(EXTRA + "STATUS"));
        // Cleared so that the next ERROR awaited, and seen.get(0), belong to the EXPAND request.
        seen.clear();
        service.onStartCommand(request("EXPAND", "b4"), 0, 3);
        waitFor(seen, prefix + "broadcast.ERROR");
        assertEquals("CANCELLED_EXPANDING", seen.get(0).getStringExtra(EXTRA + "STATUS"));
    }
}
