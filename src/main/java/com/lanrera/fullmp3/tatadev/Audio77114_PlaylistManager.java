/*
 * Runs playlist LOAD, EXPAND, SAVE and CANCEL requests sent as intents, handled one at a time by
 * onHandleIntent on the IntentService worker thread, using its own preferences file and Audio77114
 * action names apart from the Audio77113 class. LOAD reads a file through PlaylistStore into the
 * static currentPlaylist. EXPAND builds a larger playlist from currentPlaylist and four
 * string-array resources with PlaylistExpander and stores it back, while SAVE writes
 * currentPlaylist, so both need a playlist set first by LOAD or setCurrentPlaylist. Each step
 * records its status in a field and in preferences that the static readStatus helpers read; CANCEL
 * is caught on the main thread in onStartCommand, hence the volatile fields.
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

/**
 * An IntentService that loads, expands and saves playlists on a worker thread.
 * Progress is kept as a status in shared preferences and reported through broadcasts.
 */
public class Audio77114_PlaylistManager extends IntentService {
    /**
     * Static, so it is shared across instances and with callers via getCurrentPlaylist and
     * setCurrentPlaylist; in the service only LOAD and EXPAND replace it.
     */
    private static Playlist currentPlaylist;
    /**
     * Last status given to setStatus, kept in memory; broadcastError sends it and onDestroy checks
     * it to spare a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The store of the current load or save, visible to the main thread so onStartCommand and
     * onDestroy can mark it CANCELLED; replaced by every load or save.
     */
    private volatile PlaylistStore storage;
    /**
     * Left in place after EXPAND, so a later LOAD in this instance also counts its cancelled
     * state.
     */
    private volatile PlaylistExpander expander;
    /**
     * Once a CANCEL sets it, nothing clears it, so each later LOAD or EXPAND in this instance ends
     * as cancelled.
     */
    private volatile boolean cancelled;

    public Audio77114_PlaylistManager() {
        super("Audio77114_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Falls back to UNKNOWN when no status was ever stored; the stored string must name a
     * PlaylistStatus constant, or valueOf throws IllegalArgumentException. It reports the last
     * status written, which stays after the service stops.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77114.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null &&
                prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio77114_PlaylistManager.currentPlaylist = playlist;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Fails at once with ERROR_SAVING when there is no playlist, as for SAVE with an empty
     * currentPlaylist, or when the name is null or empty.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null
                || filename == null
                || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // A new store per save, kept in the field for cancelling; since the status is SAVING,
        // onDestroy leaves it alone.
        storage = new PlaylistStore(playlist);
        if (storage == null) {
            return;
        }
        try {
            storage.write(this, filename);
            // The status reaches SAVED before the broadcast, so receivers reading readStatus see
            // it.
            setStatus(PlaylistStatus.SAVED);
            Intent statusIntent = new Intent();
            statusIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77114.PlaylistManager.broadcast.PLAYLIST_SAVED");
            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
            statusIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(statusIntent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns null when the file is missing, stale or unreadable, and the status then says which.
     * A cancelled open sets no status here, so the caller still sees LOADING. A failed open sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long ttl) {
        Playlist playlist = null;
        storage = new PlaylistStore();
        if (storage == null) {
            return null;
        }
        try {
            // Read before open, so opening time is not counted in the file's age.
            long time = System.currentTimeMillis();
            storage.open(this, filename);
            // A CANCELLED state set by onStartCommand during open ends the load here, before the
            // age check and read.
            if (storage.isCancelled()
                    || storage.hasFailed()) {
                if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            // Milliseconds since the file's timestamp. With ttl 86400000, a stamp 100000000 ms old
            // gives delta 100000000 > 86400000, so STALE and null; a negative delta from a future
            // stamp is STALE too. ttl 0 or below always reads.
            long delta = time - storage.timestamp;
            if (ttl > 0
                    && (delta < 0
                    || delta > ttl)) {
                setStatus(PlaylistStatus.STALE);
            } else {
                playlist = storage.readPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Sets both the field, for broadcastError and onDestroy, and the preferences, for readStatus;
     * commit stores synchronously, so the value is saved before a following broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77114.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Uses the status field, so each caller first calls setStatus; filename and id extras are
     * added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent statusIntent = new Intent();
        statusIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77114.PlaylistManager.broadcast.ERROR");
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            statusIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            statusIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(statusIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77114.PlaylistManager.action.LOAD".equals(action)) {
                // Written before the filename check, so an invalid request still shows LOADING
                // briefly, then ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent
                        .getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // Age limit in milliseconds; without the extra it is 86400000, one day.
                final long ttl = intent
                        .getLongExtra(
                                "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);
                if (filename == null
                        || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, ttl);
                // The expander checked here may be left over from an earlier EXPAND, so its
                // cancelled state also cancels this load.
                if (cancelled
                        || (storage != null
                        && storage.isCancelled())
                        || (expander != null
                        && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    Intent statusIntent = new Intent();
                    statusIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77114.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    statusIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                    statusIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(statusIntent);
                } else {
                    Intent statusIntent = new Intent();
                    statusIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77114.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before broadcasting, so getCurrentPlaylist returns it to any
                    // receiver.
                    currentPlaylist = playlist;
                    statusIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(statusIntent);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77114.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.getId();
                // Each id defaults to 0, not a valid resource id, so getStringArray throws
                // Resources.NotFoundException unless all four are sent.
                final int filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                        0);
                final int descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        0);
                final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // An empty name disables saving but a null one does not: !"".equals(null) is true,
                // so with the flag set savePlaylist runs and ends in ERROR_SAVING.
                final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist expandedPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    return;
                } else if (playlist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            // Id and title go through the constructor; description, image,
                            // creation time and tags are copied, then tracks from the four arrays
                            // are added.
                            expandedPlaylist = expander
                                    .setDescription(playlist.getDescription())
                                    .setImage(playlist.getImage())
                                    .setCreatedTime(playlist.getCreatedTime())
                                    .setTags(playlist.getTags())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                // Checked before the result, so a cancel during build discards even a finished
                // playlist.
                if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (expandedPlaylist != null) {
                        Intent statusIntent = new Intent();
                        statusIntent
                                .setAction("com.lanrera.fullmp3.tatadev.Audio77114.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Swapped in before the broadcast, so receivers and the save below use the
                        // expanded playlist.
                        currentPlaylist = expandedPlaylist;
                        statusIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                        sendBroadcast(statusIntent);
                    }
                    // The status goes from EXPANDED on to SAVING, then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77114.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent
                        .getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.lanrera.fullmp3.tatadev.Audio77114.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread for each intent before queuing, so a CANCEL acts on the
        // running task without waiting in the queue.
        if (intent != null
                && "com.lanrera.fullmp3.tatadev.Audio77114.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (storage != null) {
                // loadPlaylist notices this state through isCancelled after open.
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf leads to onDestroy; super still receives the CANCEL intent, which
            // onHandleIntent ignores.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) { // a save in progress is left to run to completion
            // Only a pending or running store is marked; a finished one is left as it is.
            if (storage != null
                    && (storage.isPending()
                    || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        // The expander is cancelled regardless of the status.
        if (expander != null
                && (expander.isPending()
                || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
}
