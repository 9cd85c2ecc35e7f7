/*
 * Handles load, expand and save requests for a playlist in an IntentService, one intent at a time
 * on a worker thread, announcing each result by broadcast. Progress goes through setStatus into a
 * field and a private SharedPreferences entry under this class's own name, which the static
 * isLoading, isSaving and isExpanding helpers read back. The current playlist lives in a static
 * field filled by load or setCurrentPlaylist and read by expand and save. A cancel request is
 * caught in onStartCommand on the main thread, setting volatile flags the worker checks around its
 * work.
 */
package com.lanrera.fullmp3.tatadev;

import static com.lanrera.fullmp3.tatadev.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77097_PlaylistManager extends IntentService {

	// Actions
	public static final String ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77097.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77097.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77097.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77097.PlaylistManager.action.CANCEL";

	public static final String EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.lanrera.fullmp3.tatadev.Audio77097.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77097.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.lanrera.fullmp3.tatadev.Audio77097.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.lanrera.fullmp3.tatadev.Audio77097.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.lanrera.fullmp3.tatadev.Audio77097.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Static so it survives the service stopping between intents; read through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Written on the main thread and read on the worker thread, hence volatile; never cleared, so
	 * one cancel marks every later load or expand on this instance as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the latest setStatus value, whose name goes out in error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = UNKNOWN;
	/**
	 * Kept in fields so onStartCommand and onDestroy can cancel the running store or expander from
	 * the main thread.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns UNKNOWN when no status has been persisted yet; an unknown stored name makes valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus statusFromTO = UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.Audio77097.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			statusFromTO = PlaylistStatus.valueOf(settings.getString("STATUS", UNKNOWN.name()));
		}
		return statusFromTO;
	}

	public Audio77097_PlaylistManager() {
		super("Audio77097_PlaylistManager");
	}

	/**
	 * Returns a playlist only when the file opens, is fresh enough and reads. Otherwise status
	 * ends as STALE, NOT_FOUND or ERROR_LOADING, or stays LOADING when the store reports cancelled
	 * without throwing.
	 */
	private Playlist loadPlaylist(String filepath, long maxAgeMillisecs) {
		Playlist plist = null;

		storage = new PlaylistStore();

		if (storage != null) {
			try {
				final long now = System.currentTimeMillis();
				storage.open(this, filepath);
				if (!storage.isCancelled() && !storage.isFailed()) {
					long lastMod = now - storage.timestamp;
					// Example: maxAge 86,400,000 ms and a timestamp 100,000,000 ms before loading
					// began gives STALE; a timestamp after that moment also gives STALE. maxAge 0
					// or below disables the check.
					if (maxAgeMillisecs > 0 && (lastMod < 0 || lastMod > maxAgeMillisecs)) {
						setStatus(STALE);
					} else {
						plist = storage.readPlaylist(this);

						setStatus(FRESH);
					}
				} else if (storage.isFailed()) {
					setStatus(ERROR_LOADING);
				}
			} catch (FileNotFoundException eF) {
				setStatus(NOT_FOUND);
			} catch (IOException eI) {
				eI.printStackTrace();
				setStatus(ERROR_LOADING);
			}
		}
		return plist;
	}

	/**
	 * Success broadcasts the filename; a null playlist, null or empty filename, or IOException
	 * gives ERROR_SAVING plus an error broadcast. The new store replaces the field so a cancel
	 * request can reach it, but onDestroy leaves it alone while status is SAVING.
	 */
	private void savePlaylist(Playlist pl, String filename) {
		if (pl != null && filename != null && !"".equals(filename)) {
			setStatus(SAVING);
			storage = new PlaylistStore(pl);
			if (storage != null) {
				try {
					storage.write(this, filename);
					setStatus(SAVED);
					Intent outIntent = new Intent();
					outIntent.setAction(Audio77097_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
					outIntent.addCategory(Intent.CATEGORY_DEFAULT);
					outIntent.putExtra(Audio77097_PlaylistManager.EXTRA_FILENAME, filename);
					sendBroadcast(outIntent);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sends the current status name, so callers set the failure status first; filename and id are
	 * included only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent outIntent = new Intent();
		outIntent.setAction(Audio77097_PlaylistManager.BROADCAST_ERROR);
		outIntent.addCategory(Intent.CATEGORY_DEFAULT);
		outIntent.putExtra(Audio77097_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			outIntent.putExtra(Audio77097_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			outIntent.putExtra(Audio77097_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(outIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == EXPANDING);
	}

	/**
	 * EXPANDING is treated as both loading and saving.
	 */
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus st = readStatus(context);
		return (st == LOADING || st == EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus st = readStatus(context);
		return (st == SAVING || st == EXPANDING);
	}

	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancels unfinished work on teardown, sparing a store whose status is SAVING so a write under
	 * way is not marked cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
					// Checked only after loadPlaylist returns: a cancel arriving mid-read yields
					// CANCELLED_LOADING and any playlist read is dropped. An expander cancelled
					// during an earlier expand on this instance also triggers it.
					if (cancelled || (storage != null && storage.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (pl != null) {
							if (pl != null) {
								Intent outIntent = new Intent();
								outIntent.setAction(Audio77097_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
								outIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast so receivers calling getCurrentPlaylist
								// see it.
								setCurrentPlaylist(pl);
								outIntent.putExtra(Audio77097_PlaylistManager.EXTRA_FILENAME,
										filename);
								sendBroadcast(outIntent);
							}
						} else {
							// No cancel and no playlist: status is STALE, NOT_FOUND, ERROR_LOADING
							// or LOADING, sent so receivers can tell why.
							Intent outIntent = new Intent();
							outIntent.setAction(Audio77097_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							outIntent.putExtra(Audio77097_PlaylistManager.EXTRA_STATUS,
									status.name());
							outIntent.putExtra(Audio77097_PlaylistManager.EXTRA_FILENAME, filename);
							sendBroadcast(outIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(EXPANDING);
				
				// Without a current playlist, ERROR_EXPANDING goes out with no playlist id.
				Playlist pl = currentPlaylist;
				String plid;
				if(pl != null) {
					plid = pl.getId();
					// Absent extras default to 0, never a valid resource id, so all four must be
					// supplied.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Empty filename disables saving; a null one passes here and then fails in
					// savePlaylist with ERROR_SAVING.
					boolean savePl = (!"".equals(filename) && intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelled) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, pl.getId());
						pl = null;
					} else if (pl != null) {
						Resources r = getResources();
						if (r != null) {
							expander = new PlaylistExpander(pl.getId(), pl.getName());
							if(expander != null) {
								String[] filepaths = r.getStringArray(filesResId);
								String[] titles = r.getStringArray(titlesResId);
								String[] artists = r.getStringArray(descriptionsResId);
								String[] trackTypes = r.getStringArray(trackTypesResId);
								// Copies tracks, description, title and type from the current
								// playlist, then expands it with the four resource arrays.
								pl = expander.withTracks(pl.getTracks()).withDescription(pl.getDescription()).withTitle(pl.getTitle())
										.withType(pl.getType()).expand(filepaths, titles, artists, trackTypes)
										.build();
							} else {
								pl = null;
							}
						} else {
							pl = null;
						}
					}
					// Order matters: an early cancel has already been broadcast, a cancel that
					// reached the expander while building is reported next, and a null pl means
					// resources or the expander were unavailable.
					if (status == CANCELLED_EXPANDING) {
						// Already reported when the cancel flag was seen.
					} else if((expander != null) && expander.isCancelled()) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, plid);
					} else if (pl != null) {
						setStatus(EXPANDED);
						if (pl != null) {
							Intent outIntent = new Intent();
							outIntent.setAction(Audio77097_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast; the optional save below writes this
							// same expanded playlist.
							setCurrentPlaylist(pl);
							outIntent.putExtra(Audio77097_PlaylistManager.EXTRA_PLAYLIST_ID,
									pl.getId());
							sendBroadcast(outIntent);
						}
						if (savePl) {
							savePlaylist(pl, filename);
						}
					} else {
						setStatus(ERROR_EXPANDING);
						broadcastError(null, plid);
					}
				} else {
					setStatus(ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves the current playlist; a null playlist or a null or empty filename gives
				// ERROR_SAVING. The cancel flag is not checked here.
				setStatus(SAVING);
				Playlist pl = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(pl, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Field first, for this instance's broadcasts; commit() then writes synchronously, so
	 * readStatus in another component sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		SharedPreferences settings = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.Audio77097.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", s.name());
				editor.commit();
			}
		}
	}
}
