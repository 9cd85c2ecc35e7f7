package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// Handles async loading, saving, and expanding of playlists (in a Service running in its
// own thread) and broadcasts the results once done.
// Report problems via broadcasts with action PlaylistManager.broadcast.ERROR,
// extra.STATUS with PlaylistStatus enum name as value, extra.FILENAME with name of filename
// (omitted if problem not about working with a file), extra.PLAYLIST_ID with playlist ID
// (omitted if problem not about working with a playlist).
// Once a playlist is loaded, the PlaylistManager broadcasts
// PlaylistManager.broadcast.PLAYLIST_LOADED (playlist itself available
// with getCurrentPlaylist()).
// Once a playlist is saved, the PlaylistManager broadcasts
// PlaylistManager.broadcast.PLAYLIST_SAVED.
// Once a playlist is expanded, the PlaylistManager broadcasts
// PlaylistManager.broadcast.PLAYLIST_EXPANDED (playlist itself available
// with getCurrentPlaylist()).
public class Audio77128_PlaylistManager extends IntentService {
	/**
	 * One playlist for the whole process, shared by all callers. LOAD and EXPAND overwrite it on
	 * the worker thread, and EXPAND reads it as its base.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile: written on the worker thread, read by onDestroy on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Written by CANCEL on the main thread and never reset, so any LOAD or EXPAND this instance
	 * handles afterwards ends as cancelled.
	 */
	private volatile boolean cancelled;

