package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, saving, and expanding playlists in
 * a background thread.
 */
public class Audio77124_PlaylistManager extends IntentService {

    /**
     * Album playlist to be managed
     */
    private static com.lanrera.fullmp3.tatadev.Playlist currentPlaylist;

    /**
     * Helper for saving and loading playlist files
     */
    private volatile com.lanrera.fullmp3.tatadev.PlaylistStore fileStore;

    /**
     * Helper for expanding compressed playlists
     */
    private volatile com.lanrera.fullmp3.tatadev.PlaylistExpander expander;

    /**
     * Set when the current load, save, and/or expand action is cancelled
     */
    private volatile boolean cancelled;

    /**
     * Current status of the active playlist's contents
     */
    private volatile com.lanrera.fullmp3.tatadev.PlaylistStatus status = com.lanrera.fullmp3.tatadev.PlaylistStatus.UNKNOWN;

    /**
     * Each service instance handles its queued intents one at a time, in arrival order, on one
     * worker thread with this name. That thread writes fileStore, expander and status, while
     * onStartCommand and onDestroy read them on the main thread. This is why those fields are
     * volatile.
     */
    public Audio77124_PlaylistManager() {
        super("Audio77124_PlaylistManager");
    }

    /**
     * Gets the album playlist that is currently in use (cached in memory)
     */
    static Playlist getCurrentPlaylist() {
        // The cache is static, so it outlives any one service instance while the process lives. It
        // changes only after a successful LOAD or EXPAND, or through setCurrentPlaylist.
        return currentPlaylist;
    }

