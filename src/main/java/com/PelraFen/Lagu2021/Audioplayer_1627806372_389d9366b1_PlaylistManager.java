/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * started by intents that carry the ACTION_ names and the EXTRA_ values. Each step records a
 * PlaylistStatus in the volatile field and in private SharedPreferences. Other components can poll
 * that status through the static readStatus helpers, and each outcome is reported by a local
 * broadcast. A successful load or expansion is cached in the static loadedPlaylist, and later
 * expand and save requests work from that cache, so a playlist has to be loaded before they can do
 * anything. Cancel requests are caught on the main thread in onStartCommand, which flags the
 * loader and expander that the worker thread is using.
 */
package com.PelraFen.Lagu2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1627806372_389d9366b1_PlaylistManager extends IntentService {
	/**
	 * Set from the main thread by a cancel request and read by the worker thread. Nothing here
	 * clears it, so it stays set for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status passed to setStatus. The broadcasts read this field when
	 * they are sent, so setStatus has to run before any broadcast that reports a status.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The loader and expander in use on the worker thread are kept in volatile fields so that
	 * onStartCommand and onDestroy, on the main thread, see the current ones when cancelling.
	 * savePlaylist also reuses the loader field for writing.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Name of the private SharedPreferences file that holds the persisted status under the key
	 * STATUS.
	 */
	private static final String PREFERENCES_NAME = "com.PelraFen.Lagu2021.Audioplayer_1627806372_389d9366b1.PlaylistManager";

	private static final String ACTION_LOAD = "com.PelraFen.Lagu2021.Audioplayer_1627806372_389d9366b1.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.PelraFen.Lagu2021.Audioplayer_1627806372_389d9366b1.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.PelraFen.Lagu2021.Audioplayer_1627806372_389d9366b1.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.PelraFen.Lagu2021.Audioplayer_1627806372_389d9366b1.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_SAVED = "com.PelraFen.Lagu2021.Audioplayer_1627806372_389d9366b1.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.PelraFen.Lagu2021.Audioplayer_1627806372_389d9366b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.PelraFen.Lagu2021.Audioplayer_1627806372_389d9366b1.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.PelraFen.Lagu2021.Audioplayer_1627806372_389d9366b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.PelraFen.Lagu2021.Audioplayer_1627806372_389d9366b1.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_STATUS = "com.PelraFen.Lagu2021.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.PelraFen.Lagu2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.PelraFen.Lagu2021.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.PelraFen.Lagu2021.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.PelraFen.Lagu2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.PelraFen.Lagu2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = "com.PelraFen.Lagu2021.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.PelraFen.Lagu2021.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.PelraFen.Lagu2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static Playlist loadedPlaylist;
	
	/**
	 * Returns the shared start of the ACTION_ and BROADCAST_ names; the EXTRA_ names use a
	 * different prefix.
	 */
	public static String getPrefix() {
		return "com.PelraFen.Lagu2021.Audioplayer_1627806372_389d9366b1.PlaylistManager.";
	}
	
	/**
	 * Builds a load request with a maximum age of 0, which loadPlaylist treats as no age limit, so
	 * any file it can read is accepted.
	 */
	static Intent newLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1627806372_389d9366b1_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * These checks read the persisted status rather than the field, so they work from any
	 * component. A status stored by an earlier run still counts.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. A stored string is turned back into the
	 * enum with valueOf, which throws IllegalArgumentException for a name that matches no
	 * constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously before it returns, so the new status is stored
				// before the caller goes on to broadcast.
				editor.commit();
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	public Audioplayer_1627806372_389d9366b1_PlaylistManager() {
		super("Audioplayer_1627806372_389d9366b1_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Created here because onHandleIntent and the broadcast helpers, which use it, only run
		// after onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// We only cancel the save task if it didn't started yet
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {				
				if (loader.isPending() || loader.isRunning()) {
					// Setting the state field directly marks the loader cancelled; loadPlaylist
					// checks isCancelled after read returns.
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
			}
		}

		// The expander is cancelled in any status, unlike the loader above.
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();					
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intercept cancel requests
		if (intent != null) {
			String action = intent.getAction();

			// This runs on the main thread before the intent is queued, so a cancel takes effect
			// while an earlier request is still being handled on the worker thread. The cancel
			// intent is still passed to super and queued, and onHandleIntent does nothing with it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// Load a playlist
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day (24 × 60 × 60 × 1000 = 86,400,000 ms) when the extra is
				// absent; newLoadIntent always supplies 0.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				
				// A null or empty filename fails at once with ERROR_LOADING and never creates a
				// loader.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

				// Report a cancellation by the user
				if (cancelled || loader != null && loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
					// Cancellation is checked before the result, so a playlist read before the
					// cancel arrived is neither broadcast nor cached.
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// playlist is null for STALE, NOT_FOUND and ERROR_LOADING, and the not-loaded
				// broadcast carries whichever status was set. Example: with the default one-day
				// limit, a file stamped 90,000,000 ms ago has an age above 86,400,000, so the
				// status becomes STALE and PLAYLIST_NOT_LOADED is sent.
				if (playlist != null) {
					broadcastPlaylistLoaded(filename, playlist);
				} else {
					broadcastPlaylistNotLoaded(filename);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;

				// The loaded playlist contains the expanded playlist at the end
				//   of the expansion
				Playlist loadedPlaylist = Audioplayer_1627806372_389d9366b1_PlaylistManager.getLoadedPlaylist();
				// Works from the playlist cached by the last successful load or expansion. With
				// nothing cached, the request ends as ERROR_EXPANDING with no filename or id in
				// the broadcast.
				if (loadedPlaylist != null) {
					String loadedPlaylistId = loadedPlaylist.id;
					
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String newPlaylistFileName = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the extra set to true and a filename other than the empty
					// string. A null filename passes this test, but savePlaylist then ends with
					// ERROR_SAVING.
					boolean savePlaylist = !"".equals(newPlaylistFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel flagged before expansion starts ends as CANCELLED_EXPANDING without
					// reading any resources.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
					} else if (loadedPlaylist != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							// The new expander starts from the cached playlist's id and title and
							// copies its other descriptive fields. It then appends the tracks from
							// the four string-array resources named by the extras.
							this.expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
							
							if (this.expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypesStr = resources.getStringArray(trackTypesResId);
								
								this.expander.description = loadedPlaylist.description;
								this.expander.category = loadedPlaylist.category;
								this.expander.author = loadedPlaylist.author;
								this.expander.language = loadedPlaylist.language;
								
								playlist = this.expander.addTracks(files, titles, descriptions, trackTypesStr).build();
							}
						}
					}

					// If the expand task was cancelled, we ignore it
					if (this.expander != null && this.expander.isCancelled()) {
						// A cancel during addTracks or build discards the result and leaves the
						// cached playlist unchanged.
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylistId);
						return;
					}
					
					if (playlist != null) {
						// AudioService is told first; then the broadcast caches the expanded
						// playlist in place of the loaded one. An optional save then moves the
						// status on from EXPANDED to SAVED or ERROR_SAVING.
						this.setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						
						if (playlist != null) {
							broadcastPlaylistExpanded(playlist);
						}

						if (savePlaylist) {
							savePlaylist(playlist, newPlaylistFileName);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Saves whichever playlist is cached, loaded or expanded; with nothing cached,
				// savePlaylist reports ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(loadedPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Do nothing. It's normally intercepted in onStartCommand
			}
		}
	}

	/**
	 * Returns the playlist only when read completes without cancellation or failure and the file
	 * is young enough. Otherwise it returns null, having set STALE, NOT_FOUND or ERROR_LOADING
	 * where these apply.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		 Playlist playlist = null;
		 PlaylistStatus errorStatus = null;

		 this.loader = new Playlist.PlaylistLoader();

		 if (this.loader != null) {
			 try {
				 long currentTime = System.currentTimeMillis();
				 this.loader.read(this, filename);
				 
				 // Only use the playlist if loading completed and it isn't
				 //   older than the maximum age
				 if (!this.loader.isCancelled() && !this.loader.hasFailed()) {			 
					 long lastModified = this.loader.timestamp;
					 long age = currentTime - lastModified;

					 // A limit of 0 or less accepts any timestamp. Otherwise a timestamp later
					 // than now gives a negative age, which counts as stale just like one older
					 // than the limit.
					 if (maxAgeMillisecs <= 0 || (age >=0 && age <= maxAgeMillisecs)) {
						 playlist = this.loader.getPlaylist(this);
						 this.setStatus(PlaylistStatus.FRESH);
						 
						 // AudioService hears of the load here, before onHandleIntent checks for a
						 // cancel and before the playlist is cached.
						 AudioService.onPlaylistLoaded(playlist);
					 } else {
						 this.setStatus(PlaylistStatus.STALE);
					 }
				 }
			 } catch (FileNotFoundException e) {
				 // FileNotFoundException is a subclass of IOException, so its catch has to come
				 // first to keep NOT_FOUND apart from ERROR_LOADING.
				 errorStatus = PlaylistStatus.NOT_FOUND;
			 } catch (IOException e) {
				 e.printStackTrace();
				 errorStatus = PlaylistStatus.ERROR_LOADING;
			 }
		 }
		 
		 // Applied after the try so that an exception status replaces LOADING; a cancelled or
		 // failed read that throws nothing sets no status here.
		 if (errorStatus != null) {
			 this.setStatus(errorStatus);
		 }

		 return playlist;
	}

	/**
	 * Writes the playlist through a PlaylistLoader that wraps it. The status goes SAVING then
	 * SAVED with a PLAYLIST_SAVED broadcast, or ERROR_SAVING with an error broadcast for a null
	 * playlist, a null or empty filename, or an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		this.setStatus(PlaylistStatus.SAVING);

		// Stored in the loader field, so onDestroy leaves it running while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.write(this, filename);

				this.setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}				
		}

		this.setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		// The cache is set here, so a playlist becomes the loaded one only when it is also
		// broadcast.
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Cache the loaded playlist
			Audioplayer_1627806372_389d9366b1_PlaylistManager.setLoadedPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}	
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Cache the expanded playlist
			Audioplayer_1627806372_389d9366b1_PlaylistManager.setLoadedPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Receivers tell STALE, NOT_FOUND and ERROR_LOADING apart through EXTRA_STATUS.
	 */
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The status extra is read from the field at send time, so callers set the error status first.
	 * The filename and id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
}