	public Audio77128_PlaylistManager() {
		super("Audio77128_PlaylistManager");
	}

// Get current playlist if available. Will return null if not set.
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	// Load playlist from file (filename).
	// Returns null if the playlist is stale, cancelled or could not be read.
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		store = new PlaylistStore();
		if (null != store) {
			try {
				// Taken before the read so load time is not added to the file's age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// A store that was cancelled or failed without an exception returns null here. A
				// failed one sets ERROR_LOADING; a cancelled one is reported by the caller.
				if (!store.isCancelled() && !store.hasFailed()) {
					long age = now - store.timestamp;
					// Zero or negative max age means no staleness check, and a negative age
					// (timestamp ahead of the clock) is stale. Example: a max age of 86400000 and
					// a file written 25 hours ago give 90000000, which is over, so STALE.
					if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException x) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException x) {
				x.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Lets other components read the persisted status. valueOf throws if the stored text is not a
	 * PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxPeer) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = ctxPeer.getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.Audio77128.PlaylistManager", 0);
		if ((null != settings) && settings.contains("STATUS"))
			status = PlaylistStatus.valueOf(settings.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		return status;
	}

// Make the playlist passed in the current playlist.
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	// Broadcast PlaylistManager.broadcast.PLAYLIST_SAVED only if playlist saved successfully.
	private void savePlaylist(Playlist playlist, String filename) {
		// Without a playlist and a non-empty filename, nothing is written and ERROR_SAVING is
		// reported.
		if ((null != playlist) && (null != filename) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (null == store) return;
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.lanrera.fullmp3.tatadev.Audio77128."
						+ "PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
						filename);
				this.sendBroadcast(intent);
				// Early return keeps the error path below for invalid input or an IOException
				// only.
				return;
			} catch (IOException x) {
				x.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so readStatus sees the new status as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status1) {
		status = status1;
		SharedPreferences settings = this.getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.Audio77128.PlaylistManager", 0);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString("STATUS", status1.name());
				editor.commit();
			}
		}
	}

	/**
	 * Uses the status field as it stands, so set the failing status first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.lanrera.fullmp3.tatadev.Audio77128."
				+ "PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS",
				status.name());
		if (null != filename)
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
					filename);
		if (null != playlistId)
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		this.sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper ctxPeer) {
		return (readStatus(ctxPeer) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctxPeer) {
		PlaylistStatus status1 = readStatus(ctxPeer);
		return (status1 == PlaylistStatus.LOADING)
				|| (status1 == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxPeer) {
		PlaylistStatus status1 = readStatus(ctxPeer);
		return (status1 == PlaylistStatus.SAVING) || (status1 == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
// Cancel the store unless it is saving.
		if ((status != PlaylistStatus.SAVING) && (null != store)
				&& (store.isPending() || store.isRunning())) store.state = TaskState.CANCELLED;
		if ((null != expander) && (expander.isPending() || expander.isRunning())) expander.cancel();
		super.onDestroy();
	}

	// extra.MAX_AGE_MILLISECS specifies max age (in milliseconds) after which playlist
	// considered stale (and then not loaded).
	// PlaylistManager.broadcast.PLAYLIST_LOADED dispatched with PlaylistManager.extra.FILENAME
	// set to name of file loaded from.
	// PlaylistManager.broadcast.PLAYLIST_NOT_LOADED dispatched with PlaylistManager.extra.
	// FILENAME set to name of attempted to load file.
	// PlaylistManager.broadcast.PLAYLIST_EXPANDED dispatched with PlaylistManager.extra.
	// PLAYLIST_ID set to ID of expanded playlist.
	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.Audio77128.PlaylistManager.action.LOAD"
						.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// The default max age below is 86400000 ms, that is 24 × 60 × 60 × 1000.
				String filename = intent.getStringExtra(
						"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// Defaults to one day.
				long maxAgeMillisecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager."
						+ "extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist playlist = null;
				if ((null != filename) && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Any cancellation overrides the load result, even a successful one.
					if (cancelled || ((null != store) && store.isCancelled())
							|| ((null != expander) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (null != playlist) {
						if (null != playlist) {
							Intent intent1 = new Intent();
							intent1.setAction("com.lanrera.fullmp3.tatadev.Audio77128."
									+ "PlaylistManager.broadcast.PLAYLIST_LOADED");
							intent1.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting so getCurrentPlaylist() already returns it
							// when receivers run.
							currentPlaylist = playlist;
							intent1.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager."
									+ "extra.FILENAME", filename);
							this.sendBroadcast(intent1);
						}
					} else {
						Intent intent1 = new Intent();
						intent1.setAction("com.lanrera.fullmp3.tatadev.Audio77128."
								+ "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intent1.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist set: STALE, NOT_FOUND or
						// ERROR_LOADING.
						intent1.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager."
								+ "extra.STATUS", status.name());
						intent1.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager."
								+ "extra.FILENAME", filename);
						this.sendBroadcast(intent1);
					}
				} else {
					// No filename means no file access, only an ERROR_LOADING report.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.lanrera.fullmp3.tatadev.Audio77128.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Needs a current playlist from an earlier LOAD or setCurrentPlaylist, otherwise
				// ERROR_EXPANDING with no extras.
				Playlist basePlaylist = currentPlaylist;
				if (null != basePlaylist) {
					String playlistId = basePlaylist.getId();
					// These IDs must refer to string-array resources. The default 0 refers to
					// none.
					int filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev."
							+ "PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev."
							+ "PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev."
							+ "PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev."
							+ "PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra(
							"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
					// Only an empty filename suppresses the save. A null one lets it run, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (("".equals(filename)) ?
							false : intent.getBooleanExtra("com.lanrera.fullmp3.tatadev."
									+ "PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist playlist = null;
					boolean cancelledBeforeStart = cancelled;
					if (cancelledBeforeStart) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
					} else if (null != basePlaylist) {
						Resources resources = getResources();
						if (null != resources) {
							expander = new PlaylistExpander(basePlaylist.getId(),
									basePlaylist.getTitle());
							if (null != expander) {
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(
										descriptionsResId);
								String[] types = resources.getStringArray(typesResId);
								playlist = expander.setDescription(basePlaylist.getDescription())
										.setUrl(basePlaylist.getUrl())
										.setCategory(basePlaylist.getCategory())
										.setImage(basePlaylist.getImage())
										.addTracks(filenames, titles, descriptions, types).build();
							}
						}
					}
					// A cancel that arrives while tracks are added discards the built playlist.
					if (cancelledBeforeStart) {
						// Already reported as CANCELLED_EXPANDING above.
					} else if ((null != expander) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (null != playlist) {
						setStatus(PlaylistStatus.EXPANDED);
						if (null != playlist) {
							Intent intent1 = new Intent();
							intent1.setAction("com.lanrera.fullmp3.tatadev.Audio77128."
									+ "PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent1.addCategory(Intent.CATEGORY_DEFAULT);
							// As with LOAD, the current playlist is replaced before the broadcast.
							currentPlaylist = playlist;
							intent1.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager."
									+ "extra.PLAYLIST_ID", playlist.getId());
							this.sendBroadcast(intent1);
						}
						// Saving follows the EXPANDED broadcast, so its outcome is announced
						// separately, after it.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (("com.lanrera.fullmp3.tatadev.Audio77128."
					+ "PlaylistManager.action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(
						"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));
			} else if (("com.lanrera.fullmp3.tatadev.Audio77128."
					+ "PlaylistManager.action.CANCEL").equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before queuing, since IntentService handles intents in sequence
		// and a queued CANCEL would wait for the running task. The intent still passes to super
		// and reaches onHandleIntent, which ignores it.
		if ((null != intent) && ("com.lanrera.fullmp3.tatadev.Audio77128."
					+ "PlaylistManager.action.CANCEL").equals(intent.getAction())) {
			cancelled = true;
			if (null != store) store.state = TaskState.CANCELLED;
			if (null != expander) expander.cancel();
			// Stopping leads to onDestroy, which also cancels a pending or running expander.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
