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
 * An {@link android.app.IntentService} which handles asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio77088_PlaylistManager extends IntentService {

    /* Actions which can be sent to the IntentService */
    private static final String ACTION_LOAD =
            "com.lanrera.fullmp3.tatadev.Audio77088.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.lanrera.fullmp3.tatadev.Audio77088.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.lanrera.fullmp3.tatadev.Audio77088.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.lanrera.fullmp3.tatadev.Audio77088.PlaylistManager.action.CANCEL";

    /* Broadcasts which can be emitted by the IntentService */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.lanrera.fullmp3.tatadev.Audio77088.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.lanrera.fullmp3.tatadev.Audio77088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.lanrera.fullmp3.tatadev.Audio77088.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.lanrera.fullmp3.tatadev.Audio77088.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
            "com.lanrera.fullmp3.tatadev.Audio77088.PlaylistManager.broadcast.ERROR";

    /* Shared preferences file */
    private static final String SHARED_PREFS_NAME =
            "com.lanrera.fullmp3.tatadev.Audio77088" +
            ".PlaylistManager";
    /* Shared preference keys */
    private static final String STATUS_PREF = "STATUS";

    /* Extra keys for intents */
    private static final String EXTRA_FILENAME =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
    /**
     * Value is in milliseconds. Zero or a negative value turns off the age check in loadPlaylist.
     * When the extra is absent, LOAD uses 86400000, which is 24 × 60 × 60 × 1000.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * EXPAND reads four string-array resource ids from these extras. An absent extra gives id 0,
     * which getStringArray rejects with Resources.NotFoundException.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when the filename extra is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Carries a PlaylistStatus constant name in the NOT_LOADED and ERROR broadcasts.
     */
    private static final String EXTRA_STATUS =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";

    /**
     * Static, so every instance in the process shares it and it outlives a stopped service. LOAD
     * and EXPAND replace it; EXPAND and SAVE start from it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Kept in memory for the broadcasts and mirrored into shared preferences by setStatus, which
     * is what the static query methods read.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     * Nothing resets it, so once a cancel arrives every later LOAD or EXPAND on this instance ends
     * as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load or save, and touched from the main thread by onStartCommand and
     * onDestroy while the worker uses it.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;


    // ------------------------------------------------------------------------
    // ---------------------------------- CREATORS
    // ------------------------------------------------------------------------

    /**
     * Creates an <code>IntentService</code>. Invoked by the system when the
     * service is first created.
     */
    public Audio77088_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Audio77088_PlaylistManager");
    }

    /**
     * This lifecycle method is invoked when the service is first created.
     * @see Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }


    // ------------------------------------------------------------------------
    // ---------------------------------- LIFECYCLE
    // ------------------------------------------------------------------------

    /**
     * This lifecycle method is invoked when the service is destroyed.
     * @see Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Read once so both checks see the same value. A store that is saving is left running so
        // its write can finish; any other pending or running store is marked cancelled.
        PlaylistStatus status = this.status;
        if (status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    // ------------------------------------------------------------------------
    // ---------------------------------- STATIC HELPER METHODS
    // ------------------------------------------------------------------------

    /**
     * Returns the current <code>Playlist</code>.
     *
     * @return the current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Indicates whether the manager is currently expanding a playlist.
     *
     * @param context the given context
     * @return true if the manager is currently expanding a playlist; otherwise false.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, not the in-memory field, so it works from any component and
        // still reports the last value written after this service has stopped.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Indicates whether the manager is currently expanding or loading a playlist.
     *
     * @param context the given context
     * @return true if the manager is currently expanding or loading a playlist; otherwise false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Indicates whether the manager is currently expanding or saving a playlist.
     *
     * @param context the given context
     * @return true if the manager is currently expanding or saving a playlist; otherwise false.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Loads a <code>Playlist</code> datastore from the device's internal storage and
     * returns the resulting playlist if loading is successful.
     *
     * @param filename the name of the file to load
     * @param maxAgeMillis any previously stored datastore is now stale if it
     *     exceeds this age in milliseconds
     *
     * @return the playlist if loading is successful; otherwise null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Returns null on cancel, failure, staleness or any exception. The caller tells these
        // apart by the status set here.
        Playlist result = null;
        long timestamp;
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // The clock is read before loading, so time spent reading the file does not count
                // toward the age.
                timestamp = System.currentTimeMillis();
                storage.load(this, filename);
                if (! storage.isCancelled()) {
                    // A cancelled load leaves the status at LOADING and returns null; a failed
                    // load sets ERROR_LOADING.
                    if (storage.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    } else {
                        // Example: with maxAgeMillis 86400000 and a store written 90000000 ms
                        // before the clock read, age is 90000000 and the result is STALE. A
                        // negative age, from a stored timestamp later than now, is also stale
                        // unless the check is off.
                        long age = timestamp - storage.timestamp;
                        if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                            result = storage.createPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING. This handler
                // must stay ahead of the IOException one, its supertype.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the playlist manager's current status from the device's shared preferences.
     *
     * @param context the given context
     * @return the playlist manager's current status
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned until setStatus has written a value to this preferences file.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_PREF)) {
                // valueOf throws IllegalArgumentException if the stored text is not the name of a
                // current PlaylistStatus constant, for example after a constant is renamed.
                result = PlaylistStatus.valueOf(prefs.getString(
                        STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Sets the current <code>Playlist</code>.
     *
     * @param playlist the playlist to set to the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    // ------------------------------------------------------------------------
    // ---------------------------------- INSTANCE METHODS
    // ------------------------------------------------------------------------

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same <code>IntentService</code>, but it will not hold up anything else.
     * When all requests have been handled, the <code>IntentService</code> stops itself,
     * so you should not call <code>stopSelf()</code>.
     *
     * @param intent The value passed to
     * {@link android.content.Context#startService(Intent Intent)}.
     * This may be null if the service is being restarted after its process has gone away;
     * see {@link android.app.Service#onStartCommand}
     * for details.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, as on a restart after the process died, does nothing and leaves the
        // stored status unchanged.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Written before any work so the static query methods see LOADING for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAgeMillis =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && ! "".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // All three cancel signals are checked. The expander may be left from an
                    // earlier EXPAND on this instance, and if it was cancelled this load is also
                    // reported as cancelled.
                    if (! cancelled
                            && (storage == null || ! storage.isCancelled())
                            && (expander == null || ! expander.isCancelled()))
                    {
                        if (playlist != null) {
                            if (playlist != null) {
                                // Send broadcast that the playlist has been loaded
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast goes out so receivers calling
                                // getCurrentPlaylist get this playlist.
                                Audio77088_PlaylistManager.setCurrentPlaylist(playlist);
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // Send broadcast that the playlist has not been loaded
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Works on the playlist left by an earlier LOAD or EXPAND in this process. With
                // none, it ends in ERROR_EXPANDING with no extras.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist incomingPlaylist = Audio77088_PlaylistManager.getCurrentPlaylist();
                Playlist playlist = null;
                if (incomingPlaylist != null) {
                    String playlistId = incomingPlaylist.getId();
                    // All four resource ids must be supplied and must name string arrays. They are
                    // passed to addTracks in this order.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename still lets the flag through; savePlaylist then reports
                    // ERROR_SAVING after the expanded broadcast.
                    if (! "".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(
                                EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel received earlier in this instance's life skips expansion.
                    boolean skipped = cancelled;
                    if (skipped) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, incomingPlaylist.getId());
                    } else if (incomingPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // A new expander per request, so a cancel from onStartCommand reaches
                            // the one now running. Title, description, timestamp and version come
                            // from the loaded playlist; only the tracks come from resources.
                            expander = new PlaylistExpander(
                                    incomingPlaylist.getId(), incomingPlaylist.getLanguage());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);
                                playlist = expander
                                    .setTitle(incomingPlaylist.getTitle())
                                    .setDescription(incomingPlaylist.getDescription())
                                    .setTimestamp(incomingPlaylist.getTimestamp())
                                    .setVersion(incomingPlaylist.getVersion())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expander is
                    // reported as cancelled even if build returned a playlist.
                    if (skipped) {
                        // Already reported as cancelled above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Send broadcast that the playlist has been expanded
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers see the expanded playlist,
                            // which replaces the loaded one.
                            Audio77088_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);

                            // The save runs only after the EXPANDED broadcast, so receivers get
                            // that first and SAVED or ERROR after it.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever is current, loaded or expanded. With none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Get the playlist to save.
                Playlist playlist = Audio77088_PlaylistManager.getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called by the system for every start request; a cancel request stops
     * any running task and the service.
     * @see IntentService#onStartCommand
     * @see Service#onStartCommand(Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each start request arrives, ahead of the queue, so a cancel
        // reaches the running task instead of waiting behind it.
        if (intent != null) {
            String action = intent.getAction();
            if (Audio77088_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    // The store is stopped by setting its state; the expander is stopped through
                    // its own cancel method.
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The cancel intent is still passed to the superclass below and queued, where
                // onHandleIntent ignores it.
                stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent
        return super.onStartCommand(intent, flags, startId);
    }


    // ------------------------------------------------------------------------
    // ---------------------------------- HELPER METHODS
    // ------------------------------------------------------------------------

    /**
     * Saves the given <code>Playlist</code> to the given file in the device's
     * internal storage.
     *
     * @param playlist the playlist to save
     * @param filename the name of the file to save to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // No playlist, or a null or empty filename, goes to ERROR_SAVING with an error broadcast.
        if (playlist != null && filename != null && ! "".equals(filename)) {
            // Set again because EXPAND calls this with the status at EXPANDED. It also keeps
            // onDestroy from cancelling the store during the write.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    // Only reached if save returned without throwing.
                    setStatus(PlaylistStatus.SAVED);
                    // Send broadcast that the playlist has been saved
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
            return;
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the given status as the playlist manager's current status and also
     * records it in the device's shared preferences.
     *
     * @param status the status to set
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads it right after.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                Audio77088_PlaylistManager.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS_PREF, status.name());
                // commit writes synchronously, so readStatus sees the new status before any
                // broadcast that follows is sent.
                editor.commit();
            }
        }
    }

    /**
     * Sends a broadcast which is sent when an error occurs.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status just set, which tells receivers which step failed or was cancelled.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

}
