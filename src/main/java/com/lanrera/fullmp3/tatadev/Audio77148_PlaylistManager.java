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
 * IntentService that handles LOAD, EXPAND and SAVE one at a time on its worker thread. Each step
 * is recorded as a PlaylistStatus, both in memory and in this class's own preference file, so
 * other components can poll it through the static helpers below. Results go out as broadcasts in
 * the default category rather than as return values.
 */
public class Audio77148_PlaylistManager extends IntentService {

    // region Constants ----------------------------------------------------------------------------
    // Actions
    public static final String ACTION_LOAD      = "com.lanrera.fullmp3.tatadev.Audio77148.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND    = "com.lanrera.fullmp3.tatadev.Audio77148.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE      = "com.lanrera.fullmp3.tatadev.Audio77148.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL    = "com.lanrera.fullmp3.tatadev.Audio77148.PlaylistManager.action.CANCEL";

    // Broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED        = "com.lanrera.fullmp3.tatadev.Audio77148.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED    = "com.lanrera.fullmp3.tatadev.Audio77148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED      = "com.lanrera.fullmp3.tatadev.Audio77148.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED         = "com.lanrera.fullmp3.tatadev.Audio77148.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR                  = "com.lanrera.fullmp3.tatadev.Audio77148.PlaylistManager.broadcast.ERROR";

