/*
 * Runs playlist jobs one at a time on a background worker thread: loading a playlist file,
 * expanding the current playlist with tracks taken from string-array resources, and saving a
 * playlist to a file. Callers send intents named by the ACTION_ constants with EXTRA_ values, and
 * results go out as local broadcasts carrying a status name, file name or playlist id. Each step
 * records a PlaylistStatus both in a field and in private shared preferences, so the static
 * helpers can read progress from any context. The static currentPlaylist is set by a successful
 * load or expansion, and it is the input that expand and save work on. A cancel intent is caught
 * in onStartCommand before it is queued, so it can stop a job that is already running.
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

/**
 * An IntentService that manages the loading, expanding and saving of Playlists
 */
public class Audioplayer_1627807878_b53f480579_PlaylistManager extends IntentService {

    // The prefix to be used to generate constants
    public static String getPrefix() {
        // The prefix ends with a dot, so ACTION_LOAD becomes the prefix followed by "action" + "."
        // + "LOAD".
        return "com.PelraFen.Lagu2021.Audioplayer_1627807878_b53f480579.PlaylistManager.";
    }

    // The name of the SharedPrefs file that holds the persisted status
    private static String PREFERENCES_NAME = "com.PelraFen.Lagu2021.Audioplayer_1627807878_b53f480579.PlaylistManager";

    // The prefix used for the extras
    private static String EXTRA_PREFIX = "com.PelraFen.Lagu2021.PlaylistManager.";

    // Key names
    private static String LOAD_KEY = "LOAD";
    /**
     * These fragments are only joined into the public action, broadcast and extra names below;
     * STATUS_KEY is also the shared-preferences key under which setStatus stores the status name.
     */
    private static String LOAD_MAX_AGE_KEY = "MAX_AGE_MILLISECS";
    private static String FILENAME_KEY = "FILENAME";
    private static String SAVE_AFTER_EXPANDING_KEY = "SAVE_AFTER_EXPANDING";
    private static String EXPAND_KEY = "EXPAND";
    private static String FILES_RES_ID_KEY = "FILES_RES_ID";
    private static String TITLES_RES_ID_KEY = "TITLES_RES_ID";
    private static String DESCRIPTIONS_RES_ID_KEY = "DESCRIPTIONS_RES_ID";
    private static String TRACK_TYPES_RES_ID_KEY = "TRACK_TYPES_RES_ID";
    private static String PLAYLIST_EXPANDED_KEY ="PLAYLIST_EXPANDED";
    private static String PLAYLIST_LOADED_KEY ="PLAYLIST_LOADED";
    private static String PLAYLIST_SAVED_KEY ="PLAYLIST_SAVED";
    private static String PLAYLIST_NOT_LOADED_KEY ="PLAYLIST_NOT_LOADED";
    private static String ERROR_KEY = "ERROR";
    private static String CANCEL_KEY = "CANCEL";

