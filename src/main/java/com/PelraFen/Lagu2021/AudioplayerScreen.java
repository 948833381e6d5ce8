/*
 * Base activity for the player screens. onCreate lists the tracks by asking the screen's
 * PlaylistManager service to load the playlist file and waiting for its local broadcast. When no
 * saved playlist exists, it has the manager build one from four string-array resources and save
 * it. Tapping a track shows a progress dialog while a single background thread gets the track's
 * info. Subclasses supply the load intent, hold the loaded playlist, and give the info callback
 * and the failure action.
 */
package com.PelraFen.Lagu2021;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the two player screens share: the track list, filled through the screen's own
 * PlaylistManager, and the track info dialogs (2: the info, 3: progress).
 */
abstract class AudioplayerScreen extends Activity {

    /**
     * Extra-name prefix of the PlaylistManager, which differs from the cache services' prefix.
     */
    private static final String EXTRA = "com.PelraFen.Lagu2021.PlaylistManager.extra.";

    /**
     * Cleared before each info load; if it is non-null after the load, the failure action runs.
     */
    String trackInfoError;
    /**
     * The message of dialog 2, read when that dialog is built.
     */
    String trackInfoText = "";

    private final String managerPrefix;
    private final Class<?> manager;
    private final String playlistFile;
    private final int[] trackArrays;
    /**
     * A single thread, so info loads from several taps run one at a time, in tap order.
     */
    private final ExecutorService trackInfoExecutor = Executors.newSingleThreadExecutor();
    private RecyclerView trackList;

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No saved playlist: an empty one titled with the app name is kept. The manager then
            // builds the tracks from the resources and saves them, and its PLAYLIST_EXPANDED
            // broadcast comes back through the else branch.
            if (intent.getAction().endsWith(".PLAYLIST_NOT_LOADED")) {
                setLoadedPlaylist(new Playlist(playlistFile, getString(R.string.app_name)));
                // trackArrays indexes 0 to 3 are the files, titles, descriptions and track types,
                // matching the constructor's order.
                startService(new Intent(managerPrefix + "action.EXPAND", null, AudioplayerScreen.this, manager)
                        .putExtra(EXTRA + "FILENAME", playlistFile)
                        .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true)
                        .putExtra(EXTRA + "FILES_RES_ID", trackArrays[0])
                        .putExtra(EXTRA + "TITLES_RES_ID", trackArrays[1])
                        .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", trackArrays[2])
                        .putExtra(EXTRA + "TRACK_TYPES_RES_ID", trackArrays[3]));
            } else {
                // PLAYLIST_LOADED or PLAYLIST_EXPANDED; this relies on getLoadedPlaylist returning
                // the playlist the manager produced.
                showTracks(getLoadedPlaylist().tracks);
            }
        }
    };

    /** trackArrays: the string arrays of the files, titles, descriptions and track types. */
    AudioplayerScreen(String managerPrefix, Class<?> manager, String playlistFile, int... trackArrays) {
        this.managerPrefix = managerPrefix;
        this.manager = manager;
        this.playlistFile = playlistFile;
        this.trackArrays = trackArrays;
    }

    abstract Intent createLoadIntent(String playlistFile);

    abstract Playlist getLoadedPlaylist();

    abstract void setLoadedPlaylist(Playlist playlist);

    /** Takes the track info or the error of a tapped track. */
    abstract TrackInfoLoader.Callback trackInfoCallback(AudioItem item);

    /** Tells that a tapped track's info can't be had. */
    abstract Runnable trackInfoFailure();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        // A one-column grid, so the tracks show as a list.
        trackList = (RecyclerView) findViewById(R.id.track_list);
        trackList.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        IntentFilter filter = new IntentFilter(managerPrefix + "broadcast.PLAYLIST_LOADED");
        filter.addAction(managerPrefix + "broadcast.PLAYLIST_EXPANDED");
        filter.addAction(managerPrefix + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the load request is sent, so the manager's answer can't arrive before
        // there is a receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(createLoadIntent(playlistFile));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        // shutdownNow interrupts a running info load and drops queued ones.
        trackInfoExecutor.shutdownNow();
        super.onDestroy();
    }

    private void showTracks(final List<AudioItem> tracks) {
        trackList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.audioplayer_track, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final AudioItem item = tracks.get(position);
                ((TextView) holder.itemView).setText(item.title);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTrackInfo(item);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return tracks.size();
            }
        });
    }

    /** Shows the progress dialog and gets the track's info off the UI thread. */
    private void showTrackInfo(final AudioItem item) {
        showDialog(3);
        trackInfoError = null;
        // The callback and failure action are made on the UI thread, before the work is handed to
        // the executor.
        final TrackInfoLoader.Callback callback = trackInfoCallback(item);
        final Runnable failure = trackInfoFailure();
        trackInfoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; only the failure action is posted back to the UI
                // thread here.
                new TrackInfoLoader(item.path).load(callback);
                if (trackInfoError != null) {
                    runOnUiThread(failure);
                }
            }
        });
    }

    /** Reads the track's artist, album and genre, then hands them to the listener on the UI thread. */
    final void readMetadata(AudioItem item, final TrackMetadataListener listener, Runnable failure) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Remote paths use the overload that takes request headers, here an empty map;
            // anything else is treated as a local path.
            if (item.path.startsWith("http:") || item.path.startsWith("https:")) {
                retriever.setDataSource(item.path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(item.path);
            }
            // Any of the three values is null when the track lacks that tag.
            final TrackMetadata metadata = new TrackMetadata(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onMetadataLoaded(metadata);
                }
            });
        } catch (RuntimeException e) {
            runOnUiThread(failure);
        } finally {
            try {
                // Runs on success and failure alike, so the retriever's native resources are
                // always freed.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows trackInfoText as it is when the dialog is built.
        if (id == 2) {
            return new AlertDialog.Builder(this).setTitle(R.string.track_info).setMessage(trackInfoText)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.loading_track_info));
            return progress;
        }
        return super.onCreateDialog(id);
    }
}
