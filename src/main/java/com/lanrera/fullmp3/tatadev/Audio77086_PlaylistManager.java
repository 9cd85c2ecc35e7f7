package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles the loading, expanding and saving of playlists in a background thread.
 */
public class Audio77086_PlaylistManager extends IntentService {

	/**
	 * This is the last status set. broadcastError and the NOT_LOADED broadcast read it, and it is
	 * volatile because onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// The currently loaded playlist:
	private static Playlist currentPlaylist;
	// PlaylistExpander used to check the status of the expansion task:
	private volatile PlaylistExpander expander;
	// Set to true if the intent service is cancelled:
	private volatile boolean cancelled;
	// Used by save and load task to check the status and cancel the task if required:
	private volatile PlaylistStore store;

	/**
	 * The name passed to super is given to the worker thread that runs onHandleIntent.
	 */
	public Audio77086_PlaylistManager() {
		super("Audio77086_PlaylistManager");
	}

	/**
	 * Returns the current playlist which may be null.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the last saved status from the shared preferences and returns it.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		// Reads the persisted value rather than the field, so it works from any component, even
		// when the service is not running. It returns UNKNOWN until the first setStatus.
		PlaylistStatus foundStatus = PlaylistStatus.UNKNOWN;
		// Try to load the last saved status:
		SharedPreferences prefs = wrapper.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
			// constant name.
			foundStatus = PlaylistStatus.valueOf(statusStr);
		}
		return foundStatus;
	}

	/**
	 * Updates the current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Convenience method that checks whether the last saved status is EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus theStatus = readStatus(wrapper);
		return theStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Convenience method that checks whether the last saved status is LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus theStatus = readStatus(wrapper);
		return theStatus == PlaylistStatus.LOADING || theStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Convenience method that checks whether the last saved status is SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus theStatus = readStatus(wrapper);
		return theStatus == PlaylistStatus.SAVING || theStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Loads a playlist from persistent storage.
	 */
	private Playlist loadPlaylist(String name, long maxAgeMilliSecs) {
		Playlist result = null;
		store = new PlaylistStore();
		// Use the PlaylistsStore to handle the loading of the playlist:
		if (store != null) {
			try {
				// Taken before load, so time spent reading the file does not count towards the
				// playlist's age.
				long now = System.currentTimeMillis();
				
				store.readHeader(this, name);
				// A cancelled or failed store leaves result null. A failure sets ERROR_LOADING;
				// a cancel is reported by the caller.
				if (!store.isCancelled() && !store.isFailed()) {
					// If a max age greater than zero is given then check that the persisted
					// playlist is not too old, and if it is too old then leave result as null
					// to indicate that no playlist has been loaded.
					long expiryTime = now - store.timestamp;
					// Example: maxAge 86400000 and a playlist saved 90000000 ms before now gives
					// 90000000 > 86400000, so STALE. A saved time later than now gives a negative
					// age, also STALE. A maxAge of zero or less skips the check.
					if (maxAgeMilliSecs > 0 && (expiryTime < 0L || expiryTime > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// Playlist max age not set or 'fresh' enough to use.
						result = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// This must stay before the IOException handler, since FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Saves the given playlist to persistent storage under the given file name.
	 */
	private void savePlaylist(Playlist list, String name) {
		if (list != null && name != null && !"".equals(name)) {
			// While status is SAVING, onDestroy leaves the store alone, so a save is not cancelled
			// by the service stopping.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(list);
			if (store == null) {
				return;
			}
			try {
				store.write(this, name);
				setStatus(PlaylistStatus.SAVED);
				// Broadcast an intent to say that the playlist has been saved:
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", name);
				sendBroadcast(broadcastIntent);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when list or name is null or empty, or when save threw IOException. A successful
		// save returns before this point.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(name, null);
	}

	/**
	 * Updates this object with the status given.
	 * Note that the status is saved to persistent storage, so that it can be read by other
	 * components while this service is not running.
	 */
	private void setStatus(PlaylistStatus theStatus) {
		this.status = theStatus;
		// Keep status up-to-date in persistent storage:
		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", theStatus.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// value as soon as this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts the current status as an error, with the file name and playlist id if given.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the status field, so callers must call setStatus before this.
		broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread while the worker may still be inside load or build. It reaches them
	 * only through the shared volatile store and expander.
	 */
	@SuppressWarnings("javadoc")
	@Override
	public void onDestroy() {
		// PlaylistsManager can be destroyed whilst a store instance is saving or loading.
		// Cancels whatever the playlist store is doing unless it is saving:
		if (status != PlaylistStatus.SAVING) {
			if (store != null) {
				if (store.isPending() || store.isRunning()) {
					store.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Performs the services even if the app is destroyed by the system.
	 * Services intents are queued up and performed one at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the single worker thread, one intent at a time, so LOAD, EXPAND and SAVE never
		// overlap within one instance.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// Max age of the playlist in the persisted playlists directory.
				long maxAgeMilliSecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 
					86400000L);
				// maxAgeMilliSecs defaults to 86400000 ms (24 hours) when the extra is absent.
				if (fileName != null && !"".equals(fileName)) {
					// Cancellation is checked after load returns because CANCEL can arrive
					// mid-load. A cancel wins even over a successfully loaded playlist, which is
					// then discarded.
					Playlist savedList = loadPlaylist(fileName, maxAgeMilliSecs);
					// status could be changed by cancellation while loading finishes:
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (savedList != null) {
						// Successfully loaded playlist.
						if (savedList != null) {
							// Broadcast an intent to say that the main playlist has been loaded:
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting, so receivers calling getCurrentPlaylist see
							// the new list.
							currentPlaylist = savedList;
							broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						// Broadcast an intent to say that the original playlist has NOT been loaded:
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This is STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(broadcastIntent);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the the current playlist (if any) and optionally save it.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist list = currentPlaylist;
				if (list != null) {
					// Captured early so every error broadcast below can carry the original id.
					String listId = list.getId();
					// Get the resource ids of the string arrays describing the tracks from the intent.
					int filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String saveFileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					if (!"".equals(saveFileName)) {
						// If a filename was supplied via the
						// action's intent, then save the playlist after it is expanded:
						saveAfterExpanding =
						intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					Playlist expandedPlaylist = null;
					// First check that this service wasn't cancelled before it started to expand the playlist.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, list.getId());
					}
					else if (list != null) {
						Resources res = getResources();
						if (res != null) {
							// Expand current playlist:
							expander = new PlaylistExpander(list.getId(), list.getName());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// Keeps the existing tracks, shuffle mode, repeat mode and current
								// index, then appends the tracks from the four arrays.
								expandedPlaylist =
									expander.withTracks(list.getTracks())
									.setPlayOrder(list.getPlayOrder())
									.setRepeatMode(list.getRepeatMode())
									.with(list.getCurrentIndex())

									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					// Checked after build because CANCEL can arrive while the expander runs. A
					// cancelled result is dropped and currentPlaylist is left unchanged.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported above.
					}
					else if (expander != null && expander.isCancelled()) {
						// This expander was cancelled whilst the playlist was being expanded:
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, listId);
					}
					else if (expandedPlaylist != null) {
						// Make the expanded playlist the current one and save it if requested.
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							// Broadcast an intent to say that the expanded playlist has been loaded:
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so receivers calling
							// getCurrentPlaylist get the expanded list.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							// Status moves from EXPANDED to SAVING, then SAVED or ERROR_SAVING, so
							// listeners get the expanded broadcast before any save result.
							savePlaylist(expandedPlaylist, saveFileName);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, listId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// There was no current playlist to expand, so the error carries neither a file
					// name nor an id.
					broadcastError(null, null);
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.action.SAVE".equals(action)) {
				// Save the current playlist under the given filename:
				setStatus(PlaylistStatus.SAVING);
				Playlist list = currentPlaylist;
				String saveFileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// savePlaylist reports ERROR_SAVING when no playlist is loaded or the file name is
				// null or empty.
				savePlaylist(list, saveFileName);
			}
			else if ("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread as soon as the intent arrives, before it is
			// queued, so CANCEL can reach a load, expand or save already running on the worker.
			// The intent is still passed to super and queued, which is why onHandleIntent has an
			// empty CANCEL branch.
			if ("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.action.CANCEL".equals(action)) {
				// Simply cancels the running expand, load or save task:
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping leads to onDestroy. The cancelled flag belongs to this instance, so a
				// later instance starts uncancelled.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
