package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/** An {@link IntentService} subclass for loading, expanding or saving a playlist in the background.
 * <p>
 * <b>ACTIONS</b>
 * This service may be started with an Intent holding one of
 * the following actions:
 * <ul>
 * <li>{@link #ACTION_LOAD}</li>
 * <li>{@link #ACTION_EXPAND}</li>
 * <li>{@link #ACTION_SAVE}</li>
 * <li>{@link #ACTION_CANCEL}</li>
 * </ul>
 * <b>BROADCASTS</b>
 * <p>
 * When this service completes an action, it sends one of the following broadcasts:
 * <ul>
 * <li>{@link #BROADCAST_PLAYLIST_EXPANDED}</li>
 * <li>{@link #BROADCAST_PLAYLIST_LOADED}</li>
 * <li>{@link #BROADCAST_PLAYLIST_NOT_LOADED}</li>
 * <li>{@link #BROADCAST_PLAYLIST_SAVED}</li>
 * <li>{@link #BROADCAST_ERROR}</li>
 * </ul>
 * <p>
 * After a load action, listeners of the {@link #BROADCAST_PLAYLIST_LOADED} will obtain the freshly-loaded playlist
 * by calling {@link #getCurrentPlaylist} which returns a {@link Playlist} object.
 */
public class Audio77118_PlaylistManager extends IntentService {

    /*==========================
        CONSTANTS
    ==========================*/
	/**
     * Broadcast sent when a playlist has been loaded.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
        "com.lanrera.fullmp3.tatadev.Audio77118.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast sent when a playlist could not be loaded, for example because
     * the saved file is stale or missing.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.lanrera.fullmp3.tatadev.Audio77118.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast sent when a playlist has been expanded.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.lanrera.fullmp3.tatadev.Audio77118.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * This filter is used to broadcast that this service completed
     * with an ERROR status condition.
     */
    public static final String BROADCAST_ERROR =
        "com.lanrera.fullmp3.tatadev.Audio77118.PlaylistManager.broadcast.ERROR";

    /**
     * This filter is used to broadcast that a playlist has been saved.
     *
     * @see Playlist
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
        "com.lanrera.fullmp3.tatadev.Audio77118.PlaylistManager.broadcast.PLAYLIST_SAVED";


    /**
     * The preferences file is named for this class, so status written here is read back only
     * through this class's readStatus.
     */
    private static final String PREFS_KEY =
        "com.lanrera.fullmp3.tatadev.Audio77118.PlaylistManager";

    /**
     * Holds PlaylistStatus.name(); readStatus converts it back with valueOf, so the stored text
     * must be an exact constant name.
     */
    private static final String PREFS_STATUS_KEY = "STATUS";

	/**
     * Action to load the playlist from a file.
     * 
     * @see #BROADCAST_PLAYLIST_LOADED
     * @see #BROADCAST_PLAYLIST_NOT_LOADED
     */
    public static final String ACTION_LOAD =
        "com.lanrera.fullmp3.tatadev.Audio77118.PlaylistManager.action.LOAD";

    /**
     * Action to expand the current playlist.
     * 
     * @see #BROADCAST_PLAYLIST_EXPANDED
     * @see #BROADCAST_ERROR
     */
    public static final String ACTION_EXPAND =
        "com.lanrera.fullmp3.tatadev.Audio77118.PlaylistManager.action.EXPAND";

    /**
     * Action to save the current playlist to a file.
     *
     * @see #BROADCAST_PLAYLIST_SAVED
     * @see #BROADCAST_ERROR
     */
    public static final String ACTION_SAVE =
        "com.lanrera.fullmp3.tatadev.Audio77118.PlaylistManager.action.SAVE";

    /**
     * Action to cancel a running operation.
     */
    public static final String ACTION_CANCEL =
        "com.lanrera.fullmp3.tatadev.Audio77118.PlaylistManager.action.CANCEL";

    /** The expiry default is one day. */
	public static final long MILLISECS_DEFAULT_EXPIRY = 86400000L;

    
    /*==========================
        EXTENDED DATA
    ==========================*/
    public static final String EXTRA_PREFIX = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra";

    /**
     * Extra specifying the file from which to load, or to which to save,
     * playlist data.
     * @see #ACTION_LOAD
     * @see #ACTION_SAVE
     * @see #BROADCAST_PLAYLIST_LOADED
     * @see #BROADCAST_PLAYLIST_SAVED
     */
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";