    private static String SAVE_KEY = "SAVE";
    private static String PLAYLIST_ID_KEY = "PLAYLIST_ID";
    private static String ACTION_KEY = "action";
    private static String BROADCAST_KEY = "broadcast";
    private static String EXTRA_KEY = "extra";
    private static String STATUS_KEY = "STATUS";
    // Intent actions
    public static String ACTION_LOAD = getPrefix() + ACTION_KEY + "." + LOAD_KEY;
    public static String ACTION_EXPAND = getPrefix() + ACTION_KEY + "." + EXPAND_KEY;
    public static String ACTION_SAVE = getPrefix() + ACTION_KEY + "." + SAVE_KEY;
    /**
     * Handled in onStartCommand; when it later reaches onHandleIntent, that branch does nothing.
     */
    public static String ACTION_CANCEL = getPrefix() + ACTION_KEY + "." + CANCEL_KEY;
    // Broadcast actions
    public static String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + BROADCAST_KEY + "." + PLAYLIST_EXPANDED_KEY;
    public static String BROADCAST_PLAYLIST_LOADED = getPrefix() + BROADCAST_KEY + "." + PLAYLIST_LOADED_KEY;
    public static String BROADCAST_PLAYLIST_SAVED = getPrefix() + BROADCAST_KEY + "." + PLAYLIST_SAVED_KEY;
    public static String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + BROADCAST_KEY + "." + PLAYLIST_NOT_LOADED_KEY;
    public static String BROADCAST_ERROR = getPrefix() + BROADCAST_KEY + "." + ERROR_KEY;
    // Extras
    public static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + EXTRA_KEY + "." + FILES_RES_ID_KEY;
    public static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + EXTRA_KEY + "." + TITLES_RES_ID_KEY;
    public static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + EXTRA_KEY + "." + DESCRIPTIONS_RES_ID_KEY;
    public static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + EXTRA_KEY + "." + TRACK_TYPES_RES_ID_KEY;
    public static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + EXTRA_KEY + "." + PLAYLIST_ID_KEY;
    public static String EXTRA_FILENAME = EXTRA_PREFIX + EXTRA_KEY + "." + FILENAME_KEY;
    /**
     * Read as a long: a missing extra means one day, and 0 or a negative value turns the staleness
     * check off.
     */
    public static String EXTRA_LOAD_MAX_AGE_MILLISECS = EXTRA_PREFIX + EXTRA_KEY + "." + LOAD_MAX_AGE_KEY;
    /**
     * Only read when EXTRA_FILENAME is not the empty string.
     */
    public static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + EXTRA_KEY + "." + SAVE_AFTER_EXPANDING_KEY;
    /**
     * Holds PlaylistStatus.name() in the not-loaded and error broadcasts.
     */
    public static String EXTRA_STATUS = EXTRA_PREFIX + EXTRA_KEY + "." + STATUS_KEY;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast helper sends through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {


        // While saving, the loader field holds the writer built by savePlaylist, so it is left
        // alone; otherwise a running or pending read is flagged by setting its state directly.
        if (status != PlaylistStatus.SAVING){
            if (loader != null && (loader.isRunning() || loader.isPending())){
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }

        if (expander != null &&(expander.isRunning() || expander.isPending())){
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        // onStartCommand runs on the main thread while onHandleIntent may still be busy with an
        // earlier intent, so a cancel handled here takes effect at once instead of waiting in the
        // queue.
        if (intent != null){

            String intentAction = intent.getAction();

            if (ACTION_CANCEL.equals(intentAction)){

                // Once set, the flag stays true for the life of this service instance, so later
                // load and expand intents handled by it report cancellation.
                cancelled = true;

                if (loader != null){
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }

                if (expander != null){
                    expander.cancel();
                }

                // Stops the service; onDestroy then cancels any loader or expander that is still
                // running or pending.
                stopSelf();

            }
        }

        // The super call queues every intent, the cancel intent included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            // LOADING
            if (ACTION_LOAD.equals(action)) {
                // Set first so isLoadingOrExpanding reports LOADING while the read is in progress.
                setStatus(PlaylistStatus.LOADING);

                // Get the file name and load the playlist
                String fileName = intent.getStringExtra(EXTRA_FILENAME);

                // Get the max age, one day by default
                long localMaxAge = intent.getLongExtra(EXTRA_LOAD_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // If null or "", report an error
                if (fileName == null || "".equals(fileName)) {
                    // broadcastError adds the file name only when it is not null, so a null name
                    // is sent without that extra.
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(fileName, null);
                } else {

                    // Otherwise load the playlist;
                    Playlist localPlaylist = loadPlaylist(fileName, localMaxAge);

                    // If we weren't cancelled,
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {

                        // Broadcast the loaded playlist or that it's not loaded
                        if (localPlaylist != null) {broadcastLoaded(localPlaylist, fileName);}
                        else {broadcastNotLoaded(fileName);}
                    } else {
                        // A load interrupted by cancel reports CANCELLED_LOADING even when
                        // loadPlaylist already built a playlist and told AudioService;
                        // currentPlaylist stays unchanged because only broadcastLoaded sets it.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Get the current version of the currentPlaylist
                Playlist localPlaylist = Audioplayer_1627807878_b53f480579_PlaylistManager.currentPlaylist;

                // Initialise some variables so we can handle missing data elegantly
                String localPlaylistId = null;
                String fileName = null;
                boolean save = false;
                // Stays null unless addTracks(...).build() runs, which sends control to
                // ERROR_EXPANDING in the reporting block below.
                Playlist result = null;

                // Expansion needs a playlist that is already loaded or set through
                // setCurrentPlaylist; the return skips the reporting block.
                if (localPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                    return;
                } else {

                    // Get the expansion params
                    localPlaylistId = localPlaylist.id;

                    // A missing id becomes 0, which is not a valid resource id, so getStringArray
                    // below throws Resources.NotFoundException, and this method does not catch it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null name still reads the save flag, and savePlaylist then rejects it with
                    // ERROR_SAVING; an empty name keeps save false.
                    if (!"".equals(fileName)) {
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // If we were cancelled, report an error
                    if (cancelled) {
                        // Only covers a cancel that arrived before expansion started.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, localPlaylist.id);

                    } else { // Otherwise, expand the playlist

                        if (localPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Kept in the field so onStartCommand and onDestroy can cancel it
                                // mid-build; it reuses the current playlist's id and title.
                                expander = new Playlist.PlaylistExpander(localPlaylist.id, localPlaylist.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] trackTitles = resources.getStringArray(titlesResId);
                                    String[] contentDescriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // Carries the current playlist's attributes, options, settings
                                    // and extras over to the expanded playlist.
                                    expander.attributes = localPlaylist.attributes;
                                    expander.options = localPlaylist.options;
                                    expander.settings = localPlaylist.settings;
                                    expander.extras = localPlaylist.extras;

                                    result = expander.addTracks(files, trackTitles, contentDescriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                }

                // If the playlist was cancelled, or failed to expand, report an error
                if (expander != null && expander.isCancelled()) {
                    // Checked before result, so a cancelled expander reports CANCELLED_EXPANDING
                    // even if build returned a playlist.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, localPlaylistId);

                } else if (result != null) {
                    // Order matters: status EXPANDED, then AudioService is told, then
                    // broadcastExpanded makes the result current, and only then does an optional
                    // save run, whose SAVED or ERROR_SAVING status replaces EXPANDED.
                    setStatus(PlaylistStatus.EXPANDED);

                    // Let the audio service know the playlist has been expanded
                    AudioService.onPlaylistExpanded(result);
                    broadcastExpanded(result);

                    // Save the new playlist if required
                    if (save) {
                        // savePlaylist replaces the loader field with a writer for this playlist.
                        savePlaylist(result, fileName);

                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, localPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Validation of the playlist and the file name is left to savePlaylist, which
                // reports ERROR_SAVING if currentPlaylist is null.
                setStatus(PlaylistStatus.SAVING);

                Playlist localPlaylist = Audioplayer_1627807878_b53f480579_PlaylistManager.currentPlaylist;
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(localPlaylist, fileName);

            // CANCELLING
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Attempts to load the specified file into a playlist.  However long that might take.
     * Operation can be cancelled by using a ACTION_CANCEL intent
     * @param fileName
     * @param maxAgeMillis If > 0, a file older than this (or dated in the future) is treated as stale
     *                     and not loaded.
     * @return  The loaded playlist or null on failure/cancellation
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis){
        Playlist result = null;

        // Kept in the field so a cancel on the main thread can flag it while read is blocking.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }

        try{

            long now = System.currentTimeMillis();
            long playlistAge = 0;

            // If read ends cancelled or failed without throwing, result stays null and the status
            // stays LOADING, which is then the status name sent in the not-loaded broadcast.
            loader.read(this, fileName);
            if (!loader.isCancelled() && !loader.hasFailed()){
                // With the one-day default of 86,400,000 ms, a file stamped two days ago has an
                // age of 172,800,000 and is STALE; a timestamp in the future gives a negative age
                // and is also STALE; with maxAgeMillis 0 neither check runs.
                playlistAge= now - loader.timestamp;

                // If maxAgeMillis != 0 and the playlist is too old or the clock isn't accurate, error out
                if (maxAgeMillis > 0 && (playlistAge < 0 || (playlistAge > maxAgeMillis))){
                    setStatus(PlaylistStatus.STALE);

                } else { // Otherwise, assume all is well
                    result = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told here, before broadcastLoaded makes the playlist
                    // current.
                    AudioService.onPlaylistLoaded(result);
                }
            }
        } catch (FileNotFoundException e) {
            // Caught before IOException because FileNotFoundException is a subclass of it.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e){
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return result;
    }

    /**
     * Saves the playlist to the given file
     * @param playlist
     * @param fileName
     */
    private void savePlaylist(Playlist playlist, String fileName){
        // A null playlist, or a null or empty name, fails at once without touching the loader.
        if (playlist == null || fileName == null || "".equals(fileName)){
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any reader in the field; onDestroy leaves it alone while the status is
            // SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null){
                try {
                    loader.write(this, fileName);
                    // SAVED is only set after write returns without throwing.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(fileName);
                } catch (IOException e){
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * Broadcasts to anyone listening that we have saved the playlist
     * @param fileName
     */
    private void broadcastSaved(String fileName){

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcasts that we have failed to loaded a playlist
     * @param fileName
     */
    private void broadcastNotLoaded(String fileName){

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn why loading failed: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
        // read was cancelled or failed without an exception.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcasts that we have expanded a playlist, making it the current one
     * and passing its id
     * @param playlist
     */
    private void broadcastExpanded(Playlist playlist){
        if (playlist != null){
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set here, not in the expand branch, so receivers that get only
            // the id can fetch the playlist through getCurrentPlaylist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Broadcasts that there was an error
     * @param fileName
     * @param playlistId
     */
    private void broadcastError(String fileName,
                                String playlistId){
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read when the intent is built, so each caller sets the status before
        // calling.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null){
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null){
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcasts that we have loaded the playlist
     * @param playlist
     * @param fileName
     */
    private void broadcastLoaded(Playlist playlist, String fileName){
        if (playlist != null){
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // A load only becomes current here, after the cancel checks in onHandleIntent have
            // passed.
            currentPlaylist = playlist;

            if (fileName != null){
                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
            }

            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Volatile because onStartCommand writes it on the main thread and onHandleIntent reads it on
     * the worker thread.
     */
    private volatile boolean cancelled;

    /**
     * The field feeds the broadcasts; its shared-preferences copy feeds the static getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Reassigned by both loadPlaylist and savePlaylist, and read by onStartCommand and onDestroy
     * on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;



    /**
     * commit writes synchronously on the calling thread, so getStatus from another context sees
     * the new value as soon as setStatus returns.
     */
    private void persistStatus(String keyName, PlaylistStatus statusValue){
        SharedPreferences sharedPrefs = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(keyName, statusValue.name());
                editor.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus statusValue){
        status = statusValue;
        persistStatus(STATUS_KEY, statusValue);
    }

    /**
     * Static, so it outlives a single service instance and can be read or set without one.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {return currentPlaylist;}
    static void setCurrentPlaylist(Playlist currentPlaylist){Audioplayer_1627807878_b53f480579_PlaylistManager.currentPlaylist = currentPlaylist;}
    /**
     * Returns UNKNOWN when no status was ever stored; PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored name matches no enum constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(STATUS_KEY)) {
            String statusString = sharedPrefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusString);
        }

        return result;
    }
    public Audioplayer_1627807878_b53f480579_PlaylistManager() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("Audioplayer_1627807878_b53f480579_PlaylistManager");
    }
    static boolean isExpanding(ContextWrapper context) {return getStatus(context) == PlaylistStatus.EXPANDING;}
    /**
     * These read the stored status, which stays LOADING after a read that was cancelled or failed
     * without an exception, since no later setStatus runs on that path.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context){
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    static Intent createLoadIntent(Context context, String fileName) {
        Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1627807878_b53f480579_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, fileName);
        // 0L turns the staleness check in loadPlaylist off, because that check only applies when
        // the maximum age is greater than 0.
        result.putExtra(EXTRA_LOAD_MAX_AGE_MILLISECS, 0L);// set to 0 to ignore
        return result;
    }
}
