package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>A service for loading previously saved playlist data from file storage or for
 * expanding a playlist from string array resources, and saving a playlist
 * to file storage.</p>
 * <p>An <code>IntentService</code> to load, expand, and save playlist files
 * in a background thread.</p>
 */
public class Audio77072_PlaylistManager extends IntentService {

    /*---------------------------------------------------------------------*
     * Constants
     *---------------------------------------------------------------------*/
    /**
     * Name to use when getting and editing shared preferences
     */
    private static final String SHARED_PREFS_NAME =
            "com.lanrera.fullmp3.tatadev.Audio77072.PlaylistManager";

    /*
     * Action values for sending an Intent to the service for loading,
     * expanding, saving a playlist or cancelling.
     */
    /**
     * Loads a playlist from the file named under EXTRA_FILENAME.
     */
    private static final String ACTION_LOAD =
            "com.lanrera.fullmp3.tatadev.Audio77072.PlaylistManager.action.LOAD";
    /**
     * Expands the current playlist from the string array resources given as
     * extra data, and saves it afterwards if EXTRA_SAVE_AFTER_EXPANDING is set.
     */
    private static final String ACTION_EXPAND =
            "com.lanrera.fullmp3.tatadev.Audio77072.PlaylistManager.action.EXPAND";
    /**
     * Saves the current playlist.  The file name
     * should be included as extra data under a key of EXTRA_FILENAME.
     */
    private static final String ACTION_SAVE =
            "com.lanrera.fullmp3.tatadev.Audio77072.PlaylistManager.action.SAVE";
    /**
     * Cancel playlist loading/expanding/saving.
     */
    private static final String ACTION_CANCEL =
            "com.lanrera.fullmp3.tatadev.Audio77072.PlaylistManager.action.CANCEL";
    /**
     * Extra data key for a file name.  This is used during playlist loading,
     * expanding, or saving.  When passed as extra data during loading, the
     * name should refer to the file from which a playlist should be loaded.
     * In the case of expanding, the same key may be used to indicate the file
     * a playlist should be saved to after an expanding operation succeeds.
     * When associated with broadcasts, it may indicate the file a playlist was
     * saved to or loaded from.
     */
    private static final String EXTRA_FILENAME =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
    /**
     * Extra data key for a maximum age of a file in milliseconds.  When
     * loading a playlist, if the saved playlist file is older than this,
     * the status becomes STALE and the playlist is not loaded.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Extra data key for a <code>boolean</code> of whether or not a playlist
     * should be saved after expanding.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Extra data key for specifying an <code>int</code> resource id for an
     * array of <code>String</code>s of the files to be expanded into tracks.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Extra data key for passing an <code>int</code> resource id for an array
     * of <code>String</code>s of the titles to be expanded into tracks.
     */
    private static final String EXTRA_TITLES_RES_ID =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * Extra data key for passing an <code>int</code> resource id for an array
     * of <code>String</code>s of the descriptions to be expanded into tracks.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Extra data key for passing an <code>int</code> resource id for an array
     * of <code>String</code>s of the track types to be
     * expanded into tracks.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Extra data key for the ID value of a newly expanded playlist, or of the
     * playlist for which an error occurred.
     */
    private static final String EXTRA_PLAYLIST_ID =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Extra data key for the current value of Audio77072_PlaylistManager.status
     * when a playlist was not loaded or an error occurred.
     */
    private static final String EXTRA_STATUS =
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";

    /*
     * String values of broadcast actions.
     */
    /**
     * A broadcast indicating a playlist has been succesfully loaded from a
     * saved file.  Optional extra data attached includes
     * EXTRA_FILENAME (the name of the file loaded from).
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.lanrera.fullmp3.tatadev.Audio77072.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * A broadcast indicating a playlist has not been succesfully loaded from a
     * saved file.  Optional extra data attached includes
     * EXTRA_FILENAME (the name of the file the playlist was loaded from) and
     * EXTRA_STATUS (the current status of Audio77072_PlaylistManager).
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.lanrera.fullmp3.tatadev.Audio77072.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * A broadcast indicating a playlist has been succesfully expanded from
     * string array resources.  Optional extra data attached includes
     * EXTRA_PLAYLIST_ID (the ID of the newly expanded playlist).
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.lanrera.fullmp3.tatadev.Audio77072.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * A broadcast indicating a playlist has been succesfully saved to a file.
     * Optional extra data attached includes
     * EXTRA_FILENAME (the name of the file the playlist was saved to).
     */
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.lanrera.fullmp3.tatadev.Audio77072.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * A broadcast indicating an error has occurred with the playlist.
     * Optional extra data attached includes
     * EXTRA_STATUS (the current status of Audio77072_PlaylistManager),
     * EXTRA_FILENAME (the name of the file during an operation that failed),
     * and EXTRA_PLAYLIST_ID (the ID of the playlist being expanded when there
     * was an error expanding it).
     */
    private static final String BROADCAST_ERROR =
            "com.lanrera.fullmp3.tatadev.Audio77072.PlaylistManager.broadcast.ERROR";

