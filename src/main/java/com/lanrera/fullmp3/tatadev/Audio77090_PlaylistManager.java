/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * result as a broadcast. Cancel requests are handled on the main thread in onStartCommand. Load
 * reads a PlaylistStore header, checks its timestamp against a maximum age and, if fresh, reads
 * the playlist into the static currentPlaylist. Expand builds a larger playlist from that one plus
 * four string-array resources and can save it; save writes currentPlaylist out. Each step records
 * its status through setStatus, both in a volatile field and in SharedPreferences, where static
 * helpers read it.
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

public class Audio77090_PlaylistManager extends IntentService {

    /**
     * SharedPreferences file holding the last status under the key "STATUS". It is written by
     * setStatus and read by readStatus.
     */
    private static final String SHARED_PREF = "com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager";

    /**
     * LOAD requires a non-empty EXTRA_FILENAME and accepts EXTRA_MAX_AGE_MILLISECS. It ends in
     * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
     */
    public static final String ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.action.LOAD";
    public static final String EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";

    /**
     * SAVE writes the currentPlaylist present when the intent is handled.
     */
    public static final String ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.action.SAVE";

    /**
     * CANCEL is handled in onStartCommand on the main thread, so it can affect a request already
     * running on the worker thread.
     */
    public static final String ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.action.CANCEL";

    /**
     * EXPAND requires a currentPlaylist from an earlier load, expand or setCurrentPlaylist, plus
     * the four resource-id extras below.
     */
    public static final String ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.action.EXPAND";
    public static final String EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_MAX_AGE_MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Holds PlaylistStatus.name() on ERROR and PLAYLIST_NOT_LOADED broadcasts, letting receivers
     * distinguish STALE, NOT_FOUND and the failure and cancel states.
     */
    public static final String EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";

    /**
     * All broadcasts carry CATEGORY_DEFAULT and are sent without an explicit target.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so every instance and every caller of getCurrentPlaylist or setCurrentPlaylist
     * shares it. Load and expand replace it only on success.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() { return  currentPlaylist; }

    /**
     * Read by broadcastError and the NOT_LOADED broadcast, so setStatus must come first. It is
     * also read on the main thread in onDestroy, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The task of the current request, kept so that the main thread can cancel it. Load and save
     * replace store; expand replaces expander.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;

    /**
     * Only ACTION_CANCEL sets this. onHandleIntent checks it after a load and before an expansion.
     */
    private volatile boolean cancelled;

