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
 * IntentService for expanding, loading, and saving Playlists in a background
 * thread in response to Intents.
 *
 * Supported Intent actions:
 * * ACTION_LOAD: Loads a playlist from a file. Intent must contain
 * extra {@link #EXTRA_FILENAME} with the file name of the playlist (minus
 * the extension), extra {@link #EXTRA_MAX_AGE_MILLISECS} with the maximum age
 * in milliseconds that the file can have for it to be loaded. Set to 0 to accept
 * a file in any case.
 *
 * * ACTION_EXPAND: Expands the current playlist. Uses the resource IDs
 * {@link #EXTRA_FILES_RES_ID}, {@link #EXTRA_TITLES_RES_ID},
 * {@link #EXTRA_DESCRIPTIONS_RES_ID} and {@link #EXTRA_TRACK_TYPES_RES_ID} to obtain
 * the playlist information to be added to the already existing playlist.
 *
 * If {@link #EXTRA_SAVE_AFTER_EXPANDING} is set to true, the playlist is
 * also saved with the file name given in {@link #EXTRA_FILENAME}. Otherwise,
 * this extra is not required. The expanded playlist is not saved until
 * a new {@link #ACTION_SAVE} is sent.
 *
 * * ACTION_SAVE: Saves the current playlist using the file name set in
 * {@link #EXTRA_FILENAME}.
 *
 * * ACTION_CANCEL: Cancels the currently executing action (except an ACTION_SAVE,
 * which cannot be cancelled after it started executing).
 *
 * The {@link #getStatus(android.content.ContextWrapper)} method allows checking
 * the current status of this service, as well as the status of the playlist that is
 * currently loaded or expanded.
 */
public class Audio77070_PlaylistManager extends IntentService {

    // keys used to store persistent data through shared preferences
    private final static String PLAYLIST_MANAGER_PREFS_KEY = "com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager";
    /**
     * The preferences name holds the class-specific part, so each manager class keeps its own
     * stored status.
     */
    private final static String STATUS_KEY = "STATUS";

    // all possible intent actions handled by this service
    public final static String ACTION_BASE = "com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.action";
    public final static String ACTION_LOAD = ACTION_BASE + ".LOAD";
    public final static String ACTION_SAVE = ACTION_BASE + ".SAVE";
    public final static String ACTION_EXPAND = ACTION_BASE + ".EXPAND";
    public final static String ACTION_CANCEL = ACTION_BASE + ".CANCEL";

    // extras used by the manager
    public final static String EXTRA_BASE = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra";
    /**
     * Unlike the action and broadcast names, the extra base has no class-specific part, so both
     * manager classes use the same extra names.
     */
    public final static String EXTRA_FILENAME = EXTRA_BASE + ".FILENAME";
    public final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".MAX_AGE_MILLISECS"; // used when loading
    public final static String EXTRA_FILES_RES_ID = EXTRA_BASE + ".FILES_RES_ID"; // used when expanding
    public final static String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".TITLES_RES_ID"; // used when expanding
    public final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".DESCRIPTIONS_RES_ID"; // used when expanding
    public final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".TRACK_TYPES_RES_ID"; // used when expanding
    public final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".SAVE_AFTER_EXPANDING"; // used when expanding
    public final static String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".PLAYLIST_ID";
    public final static String EXTRA_STATUS = EXTRA_BASE + ".STATUS";

    // possible broadcasts by the playlist manager
    public final static String BROADCAST_BASE = "com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.broadcast";
    public final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + ".PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + ".PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + ".PLAYLIST_SAVED";
    public final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + ".PLAYLIST_EXPANDED";
    public final static String BROADCAST_ERROR = BROADCAST_BASE + ".ERROR";

    /**
     * volatile because these fields are written on the worker thread and read on the main thread
     * by onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;
    /**
     * Static, so the playlist outlives this instance, which is destroyed once its queue is empty,
     * and stays readable through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;


    public Audio77070_PlaylistManager() {
        // Names the worker thread on which onHandleIntent runs.
        super("Audio77070_PlaylistManager");
    }

    /**
     * Gets the current playlist that was previously loaded or expanded
     * using this service.
     *
     * @return The most recently expanded or loaded playlist
     */
    static Playlist getCurrentPlaylist() {
        // Null until a load or expansion succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**
     * Loads playlist information from a file previously saved with
     * {@link com.lanrera.fullmp3.tatadev.PlaylistStore#save(android.content.Context, String)}
     *
     * @param filename File to read playlist from (excluding extension)
     * @param maxAgeMillisecs Maximum number of millisecs since the file was last modified; set to 0 to load without age check
     * @return A Playlist object loaded from the given file, or null if file could not be loaded
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // get current time and file's last modification time
                long now = System.currentTimeMillis();
                storage.readHeader(this, filename);
                // A failed read is an error. A cancelled one returns with the status untouched,
                // and the caller reports it as CANCELLED_LOADING.
                if (storage.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (storage.isCancelled() || storage.isFailed()) return null;
                long diff = now - storage.timestamp;
                // With the default one-day limit (86,400,000 ms), a file last changed 90,000,000
                // ms ago gives STALE and null. A limit of 0 or below skips the check. A negative
                // diff, where the modification time is later than now, also ends up STALE whenever
                // the check applies.
                if (maxAgeMillisecs <= 0 || (diff >= 0 && diff <= maxAgeMillisecs)) {
                    // file is recent enough, load it and set the status to fresh
                    playlist = storage.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    // file is too old, don't load it, set a stale status
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException fe) {
                // file could not be read, set an appropriate status
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ie) {
                ie.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns the current status read from the persistent
     * storage given by the context.
     *
     * @param context Context where the persistent storage is located
     * @return The current status
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // UNKNOWN is returned while no status has been stored yet.
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        // use persistent storage to read/write current status, using the context
        // passed as argument to 'open' that storage
        SharedPreferences preferences = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS_KEY, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS_KEY)) {
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // constant name, so renaming a constant makes a value stored under the old name
            // unreadable.
            currentStatus = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return currentStatus;
    }

    /**
     * Sets the current playlist. To be invoked after a
     * Playlist has already been created in memory, for example,
     * after creating a user playlist in a UI component.
     *
     * Note that after setting the current playlist, it can be
     * saved by sending an {@link #ACTION_SAVE} intent to this service.
     *
     * @param playlist Playlist to set as the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Replaces the playlist that the next ACTION_SAVE or ACTION_EXPAND reads.
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to file, according to the execution status set.
     *
     * @param playlist Playlist to save on file
     * @param filename File to write playlist into, excluding extension
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Fails before anything is written. A null filename is left out of the error intent.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // set the status to saving before writing the file
        setStatus(PlaylistStatus.SAVING);
        // Replacing storage points onStartCommand and onDestroy at this save, and onDestroy leaves
        // it alone while the status is SAVING.
        storage = new PlaylistStore(playlist);
        if (storage == null) return;
        try {
            storage.write(this, filename);
            // as soon as we end saving, set status to saved
            setStatus(PlaylistStatus.SAVED);
            // notify clients that a playlist was saved
            Intent savedIntent = new Intent();
            savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            savedIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(savedIntent);
        } catch (IOException ie) {
            ie.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the status of this service, saving it into persistent
     * storage
     *
     * @param newStatus New status
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        // save new status to persistent storage
        // use app preferences to read/write current status
        SharedPreferences preferences = getSharedPreferences(PLAYLIST_MANAGER_PREFS_KEY, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(STATUS_KEY, newStatus.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // any broadcast that follows, and receivers calling getStatus read the new value.
                editor.commit();
            }
        }
    }

    /**
     * Creates and broadcasts an error intent.
     *
     * @param filename If not null, file name is added as an extra using name EXTRA_FILENAME
     * @param playlistId If not null, playlist identifier added as an extra using name EXTRA_PLAYLIST_ID
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell failures apart only by this status name, so every caller sets the status
        // before calling here.
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) i.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(i);
    }

    /**
     * Checks if this service is currently executing an expanding task
     * as determined by the status set.
     *
     * @param context Context where the persistent storage is located
     * @return true if service is currently expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the stored value, so it needs only a context, not a running service instance.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if this service is loading or expanding.
     *
     * @param context Context where the persistent storage is located
     * @return true if service is currently loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if this service is saving or expanding.
     *
     * @param context Context where the persistent storage is located
     * @return true if service is currently saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        // don't do much here... do it in intent handling methods
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // cancel loading if currently loading, but not while saving
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            // do not set cancelled to true to avoid setting
            // flag to false from main thread without synchronizing
            // when handling new intents, just cancel the task
            storage.state = TaskState.CANCELLED;
        }
        // cancel expanding if currently expanding
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            // just as in loading
            expander.cancel();
        }
        // The cancel flags are set above, before the superclass quits the worker looper.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // check intent action and handle appropriately
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename is checked, so isLoadingOrExpanding reports
                // true for the whole handling of this intent.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // in this case, use a default maximum age for a playlist of one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1* DateUtils.DAY_IN_MILLIS);
                // maxAge defaults to one day (86,400,000 ms) when the extra is absent, and only an
                // explicit value of 0 or below turns the age check off.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // load it
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                    // only broadcast the result if nothing was cancelled meanwhile
                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        // Reached only when no cancel arrived during the load. storage is the
                        // store this load created, and expander is whatever expansion ran last.
                        if (loadedPlaylist != null) {
                            // send broadcast intent through after loading with the
                            // filename
                            if (loadedPlaylist != null) {
                                // notify that playlist was loaded
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // set the static playlist for easier sharing
                                currentPlaylist = loadedPlaylist;
                                // add as extra the loaded file name
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                // currentPlaylist was assigned before this send, so receivers
                                // calling getCurrentPlaylist get the loaded playlist.
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            // send a not loaded intent, with status and filename as extras
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // status holds what loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING, or FRESH when readPlaylist gave null.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    } else {
                        // if after loading we got cancelled, set a CANCELLED_LOADING status and
                        // broadcast an error with the file name as an extra
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // read extras and expand the playlist
                Playlist expandedPlaylist = null;
                boolean saveAfterExpanding = false; // whether to save the playlist as soon as expanding ends
                // A local snapshot of the static field, so a setCurrentPlaylist call from another
                // thread does not change which playlist this expansion reads.
                Playlist requestedPlaylist = currentPlaylist;
                String playlistId = null;
                if (requestedPlaylist != null) {
                    playlistId = requestedPlaylist.getId();
                    // All four resource ids are needed. A missing extra gives 0, which names no
                    // resource, and getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so the flag can still be true, and
                    // savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // the expanded playlist replaces the current playlist in memory;
                    // later we provide playlist Id so that client broadcasts can copy the playlist from memory
                    // since this service broadcasts won't copy the playlist object data itself
                    if (cancelled) {
                        // if we detect we are cancelled at this time, update status to CANCELLED_EXPANDING
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, requestedPlaylist.getId());
                    } else if (requestedPlaylist != null) {
                        // The expander is stored in its field before the arrays are read, so
                        // onStartCommand and onDestroy can cancel it while it builds.
                        Resources resources = getResources();
                        if (resources != null) {
                            // prepare the expander so we can later cancel the task if necessary
                            expander = new PlaylistExpander(requestedPlaylist.getId(), requestedPlaylist.getName());
                            if (expander != null) {
                                String[] playlistFiles = resources.getStringArray(filesResId);
                                String[] playlistTitles = resources.getStringArray(titlesResId);
                                String[] playlistDescriptions = resources.getStringArray(descriptionsResId);
                                String[] playlistTypes = resources.getStringArray(typesResId);
                                // The result keeps the current playlist's id, name, description,
                                // type, position and tracks, and appends the four resource arrays
                                // as new tracks.
                                expandedPlaylist = expander.with(requestedPlaylist.getMode())
                                        .withTracks(requestedPlaylist.getTracks())
                                        .with(requestedPlaylist.getFlags())
                                        .with(requestedPlaylist.getPosition())

                                        .addTracks(playlistFiles, playlistTitles, playlistDescriptions, playlistTypes)
                                        .build();
                            }
                        }
                    }
                    // expandedPlaylist could be null if an error occurs or if we are cancelled
                    // if we have been cancelled... don't care about expandedPlaylist, simply
                    // broadcast(CANCELLED)
                    // if we are not cancelled, then we're fine
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // the cancel detected before expanding was already reported above
                    } else if (expander != null && expander.isCancelled()) {
                        // A cancel wins over a finished build: the built playlist is dropped and
                        // currentPlaylist keeps the old one.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // expanding went OK, set status and send intent
                        setStatus(PlaylistStatus.EXPANDED);

                        // send broadcast of playlist expanded, because we *did* expand a playlist
                        // this intent can be caught by a registered receiver so that we can refresh
                        if (expandedPlaylist != null) {
                            // notify that playlist was expanded
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // notify clients to get the static playlist if necessary
                            // NOTE this member will be overridden if a new playlist is loaded
                            // before the previous one is saved
                            currentPlaylist = expandedPlaylist;
                            // add as extra the expanded playlist Id
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            // currentPlaylist is replaced before the send, so receivers can fetch
                            // the playlist whose id travels in the extra.
                            sendBroadcast(loadedIntent);
                        }

                        // check if we must save the playlist we expanded
                        if (saveAfterExpanding) {
                            // Saving runs after the expanded broadcast, so the status moves on
                            // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // there was an error somewhere, either during expanding
                        // or obtaining resources... without more info simply set
                        // a default error status and add as extra the playlist Id
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // there is no current playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before validation, so a missing playlist or filename shows as
                // SAVING and then ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // save the current playlist
                Playlist playlistToSave = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // if the intent is the cancel intent... stop that bugger in its tracks
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // cancel the intent by only earmarking it, and stopping the service
            // the task can be cancelled by a cancelled flag checked before broadcasting etc
            // that could be cancelled intermediately if the task is cancelled early enough
            cancelled = true;
            // Cancel is handled here, on the main thread, as soon as the intent arrives. The
            // single worker thread runs one intent at a time, so a cancel left to onHandleIntent
            // would arrive only after the task it should stop had ended.
            if (storage != null)
                storage.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            // stopSelf() without a start id stops the service even with intents still queued. The
            // superclass onDestroy then quits the worker looper, so queued actions are dropped,
            // while the running one finishes and meets the cancel flags.
            stopSelf();
        }
        // The superclass still queues the cancel intent, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
