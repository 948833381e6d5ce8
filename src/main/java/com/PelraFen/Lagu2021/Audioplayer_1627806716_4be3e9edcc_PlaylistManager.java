/*
 * Runs playlist jobs (load, expand and save) one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome through local broadcasts. Each step stores
 * a PlaylistStatus both in a volatile field and in private SharedPreferences, so other components
 * can poll it through the static getStatus, isLoading, isSaving and isExpanding methods. The
 * playlist from the last successful load or expansion is kept in a static field, which EXPAND and
 * SAVE read; both end in an error status until a LOAD or setLoadedPlaylist has filled it. CANCEL
 * is acted on in onStartCommand on the main thread, so it can flag the loader or expander while
 * onHandleIntent is still busy.
 */
package com.PelraFen.Lagu2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1627806716_4be3e9edcc_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance, which IntentService destroys once its queue is
     * empty.
     */
    private static Playlist loadedPlaylist = null;
    
    /**
     * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
     * the main thread; the same holds for loader, expander and cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    private volatile Playlist.PlaylistLoader loader = null;
    
    private volatile Playlist.PlaylistExpander expander = null;
    
    /**
     * Set only by a CANCEL intent and never cleared in this instance; read after a load and before
     * an expansion.
     */
    private volatile boolean cancelled = false;
    
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1627806716_4be3e9edcc_PlaylistManager() {
        super("Audioplayer_1627806716_4be3e9edcc_PlaylistManager");
    }

    /**
     * The name is passed unchanged to PlaylistLoader.read and is echoed back in the result
     * broadcasts.
     */
    static Intent createLoadIntent(Context context, String fileNamewithoutExt) {
        Intent intent = new Intent("com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager.action.LOAD", null, context, Audioplayer_1627806716_4be3e9edcc_PlaylistManager.class);
        intent.putExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.FILENAME", fileNamewithoutExt);
        intent.putExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L); // A maximum age of 0 accepts the saved playlist regardless of its age
        return intent;
    }

    /**
     * Matches the start of the action and broadcast names, but not the extra keys, which start
     * with a shorter prefix.
     */
    public static String getPrefix() {
        return "com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager.";
    }

    /**
     * Updates the field, which broadcasts send as their STATUS extra, and the stored copy, which
     * getStatus reads from other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    /**
     * commit writes synchronously, so a component that calls getStatus after receiving a broadcast
     * sees the value written before it.
     */
    private void putStatus(String statusName, PlaylistStatus statusValue) {
        SharedPreferences preferences = getSharedPreferences("com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(statusName, statusValue.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; otherwise the stored enum name written
     * by putStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as both loading and saving, so an expansion in progress makes isLoading and
     * isSaving both true.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the playlist only when the read succeeds and is young enough; otherwise it returns
     * null and the status records why. A cancelled or failed read changes no status here, so it
     * stays LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the read, so the age is measured from the moment the load started.
                long now = System.currentTimeMillis();
                loader.read(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // Example: with maxAge 86,400,000 (one day), a file written two hours earlier
                    // gives age 7,200,000 and counts as FRESH, while one written two days earlier
                    // is STALE. A negative age, from a timestamp later than now, is stale unless
                    // maxAge is 0 or less.
                    if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the PLAYLIST_LOADED
                        // broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Success returns early, so the failure tail runs only for a null playlist, a null or empty
     * name, or an IOException from write. SAVING is set before writing so that onDestroy does not
     * cancel this loader.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader in use for saving is left alone here; only a pending or running load is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.FILENAME");
                // The one-day default applies only when the extra is missing; createLoadIntent
                // always sets it to 0.
                long maxAgeMilliSecs = intent.getLongExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
                    // Checked even when a playlist was read: a cancelled result is reported as an
                    // error and is not stored in loadedPlaylist.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored so that later EXPAND and SAVE intents work on this
                                // playlist.
                                loadedPlaylist = playlist;
                                broadcastIntent.putExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.FILENAME", fileName);
                                broadcastIntent.putExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The STATUS extra tells receivers why nothing was loaded, for example
                            // NOT_FOUND, STALE or ERROR_LOADING, or still LOADING when the loader
                            // failed without throwing.
                            broadcastIntent.putExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.FILENAME", fileName);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if ("com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Taken once at the start, so every step of this expansion uses the same playlist.
                Playlist oldPlaylist = loadedPlaylist;
                Playlist newPlaylist = null;
                boolean save = false;
                String oldPlaylistId = null;
                if (oldPlaylist != null) {
                    oldPlaylistId = oldPlaylist.id;
                    // Each resource id defaults to 0 when its extra is missing.
                    int filesResId = intent.getIntExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.FILENAME");
                    // The SAVE_AFTER_EXPANDING flag is read only for a file name that is not
                    // empty; savePlaylist then rejects a null name with ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        save = intent.getBooleanExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                    } else if (oldPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the old playlist's id and title, and the
                            // lines below copy the rest of its metadata before the new tracks are
                            // added.
                            expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (expander != null) {
                                // The four arrays are passed together to addTracks, which takes
                                // them in the same order.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = oldPlaylist.description;
                                expander.imageUrl = oldPlaylist.imageUrl;
                                expander.author = oldPlaylist.author;
                                expander.link = oldPlaylist.link;
                                newPlaylist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked after build because a CANCEL handled on the main thread may cancel
                    // the expander while it is building.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else {
                        if (newPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService gets the new playlist before the broadcast is sent and
                            // before loadedPlaylist is replaced.
                            AudioService.onPlaylistExpanded(newPlaylist);
                            if (newPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                loadedPlaylist = newPlaylist;
                                broadcastIntent.putExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            // Saving runs after the EXPANDED broadcast, so the status then moves
                            // on to SAVING and then to SAVED or ERROR_SAVING.
                            if (save) {
                                savePlaylist(newPlaylist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, oldPlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                }
            } else if ("com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again itself; setting it here as well also covers the
                // case where savePlaylist rejects its input at once.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = loadedPlaylist;
                String fileName = intent.getStringExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
            } else if ("com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager.action.CANCEL".equals(action)) {
                ; // Cancellation is handled in onStartCommand()
            }
        }
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The STATUS extra carries the current status, which tells receivers which operation failed;
     * the file name and playlist id are added only when they are not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.PelraFen.Lagu2021.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.PelraFen.Lagu2021.Audioplayer_1627806716_4be3e9edcc.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent is still passed to the base class after this call.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
