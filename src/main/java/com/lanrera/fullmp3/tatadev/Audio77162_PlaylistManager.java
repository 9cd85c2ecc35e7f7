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
 * IntentService for loading and saving the playlist.
 */
public class Audio77162_PlaylistManager extends IntentService {

    // Local instance of the playlist
    private static Playlist currentPlaylist;
    // Used to load/save playlist file(s)
    private volatile PlaylistStore playlistFile;
    // used to expand playlist metadata
    private volatile PlaylistExpander expander;
    // Used to record the current status of this service instance
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Set to true if the service is cancelled
    private volatile boolean cancelled;

    /**
     * Creates a PlaylistManager
     */
    public Audio77162_PlaylistManager() {
        // The name labels the worker thread that runs onHandleIntent; requests run one at a time
        // on it, in arrival order.
        super("Audio77162_PlaylistManager");
    }

    /**
     * Gets the latest Playlist instance.
     *
     * @return the Playlist
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the playlist from a local file.
     *
     * @param filename    filename of the file to be opened
     * @param maxAgeMSecs maximum age (in milliseconds) a local file can be before
     *                    it is considered stale. This value is ignored if <= 0.
     * @return a Playlist instance if successful, null otherwise
     */
    private Playlist loadPlaylist(String filename, long maxAgeMSecs) {
        Playlist playlist = null;

        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // Taken before the read, so time spent loading does not count toward the file's
                // age.
                long now = System.currentTimeMillis();
                playlistFile.loadPlaylistAsString(this, filename);
                // If the store ends cancelled, no status is set here; if it failed without
                // throwing, ERROR_LOADING is set. Either way the result stays null.
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long age = now - playlistFile.mDateModified;
                    // A modification time in the future (negative age) also counts as stale. With
                    // the default 86,400,000 ms, a file written 25 hours earlier has age
                    // 90,000,000 and gives STALE with a null result. A maxAgeMSecs of 0 or less
                    // accepts any age.
                    if (maxAgeMSecs > 0 && (age < 0 || age > maxAgeMSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported through the status only and is not logged.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Checks the status of this PlaylistManager instance.
     *
     * @param context Context required to look up the status enum name in SharedPreferences
     * @return the PlaylistStatus of this PlaylistManager instance.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Returned when no instance has ever written the preference.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Preferences file holding the persisted status
        SharedPreferences settings = context.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77162.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            // The stored string must be a PlaylistStatus constant name, as setStatus writes it;
            // valueOf accepts nothing else.
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the current Playlist.
     *
     * @param playlist the Playlist to be set
     */
    static void setPlaylist(Playlist playlist) {
        // currentPlaylist is static, so every instance of this service shares it and it outlives
        // each one.
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to local storage.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.savePlaylistAsString(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast success
                    Intent localIntent = new Intent();
                    localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77162.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Extra keys use the shared PlaylistManager prefix, unlike the action names.
                    localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(localIntent);
                    // Returning here keeps the success path out of the error broadcast below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on invalid input and after an IOException. The broadcast carries the filename
        // only when it is not null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the status of this PlaylistManager instance.
     *
     * @param status the PlaylistStatus value to be set.
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds this instance's broadcasts. The preference lets the static queries read
        // the status without an instance.
        this.status = status;
        Context mContext = this;
        // Preferences file holding the persisted status
        SharedPreferences settings = mContext.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77162.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so getStatus in any component sees the new value
                // once this returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts the latest error message.
     *
     * @param filename   if not null, specifies the file (if any) that triggered the error message
     * @param playlistId if not null, specifies the playlistId that triggered the error message
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77162.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the current status field, so callers call setStatus before this.
        localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(localIntent);
    }

    /**
     * The Playlist is currently being expanded.
     *
     * @param context Context required to look up the status enum name in SharedPreferences
     * @return true if PlaylistStatus is EXPANDING, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted value, the last status any instance of this class committed.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * The Playlist is busy loading or expanding the Playlist.
     *
     * @param context Context required to look up the status enum name in SharedPreferences
     * @return true if the PlaylistStatus is LOADING or EXPANDING, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The Playlist is busy saving or expanding the Playlist.
     *
     * @param context Context required to look up the status enum name in SharedPreferences
     * @return true if the PlaylistStatus is SAVING or EXPANDING, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * onCreate is called after a new service instance is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * onDestroy is called when the service instance is destroyed.
     */
    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a loading or running store is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isLoading() || playlistFile.isRunning()) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isExporting() || expander.isExpanding()) {
                // The expander is cancelled whether or not a save is in progress.
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * This method runs on a background thread.
     * It does NOT need to worry about multiple requests being queued.
     *
     * @param intent Created using an action specifying one of the action Strings and a
     *               set of extra keys and values
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77162.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // 24 hours = 24 * 60 * 60 * 1000 = 86 400 000 msecs
                final long maxAgeMSecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMSecs);
                    // The expander field survives across requests in one instance, so an expander
                    // cancelled during an earlier EXPAND also makes this LOAD report
                    // CANCELLED_LOADING.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                // Broadcast success
                                Intent localIntent = new Intent();
                                localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77162.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before sendBroadcast so a receiver calling getPlaylist
                                // gets the new playlist. A failed load leaves the previous
                                // playlist in place.
                                currentPlaylist = playlist;
                                localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(localIntent);
                            }
                        } else {
                            // Broadcast not loaded
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77162.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is NOT_FOUND, STALE or ERROR_LOADING.
                            localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                            localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(localIntent);
                        }
                    }
                } else {
                    // Filename is empty
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // Also reached for a null filename. The error broadcast then has no FILENAME
                    // extra.
                    broadcastError(filename, null);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77162.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    // Kept separately so error broadcasts can name the playlist after the local
                    // variable is set to null.
                    playlistId = playlist.getId();
                    // Every id defaults to 0, which is not a valid resource id, and getStringArray
                    // throws Resources.NotFoundException for it. Callers must supply all four.
                    final int filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // Only an empty string turns the save off. A null filename still asks for it,
                    // and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Catches a CANCEL that arrived before this request started. A later one is
                    // caught by the expander check below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else {
                        // Read the metadata from the res arrays
                        String[] files;
                        String[] titles;
                        String[] descriptions;
                        String[] trackTypes;
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                                if (expander != null) {
                                    files = resources.getStringArray(filesResId);
                                    titles = resources.getStringArray(titlesResId);
                                    descriptions = resources.getStringArray(descriptionsResId);
                                    trackTypes = resources.getStringArray(trackTypesResId);
                                    playlist = expander.setTracks(playlist.getTracks())
                                            .setDescription(playlist.getDescription())
                                            .setDateModified(playlist.getDateModified())
                                            .setVersion(playlist.getVersion())
                                            .setMetadata(files, titles, descriptions, trackTypes)
                                            .build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        }
                    }
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // Set before the broadcast so receivers that query getStatus see EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Broadcast success
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77162.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(localIntent);
                        }
                        if (saveAfterExpanding) {
                            // Moves the status on to SAVING, then SAVED or ERROR_SAVING, so
                            // EXPANDED is not the final status when a save was requested.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77162.PlaylistManager.action.SAVE".equals(action)) {
                // Marks the request busy for isSavingOrExpanding and keeps onDestroy from
                // cancelling the store while the save runs.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.lanrera.fullmp3.tatadev.Audio77162.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * onStartCommand shortcut for cancelling a request.
     *
     * @param intent  Created using an action specifying one of the action Strings and a
     *                set of extra keys and values
     * @param flags   intent flags
     * @param startId id for this startCommand request
     * @return the result of the superclass implementation
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here because onStartCommand runs on the main thread as soon as the intent
            // arrives. onHandleIntent would see it only after the current request finishes.
            if ("com.lanrera.fullmp3.tatadev.Audio77162.PlaylistManager.action.CANCEL".equals(action)) {
                // The flags are set before stopSelf so a request still running on the worker
                // thread sees the cancellation.
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
