package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

import static com.lanrera.fullmp3.tatadev.PlaylistStatus.*;

/**
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread, while
 * CANCEL is acted on at once in onStartCommand. Every status change is also written to private
 * shared preferences, so other components can query progress through the static helpers without
 * binding to the service.
 */
public class Audio77175_PlaylistManager extends IntentService {
    // Used by onHandleIntent, and cancelled from onStartCommand and onDestroy
    private volatile PlaylistStore fileStore;
    private volatile PlaylistExpander expander;
    // Set once a cancel request has been received, so a queued load or expand is not done
    private volatile boolean cancelRequested;

    /**
     * Static, so the loaded or expanded playlist is shared by every instance and outlives the
     * service while the process lives. It is written on the worker thread and read from other
     * threads through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status set. broadcastError and the not-loaded broadcast read it,
     * so setStatus must run before them.
     */
    private volatile PlaylistStatus status = UNKNOWN;

    /**
     * A constructor is required, and must call the super <code>IntentService(String)</code>
     * constructor with a name for the worker thread.
     */
    public Audio77175_PlaylistManager() {
        super("Audio77175_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return Audio77175_PlaylistManager.currentPlaylist;
    }

    /**
     * Returns the playlist only when it loaded, was not cancelled and is fresh; otherwise it
     * returns null. On a cancel the status is left as it was, for the caller to report; a failed
     * load sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;

        // Assigned to the field before loading so that onStartCommand can cancel this store while
        // the load runs.
        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // Taken before the load, so the time spent reading the file does not add to its
                // age.
                long timeNow = System.currentTimeMillis();
                fileStore.readHeader(this, filename);
                if (! fileStore.isCancelled()) {
                    // If it was loaded and not cancelled, check when it was last modified
                    if (! fileStore.isFailed()) {
                        // With the default maximum age of 86400000 ms (24 hours), a file modified
                        // 90000000 ms (25 hours) ago is stale and no playlist is returned, while
                        // one modified 1 hour ago is fresh. A modification time ahead of the clock
                        // gives a negative age and also counts as stale.
                        long fileAgeMilliSecs = timeNow - fileStore.timestamp;
                        // maxAgeMilliSecs <= 0 means file doesn't expire
                        if ((maxAgeMilliSecs > 0) &&
                                ((fileAgeMilliSecs < 0) || (fileAgeMilliSecs > maxAgeMilliSecs))) {
                            // If it is older than the maximum age (or dated in the future), set the stale status
                            setStatus(STALE);
                        } else {
                            playlist = fileStore.readPlaylist(this);
                            setStatus(FRESH);
                        }
                    } else {
                        setStatus(ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        // If loading failed, the returned playlist will be null
        return playlist;
    }

    /**
     * Reads the status persisted by setStatus and returns UNKNOWN when nothing has been stored
     * yet. The preferences name must match the one in setStatus. A stored string that is not a
     * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = UNKNOWN;
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager", MODE_PRIVATE);
        if ((sharedPrefs != null)
                && (sharedPrefs.contains("STATUS"))) {
            playlistStatus = PlaylistStatus.valueOf(sharedPrefs.getString(
                    "STATUS", UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * Replaces the shared playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio77175_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING with
     * an error broadcast. An IOException during the save ends the same way.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && (! "".equals(filename))) {
            // Until the saved status is set, it is also the saving status
            setStatus(SAVING);
            fileStore = new PlaylistStore(playlist);
            if (fileStore == null) { return; }

            try {
                fileStore.write(this, filename);
                setStatus(SAVED);

                Intent savedIntent = new Intent();
                savedIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(savedIntent);
                // Returning here keeps a successful save from falling through to the error status
                // and broadcast.
                return;

            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // I.e., save was not successful
        setStatus(ERROR_SAVING);
        // May not have a filename, even though it is required to save a playlist
        broadcastError(filename, null);
    }

    /**
     * commit() writes synchronously, so a component that calls readStatus after receiving a
     * following broadcast sees this status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPrefs = getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is taken from the status field, so callers set the error or cancel status
     * first. The filename and playlist id extras are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(errorIntent);
    }

    /**
     * These helpers go by the persisted status, so they report the last status written, even one
     * left over after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == LOADING) || (status == EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == SAVING) || (status == EXPANDING));
    }

    @Override
    public void onCreate() {
        // Call the super IntentService class to ensure the incoming Intent objects are queued and
        //  passed to onHandleIntent()
        super.onCreate();
    }

    /**
     * Called when the service is destroyed.  Cancels the file store unless a save is in
     * progress, and cancels a running expansion.
     */
    @Override
    public void onDestroy() {
        // A store that is saving is not cancelled here; any other pending or running store is
        // marked cancelled.
        if ((status != SAVING) &&
                (fileStore != null) && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String playlistAction = intent.getAction();
            // For LOAD the filename extra is required. The maximum age defaults to 86400000 ms (24
            // hours), and a value of zero or less turns off the age check.
            if ("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.action.LOAD".equals(playlistAction)) {
                setStatus(LOADING);

                String playlistFilename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                long maxAgeMilliSecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if ((playlistFilename != null) && (! "".equals(playlistFilename))) {
                    // The cancel check after this call covers both the flag set by onStartCommand
                    // and the store being marked cancelled during the load.
                    Playlist playlist = loadPlaylist(playlistFilename, maxAgeMilliSecs);

                    // A cancel request may have arrived while the playlist was loading
                    if (cancelRequested ||
                            ((fileStore != null) ? fileStore.isCancelled() : false) ||
                            ((expander != null) ? expander.isCancelled() : false)
                            ) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else if (playlist != null) {
                        // currentPlaylist is set before the broadcast, so receivers calling
                        // getCurrentPlaylist get the new playlist. The status stays FRESH as set
                        // by loadPlaylist.
                        if (playlist != null) {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(
                                    "com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio77175_PlaylistManager.currentPlaylist = playlist;
                            playlistLoadedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", playlistFilename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        // The STATUS extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(
                                "com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoadedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", playlistFilename);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                } else {
                    // No filename was given for the playlist
                    setStatus(ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.action.EXPAND".equals(playlistAction)) {
                // EXPAND works on the playlist already loaded; without one it ends in
                // ERROR_EXPANDING.
                setStatus(EXPANDING);

                // Only expand a playlist that has been loaded
                Playlist loadedPlaylist = getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    // Captured before expansion so that cancel and error broadcasts name the
                    // parent playlist.
                    String playlistId = loadedPlaylist.getId();

                    // Each of the four array resource ids must be supplied. The default 0 is not a
                    // valid resource id, and getStringArray throws Resources.NotFoundException for
                    // it.
                    int filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // A missing filename is null, not empty, so it passes this check; savePlaylist
                    // then reports ERROR_SAVING.
                    boolean toSave = (! "".equals(filename)) &&
                            intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist playlist = null;
                    // Check whether a cancel request has been issued
                    if (cancelRequested) {
                        // A CANCEL received after this request was queued stops it before the
                        // expansion starts.
                        setStatus(CANCELLED_EXPANDING);
                        // No filename at this point
                        broadcastError(null, loadedPlaylist.getId());
                        return;
                    } else if (loadedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is instantiated with the parent playlist's id and name
                            expander = new PlaylistExpander(loadedPlaylist.getId(),
                                    loadedPlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Do the expansion on this thread
                                playlist = expander
                                        .withTracks(loadedPlaylist.getTracks())
                                        .with(loadedPlaylist.getMode())
                                        .with(loadedPlaylist.getPosition())
                                        .with(loadedPlaylist.getFlags())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build()
                                        ;
                            }
                        }
                    }

                    // A cancel request may have arrived while the playlist was expanding
                    if ((expander != null ? expander.isCancelled() : false)) {
                        // The expander may be cancelled from onStartCommand or onDestroy while
                        // expand() runs on this thread.
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(EXPANDED);

                        if (playlist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(
                                    "com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the loaded one before the broadcast,
                            // and the broadcast carries its id.
                            Audio77175_PlaylistManager.currentPlaylist = playlist;
                            playlistExpandedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        // Saving runs after the expanded broadcast, so the status moves on from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (toSave) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(ERROR_EXPANDING);
                        // No filename at this point
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    // No playlist has been loaded
                    String playlistId = null;
                    broadcastError(null, playlistId);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.action.SAVE".equals(playlistAction)) {
                setStatus(SAVING);
                // With no current playlist, or no filename, this ends in ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));
            } else if ("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.action.CANCEL".equals(playlistAction)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Handles a cancel request as soon as it arrives, rather than after the queued requests:
     * the running load or expansion is cancelled and the service is stopped.
     *
     * @param intent The Intent supplied to {@link android.content.Context#startService}, as given.
     *        This may be null if the service is being restarted after its process has gone away,
     *        and it had previously returned anything except
     *        {@link #START_STICKY_COMPATIBILITY}.
     * @param flags Additional data about this start request.  Currently either
     *        0, {@link #START_FLAG_REDELIVERY}, or {@link #START_FLAG_RETRY}.
     * @param startId A unique integer representing this specific request to
     *        start.  Use with {@link #stopSelfResult(int)}.
     *
     * @return The return value indicates what semantics the system should
     *         use for the service's current started state.  It may be one of the
     *         constants associated with the {@link #START_CONTINUATION_MASK} bits.
     *
     * @see #stopSelfResult(int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the request arrives, before it is queued, so a load or
        // expansion in progress on the worker thread can be cancelled. cancelRequested stays set
        // for the life of this instance, so LOAD and EXPAND requests handled afterwards by this
        // instance report as cancelled.
        if ((intent != null) && "com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelRequested = true;
            if (fileStore != null) { fileStore.state = TaskState.CANCELLED; }
            if (expander != null) { expander.cancel(); }
            // stopSelf() without a start id stops the service even when requests are still queued.
            stopSelf();
        }

        // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
