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
 * IntentService that handles LOAD, EXPAND, SAVE and CANCEL intents one at a time on a worker
 * thread and reports each outcome by broadcast. Action names carry the Audio77180 prefix, so
 * receivers tell the managers apart by action. The extra keys are the same for every manager.
 */
public class Audio77180_PlaylistManager extends IntentService {
    // Used to preserve status of loading and expanding tasks after service is destroyed.
    private static final String SHARED_PREFERENCES_NAME =
            "com.lanrera.fullmp3.tatadev.Audio77180.PlaylistManager";
    /**
     * The only key; it holds PlaylistStatus.name(), which readStatus() turns back with valueOf().
     */
    private static final String PREFERENCES_STATUS_KEY = "STATUS";

    /**
     * The current playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * The current status of the manager.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Handles saving/loading playlists.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Handles expanding playlists.
     */
    private volatile PlaylistExpander expander;

    /**
     * Task has been cancelled.
     */
    private volatile boolean cancelled;

    public Audio77180_PlaylistManager() {
        // The name is given to the worker thread.
        super("Audio77180_PlaylistManager");
    }

    /**
     * Gets the most recently loaded or expanded playlist. This method can return null and callers
     * should handle this case.
     *
     * @return The most recently loaded or expanded playlist or null.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the specified playlist if it is not older than maxAgeMillis.
     *
     * @param fileName      The file from which the playlist should be loaded.
     * @param maxAgeMillis  The maximum age of the file that is acceptable. Pass zero to accept
     *                      a file of any age.
     * @return The loaded playlist or null if the playlist could not be loaded. If the method returns
     *         null, the caller should call readStatus() for additional information.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;

        // Create store.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {

            // Save start time.
            long startMillis = System.currentTimeMillis();
            try {
                // Load playlist from file.
                playlistStore.load(this, fileName);
                // If the store reports cancellation, no status is written here and the caller
                // reports it. A failure is reported as ERROR_LOADING. The result stays null.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {

                    // Age of the stored playlist.
                    long elapsedMillis = startMillis - playlistStore.timestamp;

                    // Check the age limit.
                    if (maxAgeMillis <= 0 || (elapsedMillis >= 0 && elapsedMillis <= maxAgeMillis)) {

                        // Playlist is fresh.
                        playlist = playlistStore.readPlaylist(this);
                        // Fresh when the limit is zero or negative, or when the age lies between 0
                        // and the limit. Example: a file stored at 1,000 and read at 5,000 is
                        // 4,000 ms old, so a limit of 3,000 rejects it.
                        updateStatus(PlaylistStatus.FRESH);
                    } else {
                        // A timestamp later than the start time gives a negative age, which counts
                        // as stale unless the limit is zero or less.
                        updateStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStore.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {

                // File does not exist.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {

                // Failed to load playlist from file.
                e.printStackTrace();
                // Callers learn of the failure only through the status.
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status of the playlist manager.
     *
     * @param context   The context.
     *
     * @return The status of the playlist manager.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Get status.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Status is kept in shared preferences so these static checks work from any component,
        // even after the service is destroyed.
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PREFERENCES_STATUS_KEY)) {
            String statusText = sharedPreferences.getString(PREFERENCES_STATUS_KEY,
                    PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored text matches no PlaylistStatus
            // constant.
            status = PlaylistStatus.valueOf(statusText);
        }
        return status;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist  The new current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the specified playlist to the specified file.
     * @param playlist  The playlist to be saved.
     * @param fileName  The file to which the playlist should be saved.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist or a null or empty file name is reported as ERROR_SAVING before any
        // store is created.
        if (playlist == null || fileName == null || "".equals(fileName)) {

            // Invalid arguments.
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        updateStatus(PlaylistStatus.SAVING);

        // Write playlist to file.
        playlistStore = new PlaylistStore(playlist);
        if (playlistStore == null) {
            return;
        }
        // The playlistStore field now refers to this save store, so onDestroy() and CANCEL act on
        // it.
        try {
            playlistStore.save(this, fileName);
            updateStatus(PlaylistStatus.SAVED);

            // Broadcast saved message.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77180.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(broadcastIntent);

        } catch (IOException e) {

            // Failed to save playlist to file.
            e.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);

        }
    }

    /**
     * Updates the playlist manager status and saves it to shared preferences.
     *
     * @param status    New status.
     */
    private void updateStatus(PlaylistStatus status) {
        // Kept in the field too, because broadcastError() and the PLAYLIST_NOT_LOADED broadcast
        // send it.
        this.status = status;

        // Save status.
        SharedPreferences sharedPreferences =
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(PREFERENCES_STATUS_KEY, status.name());
                // commit() writes synchronously, so readStatus() sees the new value once this
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts generic error message.
     * @param fileName  The file name of the current playlist.
     * @param id        The ID of the current playlist.
     */
    private void broadcastError(String fileName, String id) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77180.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the current field value, which is why every error path calls updateStatus() just
        // before this.
        broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
        }
        if (id != null) {
            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the store is left alone, so a write under way is not marked
        // cancelled.
        if (status != PlaylistStatus.SAVING && playlistStore != null &&
                (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean broadcastSaved = false;

        if (intent != null) {
            final String action = intent.getAction();

            if ("com.lanrera.fullmp3.tatadev.Audio77180.PlaylistManager.action.LOAD".equals(action)) {

                // Mark as loading.
                updateStatus(PlaylistStatus.LOADING);

                // Parse parameters.
                final String fileName = intent
                        .getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // The default limit is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
                final long maxAgeMillis = intent.getLongExtra(
                        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (fileName != null && !"".equals(fileName)) {

                    // Load playlist.
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                    // A null store counts as not cancelled. A cancelled expander left from an
                    // earlier EXPAND also makes this load report CANCELLED_LOADING.
                    if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) &&
                            !(expander != null && expander.isCancelled())) {
                        if (playlist != null) {

                            // Broadcast playlist.
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77180.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before sending, so a receiver that calls
                                // getCurrentPlaylist() gets this playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Broadcast playlist not loaded.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77180.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries whatever status loadPlaylist() left, such as STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {

                    // Missing file name.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77180.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                // Get the loaded playlist.
                Playlist loadedPlaylist = getCurrentPlaylist();

                // EXPAND works on the static playlist set by an earlier LOAD, EXPAND or
                // setCurrentPlaylist(). Without one it ends in ERROR_EXPANDING with no ID in the
                // broadcast.
                if (loadedPlaylist != null) {
                    String playlistId = loadedPlaylist.getId();
                    Playlist expandedPlaylist = null;

                    // Parse extras.
                    // Get resource IDs for content items.
                    int filesResId = intent.getIntExtra(
                            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    int titlesResId = intent.getIntExtra(
                            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    int descriptionsResId = intent.getIntExtra(
                            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);

                    // Get file name under which to save the playlist.
                    String outFileName =
                            intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");

                    // Check if playlist should be saved after expansion.
                    if (!"".equals(outFileName)) {
                        // A null file name also passes the check above, so the flag can be set.
                        // savePlaylist() then rejects the name with ERROR_SAVING.
                        broadcastSaved =
                                intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                        false);
                    }

                    // Expand playlist.
                    boolean cancelledBeforeExpanding = cancelled;
                    if (cancelledBeforeExpanding) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // The cancel flag is checked before any expander is built.
                        broadcastError(null, loadedPlaylist.getId());
                    } else if (loadedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(
                                loadedPlaylist.getId(), loadedPlaylist.getName());
                            if (expander != null) {
                                // A missing ID extra yields 0, which is never a valid resource ID,
                                // and getStringArray() throws Resources.NotFoundException for it.
                                // All four IDs must therefore be supplied.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(
                                        titlesResId);
                                final String[] descriptions = resources.getStringArray(
                                        descriptionsResId);
                                final String[] trackTypessArray = resources.getStringArray(
                                        trackTypesResId);
                                // The four arrays go to withTracks() as read, with no length check
                                // here.
                                expandedPlaylist = expander
                                        .withDescription(loadedPlaylist.getDescription())
                                        .with(loadedPlaylist.getAuthor())
                                        .with(loadedPlaylist.getCategory())
                                        .with(loadedPlaylist.getLanguage())
                                        .withTracks(files, titles, descriptions, trackTypessArray)
                                        .build();
                            }
                        }
                    }

                    // Apart from the cancel flag reported above, only a cancelled expander leads to
                    // CANCELLED_EXPANDING. With no expander, the result decides between EXPANDED
                    // and ERROR_EXPANDING.
                    if (!cancelledBeforeExpanding && (expander == null || !expander.isCancelled())) {
                        if (expandedPlaylist != null) {
                            // EXPANDED is set before saving. savePlaylist() then moves the status
                            // on to SAVING and then SAVED or ERROR_SAVING.
                            updateStatus(PlaylistStatus.EXPANDED);

                            // Broadcast playlist.
                            if (expandedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(
                                        "com.lanrera.fullmp3.tatadev.Audio77180.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaces the loaded playlist, so later EXPAND or SAVE intents
                                // use the expanded one.
                                currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID",
                                        expandedPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            // Save playlist.
                            if (broadcastSaved) {
                                savePlaylist(expandedPlaylist, outFileName);
                            }
                        } else {
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                    else if (!cancelledBeforeExpanding) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {

                    // The playlist was not loaded.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77180.PlaylistManager.action.SAVE".equals(action)) {
                // If the current playlist or file name is missing, savePlaylist() overwrites this
                // with ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);

                // Save current playlist.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));
            } else if ("com.lanrera.fullmp3.tatadev.Audio77180.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77180.PlaylistManager.action.CANCEL".equals(action)) {
                // onStartCommand runs on the main thread as soon as the intent arrives, so a
                // CANCEL reaches work that onHandleIntent is doing on the worker thread. The
                // fields are volatile so that thread sees the change. The flag is set only here
                // and never cleared, so every later LOAD or EXPAND handled by this instance
                // reports cancellation.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Without a start ID, stopSelf() stops the service without waiting for queued
                // intents. onDestroy() then cancels any store or expander still pending or
                // running.
                stopSelf();
            }
        }
        // The superclass still queues the CANCEL intent, and its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
