/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each result through broadcasts. A LOAD reads a file through PlaylistStore and keeps only
 * a fresh copy in the static loadedPlaylist. An EXPAND passes that playlist and four string-array
 * resources to PlaylistExpander, replaces it with the result, and can then save it. A SAVE writes
 * the playlist to a file. Every status change is kept in a field and in private SharedPreferences
 * so other components can read it via readStatus. A CANCEL is handled in onStartCommand, which
 * flags the active store and expander at once.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Audio77081_PlaylistManager extends IntentService {
    /**
     * These four are matched against the intent action in onHandleIntent; CANCEL is also matched
     * in onStartCommand, before queuing.
     */
    public static final String ACTION_LOAD              = "com.lanrera.fullmp3.tatadev.Audio77081.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND            = "com.lanrera.fullmp3.tatadev.Audio77081.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE              = "com.lanrera.fullmp3.tatadev.Audio77081.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL            = "com.lanrera.fullmp3.tatadev.Audio77081.PlaylistManager.action.CANCEL";

    /**
     * All broadcasts add CATEGORY_DEFAULT. NOT_LOADED and ERROR include EXTRA_STATUS naming the
     * failure, and ERROR adds EXTRA_FILENAME or EXTRA_PLAYLIST_ID when those are known.
     */
    public static final String BROADCAST_NOT_LOADED     = "com.lanrera.fullmp3.tatadev.Audio77081.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_LOADED         = "com.lanrera.fullmp3.tatadev.Audio77081.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_EXPANDED       = "com.lanrera.fullmp3.tatadev.Audio77081.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_SAVED          = "com.lanrera.fullmp3.tatadev.Audio77081.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR          = "com.lanrera.fullmp3.tatadev.Audio77081.PlaylistManager.broadcast.ERROR";

    /**
     * Private SharedPreferences file for the persisted status; its name holds the class-specific
     * part, so each service class keeps a status of its own.
     */
    public static final String PREFS                    = "com.lanrera.fullmp3.tatadev.Audio77081.PlaylistManager";
    public static final String KEY_STATUS               = "STATUS";

    /**
     * Mirror of the persisted status; volatile since the worker thread sets it and onDestroy on
     * the main thread reads it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives the service instance. LOAD and EXPAND write it, EXPAND and SAVE read
     * it, and package classes use the accessor methods.
     */
    private static Playlist loadedPlaylist;

    /**
     * Store and expander of the request now running or last run; volatile because the main thread
     * cancels them from onStartCommand and onDestroy while the worker uses them.
     */
    private volatile PlaylistStore fileStore;
    private volatile PlaylistExpander expander;
    /**
     * Raised by a CANCEL and never reset, so every later LOAD or EXPAND handled by this instance
     * ends as cancelled.
     */
    private volatile boolean cancelRequested;

    public Audio77081_PlaylistManager() {
        // The string names the IntentService worker thread.
        super("Audio77081_PlaylistManager");
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Returns a playlist only for a fresh copy. It returns null for a cancelled, failed, stale,
     * missing or unreadable file. The status stays unchanged when the store reports cancelled, and
     * is ERROR_LOADING when it reports failed.
     */
    private Playlist loadPlaylist(String filename, long staleAfterMillisecs) {
        Playlist playlist = null;

        // A fresh store per load takes over the field, so cancellation checks and a later CANCEL
        // apply to this read.
        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // Taken before reading, so the read's own duration is not counted in the copy's
                // age.
                long now = System.currentTimeMillis();
                fileStore.read(this, filename);
                // Nothing is set on cancellation, leaving LOADING; onHandleIntent turns it into
                // CANCELLED_LOADING when it sees the cancelled store.
                if (fileStore.isCancelled()) {

                } else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Example: a limit of 86,400,000 ms and a copy stamped 100,000,000 ms ago
                    // gives STALE, while a copy from 60,000 ms ago gives FRESH. A future stamp
                    // gives a negative value, which is also STALE. A limit of 0 or less disables
                    // the test.
                    long staleness = now - fileStore.timestamp;
                    if ((staleAfterMillisecs > 0) &&
                            ((staleness < 0) || (staleness > staleAfterMillisecs))) {
                        // Consider the last copy completely stale, since it's older than
                        // the maximum allowed age or the device's clock appears to be broken,
                        // which makes it impossible to do a reliable staleness calculation
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Lets any context read the status written by setStatus; returns UNKNOWN when the key is
     * absent. valueOf expects one of the PlaylistStatus names, which is what setStatus stores.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS, MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(KEY_STATUS)) {
                status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. Rejected input, or an IOException from
     * write, leads to ERROR_SAVING and an error broadcast carrying the filename when it is
     * non-null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);

            // The new store becomes the field, so a CANCEL during the write targets it, while
            // onDestroy spares it as long as status is SAVING.
            fileStore = new PlaylistStore(playlist);
            if (fileStore != null) {
                try {
                    fileStore.write(this, filename);
                            // Reached only when write returns normally; the SAVED broadcast with
                            // the filename follows.
                            saved = true;
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(Audio77081_PlaylistManager.EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field changes first; commit then writes the preference to disk before returning, so the
     * status persists even if the process ends right after.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString(KEY_STATUS, status.name());
                preferencesEditor.commit();
            }
        }
    }

    /**
     * The status name comes from the field, so callers set the failure status before calling. The
     * filename and playlist id are included only when non-null.
     */
    private void broadcastError(String filename, String expandedId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audio77081_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(Audio77081_PlaylistManager.EXTRA_FILENAME, filename);
        if (expandedId != null)
            broadcastIntent.putExtra(Audio77081_PlaylistManager.EXTRA_PLAYLIST_ID, expandedId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * These read the stored preference rather than the field, so they answer even with no service
     * running; a stored LOADING or EXPANDING stays until the next setStatus call.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is allowed to complete; any other pending or running read has its state
        // set to CANCELLED directly.
        if (status != PlaylistStatus.SAVING) {
            if ((fileStore != null) && (fileStore.isPending() || fileStore.isRunning()))
                fileStore.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // save is set only by EXPAND and makes the expanded playlist be written after a successful
        // expansion.
        boolean save = false;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before the filename is checked, so isLoadingOrExpanding
                // reports the request right away.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the limit is 24L * 60 * 60 * 1000 = 86,400,000 ms; the long
                // literal keeps the product from being int arithmetic.
                long staleAfterMillisecs = intent.getLongExtra(
                        Audio77081_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 24L * 60 * 60 * 1000);

                boolean loaded = false;
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, staleAfterMillisecs);
                    // Any of three signals makes this CANCELLED_LOADING, even if a playlist was
                    // read: a CANCEL seen in onStartCommand, a cancelled store, or an expander
                    // still cancelled from an earlier EXPAND.
                    if (cancelRequested ||
                            (fileStore != null && fileStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            loaded = true;
                            if (loaded) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Publishing the playlist before sending lets receivers fetch it
                                // with getLoadedPlaylist as soon as they get the broadcast.
                                setLoadedPlaylist(playlist);
                                broadcastIntent.putExtra(Audio77081_PlaylistManager.EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcastIntent.putExtra(Audio77081_PlaylistManager.EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(Audio77081_PlaylistManager.EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }

                } else {
                    // An empty or null filename is rejected straight away with ERROR_LOADING; a
                    // null one is left out of the broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The input is whatever playlist LOAD or a previous EXPAND stored; if there is
                // none, the result is ERROR_EXPANDING with an error broadcast that has no id.
                final Playlist playlist = getLoadedPlaylist();
                Playlist expandedPlaylist = null;
                String expandedId = null;

                if (playlist != null) {
                    expandedId = playlist.getId();
                    // Each absent resource id reads as 0, which names no resource, so all four
                    // extras have to be supplied.
                    final int playlistFilesResId =
                            intent.getIntExtra(Audio77081_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    final int playlistTitlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int playlistDescriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int playlistTrackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(Audio77081_PlaylistManager.EXTRA_FILENAME);
                    // A null filename also passes this test. SAVE_AFTER_EXPANDING with no filename
                    // therefore calls savePlaylist(null), which reports ERROR_SAVING after
                    // EXPANDED.
                    if (!"".equals(filename)) {
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A CANCEL already received is reported here and the method returns, so the
                    // later status checks never see it.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before expanding, so onStartCommand can cancel
                            // this expander if a CANCEL arrives mid-way.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(playlistFilesResId);
                                String[] titles = res.getStringArray(playlistTitlesResId);
                                String[] descriptions = res.getStringArray(playlistDescriptionsResId);
                                String[] types = res.getStringArray(playlistTrackTypesResId);
                                // Hands the expander the current playlist's tracks, description,
                                // title and timestamp, runs the expansion over the four resource
                                // arrays, and builds the resulting playlist.
                                expandedPlaylist =
                                        expander.
                                                withTracks(playlist.getTracks()).
                                                with(playlist.getDescription()).
                                                with(playlist.getTitle()).
                                                with(playlist.getTimestamp()).
                                                expand(files, titles, descriptions, types).
                                                build();
                            }
                        }
                    }

                    // cancelRequested is not checked again, so a CANCEL that arrives during the
                    // expansion shows up here only through the expander.
                    if (expander != null && expander.isCancelled()){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Storing the expanded playlist before the broadcast means receivers
                            // read the new one; the id sent is the expanded playlist's.
                            setLoadedPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(Audio77081_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving happens after the EXPANDED broadcast, moving the status on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(expandedPlaylist, intent.getStringExtra(Audio77081_PlaylistManager.EXTRA_FILENAME));
                        }
                    } else {
                        // Reached when getResources returned null or build gave back null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Written before savePlaylist validates its arguments, so isSavingOrExpanding
                // reports the request from the beginning.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getLoadedPlaylist(), intent.getStringExtra(Audio77081_PlaylistManager.EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing, already handled by onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests pass through here on the main thread before their intents are queued, so
        // a CANCEL flags the store and expander while the worker is still busy. super then queues
        // the CANCEL intent, which onHandleIntent ignores.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelRequested = true;
            if (fileStore != null)
                fileStore.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // stopSelf requests the service's stop, after which onDestroy cancels any pending or
            // running expander as well.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * These extra keys lack the class-specific part that the action and broadcast names carry.
     */
    public static final String EXTRA_FILENAME            = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS              = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID         = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS   = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID        = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID       = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID  = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
}
