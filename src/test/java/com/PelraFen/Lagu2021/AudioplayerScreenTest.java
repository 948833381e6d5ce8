/*
 * Parameterized tests that run once for each player screen. open starts the screen and runs its
 * PlaylistManager for the LOAD the screen requested. listed idles the main looper and reads the
 * titles the RecyclerView has laid out. tapTrack writes a one-track playlist to the screen's file,
 * opens the screen and clicks the first row. infoShown waits for dialog 2 and returns its message.
 * The error tests reuse these static helpers.
 */
package com.PelraFen.Lagu2021;

import static com.PelraFen.Lagu2021.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.IntentService;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each of the two player screens lists its playlist's tracks and shows a tapped track's info. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioplayerScreenTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each row gives the screen, its manager, its playlist file, its titles array, and whether
        // the info shows the path (true) or the description (false).
        return Arrays.asList(
                new Object[] {Audioplayer_1627806716_4be3e9edcc.class, Audioplayer_1627806716_4be3e9edcc_PlaylistManager.class,
                        Audioplayer_1627806716_4be3e9edcc.PLAYLIST_FILE, R.array.audioplayer_1627806716_4be3e9edcc_titles, true},
                new Object[] {Audioplayer_1627807878_b53f480579.class, Audioplayer_1627807878_b53f480579_PlaylistManager.class,
                        Audioplayer_1627807878_b53f480579.PLAYLIST_FILE, R.array.audioplayer_1627807878_b53f480579_titles, false});
    }

    private final Class<? extends AudioplayerScreen> screen;
    private final Class<? extends IntentService> manager;
    private final String playlistFile;
    private final int titles;
    private final boolean showsPath;

    public AudioplayerScreenTest(Class<? extends AudioplayerScreen> screen, Class<? extends IntentService> manager,
                                 String playlistFile, int titles, boolean showsPath) {
        this.screen = screen;
        this.manager = manager;
        this.playlistFile = playlistFile;
        this.titles = titles;
        this.showsPath = showsPath;
    }

    /** Starts the screen, and its PlaylistManager with the LOAD it asked for. */
    static AudioplayerScreen open(Class<? extends AudioplayerScreen> screen, Class<? extends IntentService> manager) throws Exception {
        Host.listen();
        // setup takes the activity through create, start and resume; this is where it asks its
        // manager to load.
        AudioplayerScreen opened = Robolectric.buildActivity(screen).setup().get();
        // The manager's load runs only here, after the screen is up.
        Host.run(manager);
        return opened;
    }

    static List<String> listed(AudioplayerScreen screen) {
        // Idling the main looper lets the RecyclerView lay out its rows; only attached children
        // are read below.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.track_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Opens the screen on a saved playlist of one track at that URL and taps the track. */
    static AudioplayerScreen tapTrack(Class<? extends AudioplayerScreen> screen, Class<? extends IntentService> manager,
                                      String playlistFile, String url) throws Exception {
        Playlist playlist = new Playlist("p", "Mix");
        playlist.tracks.add(new AudioItem("Song", url, "A calm song", "audio"));
        // Writing before open makes the manager load this one-track playlist in place of the
        // default arrays.
        new Playlist.PlaylistLoader(playlist).write(app(), playlistFile);
        AudioplayerScreen opened = open(screen, manager);
        listed(opened);
        ((RecyclerView) opened.findViewById(R.id.track_list)).getChildAt(0).performClick();
        return opened;
    }

    static String infoShown(AudioplayerScreen screen) throws InterruptedException {
        Host.waitUntil(() -> shadowOf(screen).getDialogById(2) != null, "dialog 2");
        // Dialog 3 must not exist alongside a successful info dialog.
        assertNull(shadowOf(screen).getDialogById(3));
        return shadowOf((AlertDialog) shadowOf(screen).getDialogById(2)).getMessage().toString();
    }

    @Test
    public void listsTheTracksOfItsArraysThenOfTheSavedPlaylist() throws Exception {
        AudioplayerScreen first = open(screen, manager);
        // A second run lets the manager handle any follow-up request before the list is read.
        Host.run(manager);
        List<String> expected = Arrays.asList(app().getResources().getStringArray(titles));
        assertEquals(expected, listed(first));

        // A fresh screen must list the same titles again.
        assertEquals(expected, listed(open(screen, manager)));
    }

    @Test
    public void tappingATrackShowsItsInfo() throws Exception {
        String url = Host.serve() + "song.mp3";
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Pelra");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Lagu 2021");
        AudioplayerScreen tapped = tapTrack(screen, manager, playlistFile, url);

        String info = infoShown(tapped);
        // "Genre: \n" checks the empty genre line: TrackMetadata turns a missing tag into "", so
        // the label is followed straight by the line break.
        for (String shown : new String[] {"Song", "Pelra", "Lagu 2021", "Genre: \n", showsPath ? url : "A calm song"}) {
            assertTrue(info + " lacks " + shown, info.contains(shown));
        }
        // Any field left null would print as "null" in the formatted text.
        assertFalse(info, info.contains("null"));
    }
}