    public Audio77090_PlaylistManager() {
        super("Audio77090_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // During a save the store is spared so the write can finish. Otherwise a pending or
        // running store is cancelled by setting its state.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Both tasks are marked before stopSelf(). The intent still passes to super below,
            // which queues it for onHandleIntent, where it matches no branch.
            if (ACTION_CANCEL.equals(action)) {

                cancelled = true;

                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisting LOADING first makes isLoadingOrExpanding true until the load records
                // its result.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age: 24 hours
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // Fails before any store exists. A null name gives an ERROR broadcast without
                // EXTRA_FILENAME. A max age of 0 or less disables the age check.
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                } else {
                    // After this call, status is FRESH, STALE, NOT_FOUND or ERROR_LOADING, or
                    // still LOADING if the store was cancelled.
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Check for cancellation
                    if (cancelled || ((store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))) {
                        // Any cancel overrides the result, even when a playlist was read. The
                        // flag, a cancelled store, or an expander still cancelled from an earlier
                        // expand all lead to CANCELLED_LOADING.
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before broadcasting so a receiver calling getCurrentPlaylist
                                // sees the new playlist.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                this.sendBroadcast(loadedIntent);
                            }
                        } else {
                            final Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status here is STALE, NOT_FOUND or ERROR_LOADING, including when
                            // the store reported an error without throwing.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(notLoadedIntent);
                        }
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // The source is this snapshot, so a setCurrentPlaylist call during the build does
                // not alter it.
                final Playlist sourcePlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;

                if (sourcePlaylist != null) {
                    playlistId = sourcePlaylist.getId();

                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check and is then rejected by savePlaylist with
                    // ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Check for cancellation
                    if (cancelled) {
                        // This early cancel path sets CANCELLED_EXPANDING, which the dispatch
                        // below uses to avoid a second broadcast.
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, sourcePlaylist.getId());
                    } else {
                        if (sourcePlaylist != null) {
                            final Resources res = getResources();
                            if (res != null) {

                                // Stored in the field so a CANCEL or onDestroy can stop this
                                // build.
                                expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
                                if (expander != null) {
                                    // Each id must name a string-array resource. The default 0
                                    // names none, and Resources.getStringArray throws
                                    // NotFoundException for an id it cannot find.
                                    final String[] files = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);
                                    // Carries over the source's position, flags, existing tracks
                                    // and mode, then appends the tracks from the four arrays. A
                                    // null result is reported as ERROR_EXPANDING below.
                                    expandedPlaylist = expander
                                            .with(sourcePlaylist.getPosition())
                                            .with(sourcePlaylist.getFlags())
                                            .withTracks(sourcePlaylist.getTracks())
                                            .with(sourcePlaylist.getMode())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                }

                // Status was set to EXPANDING at the start, and the main-thread methods never call
                // setStatus. So it reads CANCELLED_EXPANDING in the next test only when the early
                // cancel path has already reported.
                if (sourcePlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                } else if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    // Already reported above.
                } else if (expander != null && expander.isCancelled()) {
                    // Expansion was cancelled
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // A cancel reaching the expander mid-build is reported even if build()
                    // produced a playlist. That playlist is then dropped.
                    this.broadcastError(null, playlistId);
                } else {
                    if (expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Later SAVE and EXPAND requests act on this expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            this.sendBroadcast(expandedIntent);
                        }
                        // Runs after PLAYLIST_EXPANDED, so status goes EXPANDED, SAVING, then
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // With a null currentPlaylist or a missing name, savePlaylist ends in
                // ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Held in the field rather than a local so the main thread can cancel it during
        // readHeader.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Taking the time before readHeader excludes the time spent reading from the age.
                final long now = System.currentTimeMillis();

                store.readHeader(this, filename);
                // Store errors that are not thrown set ERROR_LOADING and return null.
                if (store.isCancelled() || store.isFailed()) {
                    // If the store both failed and was cancelled, status stays LOADING and the
                    // caller reports CANCELLED_LOADING.
                    if (!store.isCancelled()) {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Check the age of the playlist
                    boolean loadPlaylist = true;
                    // With maxAge 86,400,000, a timestamp 90,000,000 ms old exceeds it and is
                    // STALE. A timestamp later than now makes deltaTime negative and is STALE too.
                    final long deltaTime = now - store.timestamp;
                    if ((maxAge > 0) && (deltaTime < 0 || deltaTime > maxAge)) {
                        this.setStatus(PlaylistStatus.STALE);
                        loadPlaylist = false;
                    }

                    if (loadPlaylist) {
                        playlist = store.readPlaylist(this);
                        // FRESH is recorded only after readPlaylist returns without throwing.
                        this.setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch(FileNotFoundException e) {
                // Return null if the file cannot be found
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                // The FileNotFoundException catch must precede this one because it is an
                // IOException subclass. Other read failures become ERROR_LOADING.
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Bad input and any IOException from write both reach one ERROR_SAVING broadcast at the end.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Save the playlist
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Replacing the field lets a CANCEL mark this save. onDestroy skips it while status is
            // SAVING.
            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }
            try {
                store.write(this, filename);

                this.setStatus(PlaylistStatus.SAVED);
                final Intent savedIntent = new Intent();
                savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(EXTRA_FILENAME, filename);
                this.sendBroadcast(savedIntent);

                // Stops the success path from falling into the error report.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.setStatus(PlaylistStatus.ERROR_SAVING);
        // With a null filename, the ERROR broadcast omits EXTRA_FILENAME.
        this.broadcastError(filename, null);
    }

    /**
     * Returns UNKNOWN before anything is persisted. valueOf throws IllegalArgumentException unless
     * the stored text is a PlaylistStatus name, as setStatus writes.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        final SharedPreferences sharedPref = contextWrapper.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        boolean loadingOrExpanding = false;

        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        loadingOrExpanding = (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);

        return loadingOrExpanding;
    }

    /**
     * During expand-then-save, status passes through EXPANDED between EXPANDING and SAVING, so
     * this is briefly false.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        boolean savingOrExpanding = false;

        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        savingOrExpanding = (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);

        return savingOrExpanding;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean expanding = false;

        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        expanding = playlistStatus == PlaylistStatus.EXPANDING;

        return expanding;
    }

    /**
     * The in-memory field is updated first, then the name is persisted for readStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;

        final SharedPreferences sharedPref = this.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit() is synchronous, so readStatus sees the value once this returns.
                editor.commit();
            }
        }
    }

    /**
     * Uses the current status field, so callers set the status first. The filename and playlist id
     * extras are included only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(errorIntent);
    }

    /**
     * Allows other code to supply the shared playlist, giving EXPAND or SAVE a source without
     * LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
}