    /**
     * Extra specifying the maximum age in milliseconds of the locally saved playlist.
     * An older file is treated as stale and not loaded.
     *
     * @see #MILLISECS_DEFAULT_EXPIRY
     * @see #ACTION_LOAD
     * @see #BROADCAST_PLAYLIST_LOADED
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";

    /**
     * Extra holding the playlist ID in expanded and error broadcasts.
     * 
     * @see #BROADCAST_PLAYLIST_EXPANDED
     * @see #BROADCAST_ERROR
     */
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";

    /**
     * Extra specifying the resource ID to pass to
     * {@link Resources#getStringArray(int)} to load the tracks' filenames.
     * 
     * @see #ACTION_EXPAND
     * @see #EXTRA_TITLES_RES_ID
     * @see #EXTRA_DESCRIPTIONS_RES_ID
     * @see #EXTRA_TRACK_TYPES_RES_ID
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";

    /**
     * Extra specifying the resource ID to pass to
     * {@link Resources#getStringArray(int)} to load the track titles.
     * 
     * @see #ACTION_EXPAND
     * @see #EXTRA_FILES_RES_ID
     * @see #EXTRA_DESCRIPTIONS_RES_ID
     * @see #EXTRA_TRACK_TYPES_RES_ID
     */
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";

    /**
     * Extra specifying the resource ID to pass to
     * {@link Resources#getStringArray(int)} to load the track descriptions.
     * 
     * @see #ACTION_EXPAND
     * @see #EXTRA_FILES_RES_ID
     * @see #EXTRA_TITLES_RES_ID
     * @see #EXTRA_TRACK_TYPES_RES_ID
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";

    /**
     * Extra specifying the resource ID to pass to
     * {@link Resources#getStringArray(int)} to load the track types.
     * 
     * @see #ACTION_EXPAND
     * @see #EXTRA_FILES_RES_ID
     * @see #EXTRA_TITLES_RES_ID
     * @see #EXTRA_DESCRIPTIONS_RES_ID
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";

    /**
     * Extra signaling whether the expanded playlist should be saved. If so,
     * the file will be named using this same Intent's
     * {@link #EXTRA_FILENAME} extra.
     * 
     * @see #ACTION_EXPAND
     * @see #EXTRA_FILENAME
     * @see #BROADCAST_PLAYLIST_EXPANDED
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";

    /**
     * Extra holding one of the {@link PlaylistStatus} enum value names.
     * 
     * @see #BROADCAST_PLAYLIST_NOT_LOADED
     * @see #BROADCAST_ERROR
     */
    public static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";

    /*==========================
        DATA MEMBERS
    ==========================*/
    private         volatile    PlaylistStore       store;
    /**
     * These fields are written on the worker thread by onHandleIntent and read on the main thread
     * by onStartCommand and onDestroy. volatile makes each write visible across those threads
     * without locking.
     */
    private         volatile    PlaylistExpander    expander;
    /**
     * Set only by a CANCEL intent in onStartCommand, and nothing in this class resets it to false,
     * so every later LOAD or EXPAND on this instance reports cancellation.
     */
    private         volatile    boolean             cancelled;
    /**
     * In-memory copy of the last value given to setStatus. The error and NOT_LOADED broadcasts
     * report this field, not the stored preference.
     */
    private			volatile	PlaylistStatus		status = PlaylistStatus.UNKNOWN;

    /**
     * Playlist resulting from the last successful
     * {@link #ACTION_LOAD} or {@link #ACTION_EXPAND} operation.
     */
    private			static 		Playlist 		currentPlaylist;

    /*==========================
        ACCESSORS
    ==========================*/
    static Playlist getCurrentPlaylist() {
		// The field is static, so the playlist outlives this service instance and is shared by all
		// callers in the process. It stays null until a LOAD, an EXPAND or setCurrentPlaylist sets
		// it.
		return currentPlaylist;
	}


    /*==========================
        CONSTRUCTORS AND FINALIZERS
    ==========================*/

     public Audio77118_PlaylistManager() {
         // IntentService uses this name for its single worker thread, which handles intents one at
         // a time in arrival order.
         super("Audio77118_PlaylistManager");
     }

