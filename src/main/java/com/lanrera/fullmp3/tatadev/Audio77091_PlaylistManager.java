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
 * <p>Performs long-running operations on Playlist objects, such as loading/saving from file and expansion from string array resources.
 * Manages access to the current Playlist object and keeps track of its status (eg. loaded, saving) through the Shared Preferences mechanism.
 * Sends status update and error messages out via Broadcast Intents.</p>
 * <p>The Playlist object is internally serialized / deserialized to / from a PlaylistStore instance.</p>
 * <p>The current status of PlaylistManager can be retrieved from a context using the getStatus() method</p>
 * @see Playlist
 * @see PlaylistStore
 * @see PlaylistExpander
 */
public class Audio77091_PlaylistManager extends IntentService {

    /**
     * The current Playlist instance. Retrieved from local storage file
     */
    private static Playlist currentPlaylist = null;

    /**
     * Get the current playlist as known by the PM
     * Returns null if the playlist was not yet loaded or expanded
     */
    static Playlist getCurrentPlaylist(){
        // The field is static, so every instance of this service and every caller in the process
        // share one playlist. It changes only after a successful load or expansion, or through
        // setCurrentPlaylist.
        return currentPlaylist;
    }

    /**
     * Replaces the shared playlist without touching the persisted status or sending any broadcast.
     */
    static void setCurrentPlaylist(Playlist p){
        currentPlaylist = p;
    }

    /**
     * Serializes the Playlist to / from local storage
     */
    private volatile PlaylistStore store;

    /**
     * Generates Playlist objects from 4 arrays of Strings in the res/ folders:
     * files, titles, descriptions and track types
     */
    private volatile PlaylistExpander expander;

    /**
     * Status of the Playlist
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Has a cancellation of the current request been asked?
     */
    private volatile boolean cancelled;

