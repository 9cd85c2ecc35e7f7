/*
 * Loads a playlist from a file, builds a larger one by adding tracks from string-array resources,
 * and saves it, announcing each result by broadcast. A worker thread handles LOAD, EXPAND and SAVE
 * intents in order, while onStartCommand handles CANCEL as soon as it arrives by flagging the
 * active store and expander. All three actions share one static playlist, filled by LOAD or EXPAND
 * and written by SAVE. Statuses are kept both in a field and in private shared preferences, which
 * lets other components query progress through the static helpers. Action and preference names
 * carry this class's number, while the extra names are the same as those read by
 * Audio77177_PlaylistManager.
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

public class Audio77178_PlaylistManager extends IntentService {
	
	/**
	 * Shared by every instance of this service; holds the last successfully loaded or expanded
	 * playlist until replaced.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Read and cancelled from the main thread while the worker assigns them, hence volatile; only
	 * the most recently created store or expander is reachable.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Only CANCEL sets this and nothing clears it, so all later LOAD and EXPAND requests on this
	 * instance end as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads the header through the store, then reads the playlist only if the timestamp is within
	 * maxAgeMillis of now. Example: maxAgeMillis 86400000 and a timestamp 1000 ms old gives age
	 * 1000, so the playlist is read and status becomes FRESH; any null return leaves STALE,
	 * NOT_FOUND or ERROR_LOADING in status, or LOADING if the store was cancelled.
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
				this.store.load(this, filename);
				if (!this.store.isCancelled() && !this.store.isFailed()) {
					age = now - this.store.timestamp;
					// Zero or a negative maxAgeMillis accepts any age; a timestamp ahead of the
					// clock gives a negative age and is treated as stale.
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
	 * Reads the persisted status for callers outside the service; a missing key gives UNKNOWN,
	 * while an unknown stored name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77178.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String statusText = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusText);
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio77178_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Validates inputs first, reporting ERROR_SAVING for a missing playlist or a null or empty
	 * filename; on success status moves through SAVING to SAVED and PLAYLIST_SAVED carries the
	 * filename.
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
			i.setAction("com.lanrera.fullmp3.tatadev.Audio77178.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * Updates the field and persists the same value; commit blocks until written, so a status read
	 * elsewhere matches what the next broadcast reports.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77178.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status as the reason and includes filename or playlist id only when
	 * non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.lanrera.fullmp3.tatadev.Audio77178.PlaylistManager.broadcast.ERROR");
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

	public Audio77178_PlaylistManager() {
		super("Audio77178_PlaylistManager");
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
		// A store is left untouched during SAVING so a write in progress is not flagged as
		// cancelled; a load store or an expander that is running or pending is cancelled.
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
			if ("com.lanrera.fullmp3.tatadev.Audio77178.PlaylistManager.action.LOAD".equals(action)) {
				// Read file
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// 86400000 ms, or 24 hours, applies when no MAX_AGE_MILLISECS extra is given.
				long maxAgeMillis = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// Validate
				if ((filename == null) || ("".equals(filename))) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				} else {
					Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked ahead of the null result, giving CANCELLED_LOADING
					// through ERROR instead of PLAYLIST_NOT_LOADED.
					if (cancelled || ((this.store != null) && this.store.isCancelled()) || ((this.expander != null) && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (playlist == null) {
						Intent i = new Intent();
						i.setAction("com.lanrera.fullmp3.tatadev.Audio77178.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS gives the reason: NOT_FOUND, STALE or ERROR_LOADING.
						i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", this.status.name());
						i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(i);
					} else {
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction("com.lanrera.fullmp3.tatadev.Audio77178.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist changes only on success; any other outcome keeps
							// the earlier one.
							this.currentPlaylist = playlist;
							i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(i);
						}
					}
				}
			} else if ("com.lanrera.fullmp3.tatadev.Audio77178.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// Expands the shared playlist; if none is loaded, an ERROR broadcast with status
				// ERROR_EXPANDING and no extras is sent.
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
					// The empty string is excluded but null is not, so a missing filename with the
					// save flag set leads savePlaylist to report ERROR_SAVING.
					boolean saveAfterExpanding = ((!"".equals(filename))&&(intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));

					// Clearing the playlist lets control fall through to the result checks below
					// instead of returning early.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (this.expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Carries the current description, author, image and tracks into
								// the expander, then adds the four resource arrays and builds a
								// new playlist.
								playlist = this.expander
										.withDescription(playlist.getDescription())
										.with(playlist.getAuthor())
										.with(playlist.getImage())
										.with(playlist.getTracks())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					
					// A status of CANCELLED_EXPANDING here can only come from the cancel branch
					// above, because status changes only on this worker thread and was EXPANDING
					// before it; skipping avoids a second ERROR broadcast.
					if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel flag was seen above.
					} else if ((this.expander != null) && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else if (playlist == null) {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					} else {
						this.setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction("com.lanrera.fullmp3.tatadev.Audio77178.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							this.currentPlaylist = playlist;
							i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							this.sendBroadcast(i);
						}
						// The save follows the PLAYLIST_EXPANDED broadcast, so a failed save still
						// leaves the expansion announced and the shared playlist updated.
						if (saveAfterExpanding) {
							this.savePlaylist(playlist, filename);
						}
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if ("com.lanrera.fullmp3.tatadev.Audio77178.PlaylistManager.action.SAVE".equals(action)) {
				// Saves the shared playlist; with none loaded or expanded yet, savePlaylist
				// reports ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				this.savePlaylist(this.currentPlaylist, filename);
			} else if ("com.lanrera.fullmp3.tatadev.Audio77178.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled by onStartCommand()
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handles CANCEL at delivery on the main thread, before queueing, so it can flag a store
		// or expander that the worker is still using for an earlier request.
		if ((intent != null) && ("com.lanrera.fullmp3.tatadev.Audio77178.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
			this.cancelled = true;
			if (this.store != null) {
				this.store.state = TaskState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still passed on and queued; its onHandleIntent branch is empty.
		return super.onStartCommand(intent, flags, startId);
	}

}
