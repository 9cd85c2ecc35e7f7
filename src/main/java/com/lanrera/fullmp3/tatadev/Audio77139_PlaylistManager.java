/*
 * Runs playlist jobs one at a time on a background worker thread and reports each result as a
 * broadcast. onHandleIntent chooses the job from the action. LOAD reads a stored playlist through
 * a PlaylistStore and keeps it in the static currentPlaylist if it is recent enough. EXPAND builds
 * a new playlist from that one plus string-array resources, using a PlaylistExpander, and can save
 * the result. SAVE writes currentPlaylist to a file. Each status change goes through setStatus,
 * which commits it to SharedPreferences for the static query helpers, and CANCEL is handled in
 * onStartCommand on the main thread.
 */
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
 * IntentService creates the worker thread and queues each started intent for onHandleIntent.
 * CANCEL acts earlier, in onStartCommand.
 */
public class Audio77139_PlaylistManager extends IntentService {

	// Application actions
	public static final String ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77139.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77139.PlaylistManager.action.EXPAND";
	public static final String ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77139.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77139.PlaylistManager.action.SAVE";

	// Broadcast actions
	public static final String BROADCAST_ERROR = "com.lanrera.fullmp3.tatadev.Audio77139.PlaylistManager.broadcast.ERROR";
	/**
	 * Every broadcast below carries CATEGORY_DEFAULT. ERROR and PLAYLIST_NOT_LOADED also carry
	 * EXTRA_STATUS with the status name at the time of sending.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.lanrera.fullmp3.tatadev.Audio77139.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.lanrera.fullmp3.tatadev.Audio77139.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77139.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.lanrera.fullmp3.tatadev.Audio77139.PlaylistManager.broadcast.PLAYLIST_SAVED";

	// Extras
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
	/**
	 * These resource IDs are read with getIntExtra and default to 0. Each one goes straight to
	 * Resources.getStringArray, so each must name a string-array resource.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * If this extra is absent, LOAD uses 86400000 ms, which is 24 hours. Zero or a negative value
	 * turns the age check off.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * This flag is honoured only when EXTRA_FILENAME is not the empty string. A null filename
	 * still passes that test, and savePlaylist then reports ERROR_SAVING.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
	public static final String EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// SharedPreferences parameters
	private static final String PLAYLIST_MANAGER_PREFERENCES_NAME = "com.lanrera.fullmp3.tatadev.Audio77139.PlaylistManager"; 	// Preference filename
	/**
	 * setStatus writes status.name() under this key, and getStoredStatus reads it back.
	 */
	private static final String PLAYLIST_MANAGER_PREFERENCE_STATUS = "STATUS";

	// Volatile instance variables
	private volatile boolean cancelled;
	/**
	 * These fields are written on the worker thread and read on the main thread by onStartCommand
	 * and onDestroy, so volatile makes the writes visible there. The last expander stays
	 * referenced, so a later LOAD also checks whether it was cancelled.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * broadcastError reads this copy of the status, so the status must be set before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * loadPlaylist and savePlaylist each replace this store with a new one.
	 */
	private volatile PlaylistStore storage;
	
	// Static variables
	private static Playlist currentPlaylist;
	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audio77139_PlaylistManager() {
		super("Audio77139_PlaylistManager");
	}
	
