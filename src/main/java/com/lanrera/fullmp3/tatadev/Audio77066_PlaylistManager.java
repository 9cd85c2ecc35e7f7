/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * chosen by intent action, and announces each outcome by broadcast with a status, filename or
 * playlist id. A static playlist field links the actions: LOAD fills it from a stored file, EXPAND
 * rebuilds it with tracks from string-array resources, and SAVE writes it out, so EXPAND and SAVE
 * depend on an earlier load or setPlaylist call. Each status change is committed to private shared
 * preferences, so the static query methods can check progress from any context. CANCEL is
 * intercepted in onStartCommand on the main thread and signals the worker through volatile fields.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77066_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives any one service instance; it is replaced only when a load or expand
	 * succeeds, and a failure or cancel keeps the old playlist.
	 */
	static private Playlist currentPlaylist;
	
	/**
	 * Last status written by setStatus, kept in memory for broadcast extras and for onDestroy's
	 * check that spares a running save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Becomes true only through a CANCEL intent and is never cleared, so each later LOAD or EXPAND
	 * on this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	private volatile PlaylistExpander expander;
	/**
	 * Volatile because the main thread reads and cancels the store the worker thread is using.
	 */
	private volatile PlaylistStore store;
	
	public Audio77066_PlaylistManager() {
		super("Audio77066_PlaylistManager");
	}
	
	/*
	 * Returns current playlist.
	 */
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	
	/*
	 * Sets current playlist.
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/*
	 * Returns status of playlist loading/expanding activity. 
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Reads the same preferences name and key that setStatus writes; with no key it returns
		// UNKNOWN, and an unrecognised stored name makes valueOf throw IllegalArgumentException.
		SharedPreferences sharedPreferences = context.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77066.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			String statusName = sharedPreferences.getString("STATUS", status.name());
			status = PlaylistStatus.valueOf(statusName);
		}

		return status;
	}
	
	/*
	 * Loads named playlist with status checks.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		// Set on the field before the read begins so that a concurrent CANCEL marks this store.
		store = new PlaylistStore();
		if (store != null) {
			try {
				// Captured before reading so the read time is not added to the file's age.
				long now = System.currentTimeMillis();
				
				store.read(this, filename);
				// A cancelled read leaves the status as it was (LOADING from onHandleIntent), a
				// failed read sets ERROR_LOADING, and both return null.
				if (store.isFailed() && !store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else if (!(store.isCancelled() || store.isFailed())) {
		    		// Example: with the default 86,400,000 ms limit, a file stamped 25 hours ago
		    		// has age 90,000,000 and is STALE, returning null; a future timestamp gives a
		    		// negative age and is also STALE, and a limit of 0 or less accepts any age as
		    		// FRESH.
		    		long age = now - store.timestamp;
					// if maximum file age is set and actual age exceeds max age or file creation date not set
	    			if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
	    				setStatus(PlaylistStatus.STALE);
	    			} else {
	    				playlist = store.getPlaylist(this);
	    				setStatus(PlaylistStatus.FRESH);
	    			}
				}
			} catch (FileNotFoundException e) {
				// If such file doesn't exist then forget about it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// A missing file maps to NOT_FOUND and any other IOException to ERROR_LOADING;
				// null is returned either way, and the caller then sends PLAYLIST_NOT_LOADED
				// unless cancelled.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/*
	 * Saves named playlist with status checks.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		Intent broadcastIntent;
    	// A null playlist, a null or empty filename, or a failing write all end in ERROR_SAVING
    	// and an ERROR broadcast.
    	if (playlist != null && filename != null && !"".equals(filename)) {
	    	try {
	    		setStatus(PlaylistStatus.SAVING);
	    		// Held in the field while the status is SAVING, which is what keeps onDestroy from
	    		// cancelling this write.
	    		store = new PlaylistStore(playlist);
				if (store != null) {
		    		store.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
	    			broadcastIntent = new Intent();
	    			broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77066.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    			broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
	    			sendBroadcast(broadcastIntent);
	    			return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// Must match the name readStatus uses; commit is synchronous, so the stored value is
		// visible to readers once this returns.
		SharedPreferences sharedPreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77066.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/*
	 * Broadcasting error information.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77066.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status stored by the last setStatus call, so callers set the failure status
        // first.
        broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
        	broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
        	broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
		sendBroadcast(broadcastIntent);		
	}
	
	/**
	 * Returns true if activity is in expanding state.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.EXPANDING;
	}

	/*
	 * Returns current status for loading or expanding playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/*
	 * Returns current status for saving or expanding playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate () {
		super.onCreate();
	}
	
	/* (non-Javadoc)
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Pending or running loads are cancelled by writing the store state, but a save in
		// progress is allowed to complete.
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
	    super.onDestroy();
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			Intent broadcastIntent;
			// Called on the worker thread, one intent at a time in the order they arrived.
			if ("com.lanrera.fullmp3.tatadev.Audio77066.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				long maxAgeMilliSecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);
				if (filename != null && !"".equals(filename)) {
					final Playlist p = loadPlaylist(filename, maxAgeMilliSecs);
					
					// Evaluated after the read, so a cancel that landed during it discards even a
					// loaded playlist; an expander cancelled by an earlier EXPAND on this instance
					// has the same effect.
					if (cancelled || (store != null && store.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
		    			broadcastError(filename, null);
					} else {
						if (p != null) {
							if (p != null) {
								broadcastIntent = new Intent();
								broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77066.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast so receivers reading getPlaylist get
								// the loaded playlist.
								currentPlaylist = p;
								broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);		
							}
						} else {
							broadcastIntent = new Intent();
							broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77066.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
				        	broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);		
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
	    			broadcastError(filename, null);
				}

			} else if ("com.lanrera.fullmp3.tatadev.Audio77066.PlaylistManager.action.EXPAND".equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist p = currentPlaylist;
				if (p != null) {
					String playlistId = p.getId();
					
					Resources res;
					// Each id falls back to 0, which names no resource, when its extra is missing,
					// so all four string-array ids must be supplied.
					int files1_res_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles1_res_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptions1_res_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int track_types1_res_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
					// A null filename is not equal to the empty string and passes here;
					// savePlaylist later rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					if (cancelled) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, p.getId());
		    			p = null;
		    			return;
					} else {
						if (p != null && (res = getResources()) != null) {
								// Stored in the field before building so onStartCommand or
								// onDestroy can cancel it during addTracks.
								expander = new PlaylistExpander(p.getId(), p.getTitle());
								if (expander != null) {
									String[] files = res.getStringArray(files1_res_id);
									String[] titles = res.getStringArray(titles1_res_id);
									String[] descriptions = res.getStringArray(descriptions1_res_id);
									String[] trackTypes = res.getStringArray(track_types1_res_id);
									p = expander
												.withTracks(p.getTracks())
												.with(p.getDescription())
												.with(p.getAuthor())
												.with(p.getCreationDate())
												.addTracks(
														files,
														titles,
														descriptions,
														trackTypes
														)
												.build();
								}
						} else {
							p = null;
						}
					}
					// A cancel wins even when build returned a playlist, so currentPlaylist keeps
					// its previous value.
					if ((expander != null && expander.isCancelled())) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlistId);
					} else if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (p != null) {
							broadcastIntent = new Intent();
							broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77066.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = p;
							broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", p.getId());
							sendBroadcast(broadcastIntent);		
						}
						// Saving follows the EXPANDED broadcast on the same thread, and its SAVED
						// or ERROR_SAVING status overwrites EXPANDED.
						if (saveAfterExpanding) {
							savePlaylist(p, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
		    			broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
	    			broadcastError(null, null);
				}

			} else if ("com.lanrera.fullmp3.tatadev.Audio77066.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));
			} else if ("com.lanrera.fullmp3.tatadev.Audio77066.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
    }
	
	
	/**
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.Audio77066.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled on the main thread before queuing, so it can reach work already running
				// on the worker; super still queues the intent, which onHandleIntent ignores.
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return  super.onStartCommand(intent, flags, startId);
	}
	
}
