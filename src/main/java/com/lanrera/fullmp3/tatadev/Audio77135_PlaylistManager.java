/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome as a broadcast carrying the filename,
 * playlist ID or status name. Progress is recorded as a PlaylistStatus both in the status field
 * and in private SharedPreferences, so the static readStatus helpers can report it to callers
 * without a service instance. The loaded or expanded playlist is kept in a static field shared
 * with the rest of the package, so expand and save work on whatever an earlier load, expand or
 * setCurrentPlaylist left there. A cancel intent is acted on in onStartCommand before it is
 * queued, by setting volatile flags that the worker checks around loading and expanding.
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

public class Audio77135_PlaylistManager extends IntentService {

	// Action strings
    public static final String ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77135.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77135.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77135.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77135.PlaylistManager.action.CANCEL";

    // Extras
    public static final String EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";

    // Broadcasts
    public final static String BROADCAST_PLAYLIST_LOADED = "com.lanrera.fullmp3.tatadev.Audio77135.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77135.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_PLAYLIST_EXPANDED = "com.lanrera.fullmp3.tatadev.Audio77135.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_PLAYLIST_SAVED = "com.lanrera.fullmp3.tatadev.Audio77135.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public final static String BROADCAST_ERROR = "com.lanrera.fullmp3.tatadev.Audio77135.PlaylistManager.broadcast.ERROR";

