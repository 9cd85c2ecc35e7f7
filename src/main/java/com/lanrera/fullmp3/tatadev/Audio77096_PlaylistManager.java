/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a broadcast. Each step records progress through setStatus, which updates
 * an instance field and a private SharedPreferences entry, so other components can poll
 * readStatus, isLoading, isSaving and isExpanding. Expand and save read the playlist from a static
 * field, so a load or setCurrentPlaylist must come first. Cancel requests are caught in
 * onStartCommand on the main thread, which flags the service and cancels its running store and
 * expander.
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

public class Audio77096_PlaylistManager extends IntentService {

	// Actions
	public static final String ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.action.CANCEL";

	public static final String EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Static so it outlives each service instance; callers read it through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Set by onStartCommand on the main thread and read on the worker thread, hence volatile.
	 * Nothing resets it, so after one cancel every later load or expand on this instance reports
	 * cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Last value given to setStatus; broadcastError and the not-loaded broadcast send its name, so
	 * the specific status must be set before them.
	 */
	private volatile PlaylistStatus status = UNKNOWN;
	/**
	 * Store and expander of the current operation, kept in fields so onStartCommand and onDestroy
	 * can cancel them from the main thread.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads what setStatus persisted under the same preferences name, giving UNKNOWN before
	 * anything was written; a stored name that is not a PlaylistStatus constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus statusFromTO = UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			statusFromTO = PlaylistStatus.valueOf(settings.getString("STATUS", UNKNOWN.name()));
		}
		return statusFromTO;
	}

	public Audio77096_PlaylistManager() {
		super("Audio77096_PlaylistManager");
	}

	/**
	 * Returns null unless the file opened, is fresh enough and was read. Status is then STALE,
	 * NOT_FOUND or ERROR_LOADING, or stays LOADING if the store reports cancelled without
	 * throwing.
	 */
	private Playlist loadPlaylist(String filepath, long maxAgeMillisecs) {
		Playlist plist = null;

		storage = new PlaylistStore();

		if (storage != null) {
			try {
				final long now = System.currentTimeMillis();
				storage.readHeader(this, filepath);
				if (!storage.isCancelled() && !storage.isFailed()) {
					long lastMod = now - storage.timestamp;
					// Example: with the default maxAge of 86,400,000 ms, a header stamped
					// 90,000,000 ms before loading began is STALE, and so is a future timestamp
					// (lastMod below 0). A maxAge of 0 or less skips the age check.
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
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an
	 * error broadcast. Replacing storage lets onStartCommand cancel this write, while onDestroy
	 * spares it as long as status is SAVING.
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
					outIntent.setAction(Audio77096_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
					outIntent.addCategory(Intent.CATEGORY_DEFAULT);
					outIntent.putExtra(Audio77096_PlaylistManager.EXTRA_FILENAME, filename);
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
	 * Extras carry the current status name, so callers set the failure status first; filename and
	 * playlist id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent outIntent = new Intent();
		outIntent.setAction(Audio77096_PlaylistManager.BROADCAST_ERROR);
		outIntent.addCategory(Intent.CATEGORY_DEFAULT);
		outIntent.putExtra(Audio77096_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			outIntent.putExtra(Audio77096_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			outIntent.putExtra(Audio77096_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(outIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here, and as saving in isSaving.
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
	 * Cancels unfinished work on teardown, except a store while status is SAVING, so a write under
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
		// IntentService delivers intents here one at a time, in arrival order, on its worker
		// thread.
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
					// Checked only after loading returns, so a cancel that lands mid-read reports
					// CANCELLED_LOADING and drops any playlist read. An expander cancelled by an
					// earlier expand on this instance also counts.
					if (cancelled || (storage != null && storage.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (pl != null) {
							if (pl != null) {
								Intent outIntent = new Intent();
								outIntent.setAction(Audio77096_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
								outIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before broadcasting so a receiver calling
								// getCurrentPlaylist sees the new playlist.
								setCurrentPlaylist(pl);
								outIntent.putExtra(Audio77096_PlaylistManager.EXTRA_FILENAME,
										filename);
								sendBroadcast(outIntent);
							}
						} else {
							// Not cancelled but no playlist: status then holds STALE, NOT_FOUND,
							// ERROR_LOADING or LOADING, sent so receivers can tell why.
							Intent outIntent = new Intent();
							outIntent.setAction(Audio77096_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							outIntent.putExtra(Audio77096_PlaylistManager.EXTRA_STATUS,
									status.name());
							outIntent.putExtra(Audio77096_PlaylistManager.EXTRA_FILENAME, filename);
							sendBroadcast(outIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(EXPANDING);
				
				// With no current playlist, ERROR_EXPANDING is broadcast without a playlist id.
				Playlist pl = currentPlaylist;
				String plid;
				if(pl != null) {
					plid = pl.getId();
					// A missing resource id falls back to 0, which is never a valid resource id,
					// so all four extras are expected.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off; a null one still passes here, and
					// savePlaylist then reports ERROR_SAVING.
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
								// Carries over the current tracks, mode, position and flags, then
								// appends tracks built from the four resource arrays.
								pl = expander.withTracks(pl.getTracks()).with(pl.getMode()).with(pl.getPosition())
										.with(pl.getFlags()).addTracks(filepaths, titles, artists, trackTypes)
										.build();
							} else {
								pl = null;
							}
						} else {
							pl = null;
						}
					}
					// Order matters: an early cancel was already broadcast, a cancel reaching the
					// expander mid-build is reported next, and a null pl means resources or the
					// expander were unavailable.
					if (status == CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before expanding.
					} else if((expander != null) && expander.isCancelled()) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, plid);
					} else if (pl != null) {
						setStatus(EXPANDED);
						if (pl != null) {
							Intent outIntent = new Intent();
							outIntent.setAction(Audio77096_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(pl);
							outIntent.putExtra(Audio77096_PlaylistManager.EXTRA_PLAYLIST_ID,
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
				// Saves whatever playlist is current; a null one or a null or empty filename ends
				// in ERROR_SAVING. The cancel flag is not consulted for saves.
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
	 * Updates the field first for this instance's broadcasts, then persists the name with
	 * commit(), which writes synchronously so readStatus elsewhere sees it once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences settings = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
}