    /*==========================
        METHODS
    ==========================*/
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	// Returns null whenever the load does not succeed and leaves the reason in status as
    	// STALE, NOT_FOUND or ERROR_LOADING. A cancelled load that throws nothing leaves
    	// status unchanged.
    	Playlist playlist = null;
    	// Assigning the field, rather than a local, lets onStartCommand and onDestroy reach this
    	// load to cancel it.
    	store = new PlaylistStore();
    	long now;
    	if (store != null) {
			try {
				// The time is taken before the load, so time spent reading the file does not add
				// to its age.
				now = System.currentTimeMillis();
				store.load(this, filename);				// Start load
    			if (!store.isCancelled() && !store.hasFailed()) {	// If the load was neither cancelled nor failed...
    				// For example, now = 1,000,000,000 and timestamp = 900,000,000 give an age of
    				// 100,000,000 ms. That is more than the default 86,400,000 (24 h), so the file
    				// is STALE.
    				long ageMillisecs = now - store.timestamp;
    				// A timestamp later than now gives a negative age, which also counts as STALE.
    				// A zero or negative maxAgeMillisecs skips the age test, so any file that
    				// loads is used.
    				if (maxAgeMillisecs > 0L && (ageMillisecs < 0L || ageMillisecs > maxAgeMillisecs)) {
    					// The file is older than the specified expiry
    					setStatus(PlaylistStatus.STALE);
    				} else {
    					playlist = store.getPlaylist(this);	// The store is fine. Return the playlist.
    					setStatus(PlaylistStatus.FRESH);
    				}
    			} else if (store.hasFailed()) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so this catch must come before the
				// IOException one or it would never run.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	return playlist;
    }

    /**
     * Read the current status in the preference object for this class.
     * @param context The context in which to read the status, such as a Service or Activity.
     * @return PlaylistStatus value.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus rv = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
        // When nothing has been stored yet, the result is UNKNOWN.
        if (prefs != null && prefs.contains(PREFS_STATUS_KEY)) {
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // constant name.
            rv = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return rv;
    }

	/**
     * Sets the current playlist.
     * @param playlist the new current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
		Audio77118_PlaylistManager.currentPlaylist = playlist;
	}

    /**
     * Saves the playlist to the given file and broadcasts the result.
     * @param playlist the playlist to save
     * @param filename the file to save to
     */
	private void savePlaylist(Playlist playlist, String filename) {
    	// A null playlist, or a null or empty filename, skips the store and falls through to
    	// ERROR_SAVING and an error broadcast.
    	if (playlist != null && filename != null && !"".equals(filename)) {
			// EXPAND calls this with status EXPANDED, so SAVING is set here. onDestroy checks for
			// SAVING to let the write finish.
			setStatus(PlaylistStatus.SAVING);
			// This replaces any store left by an earlier load, so a later cancel targets this
			// save.
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
    		try {
				store.save(this, filename);
	    		// SAVED is stored before the broadcast, so a receiver that calls readStatus sees
	    		// SAVED.
	    		setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}   		
   		// broadcastError reports the status field, so it must run after setStatus.
   		setStatus(PlaylistStatus.ERROR_SAVING);
   		broadcastError(filename, null);
    }

    /**
     * Convenience method to maintain the persistent preference value to save the current status.
     * @param status the new status
     */
    private void setStatus(PlaylistStatus status) {
		this.status = status;
    	SharedPreferences prefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
    	if (prefs != null) {
    	    SharedPreferences.Editor editor = prefs.edit();
    	    if (editor != null) {
    	        editor.putString(PREFS_STATUS_KEY, status.name());
    	        // commit writes synchronously, so readStatus sees the new value as soon as this
    	        // returns. The value survives process death, so a run that ends mid-operation
    	        // leaves LOADING, EXPANDING or SAVING stored.
    	        editor.commit();
    	    }
    	}
    }

	/**
	 * Convenience method to broadcast the error condition.
	 * @param filename the file concerned, or null
	 * @param playlistId the playlist concerned, or null
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers must set status first. Receivers get the enum name and can convert it with
		// PlaylistStatus.valueOf.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		// Filename and ID extras are added only when they are non-null, so receivers must handle
		// their absence.
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(intent);		
	}

    /**
     * Read the current persistent preference value to determine whether
     * the manager is expanding.
     * @param ctxt
     * @return true if currently expanding; otherwise this method returns false
     */
    static boolean isExpanding(ContextWrapper ctxt) {
        // This reads the stored value, so any component can call it without a reference to the
        // service.
        return (readStatus(ctxt) == PlaylistStatus.EXPANDING);
    }

    /**
     * Read the current persistent preference value to determine whether
     * the manager is loading or expanding.
     * @param ctxt
     * @return true if currently loading or expanding; otherwise this method returns false
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctxt) {
        PlaylistStatus status = Audio77118_PlaylistManager.readStatus(ctxt);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Indicates whether the manager is currently saving or expanding.
     * @return true if saving or expanding; false otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctxt) {
        PlaylistStatus status = Audio77118_PlaylistManager.readStatus(ctxt);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

	@Override
	public void onCreate() {
        super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel running work unless a save is in progress.
		// If store is null, okay to assume it's not loading or saving.
		// If expander is null, okay to assume not expanding, too.
		if (status != PlaylistStatus.SAVING) {
			// While status is SAVING, the store is left running so the write can complete.
			if (store != null && (store.isLoading() || store.isSaving())) {
				store.state = TaskState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status is.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
        	Intent intent2;
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename is checked, so readers see LOADING for the
                // whole run, including the error path.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Load command optionally specifies an expiry.
                // Default is 24 hours; specify zero or a negative
                // value to let the playlist manager use the
                // saved file regardless of age; or specify
                // a positive value to indicate the age
                // up to which the saved file may be used.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_DEFAULT_EXPIRY);
                Playlist playlist = null;
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Try to load the playlist
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any cancel signal takes precedence even over a successful load, and
                    // currentPlaylist is then left unchanged.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Operation was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Playlist is loaded. Make it available via getCurrentPlaylist and notify
                        // listeners with an Intent.
                        if (playlist != null) {
                            intent2 = new Intent();
                            intent2.setAction(BROADCAST_PLAYLIST_LOADED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is set before the broadcast, so receivers calling
                            // getCurrentPlaylist get the new one.
                            setCurrentPlaylist(playlist);
                            intent2.putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(intent2);
                        }
                    } else {
                        // For some reason the playlist couldn't be loaded
                        intent2 = new Intent();
                        intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // Reports the status loadPlaylist left, so receivers can tell stale,
                        // missing and unreadable files apart.
                        intent2.putExtra(EXTRA_STATUS,this.status.name());
                        intent2.putExtra(EXTRA_FILENAME, filename);
                        this.sendBroadcast(intent2);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands whatever an earlier LOAD or EXPAND stored. Because intents run in order,
                // a LOAD queued before this completes first.
                final Playlist basePlaylist = getCurrentPlaylist();
                if (basePlaylist != null) {
                    final String playlistId = basePlaylist.getId();
                    // All four resource IDs must be supplied. A missing extra reads as 0, which
                    // getStringArray rejects with Resources.NotFoundException.
                    final int   filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int   titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int   descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int   trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    final boolean saveAfterExpanding;
                    // Only an empty filename forces false. A null filename keeps the extra's
                    // value, and savePlaylist then reports ERROR_SAVING.
                    if ("".equals(filename)) {
                        saveAfterExpanding = false;
                    } else {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist mbox;
                    // This catches only a cancel that arrived before expansion began. A cancel
                    // during expand() shows up through expander.isCancelled below.
                    if (cancelled) {
                        // Operation was cancelled
                        mbox = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                    } else if (basePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so onStartCommand and onDestroy can cancel it
                            // while expand() runs.
                            expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                mbox = expander.setTitle(basePlaylist.getTitle())
                                                .setDescription(basePlaylist.getDescription())
                                                .setVersion(basePlaylist.getVersion())
                                                .setDate(basePlaylist.getDate())
                                                .setTracks(files, titles, descriptions, trackTypes)
                                                .expand();
                            } else {
                                mbox = null;
                            }
                        } else {
                            mbox = null;
                        }
                    } else {
                        // getCurrentPlaylist returned null. Cannot continue.
                        mbox = null;
                    }
                    // Checked before the result, so a cancelled expansion is reported as cancelled
                    // even if expand returned a playlist.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancellation was already reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        // Operation was cancelled
                        // Changing to CANCELLED_EXPANDING ensures that
                        // isLoadingOrExpanding will return false
                        // and thus permit subsequent functions to proceed.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (mbox != null) {
                        // Expanded playlist is available. Broadcast an Intent to notify potential listeners.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (mbox != null) {
                            intent2 = new Intent();
                            intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is set before the broadcast, so receivers read the
                            // expanded playlist.
                            setCurrentPlaylist(mbox);
                            intent2.putExtra(EXTRA_PLAYLIST_ID, mbox.getId());
                            this.sendBroadcast(intent2);
                        }
                        // Saving follows the EXPANDED broadcast, so listeners get
                        // PLAYLIST_EXPANDED first, then PLAYLIST_SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(mbox, filename);
                        }
                    } else {
                        // For some reason the playlist couldn't be expanded
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // currentPlaylist is null. Cannot continue.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist ID or filename is known here, so the broadcast carries only the
                    // status.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null current playlist or a missing filename ends as ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do here; cancelling is handled
                // in onStartCommand.
            }
        }
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so CANCEL reaches a job
		// already running on the worker thread instead of waiting behind it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					// If the store still exists,
					// there is potentially a supporting task running.
					// Tell this task to cancel operation
					store.state = TaskState.CANCELLED;					
				}
				if (expander != null) {
					// If expander is not null,
					// tell it to cancel operation
					expander.cancel();					
				}
				// onDestroy follows, and IntentService then quits its worker looper, so intents
				// still queued are not handled.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued here, but its branch in onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