    /**
     * Loads the specified playlist from the given file
     * @param storeFilename     Filename for the active album playlist
     * @param maxFileAgeMillis  Playlist file max age in millisecs for considering freshly
     *                          saved (non-expired)
     */
    private com.lanrera.fullmp3.tatadev.Playlist loadPlaylist(String storeFilename,
                                                       long maxFileAgeMillis) {
        // Returns null unless the file was read without being cancelled or failing and is still
        // fresh. Sets STALE, FRESH, NOT_FOUND or ERROR_LOADING. If the store ends failed without
        // throwing, the status is set to ERROR_LOADING; a cancel is left to the caller.
        com.lanrera.fullmp3.tatadev.Playlist playlist = null;
        fileStore = new com.lanrera.fullmp3.tatadev.PlaylistStore();
        try {
            if (fileStore != null) {
                // The clock is read before load, so time spent reading the file does not count
                // toward its age.
                long timestamp = System.currentTimeMillis();
                fileStore.load(this, storeFilename);
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long storeFileAgeMillis = timestamp - fileStore.timestampMillis;
                    // A max age of zero or less turns expiry off. A negative age means the file's
                    // timestamp lies in the future, and that is also treated as stale. Example:
                    // with the one-day default of 86,400,000 ms, a file saved 25 hours ago has an
                    // age of 90,000,000 ms, so it is STALE and no playlist is returned.
                    if (maxFileAgeMillis > 0 && (storeFileAgeMillis < 0 || storeFileAgeMillis
                            > maxFileAgeMillis) ) {
                        setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.getPlaylist(this);
                        setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.FRESH);
                    }
                } else if (fileStore.isFailed()) {
                    setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.ERROR_LOADING);
                }
            }
        } catch (FileNotFoundException e) {
            // This catch must stay ahead of the IOException catch, because Java rejects a subclass
            // catch placed after its superclass.
            setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Gets the current status of this context
     */
    static com.lanrera.fullmp3.tatadev.PlaylistStatus getStatus(ContextWrapper cw) {
        // Reads the status that setStatus persisted, so any component holding a ContextWrapper can
        // query it without reaching the service instance. Returns UNKNOWN when nothing was ever
        // stored. valueOf throws IllegalArgumentException if the stored name is no longer a
        // PlaylistStatus constant, so renaming a constant affects values already on disk.
        com.lanrera.fullmp3.tatadev.PlaylistStatus status = com.lanrera.fullmp3.tatadev.PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.Audio77124.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = com.lanrera.fullmp3.tatadev.PlaylistStatus.valueOf(
                    prefs.getString("STATUS", com.lanrera.fullmp3.tatadev.PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Sets the album playlist that is currently in use (for caching in memory)
     * Note that this this does NOT also persist the playlist to storage
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        // A SAVE intent handled afterwards writes whatever is cached at that moment.
        Audio77124_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Saves the given album playlist to the given file
     * @param currentPlaylist   Album playlist to be managed
     * @param storeFilename     Filename for the active album playlist
     */
    private void savePlaylist(com.lanrera.fullmp3.tatadev.Playlist currentPlaylist, String storeFilename) {
        // A null playlist, or a null or empty filename, writes nothing and ends as ERROR_SAVING
        // with an error broadcast.
        boolean saved = false;
        if (currentPlaylist != null
                && storeFilename != null && !"".equals(storeFilename)) {
            // SAVING must be set before the store starts writing. onDestroy skips cancelling the
            // store while the status is SAVING, so a save already started is left to finish.
            setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.SAVING);
            fileStore = new com.lanrera.fullmp3.tatadev.PlaylistStore(currentPlaylist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, storeFilename);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (saved) {
            setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.SAVED);
            Intent saveRetIntent = new Intent();
            saveRetIntent.setAction(
                    "com.lanrera.fullmp3.tatadev.Audio77124.PlaylistManager.broadcast.PLAYLIST_SAVED");
            saveRetIntent.addCategory(Intent.CATEGORY_DEFAULT);
            saveRetIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                    storeFilename);
            sendBroadcast(saveRetIntent);
        } else {
            setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.ERROR_SAVING);
            broadcastError(storeFilename, null);
        }
    }

    /**
     * Sets the current status of this context
     */
    private void setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus status) {
        // The field feeds the STATUS extra in broadcasts and the onDestroy check. commit() writes
        // synchronously, so the new value is stored before any broadcast that follows, and a
        // receiver calling getStatus sees it.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.Audio77124.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error on loading, saving, and/or expanding a playlist
     * @param storeFilename     Filename for the active album playlist
     * @param playlistId        Unique identifier for the active album playlist
     */
    private void broadcastError(String storeFilename, String playlistId) {
        // The STATUS extra comes from the field, so callers set the error status first and
        // broadcast second. The filename and playlist id extras are added only when non-null.
        Intent errorRetIntent = new Intent();
        errorRetIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77124.PlaylistManager.broadcast.ERROR");
        errorRetIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorRetIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS",
                this.status.name());
        if (storeFilename != null)
            errorRetIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                    storeFilename);
        if (playlistId != null)
            errorRetIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        sendBroadcast(errorRetIntent);
    }

    /**
     * Checks if the current playlist is in the process of being expanded (from a compressed playlist)
     */
    static boolean isExpanding(ContextWrapper cw) {
        // These checks read the persisted value. A status written before the process stopped
        // mid-action stays until the next setStatus call.
        return getStatus(cw) == com.lanrera.fullmp3.tatadev.PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the current playlist is being loaded or expanded (from a compressed playlist)
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        com.lanrera.fullmp3.tatadev.PlaylistStatus status = getStatus(cw);
        return status == com.lanrera.fullmp3.tatadev.PlaylistStatus.LOADING
                || status == com.lanrera.fullmp3.tatadev.PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the current playlist is being saved or expanded (from a compressed playlist)
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        com.lanrera.fullmp3.tatadev.PlaylistStatus status = getStatus(cw);
        return status == com.lanrera.fullmp3.tatadev.PlaylistStatus.SAVING
                || status == com.lanrera.fullmp3.tatadev.PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running store is cancelled when the service goes away, but not while the
        // status is SAVING.
        if (status != com.lanrera.fullmp3.tatadev.PlaylistStatus.SAVING
                && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Executed by an {@link android.app.IntentService}
     * Do not call directly
     * @param intent    Intent for an album playlist manager
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            String storeFilename;
            Playlist newPlaylist = null;
            // LOAD ends in exactly one broadcast: ERROR for a bad filename or a cancel,
            // PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED.
            if ("com.lanrera.fullmp3.tatadev.Audio77124.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.LOADING);
                storeFilename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // Without the MAX_AGE_MILLISECS extra, a file older than one day counts as stale.
                long maxFileAgeMillis = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);
                boolean loaded;
                if (storeFilename == null || "".equals(storeFilename)) {
                    loaded = false;
                    setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.ERROR_LOADING);
                    broadcastError(storeFilename, null);
                } else {
                    newPlaylist = loadPlaylist(storeFilename, maxFileAgeMillis);
                    // The load counts as cancelled if a CANCEL arrived, the store reports
                    // cancelled, or this instance's expander reports cancelled. Any playlist read
                    // is then dropped.
                    loaded = !cancelled && (fileStore == null || !fileStore.isCancelled())
                                && (expander == null || !expander.isCancelled());
                    if (!loaded) {
                        newPlaylist = null;
                        setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(storeFilename, null);
                    }
                }
                // The error broadcast has already gone out, so nothing more is sent here.
                if (!loaded) {
                    //Do nothing
                } else if (newPlaylist != null) {
                    if (newPlaylist != null) {
                        Intent loadRetIntent = new Intent();
                        loadRetIntent.setAction(
                                "com.lanrera.fullmp3.tatadev.Audio77124.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadRetIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The cache is replaced before the broadcast, so receivers calling
                        // getCurrentPlaylist get the new playlist.
                        currentPlaylist = newPlaylist;
                        loadRetIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                                storeFilename);
                        sendBroadcast(loadRetIntent);
                    }
                } else {
                    // Loaded but null covers STALE, NOT_FOUND and ERROR_LOADING, the last also for a
                    // store that failed without throwing. The STATUS extra tells them apart.
                    Intent loadRetIntent = new Intent();
                    loadRetIntent.setAction(
                            "com.lanrera.fullmp3.tatadev.Audio77124.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    loadRetIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    loadRetIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS",
                            this.status.name());
                    loadRetIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                            storeFilename);
                    sendBroadcast(loadRetIntent);
                }
            } else
            if ("com.lanrera.fullmp3.tatadev.Audio77124.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.EXPANDING);
                boolean expanded, saveAfterExpanding;
                String currentPlaylistId = null;
                // Expand from the playlist cached when the action started
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    currentPlaylistId = sourcePlaylist.getId();
                    int filesResId, titlesResId, descriptionsResId, trackTypesResId;
                    // Each resource id defaults to 0, which is never a valid resource id.
                    // getStringArray below throws Resources.NotFoundException unless all four
                    // extras name string-array resources.
                    filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    storeFilename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test. savePlaylist then rejects it and reports
                    // ERROR_SAVING after the EXPANDED broadcast.
                    saveAfterExpanding = !"".equals(storeFilename)
                        && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);
                    // A CANCEL received before this point skips the expansion entirely.
                    boolean cancelledBeforeExpanding = cancelled;
                    if (cancelledBeforeExpanding) {
                        newPlaylist = null;
                        setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                    } else if (sourcePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(
                                    sourcePlaylist.getId(), sourcePlaylist.getName());
                            if (expander != null) {
                                String files[] = res.getStringArray(filesResId);
                                String titles[] = res.getStringArray(titlesResId);
                                String albums[] = res.getStringArray(descriptionsResId);
                                String trackTypes[] = res.getStringArray(trackTypesResId);
                                newPlaylist = expander.setBaseType(sourcePlaylist.getBaseType())
                                        .setTrackFileExt(sourcePlaylist.getTrackFileExt())
                                        .setSourceUrl(sourcePlaylist.getSourceUrl())
                                        .setTitlesRegex(sourcePlaylist.getTitlesRegex())
                                        .setTracks(files, titles, albums, trackTypes)
                                        .expand();
                            } else
                                newPlaylist = null;
                        } else
                            newPlaylist = null;
                    } else
                        newPlaylist = null;
                    // Cancellation is checked before the result, so output from a cancelled
                    // expander is discarded and the cache keeps the source playlist.
                    if (cancelledBeforeExpanding) {
                        expanded = false;
                    } else if (expander != null && expander.isCancelled()) {
                        expanded = false;
                        setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (newPlaylist != null) {
                        expanded = true;
                        setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent expandRetIntent = new Intent();
                            expandRetIntent.setAction(
                                    "com.lanrera.fullmp3.tatadev.Audio77124.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandRetIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Cached before broadcasting, so receivers see the expanded playlist.
                            currentPlaylist = newPlaylist;
                            expandRetIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID",
                                    newPlaylist.getId());
                            sendBroadcast(expandRetIntent);
                        }
                    } else {
                        expanded = false;
                        setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                    // Saving runs only after a successful expansion, on the same worker thread.
                    // The status moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                    if (!expanded) {
                        //Do nothing
                    } else if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, storeFilename);
                    }
                } else {
                    setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else
            if ("com.lanrera.fullmp3.tatadev.Audio77124.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever playlist is cached when this intent reaches the front of the
                // queue. With none cached, the result is ERROR_SAVING.
                setStatus(com.lanrera.fullmp3.tatadev.PlaylistStatus.SAVING);
                storeFilename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, storeFilename);
            } else
            if ("com.lanrera.fullmp3.tatadev.Audio77124.PlaylistManager.action.CANCEL".equals(action)) {
                /*
                    Action means canceling loading, saving, and/or expanding actions via
                    onStartCommand()
                */
            }
        }
    }

    /**
     * Cancels the loading, saving, and/or expanding actions quickly (if possible)
     * @param intent    Cancel intent
     * @param flags     Start flags
     * @param startId   Start request identifier
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, before it is queued, so
        // CANCEL can reach work already running in onHandleIntent. The cancelled flag is never
        // cleared, so it holds for the rest of this instance's life.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77124.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (fileStore != null)
                    fileStore.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued.
        return super.onStartCommand(intent, flags, startId);
    }
}