    /*---------------------------------------------------------------------*
     * Statics
     *---------------------------------------------------------------------*/
    /**
     * The playlist being managed.
     */
    private static Playlist currentPlaylist;

    /*---------------------------------------------------------------------*
     * Data members
     *---------------------------------------------------------------------*/
    /**
     * A store for loading a playlist from file and saving it to file.
     */
    private volatile PlaylistStore fileStore;
    /**
     * An expander for expanding a playlist from string array resources.
     */
    private volatile PlaylistExpander expander;
    /**
     * The current status of playlist management.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set once a cancel action has been received.
     */
    private volatile boolean cancelled;

    /**
     * <p>Call the super IntentService(String)
     * constructor with a name for the worker thread.</p>
     */
    public Audio77072_PlaylistManager() {
        super("Audio77072_PlaylistManager");
    }

    /**
     * Returns the playlist currently being managed, which may be null.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a playlist from file.
     * @param fileName The name of the file to load the playlist from
     * @param maxAgeMilliseconds The maximum age in milliseconds of the
     * file the playlist will be loaded from before it is considered stale.
     * If 0 or less is provided for this, it means that the file's age doesn't
     * matter: any file should be loaded.
     * @return The newly loaded playlist, or null if it could not
     * be loaded
     */
    private Playlist loadPlaylist(final String fileName,
                                  final long maxAgeMilliseconds) {
        Playlist playlist = null;

        // Each load replaces fileStore, so onStartCommand and onDestroy cancel the store of the
        // current operation.
        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // Taken before load() so that the time spent reading the file does not count
                // toward its age.
                final long now = System.currentTimeMillis();

                fileStore.load(Audio77072_PlaylistManager.this, fileName);
                // When the store reports cancellation without throwing, no status is set here and
                // the LOADING status set by the caller remains; a failure sets ERROR_LOADING.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    // Age is measured from the time taken before load() against the saved time the
                    // store read. For example, with the default limit of 86400000 ms, a file saved
                    // 25 hours (90000000 ms) earlier is STALE, while one saved 23 hours earlier is
                    // FRESH.
                    final long ageMilliseconds = now - fileStore.savedTimeMillis;
                    // A negative age, meaning a saved time later than now, is also treated as
                    // STALE. A limit of 0 or less skips both tests, so a file of any age loads.
                    if (maxAgeMilliseconds > 0 &&
                            (ageMilliseconds < 0 ||
                            ageMilliseconds > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.readPlaylist(Audio77072_PlaylistManager.this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException must be caught before IOException, its superclass;
                // otherwise a missing file would be reported as ERROR_LOADING instead of
                // NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * <p>Read the status last stored to shared preferences.</p>
     * @param parentContext The context used to get the shared preferences
     * @return a status of UNKNOWN if no status has been stored;
     * otherwise the last stored status
     */
    static PlaylistStatus readStatus(final ContextWrapper parentContext) {
        // This is also returned when the preferences hold no STATUS entry, such as before the
        // service has ever set one.
        PlaylistStatus loadStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs =
                parentContext.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // The stored string must be a PlaylistStatus constant name, as setStatus writes it;
            // valueOf throws IllegalArgumentException otherwise.
            loadStatus =
                    PlaylistStatus.valueOf(prefs.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return loadStatus;
    }

    /**
     * Set the currentPlaylist
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        // The static field is shared by every instance in the process and survives onDestroy.
        // Expand and save both work on whatever was set here or by the last successful load or
        // expand.
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to file.
     * @param playlist The playlist to save
     * @param fileName The name of the file the playlist should be saved as
     */
    private void savePlaylist(final Playlist playlist,
                              final String fileName) {
        // A null playlist or a null or empty file name skips the save and ends in ERROR_SAVING
        // with an error broadcast.
        if (playlist != null &&
                fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStore(playlist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(Audio77072_PlaylistManager.this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent =
                        new Intent();

                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                sendBroadcast(broadcastIntent);
                // Returning here keeps a successful save from falling through to the error
                // reporting below.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // This is reached for rejected arguments and for an IOException while saving.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Set the status and store it to shared preferences
     */
    private void setStatus(final PlaylistStatus status) {
        // The field is written first because broadcastError and the NOT_LOADED broadcast read it
        // for EXTRA_STATUS.
        this.status = status;

        SharedPreferences prefs =
                getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() returns only after the write, so the stored status is in place before
                // any broadcast that follows it.
                editor.commit();
            }
        }
    }

    /**
     * Sends a broadcast indicating an error has occurred.
     */
    private void broadcastError(String fileName, final String playlistId) {
        Intent broadcastIntent =
                new Intent();

        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so callers set the status before broadcasting.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * <p>See readStatus(ContextWrapper) for details.</p>
     * @return <code>true</code> if a playlist is currently being expanded
     */
    static boolean isExpanding(final ContextWrapper parentContext) {
        // This reflects the last status written to shared preferences, which outlives the service
        // instance.
        return readStatus(parentContext) == PlaylistStatus.EXPANDING;
    }

    /**
     * <p>See readStatus(ContextWrapper) for details.</p>
     * @return <code>true</code> iff a playlist is currently being either loaded
     * or expanded
     */
    static boolean isLoadingOrExpanding(final ContextWrapper parentContext) {
        PlaylistStatus loadStatus = readStatus(parentContext);

        return loadStatus == PlaylistStatus.LOADING ||
               loadStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * <p>See readStatus(ContextWrapper) for details.</p>
     * @return <code>true</code> iff a playlist is currently being either saved
     * or expanded
     */
    static boolean isSavingOrExpanding(final ContextWrapper parentContext) {
        PlaylistStatus loadStatus = readStatus(parentContext);

        return loadStatus == PlaylistStatus.SAVING ||
               loadStatus == PlaylistStatus.EXPANDING;
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Let the operations know that they should shut down too.
        if (status != PlaylistStatus.SAVING) {
            // While the status is SAVING, the file store is left running; only a load still
            // pending or running is marked cancelled here.
            if (fileStore != null &&
                (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;
            }
        }
        // An active expander is cancelled whatever the status.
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
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Written before the extras are checked, so readStatus callers see LOADING at
                // once.
                setStatus(PlaylistStatus.LOADING);
                final String fileName =
                        intent.getStringExtra(EXTRA_FILENAME);
                // The default limit of 86400000 ms is 24 × 60 × 60 × 1000, one day. Pass 0 or less
                // to accept a file of any age.
                final long maxAgeMilliseconds =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);
                // A null or empty name is rejected without creating a file store.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    final Playlist loadedPlaylist =
                            loadPlaylist(fileName,
                                         maxAgeMilliseconds);
                    // Cancellation wins over a successful read: the loaded playlist is dropped and
                    // currentPlaylist keeps its previous value. The cancelled flag is never
                    // cleared, so every later intent handled by this instance takes its cancelled
                    // branch.
                    if (cancelled ||
                            (fileStore != null && fileStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent =
                                    new Intent();

                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Update the current playlist
                            currentPlaylist = loadedPlaylist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent broadcastIntent =
                                new Intent();

                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The current playlist serves as the template: its id, title, description, author,
                // image and default type are passed to the expander.
                Playlist emptyPlaylist = currentPlaylist;
                if (emptyPlaylist != null) {
                    // Captured before expansion so the cancel and error broadcasts name the
                    // template playlist.
                    final String id =
                            emptyPlaylist.getId();
                    // All four resource-id extras are required. A missing one defaults to 0, and
                    // getStringArray(0) throws Resources.NotFoundException.
                    final int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name turns the save off. A null name still passes this test,
                    // and savePlaylist then ends it in ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !"".equals(fileName) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
                    Playlist expandedPlaylist = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, emptyPlaylist.getId());
                        return;
                    } else if (emptyPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before the arrays are read, so a cancel arriving
                            // in onStartCommand during expansion reaches this expander.
                            expander =
                                    new PlaylistExpander(emptyPlaylist.getId(),
                                                         emptyPlaylist.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] desciptions = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(trackTypesResId);

                                expandedPlaylist =
                                        expander
                                        .withDescription(emptyPlaylist
                                                .getDescription())
                                        .withAuthor(emptyPlaylist.getAuthor())
                                        .withImage(emptyPlaylist.getImage())
                                        .withDefaultType(emptyPlaylist.getDefaultType())
                                        .withTracks(files,
                                           titles,
                                           desciptions,
                                           types).build();
                            }
                        }
                    }
                    // Checked before the result, so a cancel during build() discards any playlist
                    // it returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent =
                                    new Intent();

                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Update the current playlist
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                                     expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The expanded playlist is made current and broadcast before saving, so it
                        // stays current even if the save fails.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    // Expanding needs a current playlist; without one, the error broadcast carries
                    // no playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set before the arguments are checked; savePlaylist then moves it to SAVED or
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Which file for the playlist to save to?
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation itself takes place in onStartCommand()
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread while onHandleIntent may still be busy on the single worker
        // thread. That is why cancellation is applied here rather than queued, and why the fields
        // it touches are volatile.
        if (intent != null &&
                ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (fileStore != null) {
                // This marks the store cancelled even during a save, unlike onDestroy.
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Calling stopSelf() without a start id stops the service regardless of intents still
            // queued; onDestroy then applies its own cancellation.
            stopSelf();
        }
        // The cancel intent is still handed on and queued, and its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
