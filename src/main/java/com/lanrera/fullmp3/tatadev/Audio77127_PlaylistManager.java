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
public class Audio77127_PlaylistManager extends IntentService {
	/**
	 * Shared by all instances and callers in the process. LOAD and EXPAND replace it on the worker
	 * thread, and EXPAND builds from whatever it holds.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Set on the main thread by a CANCEL intent and never cleared, so every later LOAD or EXPAND
	 * handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;

	public Audio77127_PlaylistManager() {
		super("Audio77127_PlaylistManager");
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
				// Age is measured from before the read, so time spent loading does not count
				// toward staleness.
				long now = System.currentTimeMillis();
				store.readHeader(this, filename);
				// If the store failed without throwing, ERROR_LOADING is set here and null is
				// returned. A cancelled store is reported by the caller.
				if (!store.isCancelled() && !store.isFailed()) {
					long age = now - store.timestamp;
					// A max age of zero or less disables the check, and a timestamp in the future
					// (negative age) counts as stale. Example: a max age of 86400000 and a file
					// saved 25 hours ago give an age of 90000000, so STALE.
					if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.isFailed()) {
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
	 * Reads the status persisted by setStatus, so other components can query progress without a
	 * reference to the service. A stored name that is not a PlaylistStatus constant makes valueOf
	 * throw.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxPeer) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = ctxPeer.getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager", 0);
		if ((null != settings) && settings.contains("STATUS"))
			status = PlaylistStatus.valueOf(settings.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		return status;
	}

// Make the playlist passed in the current playlist.
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	// Broadcast PlaylistManager.broadcast.PLAYLIST_SAVED only if playlist saved successfully.
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips saving and falls through to
		// ERROR_SAVING.
		if ((null != playlist) && (null != filename) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (null == store) return;
			try {
				store.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.lanrera.fullmp3.tatadev.Audio77127."
						+ "PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
						filename);
				this.sendBroadcast(intent);
				// Success returns early, so the error report below runs only for bad input or an
				// IOException.
				return;
			} catch (IOException x) {
				x.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Persists each status with a synchronous commit, so a readStatus call made after this returns
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences settings = this.getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager", 0);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status field, so callers set the failure status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.lanrera.fullmp3.tatadev.Audio77127."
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
		PlaylistStatus status = readStatus(ctxPeer);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxPeer) {
		PlaylistStatus status = readStatus(ctxPeer);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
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
			if ("com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.action.LOAD"
						.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// The max-age default below, 86400000 ms, is 24 × 60 × 60 × 1000.
				String filename = intent.getStringExtra(
						"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// Defaults to one day.
				long maxAgeMillisecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager."
						+ "extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist playlist = null;
				if ((null != filename) && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation wins over any result, even a playlist that did load.
					if (cancelled || ((null != store) && store.isCancelled())
							|| ((null != expander) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (null != playlist) {
						if (null != playlist) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77127."
									+ "PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before the broadcast so receivers calling
							// getCurrentPlaylist() see the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager."
									+ "extra.FILENAME", filename);
							this.sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77127."
								+ "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager."
								+ "extra.STATUS", status.name());
						broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager."
								+ "extra.FILENAME", filename);
						this.sendBroadcast(broadcastIntent);
					}
				} else {
					// A missing or empty filename is reported as ERROR_LOADING without touching
					// any file.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion needs a playlist loaded or set beforehand. Without one it ends in
				// ERROR_EXPANDING with neither filename nor ID.
				Playlist basePlaylist = currentPlaylist;
				if (null != basePlaylist) {
					String playlistId = basePlaylist.getId();
					// Each ID must name a string-array resource. The default 0 names none.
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
					// An empty filename turns saving off. A null one does not, and the later save
					// then reports ERROR_SAVING.
					boolean saveAfterExpanding = (("".equals(filename)) ?
							false : intent.getBooleanExtra("com.lanrera.fullmp3.tatadev."
									+ "PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
					} else if (null != basePlaylist) {
						Resources resources = getResources();
						if (null != resources) {
							expander = new PlaylistExpander(basePlaylist.getId(),
									basePlaylist.getName());
							if (null != expander) {
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(
										descriptionsResId);
								String[] types = resources.getStringArray(typesResId);
								playlist = expander.withTracks(basePlaylist.getTracks())
										.with(basePlaylist.getMode())
										.with(basePlaylist.getPosition())
										.with(basePlaylist.getFlags())
										.addTracks(filenames, titles, descriptions, types).build();
							}
						}
					}
					// Checked after build so that a cancel during expansion discards the result.
					if (PlaylistStatus.CANCELLED_EXPANDING == status) {
						// Already reported above.
					} else if ((null != expander) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (null != playlist) {
						setStatus(PlaylistStatus.EXPANDED);
						if (null != playlist) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77127."
									+ "PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Same order as LOAD: replace the current playlist before announcing
							// it.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager."
									+ "extra.PLAYLIST_ID", playlist.getId());
							this.sendBroadcast(broadcastIntent);
						}
						// The save runs after PLAYLIST_EXPANDED has gone out, so receivers get
						// PLAYLIST_SAVED or a save error afterwards.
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
			} else if (("com.lanrera.fullmp3.tatadev.Audio77127."
					+ "PlaylistManager.action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(
						"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));
			} else if (("com.lanrera.fullmp3.tatadev.Audio77127."
					+ "PlaylistManager.action.CANCEL").equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handled here on the main thread because IntentService runs queued intents one at a time.
		// Waiting for onHandleIntent would let the current load or expand finish first. The intent
		// still goes to super and later reaches onHandleIntent as a no-op.
		if ((null != intent) && ("com.lanrera.fullmp3.tatadev.Audio77127."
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