    // Other constants
    private static final String PREFS_NAME = "com.lanrera.fullmp3.tatadev.Audio77135.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * Freshness limit used when a load intent has no max-age extra: 24 × 60 × 60 × 1000 = 86400000
     * ms, one day.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Volatile because the worker thread writes it while onDestroy on the main thread reads it;
     * broadcastError also sends its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save, and marked CANCELLED from the main thread in onStartCommand
     * or onDestroy while the worker may still be using it.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Load also checks this, so an expander cancelled during an earlier expand makes a later load
     * in the same instance report CANCELLED_LOADING.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a cancel intent; nothing in this class clears it, so every later load or expand
     * in this instance ends as cancelled.
     */
    private volatile boolean cancelRequested = false;
    /**
     * Input to expand and save; set by a successful load or expand and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

	/**
	 * Null until a successful load or expand, or setCurrentPlaylist, has stored a playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only when the stored copy loaded and is fresh. Otherwise it returns
	 * null with status STALE, NOT_FOUND or ERROR_LOADING, or with status unchanged if the store
	 * reports cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
    	playlistStore = new PlaylistStore();
    	if (playlistStore != null) {
	    	try {
	        	// Try to load the playlist from the filename specified
				final long now = System.currentTimeMillis();
	        	// now is taken before the read, so time spent loading is not counted in the age.
	        	playlistStore.load(this, filename);
	    		// Check if loaded OK
	    		if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// Check playlist is still fresh
	    			final long age = now - playlistStore.timestamp;
					// A max age of 0 or less turns the check off. With 86400000, a timestamp 1000
					// ms old gives age 1000 and is fresh, one 90000000 ms old is stale, and a
					// timestamp in the future gives a negative age and is stale too.
					if (maxAgeMillis > 0L && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
		    			// Get playlist object
		    			playlist = playlistStore.getPlaylist(this);
		    			setStatus(PlaylistStatus.FRESH);
					}
	    		} else if (playlistStore.isFailed()) {
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    		}
	    	} catch (FileNotFoundException e) {
	    		// Caught before IOException, its superclass, so a missing file is reported as
	    		// NOT_FOUND rather than ERROR_LOADING.
	    		setStatus(PlaylistStatus.NOT_FOUND);
	    	} catch(IOException e) {
	    		e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
	    	}
    	}
    	return playlist;
    }

    /**
     * Reads the persisted status so any component can poll progress; returns UNKNOWN when none has
     * been stored. valueOf throws IllegalArgumentException if the stored text is not a
     * PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (settings != null && settings.contains(PREF_STATUS)) {
    		status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
    	return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Success sets SAVED and broadcasts the filename; a null playlist, a null or empty filename,
	 * or an IOException from save all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
        	// Save the playlist
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Broadcast playlist saved
				final Intent savedIntent = new Intent();
				savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(savedIntent);
				return; // We're done
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		// Broadcast save error
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so readStatus called after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
        this.status = status;
    	final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (settings != null) {
    		final SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putString(PREF_STATUS, status.name());
    			editor.commit();
    		}
    	}
    }

	/**
	 * Sends the current status name, so each caller sets the status first; filename and playlist
	 * ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(errorIntent);
	}

	/**
	 * These helpers read the persisted status, not the field, so they work when the service is not
	 * running; a status left by an earlier run stays until overwritten.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
    	final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio77135_PlaylistManager() {
        super("Audio77135_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread when the service stops, including after stopSelf from a cancel
     * intent. A store task is not marked cancelled while the status is SAVING; a pending or
     * running expander is cancelled.
     */
    @Override
    public void onDestroy() {
    	// Cancel current store task (if any)
		if (status != PlaylistStatus.SAVING && 
			playlistStore != null &&
			(playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
    	// Cancel current playlist expander task (if any)
    	if (playlistExpander != null &&
    		(playlistExpander.isPending() || playlistExpander.isRunning())) {
    		playlistExpander.cancel();
    	}
        super.onDestroy();
    }

    /**
     * IntentService delivers queued intents here one at a time, so load, expand and save never
     * overlap within one instance; ACTION_CANCEL and unknown actions do nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
    			// Persisted first so isLoadingOrExpanding reports true while the file is read.
    			setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            	if (filename != null && !"".equals(filename)) {
            		final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after loading returns, so a playlist read before the cancel is
					// discarded and reported as CANCELLED_LOADING.
					if (cancelRequested ||
						(playlistStore != null && playlistStore.isCancelled()) ||
						(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// Broadcast load cancelled
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							// Broadcast playlist loaded
							if (playlist != null) {
								final Intent loadedIntent = new Intent();
								loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a fresh load replaces the shared playlist; a stale, missing
								// or failed load leaves the previous one in place.
								currentPlaylist = playlist;
								loadedIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(loadedIntent);
							}
						} else {
							// Broadcast playlist not loaded
							final Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Status here is STALE, NOT_FOUND or ERROR_LOADING.
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(notLoadedIntent);
						}
					}
            	} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					// Broadcast filename missing
					broadcastError(filename, null);
            	}
            } else if (ACTION_EXPAND.equals(action)) {
    			setStatus(PlaylistStatus.EXPANDING);
				// Copied once into a local so the whole expansion uses one playlist even if
				// setCurrentPlaylist runs meanwhile.
				final Playlist currentPlaylist = Audio77135_PlaylistManager.currentPlaylist;
            	Playlist expandedPlaylist = null;
				final String inputPlaylistId =
					(currentPlaylist != null ? currentPlaylist.getId() : null);
            	if (currentPlaylist != null) {
	            	// An absent extra gives 0, which is not a valid resource ID; getStringArray
	            	// then throws Resources.NotFoundException.
	            	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	// Saving after expansion needs the extra set and a filename that is not empty;
	            	// a null filename passes this test, and savePlaylist then reports
	            	// ERROR_SAVING.
	            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	            	final boolean saveAfterExpanding =
						(!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// A cancel that arrived before expansion ends the request here with
					// CANCELLED_EXPANDING and the input playlist ID, without creating an expander.
					if (cancelRequested) {
						 // As cancelled we don't want any results
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Broadcast expand cancelled
						broadcastError(null, currentPlaylist.getId());
						return;
					} else if (currentPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The expander starts from the current playlist's ID and title and is
							// given its description, author, tracks and image URL before the
							// tracks from resources are added.
							playlistExpander =
								new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
							if (playlistExpander != null) {
								final String[] files =
									resources.getStringArray(filesResId);
								final String[] titles =
									resources.getStringArray(titlesResId);
								final String[] descriptions =
									resources.getStringArray(descriptionsResId);
								final String[] trackTypesStrings =
									resources.getStringArray(trackTypesResId);
								// Expand the playlist with the files provided
								expandedPlaylist = playlistExpander
									.setDescription(currentPlaylist.getDescription())
									.with(currentPlaylist.getAuthor())
									.with(currentPlaylist.getTracks())
									.with(currentPlaylist.getImageUrl())
									.addTracks(files, titles, descriptions, trackTypesStrings)
									.build();
							}
						}
					}
					// An expander cancelled while building overrides any result, which is then
					// dropped.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Broadcast expander cancelled
						broadcastError(null, inputPlaylistId);
					} else {
						if (expandedPlaylist != null) {
			    			setStatus(PlaylistStatus.EXPANDED);
							// Broadcast playlist expanded
							if (expandedPlaylist != null) {
								final Intent expandedIntent = new Intent();
								expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before the broadcast, so a receiver calling
								// getCurrentPlaylist gets the expanded playlist.
								Audio77135_PlaylistManager.currentPlaylist = expandedPlaylist;
								expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
								sendBroadcast(expandedIntent);
							}
			            	// Runs after the expanded broadcast, so receivers get EXPANDED before
			            	// SAVED or the save error.
			            	if (saveAfterExpanding) {
			            		savePlaylist(expandedPlaylist, filename);
			            	}
						} else {
			    			setStatus(PlaylistStatus.ERROR_EXPANDING);
							// Broadcast error
							broadcastError(null, inputPlaylistId);
						}
					}
            	} else {
	    			setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Broadcast error
					broadcastError(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
    			setStatus(PlaylistStatus.SAVING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Saves whatever the last load, expand or setCurrentPlaylist left; with none,
            	// savePlaylist reports ERROR_SAVING.
            	savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for each intent before IntentService queues it, so a cancel takes
     * effect while an earlier intent is still being handled on the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
	        	cancelRequested = true;
	        	// Cancel any current store task
	    		if (playlistStore != null) {
	    			// Marked cancelled whatever its state, unlike onDestroy, which skips this
	    			// while saving.
	    			playlistStore.state = TaskState.CANCELLED;
	    		}
	        	// Cancel any current playlist expander task
	    		if (playlistExpander != null) {
	    			playlistExpander.cancel();
	    		}
	    		// Stopping the service leads to onDestroy, which repeats the cancellation checks.
	    		stopSelf();
	        }
    	}
		// The cancel intent is still passed on and queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
    }
}
