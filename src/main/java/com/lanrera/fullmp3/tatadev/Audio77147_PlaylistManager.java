/*
 * Handles load, save and expand requests for playlists, one intent at a time on the IntentService
 * worker thread, and answers each with a broadcast. Every stage is written as a PlaylistStatus to
 * a field and to this service's own SharedPreferences file, which the static helpers read without
 * needing the service running. Loads read a header first and build the playlist only when its
 * timestamp is within the allowed age; loaded and expanded playlists go into the static
 * currentPlaylist, from which expand and save take their input. Cancel intents are handled in
 * onStartCommand on the main thread so they reach work already running.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

//***************************************************************************************************************************************************************************************
//This Intentservice/ Background Task class will perform load, save, and expand operations on playlists in the background.
public class Audio77147_PlaylistManager extends IntentService {

    /**
     * Common prefix for all action, broadcast, extra and preference names here.
     */
    private static final String PACKAGE_PATH = "com.lanrera.fullmp3.tatadev";

    /**
     * The per-service segment in these strings keeps this manager's actions apart from the other
     * manager's.
     */
    public static final String ACTION_LOAD = PACKAGE_PATH + ".Audio77147.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = PACKAGE_PATH + ".Audio77147.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = PACKAGE_PATH + ".Audio77147.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = PACKAGE_PATH + ".Audio77147.PlaylistManager.action.CANCEL";

    /**
     * Broadcasts are sent with CATEGORY_DEFAULT, so receivers register for these action strings.
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
            PACKAGE_PATH + ".Audio77147.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_LOADED =
            PACKAGE_PATH + ".Audio77147.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            PACKAGE_PATH + ".Audio77147.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PACKAGE_PATH + ".Audio77147.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = PACKAGE_PATH + ".Audio77147.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys have no per-service segment, so they are the same strings in both manager
     * classes.
     */
    public static final String EXTRA_FILENAME = PACKAGE_PATH + ".PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = PACKAGE_PATH + ".PlaylistManager.extra.STATUS";
    /**
     * Maximum playlist age in milliseconds for a load; absent means one day, and zero or a
     * negative value disables the check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            PACKAGE_PATH + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = PACKAGE_PATH + ".PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Only honoured when the filename extra is not the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            PACKAGE_PATH + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * These four hold string-array resource ids; a missing one is read as 0, for which
     * getStringArray throws Resources.NotFoundException.
     */
    public static final String EXTRA_FILES_RES_ID =
            PACKAGE_PATH + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            PACKAGE_PATH + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            PACKAGE_PATH + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
            PACKAGE_PATH + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Each manager has its own preferences file holding only the STATUS key.
     */
    private static final String PREFS_NAME =
            PACKAGE_PATH + ".Audio77147.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * Static and therefore shared across instances; written by successful loads and expands and by
     * setCurrentPlaylist, read when expanding and saving.
     */
    private static Playlist currentPlaylist = null;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Volatile since the worker thread writes them and the main thread reads them in
     * onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;
    /**
     * Becomes true on a cancel intent and no code in this class resets it, so it remains true for
     * this instance.
     */
    private volatile boolean cancelled; // for Playlist Expander  and  loading/ saving

    //***********************************************************************************************************************************************************************************
    //loadPlaylist - call this method from a background thread.

    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        // Left null for cancelled, failed, stale or missing files; onHandleIntent relies on null
        // meaning nothing was loaded.
        Playlist result = null;
        // Kept in the field so a cancel or destroy on the main thread can mark this read
        // cancelled.
        storage = new PlaylistStore();
        if (storage != null ) {
            try {

                // The start time is taken before reading, so read time does not count toward the
                // age.
                long started = System.currentTimeMillis();

                // Only the header is read here; the age test below uses its timestamp before
                // readPlaylist is called.
                storage.readHeader(this, filename);  //reads the file data

                if(!storage.isCancelled() && !storage.isFailed())
                {
                    // Example: started 50,000 and timestamp 20,000 give an age of 30,000, which is
                    // STALE under a limit of 10,000 and FRESH under 86,400,000.
                    long age_millisecs = started - storage.timestamp;
                    // A timestamp later than the start time gives a negative age, also treated as
                    // STALE; a limit of zero or less bypasses the test.
                    if (max_age_millisecs > 0 && (age_millisecs < 0 || age_millisecs > max_age_millisecs))
                    {
                        updateStatus(PlaylistStatus.STALE);
                    } else
                    {
                        // The playlist is read only once the age test passes, so a stale file
                        // leaves the result null.
                        result = storage.readPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    //***********************************************************************************************************************************************************************************

    static PlaylistStatus readStatus(ContextWrapper context) {  //read the latest state
        // Defaults to UNKNOWN when no status was ever stored.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            // valueOf throws IllegalArgumentException for a string that is not a PlaylistStatus
            // constant name; updateStatus stores only such names.
            result = PlaylistStatus.valueOf(
                    prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    //***********************************************************************************************************************************************************************************

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    //************************************************************************************************************************************************************************************
    //This method runs on a background thread.


    private void savePlaylist(Playlist playlist, String filename) {
        // With no playlist or a null or empty filename, control drops to the ERROR_SAVING report
        // at the end.
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // A new store wrapping the playlist replaces the field, so cancel and destroy act on
            // this write.
            storage = new PlaylistStore(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.write(this, filename);
                // Reached only if write did not throw; the return below stops the error path from
                // also running.
                updateStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
             // On IOException execution continues to the error reporting below.
             e.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    //************************************************************************************************************************************************************************************

    private void updateStatus(PlaylistStatus status) {
        // Set before the broadcast that follows, since broadcastError reports this field.
        this.status = status;
        SharedPreferences prefs =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_STATUS, status.name());
                // commit is synchronous, so a readStatus in the same process right after this sees
                // the new status.
                editor.commit();
            }
        }
    }

    //***********************************************************************************************************************************************************************************

    private void broadcastError(String filename, String playlist_id) {
        // The status name is always included, letting receivers tell which operation failed;
        // callers set the status before calling this.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        // Only non-null values are added as extras.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }
        sendBroadcast(intent);
    }

    //***********************************************************************************************************************************************************************************

    public Audio77147_PlaylistManager() {
        // Names the worker thread.
        super("Audio77147_PlaylistManager");
    }

    //***********************************************************************************************************************************************************************************

    @Override
    public void onCreate() {
        super.onCreate();
    }

    //***********************************************************************************************************************************************************************************

    static boolean isExpanding(ContextWrapper context) {
        // These helpers depend only on the stored status, so they answer even when the service is
        // not running.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    //***********************************************************************************************************************************************************************************

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // True only for LOADING and EXPANDING.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    //***********************************************************************************************************************************************************************************

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    //***********************************************************************************************************************************************************************************

    @Override
    public void onDestroy() {
        // While SAVING, the store is left alone so an ongoing write completes; otherwise a pending
        // or running store is marked cancelled.
        if (status != PlaylistStatus.SAVING
                && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        // Cancels the expander only if it is still pending or running.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    //***********************************************************************************************************************************************************************************
    //put long running operations in onHandleIntent

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents are ignored.
        if (intent != null)
        {
        String action= intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // Stored first so isLoadingOrExpanding is true throughout the read.
            updateStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Default is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, computed as a long because
            // of the final 24L.
            long max_age_millisecs =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24L);
            // A missing or empty filename is an ERROR_LOADING with no file access.
            if (filename == null || "".equals(filename)) {
                updateStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                // The cancel check comes after the read because onStartCommand may set the flags
                // while loadPlaylist runs.
                Playlist playlist = loadPlaylist(filename, max_age_millisecs);
                // Any cancel signal, the flag, the store's state or an expander left from an
                // earlier expand, turns this into CANCELLED_LOADING even if a playlist was
                // returned.
                if (cancelled || (storage != null && storage.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only a successful load replaces currentPlaylist; failures leave the
                        // earlier playlist in place.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
            }

        } else if (ACTION_EXPAND.equals(action)) {
            // Recorded up front so isExpanding reports true during the whole operation, including
            // paths that end in error.
            updateStatus(PlaylistStatus.EXPANDING);

            // Input is the last loaded, expanded or set playlist; without one, ERROR_EXPANDING is
            // broadcast with no id.
            Playlist playlist = currentPlaylist;
            if (playlist != null)
            {
            // Captured now because playlist may be set to null below and the error broadcast still
            // needs the id.
            String playlist_id = playlist.getId();
            int files_res_id =  intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titles_res_id =  intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int description_res_id =  intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int track_types_res_id =  intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // "".equals(null) is false, so a null filename can still leave this true and
            // savePlaylist then reports ERROR_SAVING.
            boolean save_after_expanding =
                    !("".equals(filename))
                            && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);


            // A cancel already received ends the request here; the return skips the outcome
            // handling below.
            if (cancelled) {
                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.getId());
                return;
            } else if (playlist != null) {
                Resources res = getResources();
                if (res != null) {
                    // Kept in the field so a cancel intent can reach this expander during the
                    // build.
                    expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                    if (expander != null) {
                        // Each call throws Resources.NotFoundException when its id, 0 if the extra
                        // was absent, is not a string-array resource.
                        String[] files = res.getStringArray(files_res_id);
                        String[] titles = res.getStringArray(titles_res_id);
                        String[] descriptions = res.getStringArray(description_res_id);
                        String[] track_types = res.getStringArray(track_types_res_id);
                        // The expander is given the current tracks, mode, position and flags, then
                        // addTracks with the four arrays, and build returns the playlist that
                        // replaces the local one.
                        playlist = expander.withTracks(playlist.getTracks()).with(
                                        playlist.getMode()).with(
                                        playlist.getPosition()).with(
                                        playlist.getFlags()).addTracks(
                                        files, titles, descriptions,
                                        track_types).build();
                    } else { // we have no expansion material.
                        playlist = null;
                    }
                } else { // we have no resources. Big problem.
                    playlist = null;
                }
            } else {
                playlist = null;
            }

            // An expander cancel overrides whatever build returned.
            if (expander != null && expander.isCancelled()) {
                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist_id);
            } else if (playlist != null) {
                updateStatus(PlaylistStatus.EXPANDED);
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Updated before sending so receivers calling getCurrentPlaylist see the
                    // expanded playlist.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                    sendBroadcast(broadcastIntent);
                }
                if (save_after_expanding) {
                    // The save follows the EXPANDED broadcast and moves the status on to SAVING
                    // and then SAVED or ERROR_SAVING.
                    savePlaylist(playlist, filename);
                }
            } else {
                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlist_id);
            }
            } else {
                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves the current static playlist; savePlaylist handles a null playlist or a bad
            // filename by reporting ERROR_SAVING.
            updateStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }
}

    //***********************************************************************************************************************************************************************************

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread for every start request before the intent is queued, so a
        // cancel acts on work the worker is still doing.
        if (intent != null &&
                ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (storage != null) {
                // Marking the store cancelled makes the load path report CANCELLED_LOADING; how
                // soon the read stops depends on PlaylistStore.
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which also cancels anything still pending.
            stopSelf();
        }

        // Every intent, cancel included, is handed to super, which queues it.
        return super.onStartCommand(intent, flags, startId);
    }
}