	/**
	 * The playlist is static, so it is shared by every instance and outlives a single run of the
	 * service.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the stored playlist loaded fully and is young enough. Status then ends
	 * as STALE, NOT_FOUND or ERROR_LOADING, or stays LOADING if the store reports cancellation.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		// Load a stored playlist
		storage = new PlaylistStore();
		
		if (storage != null) {
			try {
				// The time is captured before load runs, so loading time does not add to the
				// playlist's age.
				long now = System.currentTimeMillis();
				
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed()) {
					long delta = now - storage.timestamp;
					// Worked example: with maxAgeMillis 3600000 and a timestamp 5000000 ms old,
					// delta is more than the limit, so the playlist is STALE. A negative delta,
					// meaning a future timestamp, is also stale.
					if (maxAgeMillis > 0 && (delta < 0 || delta > maxAgeMillis)) {
						// Notify if playlist is stale
						setStatus(PlaylistStatus.STALE);
					} else {
						// Load stored playlist
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);						
					}
				} else if (!storage.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must come before the IOException catch, because FileNotFoundException
				// is a subclass of IOException.
				setStatus(PlaylistStatus.NOT_FOUND);				
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);				
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing has been committed. valueOf throws if the stored name is no
	 * longer a PlaylistStatus constant, so renaming a constant breaks values that were already
	 * stored.
	 */
	static PlaylistStatus getStoredStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(PLAYLIST_MANAGER_PREFERENCE_STATUS)) {
			// Previous state has been stored
			final String previousState = sharedPreferences.getString(PLAYLIST_MANAGER_PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(previousState);
		}						
		
		return status;
	}

	/**
	 * Lets other code provide the playlist for EXPAND or SAVE without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING before any store exists.
	 * Otherwise the status goes SAVING, then SAVED, or ERROR_SAVING if save throws IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// SAVING is set before writing so that onDestroy skips cancelling this store while the
			// write is running.
			setStatus(PlaylistStatus.SAVING);

			// Store playlist
			storage = new PlaylistStore(playlist);
			if (storage == null) {
				return;
			} else {
				try {
					storage.save(this, filename);
					// SAVED is reached only if save returns without an exception.
					setStatus(PlaylistStatus.SAVED);
					
					// Notify client
					Intent notification = new Intent();
					notification.setAction(BROADCAST_PLAYLIST_SAVED);
					notification.addCategory(Intent.CATEGORY_DEFAULT);
					notification.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(notification);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * commit() writes synchronously on the worker thread, so getStoredStatus sees the new value at
	 * once. Its boolean result is ignored.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sharedPreferences = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				// Store new state
				editor.putString(PLAYLIST_MANAGER_PREFERENCE_STATUS, status.name());
				editor.commit();			
			}
		}
	}

	/**
	 * The filename and playlistId extras are added only when they are not null. EXPAND errors, for
	 * example, pass only the playlist ID.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Notify client
		Intent notification = new Intent();
		notification.setAction(BROADCAST_ERROR);
		notification.addCategory(Intent.CATEGORY_DEFAULT);
		notification.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			notification.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			notification.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(notification);
	}

	/**
	 * These helpers read the last committed status, not the live service. They can still report
	 * LOADING or EXPANDING after the service has stopped without a later status.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return getStoredStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * This runs on the main thread. While the status is SAVING, the store is spared so the write
	 * can finish. The expander is cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {
		// Stop pending operations
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			// Only interrupt load/expand operations
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Intents are handled one at a time on the single worker thread, in the order they were
	 * started.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					// Notify client if there is no file to load
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {					
					// Load playlist from storage if it is recent enough
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
	
					// Any of three cancellation sources counts: the onStartCommand flag, the
					// store's own state, or a leftover expander from an earlier EXPAND.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						// Notify client if cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist == null) {
							// Notify client if there is no playlist
							Intent notification = new Intent();
							notification.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notification.addCategory(Intent.CATEGORY_DEFAULT);
							// Lets the receiver tell why nothing loaded: STALE, NOT_FOUND,
							// or ERROR_LOADING.
							notification.putExtra(EXTRA_STATUS, status.name());
							notification.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(notification);
						} else {
							if (playlist != null) {
								// Notify client if playlist has been loaded
								Intent notification = new Intent();
								notification.setAction(BROADCAST_PLAYLIST_LOADED);
								notification.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist changes only on a successful load, so a failed
								// or stale load keeps the previous playlist.
								currentPlaylist = playlist;
								notification.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(notification);
							}
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// The static playlist is copied into a local variable so that a concurrent
				// setCurrentPlaylist call cannot change the playlist being expanded.
				final Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (playlist == null) {
					// Notify error if there is no current playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String)null, (String)null);
				} else {
					// Get parameters
					final String playlistId = playlist.getId();
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// Expand the playlist
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String)null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander takes the ID and title of the current playlist. The
							// chain then copies its description, author, image and tracks, adds
							// the four resource arrays, and build() yields the expanded playlist.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expandedPlaylist = 	expander.setDescription(playlist.getDescription())
										.setAuthor(playlist.getAuthor())
										.setImage(playlist.getImage())
										.addTracks(playlist.getTracks())
										.addResourceTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					
					// Cancellation is checked first, so a cancelled expander reports
					// CANCELLED_EXPANDING even if build() returned a playlist.
					if ((expander != null && expander.isCancelled())) {
						// Notify error if cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String)null, playlistId);
					} else if (expandedPlaylist == null) {
						// Notify error if there is no expanded playlist
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String)null, playlistId);
					} else {
						// Notify client if playlist has been expanded
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent notification = new Intent();
							notification.setAction(BROADCAST_PLAYLIST_EXPANDED);
							notification.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before sending, so receivers calling
							// getCurrentPlaylist see the expanded playlist.
							currentPlaylist = expandedPlaylist;
							notification.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(notification);
						}

						// Automatically save expanded playlist if required
						if (saveAfterExpanding) {
							// The save moves the status past EXPANDED to SAVING and then SAVED or
							// ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again. This earlier call marks the job as saving before
				// the playlist is checked.
				setStatus(PlaylistStatus.SAVING);

				// Save current playlist
				final Playlist savePlaylist = currentPlaylist;
				final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(savePlaylist, saveFilename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing
			}
		}
	}

	/**
	 * This runs on the main thread as soon as the intent arrives, so CANCEL can reach a LOAD or
	 * EXPAND still running on the worker thread. Unlike onDestroy, it cancels the store even
	 * during SAVING.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {			
			// Cancelled by the caller
			cancelled = true;

			// Stop pending operations
			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		
		// super still queues the CANCEL intent, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
