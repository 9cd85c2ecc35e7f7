/*
 * Runs as a queued background worker that loads a playlist from a file, adds tracks taken from
 * string-array resources to it, and writes it back, reporting each outcome by broadcast.
 * onHandleIntent takes LOAD, EXPAND and SAVE intents one at a time on the worker thread.
 * onStartCommand catches CANCEL on the main thread, so it can flag running work before the queue
 * reaches it. The playlist is held in a static field, so EXPAND and SAVE act on whatever the last
 * LOAD, EXPAND or setCurrentPlaylist left there. Each step's status is also written to private
 * shared preferences, where the static helpers read it.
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
 * <p>A background service that loads, expands and saves a Playlist.</p>
 * 
 */

public class Audio77177_PlaylistManager extends IntentService {
	
	/**
	 * Static, so it outlives one service instance; a successful LOAD or EXPAND replaces it, and
	 * SAVE writes whatever it holds.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy read and flag these on the main thread while
	 * the worker thread assigns them; each holds only the latest store or expander created.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared, so once set, every later LOAD or EXPAND
	 * handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Reads the header first and reads the full playlist only when the stored timestamp is recent
	 * enough; otherwise it returns null and leaves the reason in status. Example: with
	 * maxAgeMillis 86400000, a file 3600000 ms old is read and marked FRESH, while one 90000000 ms
	 * old is marked STALE and nothing is read.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		
		Playlist playlist = null;
		long now;
		long age;

		// Create the store
		this.store = new PlaylistStore();
		if (this.store != null) {
			try {
				now = System.currentTimeMillis();
				this.store.readHeader(this, filename);
				if (!this.store.isCancelled() && !this.store.isFailed()) {
					age = now - this.store.timestamp;
					// A maxAgeMillis of zero or less turns the age check off; a negative age, from
					// a timestamp later than now, counts as stale.
					if ((maxAgeMillis <= 0)||((age >= 0) && (age <= maxAgeMillis))) {
						playlist = this.store.readPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					} else {
						this.setStatus(PlaylistStatus.STALE);
					}
				} else if (this.store.isFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ie) {
				ie.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Returns the last status persisted by setStatus, or UNKNOWN when none was written; a stored
	 * name that matches no constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String statusText = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusText);
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio77177_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename yields ERROR_SAVING before any store is made; a
	 * successful write broadcasts PLAYLIST_SAVED with the filename, and an IOException becomes an
	 * ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
			return;
		}

		this.setStatus(PlaylistStatus.SAVING);
		this.store = new PlaylistStore(playlist);
		if (this.store == null) {
			return;
		}
		try {
			this.store.write(this, filename);
			this.setStatus(PlaylistStatus.SAVED);
			Intent i = new Intent();
			i.setAction("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.PLAYLIST_SAVED");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
			this.sendBroadcast(i);
		} catch (IOException ie) {
			ie.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}
	
	/**
	 * commit writes synchronously, so readStatus in another component sees this status before the
	 * broadcast that follows it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The current status name travels as the reason; filename and playlist id are attached only
	 * when non-null, so callers pass null for whichever does not apply.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.sendBroadcast(i);
	}
	
	// Status helpers

	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	// Service methods

	public Audio77177_PlaylistManager() {
		super("Audio77177_PlaylistManager");
	}

    /* (non-Javadoc)
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While a save is under way the store is left alone, so destroying the service does not
		// mark a write as cancelled; a loading store or an active expander is cancelled.
		if ((this.status != PlaylistStatus.SAVING) && (this.store != null) && (this.store.isRunning() || this.store.isPending())) {
			this.store.state = TaskState.CANCELLED;
		}
		if ((this.expander != null) && (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.action.LOAD".equals(action)) {
				// Read file
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, that is 24 hours, when the caller gives no maximum age.
				long maxAgeMillis = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// Validate
				if ((filename == null) || ("".equals(filename))) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				} else {
					Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
					// Tested before the null result, so a cancelled load is reported as
					// CANCELLED_LOADING in an ERROR broadcast, not as PLAYLIST_NOT_LOADED.
					if (cancelled || ((this.store != null) && this.store.isCancelled()) || ((this.expander != null) && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (playlist == null) {
						Intent i = new Intent();
						i.setAction("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS tells receivers why: NOT_FOUND, STALE or ERROR_LOADING.
						i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", this.status.name());
						i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(i);
					} else {
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Only a successful load replaces the shared playlist; a stale,
							// missing or failed file leaves the previous one in place.
							this.currentPlaylist = playlist;
							i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(i);
						}
					}
				}
			} else if ("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.action.EXPAND".equals(action)) {
				// Needs a playlist from an earlier LOAD, EXPAND or setCurrentPlaylist; with none
				// it reports ERROR_EXPANDING carrying neither filename nor id.
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Read in the resources
					int filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					// Read in the filename parameter
					String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, because only the empty string is excluded;
					// savePlaylist then reports ERROR_SAVING after the expansion has already been
					// broadcast.
					boolean saveAfterExpanding = ((!"".equals(filename))&&(intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));

					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (this.expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies the current tracks, mode, position and flags into the
								// expander before adding the four resource arrays and building a
								// new playlist.
								playlist = this.expander
										.withTracks(playlist.getTracks())
										.with(playlist.getMode())
										.with(playlist.getPosition())
										.with(playlist.getFlags())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					
					// Cancellation during the build takes precedence over the result, so the
					// shared playlist is left unchanged.
					if ((this.expander != null) && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else if (playlist == null) {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					} else {
						this.setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							this.currentPlaylist = playlist;
							i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							this.sendBroadcast(i);
						}
						// Saving happens only after EXPANDED is set and announced, so receivers
						// learn of the expansion even if the save then fails.
						if (saveAfterExpanding) {
							this.savePlaylist(playlist, filename);
						}
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if ("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.action.SAVE".equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				this.savePlaylist(this.currentPlaylist, filename);
			} else if ("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled by onStartCommand()
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent joins the worker queue, so a cancel reaches
		// the store and expander while an earlier request is still being handled.
		if ((intent != null) && ("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
			this.cancelled = true;
			if (this.store != null) {
				this.store.state = TaskState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still queued, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