    /**
     * Constructor, sets the Service instance name (for debug purposes)
     */
    public Audio77091_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio77091_PlaylistManager");
    }

    /**
     * Loads a Playlist instance from the serialized copy stored in local storage
     * @param filename   the (internal) name of the file that is used to store the playlist.
     * @param expirationInMillisecs after this delay in milliseconds, the data is considered 'stale'. No expiry check is performed if this argument <=0.
     * @return the Playlist loaded. Null if file not found, stale, cancelled or not loadable.
     */
    private Playlist loadPlaylist(final String filename, final long expirationInMillisecs) {
        Playlist p = null;
        // Kept in a field rather than a local so that onStartCommand and onDestroy, running on the
        // main thread, can mark this load as cancelled.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Taken before the load, so the age is measured from when the request started
                // rather than after the file was read.
                final long now = System.currentTimeMillis();
                store.load(this, filename);
                // If the store reports cancellation, the status is left unchanged (LOADING when
                // called from onHandleIntent) and null is returned; failure sets ERROR_LOADING.
                if (!store.isCancelled() && !store.hasFailed()) {
                    final long ageInMillisecs = now - store.timestamp;
                    // if data is stale, set the status accordingly
                    if (expirationInMillisecs > 0 && (ageInMillisecs < 0 || ageInMillisecs > expirationInMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        p = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ie) {
                ie.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Save the Playlist to local storage
     *
     * @param p        the Playlist instance to save
     * @param filename the (internal) name of the file that will be used to store the playlist.
     */
    private void savePlaylist(final Playlist p, final String filename) {
        // A null playlist, or a null or empty filename, skips the save and falls through to
        // ERROR_SAVING with an error broadcast.
        if (p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(p);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.lanrera.fullmp3.tatadev.Audio77091.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    // Returning here keeps the success path from reaching the error status set
                    // below.
                    return;
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Retrieves the Status of the PlaylistManager by reading in the Shared Preferences Storage
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        // The status lives in a private preferences file, so any Context of the app can read it
        // without binding. It keeps the last written value after the service stops, so a process
        // ended mid-operation leaves LOADING, EXPANDING or SAVING behind.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // get access to the Shared Preferences file
        SharedPreferences sharedPref = context.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77091.PlaylistManager", Context.MODE_PRIVATE);
        // load status from preferences
        if (sharedPref != null && sharedPref.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored text is not an exact
            // PlaylistStatus name.
            status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Set the Status of the PlaylistManager by writing it in the Shared Preferences Storage
     */
    private void setStatus(final PlaylistStatus status) {
        // The field is updated first because broadcastError and the PLAYLIST_NOT_LOADED broadcast
        // read this field, not the preferences.
        this.status = status;
        SharedPreferences sharedPref = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77091.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            final SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so the new status is stored before any broadcast
                // that follows, and receivers calling getStatus see it.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error message back to the caller Activity (if it expects errors)
     */
    private void broadcastError(final String filename, final String playlistId) {
        // broadcast the error
        Intent eintent = new Intent();
        eintent.setAction("com.lanrera.fullmp3.tatadev.Audio77091.PlaylistManager.broadcast.ERROR");
        eintent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set last, so callers must set the failure status before calling this.
        eintent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            eintent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            eintent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(eintent);
    }

    /**
     * Are we currently expanding Tracks into a Playlist?
     * (such a non-atomic operation can be long-running)
     */
    static boolean isExpanding(final ContextWrapper context) {
        // Reads the persisted status, not the field, so it answers even when no service instance
        // exists.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Are we currently either expanding Tracks into a Playlist or loading a pre-loaded playlist from file?
     * (such non-atomic operations can be long-running)
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Are we currently either expanding Tracks into a Playlist or saving the expanded Playlist to file?
     * (such non-atomic operations can be long-running)
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish, while a pending or running load is marked
        // cancelled. The expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = StoreState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.lanrera.fullmp3.tatadev.Audio77091.PlaylistManager.action.LOAD".equals(action)) {
                // Set before the extras are read, so isLoadingOrExpanding reports true for the
                // whole request.
                setStatus(PlaylistStatus.LOADING);
                // Retrieve filename parameter from the Intent
                final String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                final long expirationInMillisecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // one day by default
                if (fileName != null && !"".equals(fileName)) {
                    Playlist p = loadPlaylist(fileName, expirationInMillisecs);
                    // check the cancellation flags
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (p != null) {
                            // broadcast that a playlist was loaded
                            if (p != null) {
                                Intent thelintent = new Intent();
                                thelintent.setAction("com.lanrera.fullmp3.tatadev.Audio77091.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                thelintent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only by a successful,
                                // uncancelled load.
                                currentPlaylist = p;
                                thelintent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(thelintent);
                            }
                        } else {
                            // broadcast that a playlist was not loaded
                            Intent thelintent = new Intent();
                            thelintent.setAction("com.lanrera.fullmp3.tatadev.Audio77091.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            thelintent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Holds whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                            thelintent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                            thelintent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(thelintent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    // Reached when the filename extra is missing or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77091.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once, so a concurrent setCurrentPlaylist cannot swap the source playlist
                // partway through.
                final Playlist current = currentPlaylist;
                Playlist p = null;
                if (current != null) {
                    // resource ids of the string arrays the Playlist is expanded from
                    final String playlistId = current.getId();
                    // A missing id defaults to 0, which names no resource, and getStringArray then
                    // throws Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int typesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String saveFilename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test because "".equals(null) is false.
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    final boolean saveAfterDownloading = !"".equals(saveFilename) && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Checked before building, so a cancelled request skips the costly expansion.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                        return;
                    } else {
                        if (current != null) {
                            Resources r = getResources();
                            if (r != null) {
                                // the expansion can take a long time and can be cancelled through the expander
                                expander = new PlaylistExpander(current.getId(), current.getTitle());
                                if (expander != null) {
                                    String[] f = r.getStringArray(filesResId);
                                    String[] t = r.getStringArray(titlesResId);
                                    String[] d = r.getStringArray(descriptionsResId);
                                    String[] y = r.getStringArray(typesResId);
                                    p = expander.withDescription(current.getDescription()).withLanguage(current.getLanguage()).withCategory(current.getCategory()).withType(current.getType()).withTracks(f, t, d, y).build();
                                }
                            }
                        }
                    }
                    // check whether the expansion was cancelled
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (p != null) {
                            // Set before the broadcast, so receivers reading getStatus see
                            // EXPANDED.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (p != null) {
                                Intent thelintent = new Intent();
                                thelintent.setAction("com.lanrera.fullmp3.tatadev.Audio77091.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                thelintent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = p;
                                thelintent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", p.getId());
                                sendBroadcast(thelintent);
                            }
                            // The save runs after the EXPANDED broadcast, so the status then moves
                            // to SAVING and on to SAVED or ERROR_SAVING.
                            if (saveAfterDownloading) {
                                savePlaylist(p, saveFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // no current playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77091.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again only for valid arguments. Otherwise the status
                // goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));
            } else if ("com.lanrera.fullmp3.tatadev.Audio77091.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelled in the onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handle a cancellation of the service request
        if (intent != null && "com.lanrera.fullmp3.tatadev.Audio77091.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // onStartCommand runs before the intent is queued, which lets a cancel reach work
            // already running on the worker thread. The flag is set only here and belongs to this
            // service instance.
            cancelled = true;
            if (store != null) {
                store.state = StoreState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf() without a start id stops the service, and onDestroy then cancels any
            // pending or running store and expander.
            stopSelf();
        }
        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
