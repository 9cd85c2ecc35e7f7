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
 * An {@link IntentService} to manage the process of loading/saving, expanding, etc a Playlist.
 * This IntentService can perform the following actions:
 * <ul>
 * <li>Load a saved Playlist from local storage</li>
 * <li>Expand the current Playlist using string-array resources passed in the Intent</li>
 * <li>Save the current Playlist in local storage</li>
 * </ul>
 * <p>
 * Listeners are notified of the outcome through broadcast Intents, e.g. PLAYLIST_LOADED,
 * PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR.
 * <p>
 * The current Playlist instance is kept statically and the status is persisted in
 * SharedPreferences between creations of this Service.
 *
 * @see IntentService
 */
public class Audio77191_PlaylistManager extends IntentService {
    /**
     * Kept static so the playlist outlives each instance of this service within the process. It is
     * held in memory only and is not written to storage here.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are written on the worker thread in onHandleIntent and read on the main thread
     * in onStartCommand and onDestroy, so they are volatile.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status;
    private volatile boolean cancelled;
    /**
     * Constructs a new instance of this class.
     */
    public Audio77191_PlaylistManager() {
        super("Audio77191_PlaylistManager");
        // This sets only the in-memory status. The persisted status keeps its last value until
        // setStatus is called.
        status = PlaylistStatus.UNKNOWN;
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * Returns the playlist only if it is FRESH. In every other case it returns null and leaves the
     * reason in status. If the store reports cancelled, no status is set here, so it stays as the
     * caller left it; if it reports failed, the status is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        Playlist result = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Captured before the load, so the age is measured from when the request started,
                // not from when reading finished.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.hasFailed()) {
                    long ageInMilliseconds = now - store.timestamp;
                    // A max age of zero or less turns the age check off. A negative age, meaning a
                    // timestamp in the future, counts as STALE. With the default of 86400000 ms
                    // (24 h), a file saved 25 h ago is STALE and null is returned.
                    if (maxAgeInMilliseconds <= 0L ||
                        (ageInMilliseconds >= 0 && ageInMilliseconds <= maxAgeInMilliseconds)) {
                        result = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    /**
     * Returns the last status of this Playlist Manager.
     * The default value of this status is UNKNOWN.
     *
     * @param context The Context to use for obtaining the current status.
     * @return The last status of this Playlist Manager.
     * @see PlaylistStatus
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // The status is read from SharedPreferences, so other components and later instances see
        // it without this service running.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.Audio77191.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                // valueOf throws IllegalArgumentException if the stored name is not a current
                // PlaylistStatus constant.
                result = PlaylistStatus.valueOf(prefs.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    /**
     * A null playlist, or a null or empty filename, is reported as ERROR_SAVING with an error
     * broadcast, and nothing is written.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        store = new PlaylistStore(playlist);
        if (store != null) {
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77191.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
            }
            catch(IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }
    /**
     * Sets and persists the status of this Playlist Manager.
     *
     * @param status The status to set and persist.
     * @see PlaylistStatus
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.Audio77191.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows. Receivers that call getStatus then see the new value.
                editor.commit();
            }
        }
    }
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77191.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The broadcast carries the current status, so setStatus must be called before
        // broadcastError.
        broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);

    }
    /**
     * Returns whether this Playlist Manager is currently expanding a playlist.
     *
     * @param context The Context to use to obtain the status of this Playlist Manager.
     * @return True if this Playlist Manager is currently expanding a playlist; False otherwise.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }
    /**
     * Returns whether this Playlist Manager is currently loading or expanding a playlist.
     *
     * @param context The Context to use to obtain the status of this Playlist Manager.
     * @return True if this Playlist Manager is currently loading or expanding a playlist; False otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    /**
     * Returns whether this Playlist Manager is currently saving or expanding a playlist.
     *
     * @param context The Context to use to obtain the status of this Playlist Manager.
     * @return True if this Playlist Manager is currently saving or expanding a playlist; False otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        // A running load is cancelled, a running save is left to finish
        if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
            // The state is set directly and cancel is not called. A load cancelled this way makes
            // onHandleIntent report CANCELLED_LOADING.
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Process LOAD:
            if ("com.lanrera.fullmp3.tatadev.Audio77191.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                long maxAgeInMilliseconds = intent.getLongExtra(
                        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (filename != null && ! "".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);
                    // Any cancellation, whether by the flag, the store or the expander, is
                    // reported as CANCELLED_LOADING, not as a load result.
                    if (! cancelled && (store == null || ! store.isCancelled()) &&
                            (expander == null || ! expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77191.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before the broadcast, so receivers calling
                                // getCurrentPlaylist get the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77191.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The STATUS extra tells receivers why nothing was loaded, for example
                            // STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS",
                                    status.name());
                            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            // Process EXPAND:
            else if ("com.lanrera.fullmp3.tatadev.Audio77191.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistToExpand = getCurrentPlaylist();
                // The id of the playlist being expanded is kept so that error broadcasts can name
                // it even when expansion produces nothing.
                String saveBeforeExpandingPlaylistId = null;
                int trackTypesResId = 0;
                String filenameAfterExpanding = null;
                Playlist expandedPlaylist = null;
                boolean saveAfterExpanding = false;
                if (playlistToExpand != null) {
                    saveBeforeExpandingPlaylistId = playlistToExpand.getId();
                    // All four resource ids default to 0. getStringArray throws
                    // Resources.NotFoundException for 0, so every id must be supplied.
                    int tracksResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                    int albumTitlesResId = intent.getIntExtra(
                            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int albumDescriptionsResId = intent.getIntExtra(
                            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = intent.getIntExtra(
                            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filenameAfterExpanding = intent.getStringExtra(
                            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // A null filename also passes this check, so the save flag is still read.
                    // savePlaylist then rejects the null filename with ERROR_SAVING.
                    if (! "".equals(filenameAfterExpanding)) {
                        saveAfterExpanding = intent.getBooleanExtra(
                                "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false);
                    }
                    // A cancel received before expansion starts skips the build entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, playlistToExpand.getId());
                        return;
                    }
                    else {
                        if (playlistToExpand != null) {
                            Resources res = getResources();
                            if (res != null) {
                                expander = new PlaylistExpander(playlistToExpand.getId(),
                                        playlistToExpand.getName());
                                if (expander != null) {
                                    String[] tracks = res.getStringArray(tracksResId);
                                    String[] albumTitles = res.getStringArray(albumTitlesResId);
                                    String[] albumDescriptions = res.getStringArray(
                                            albumDescriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    expandedPlaylist = expander.withDescription(playlistToExpand.getDescription()).
                                            with(playlistToExpand.getAuthor()).
                                            with(playlistToExpand.getImageUrl()).
                                            with(playlistToExpand.getCategory()).
                                            withTracks(tracks, albumTitles, albumDescriptions, trackTypes).
                                            build();
                                }
                            }
                        }
                    }
                    // This is checked after the build. A cancel during expansion discards any
                    // playlist that was built and reports CANCELLED_EXPANDING.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, saveBeforeExpandingPlaylistId);
                    }
                    else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, saveBeforeExpandingPlaylistId);
                    }
                    else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77191.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast, so receivers reading
                            // getCurrentPlaylist see the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs only after PLAYLIST_EXPANDED is sent, so listeners get the
                        // expand result first and the save outcome second.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filenameAfterExpanding);
                        }
                    }
                }
                else {
                    // There is no current playlist, so nothing can be expanded, and the error
                    // broadcast carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            }
            // Process SAVE:
            else if ("com.lanrera.fullmp3.tatadev.Audio77191.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // savePlaylist reports ERROR_SAVING if no playlist has been loaded or expanded
                // yet.
                savePlaylist(getCurrentPlaylist(), filename);
            }
            // Process CANCEL:
            else if ("com.lanrera.fullmp3.tatadev.Audio77191.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread before the intent is queued, so a cancel takes effect
            // while the worker is still busy with an earlier intent. It does not wait behind it.
            if ("com.lanrera.fullmp3.tatadev.Audio77191.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing in this class resets this flag, so it holds for every later intent
                // handled by this instance.
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which also cancels any expander that is
                // pending or running.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued through super. onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