    // Extras
    public static final String EXTRA_FILENAME                    = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
    /**
     * Unlike the action and broadcast names, the extra keys carry no class number, so they are the
     * same strings as in Audio77149_PlaylistManager.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS           = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS                      = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID                 = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID                = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID               = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID         = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID          = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING        = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // endregion


    // region Fields -------------------------------------------------------------------------------
    // The current playlist is kept in memory rather than passed in intents
    private static Playlist         currentPlaylist     = null;
    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile PlaylistStatus status              = PlaylistStatus.UNKNOWN;
    private volatile boolean        cancelled;
    private volatile PlaylistStore  playlistStore;
    private volatile PlaylistExpander playlistExpander;
    // endregion


    // region Getters and setters ------------------------------------------------------------------
    static Playlist getCurrentPlaylist() {
        // currentPlaylist is static, so it outlives a single service instance for as long as the
        // process lives. LOAD and EXPAND replace it, and EXPAND and SAVE read it.
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    // endregion


    // region Constructor and lifecycle events -----------------------------------------------------
    public Audio77148_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio77148_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A store left pending or running is marked cancelled unless the status is SAVING, so a write
     * in progress is never flagged as cancelled here.
     */
    @Override
    public void onDestroy() {
        // Cancel any loading, expanding, or saving in progress
        if (status != PlaylistStatus.SAVING && !(playlistStore == null) && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (!(playlistExpander == null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
    // endregion


    // region Process intents ----------------------------------------------------------------------
    @Override
    protected void onHandleIntent(Intent intent) {
        // Check if there is a valid intent
        if (intent != null) {
            // Get the intent details
            final String action = intent.getAction();

            // LOAD
            if (ACTION_LOAD.equals(action)) {
                ////////////////////////////////////////////////////////////////////////////////////
                // region LOAD action
                // Set the status
                setStatus(PlaylistStatus.LOADING);
                // Get the intent extras
                final String filename       = intent.getStringExtra(EXTRA_FILENAME);                     ///< The name of the saved file.
                // The default of 86400000 ms is one day (24 × 60 × 60 × 1000). A value of zero or
                // below turns the age check in loadPlaylist off.
                final long   maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);   ///< The maximum allowable age of the file in milliseconds before it is considered out of date (one day by default).
                // A file name is required
                if (!(filename == null) && !"".equals(filename)) {
                    // Load the specified file
                    Playlist   playlist     = loadPlaylist(filename, maxAgeMillisecs);
                    // Check if cancelled during loading, or if the playlist has been internally cancelled
                    if (cancelled || (!(playlistStore == null) && playlistStore.isCancelled()) || (!(playlistExpander == null) && playlistExpander.isCancelled())) {
                        // Cancellation wins over the result, so a playlist already loaded is
                        // discarded if CANCEL arrived meanwhile. playlistExpander is whatever the
                        // last EXPAND of this instance left, so an expander cancelled there also
                        // counts.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    // If the playlist has been successfully loaded
                    } else if (!(playlist == null)) {
                        // Broadcast the information that the file has been loaded
                        if (!(playlist == null)) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction    (BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before the broadcast is sent, so
                            // receivers can read it through getCurrentPlaylist.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra     (EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    // Broadcast the fact that the playlist could not be loaded
                    } else {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction    (BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status is the one loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra     (EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra     (EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                // No file name given
                } else {
                    // With a null file name, broadcastError leaves EXTRA_FILENAME out of the
                    // intent.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                // endregion
            // EXPAND
            } else if (ACTION_EXPAND.equals(action)) {
                ////////////////////////////////////////////////////////////////////////////////////
                // region EXPAND action
                // Set the status
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist_source  = getCurrentPlaylist();  ///< The playlist to expand
                // EXPAND works only on a playlist already held from a LOAD or an earlier EXPAND.
                // The source ID is taken up front so the error broadcasts below can name it.
                if (!(playlist_source == null)) {
                    // Get the intent extras
                    final String playlist_source_id = playlist_source.getId();  ///< Playlist identifier, for broadcasters that want it
                    // A missing resource extra yields 0, which is never a valid resource ID.
                    // getStringArray then throws Resources.NotFoundException, so all four extras
                    // must be supplied.
                    final int    files_res_id       = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);         ///< The resource ID for the string array containing the file IDs.
                    final int    titles_res_id      = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);        ///< The resource ID for the string array containing the file titles.
                    final int    descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);  ///< The resource ID for the string array containing the file descriptions.
                    final int    track_types_res_id  = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);   ///< The resource ID for the string array containing the file track types.
                    final String filename            = intent.getStringExtra(EXTRA_FILENAME);               ///< The file to which the playlist should be saved, when expanding is complete.
                    // "".equals(null) is false, so a missing file name still enables saving here.
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    final boolean save_playlist_after_expanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Get strings and create the playlist
                    Playlist playlist_expanded      = null;
                    // Check if cancelled before doing the expanding
                    final boolean cancelled_before_expanding = cancelled;
                    if (cancelled_before_expanding) {
                        // A CANCEL received before this point skips the resource reads entirely.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_source.getId());
                    } else if (!(playlist_source == null)) {
                        final Resources resources = getResources();
                        if (!(resources == null)) {
                            // The expanded playlist keeps the source's ID, title, description,
                            // author and image URL. The source tracks are set before the tracks
                            // from the four resource arrays are added.
                            playlistExpander = new PlaylistExpander(playlist_source.getId(), playlist_source.getTitle());
                            if (!(playlistExpander == null)) {
                                final String[] files        = resources.getStringArray(files_res_id);
                                final String[] titles       = resources.getStringArray(titles_res_id);
                                final String[] descriptions = resources.getStringArray(descriptions_res_id);
                                final String[] track_types  = resources.getStringArray(track_types_res_id);
                                playlist_expanded       = playlistExpander.setDescription(playlist_source.getDescription())
                                        .setAuthor(playlist_source.getAuthor())
                                        .setImageUrl(playlist_source.getImageUrl())
                                        .setTracks(playlist_source.getTracks())
                                        .addTracks(files, titles, descriptions, track_types)
                                        .build();
                            }
                        }
                    }
                    // Handle any cancellation after expanding
                    // Check if the playlist has been internally cancelled
                    if (cancelled_before_expanding) {
                        // Already reported above
                    } else if (!(playlistExpander == null) && playlistExpander.isCancelled()) {
                        // An expander cancelled during the build takes precedence over any
                        // playlist it returned.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_source_id);
                    // If the playlist was successfully expanded
                    } else if (!(playlist_expanded == null)) {
                        // A requested save runs only after the EXPANDED broadcast, so receivers
                        // see EXPANDED first and then SAVED or ERROR. The status moves EXPANDED,
                        // SAVING, then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast the information that the file has been expanded
                        if (!(playlist_expanded == null)) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction    (BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before sending, so receivers of the
                            // broadcast read the expanded playlist.
                            setCurrentPlaylist(playlist_expanded);
                            broadcastIntent.putExtra     (EXTRA_PLAYLIST_ID, playlist_expanded.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // If code is required to save the playlist afterwards, do it
                        if (save_playlist_after_expanding) {
                            // Save the playlist
                            savePlaylist(playlist_expanded, filename);
                        }
                    // Broadcast the fact that the playlist could not be expanded
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_source_id);
                    }
                // Broadcast the fact that there is no playlist to expand
                } else {
                    // There is nothing to expand, so the error broadcast carries neither a file
                    // name nor a playlist ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                // endregion
            // SAVE
            } else if (ACTION_SAVE.equals(action)) {
                ////////////////////////////////////////////////////////////////////////////////////
                // region SAVE action
                // Set the status
                setStatus(PlaylistStatus.SAVING);
                // Save the current playlist to the specified file
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
                // endregion
            // CANCEL
            } else if (ACTION_CANCEL.equals(action)) {
                ////////////////////////////////////////////////////////////////////////////////////
                // region CANCEL action
                // Cancelling is handled in onStartCommand()
                // endregion
            }
        }
    }

    /**
     * onStartCommand runs on the main thread as each intent arrives, outside the queue, so CANCEL
     * can reach the task the worker thread is running now. The intent is still passed to super and
     * queued, and onHandleIntent then does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel the current task
        final boolean cancel = !(intent == null) && ACTION_CANCEL.equals(intent.getAction());
        if (cancel) {
            // Stop immediately
            cancelled = true;
            //   Stop the playlist store loading (it might be nothing)
            if (!(playlistStore == null)) {
                // The store is cancelled by setting its state field directly; the expander has its
                // own cancel().
                playlistStore.state = TaskState.CANCELLED;
            }
            //   Stop the playlist expander (it might be nothing)
            if (!(playlistExpander == null)) {
                playlistExpander.cancel();
            }
            // Stop the service
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    // endregion


    // region Utilities ----------------------------------------------------------------------------
    private void setStatus(PlaylistStatus status) {
        // In-memory
        this.status = status;
        // Storage
        final SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77148.PlaylistManager", Context.MODE_PRIVATE);
        // The file name must match the one readStatus opens. Each manager class has its own file,
        // so their statuses never mix.
        if (!(prefs == null)) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (!(editor == null)) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously on the calling thread, so the value is on disk
                // before the next step runs.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored. The stored value is only what setStatus last
     * committed, and it remains after the service ends.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Default
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Read from storage
        final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77148.PlaylistManager", Context.MODE_PRIVATE);
        if ((!(prefs == null)) && (prefs.contains("STATUS"))) {
            // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
            // constant; setStatus only ever stores status.name().
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING is included because an EXPAND ends in a save when EXTRA_SAVE_AFTER_EXPANDING is
     * set.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    // endregion


    // region Internal tasks -----------------------------------------------------------------------
    private Playlist loadPlaylist (String filename, long maxAgeMillisecs) {
        // Returns a playlist only when the file loaded and is fresh. Otherwise it returns null,
        // with the status set to STALE, NOT_FOUND or ERROR_LOADING, or left unchanged when the
        // store reports cancellation. The time is taken before load() so the load
        // duration is not added to the age.
        Playlist playlist = null;
        final long current_time_millisecs;
        playlistStore = new PlaylistStore();
        if (!(playlistStore == null)) {
            // FileNotFoundException is a subclass of IOException, so its catch must stay first or
            // NOT_FOUND would never be set.
            try {
                // Set the load time
                current_time_millisecs = System.currentTimeMillis();
                // Load from the store
                playlistStore.load(this, filename);
                // If cancelled or failed while loading
                if (playlistStore.isCancelled()) {
                    // Cancelled during load

                } else if (playlistStore.hasFailed()) {
                    // Failed during load
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Check the file age
                    final long age = current_time_millisecs - playlistStore.timestamp;
                    // Example with the default: a file saved 90,000,000 ms ago has an age above
                    // 86,400,000, so it is STALE and no playlist is returned. A negative age,
                    // meaning a timestamp later than now, is also STALE.
                    if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
                        // The file is too old or its age is invalid
                        // Set the status
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Create the playlist from the received data
                        playlist = playlistStore.getPlaylist(this);
                        // Set the status
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // File not found
                // Set the status
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Fail to load
                e.printStackTrace();
                // Set the status
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * Saves only with a non-null playlist and a non-empty file name. Success sends PLAYLIST_SAVED
     * and returns; invalid input and an IOException both fall through to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist (Playlist playlist, String filename) {
        // The file and playlist are valid, so we can get on with it
        if (!(playlist == null) && !(filename == null) && (!"".equals(filename))) {
            // Set the status
            setStatus(PlaylistStatus.SAVING);
            // Save the playlist
            playlistStore = new PlaylistStore(playlist);
            if (!(playlistStore == null)) {
                try {
                    // The status stays SAVING for the whole write, which keeps onDestroy from
                    // marking this store cancelled.
                    playlistStore.save(this, filename);
                    // Set the status
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast the fact that the file has been saved
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction   (BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra    (EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                    // Return
                    return;
                } catch (IOException e) {
                    // We won't take too much trouble here
                    e.printStackTrace();
                }
            }
        }
        // If we've got here, something had gone wrong
        // Set the status
        setStatus(PlaylistStatus.ERROR_SAVING);
        // Broadcast the fact that the file could not be saved
        broadcastError(filename, null);
    }


    /**
     * EXTRA_STATUS is read from the field at send time, so callers set the status first. A null
     * file name or ID leaves that extra out.
     */
    private void broadcastError (final String filename, final String playlist_id) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction    (BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (!(filename == null)) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (!(playlist_id == null)) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }
        sendBroadcast(broadcastIntent);
    }
    // endregion
}
