package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
    * Service that manages a full Playlist that includes loading, expanding,
    * and saving.
    * The current Playlist is static and kept in memory after
    * the list is loaded or expanded, so it can be accessed
    * without needing to reload.
    * Intent actions map to loading, expanding, saving and cancelling.
 */
public class Audio77122_PlaylistManager extends IntentService {
    // Current, in-use Playlist.
    // Static is used so that the Playlist remains even when the Activity used with the PlaylistManager has changed or been destroyed.
    private static Playlist currentPlaylist;

    /**
     * Written by onStartCommand() on the main thread and read by the worker thread, hence
     * volatile. It is never cleared, so after one CANCEL, later LOAD and EXPAND requests in this
     * instance report a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * The worker thread replaces these, and onStartCommand() and onDestroy() on the main thread
     * read them, so they are volatile.
     */
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStore playlistStore;
    /**
     * Each instance starts at UNKNOWN, while the saved value in the shared preferences persists
     * across runs.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio77122_PlaylistManager() {
        super("Audio77122_PlaylistManager");
    }

    /**
     * This is null until a LOAD or EXPAND succeeds or setCurrentPlaylist() is called. Being
     * static, it lives as long as the process.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Load the Playlist saved under the given file name.
    // Returns null if it is missing, too old, could not be read,
    // or if loading was stopped.
    private Playlist loadPlaylist(String fileName, long maxAgeInMillisecs) {

        Playlist playlist = null;

        // Initialize PlaylistStore object used to facilitate
        // loading and saving Playlist objects.
        playlistStore = new PlaylistStore();
        if (playlistStore == null) {
            // PlaylistStore initialization failed (unlikely)
            return null;
        }

        try {
            // Flag current time so that it can be determined later on
            // if the Playlist is stale.
            long currentTime = System.currentTimeMillis();

            // Read the Playlist data - can block so can't use
            // from main UI thread.
            playlistStore.load(this, fileName);

            // If the operation was cancelled or interrupted,
            // return without a Playlist
            if (playlistStore.isCancelled() || playlistStore.isInterrupted()) {
                // The result is null. An interrupted read is reported as ERROR_LOADING.
                if (!playlistStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }

            // Check age of Playlist
            long ageInMillisecs = currentTime - playlistStore.savedAtMillis;
            // The age check is off when maxAge is zero or negative. A save time later than now
            // also counts as stale. Example: with the 86,400,000 ms default, a list saved
            // 100,000,000 ms ago is STALE.
            if ((maxAgeInMillisecs > 0) && ((ageInMillisecs < 0) || (ageInMillisecs > maxAgeInMillisecs))) {
                // Playlist exists, but is too old, so flag as "stale"
                // and leave playlist set as null.
                setStatus(PlaylistStatus.STALE);
            }
            else {
                // Playlist was loaded, get it from the PlaylistStore
                playlist = playlistStore.getPlaylist(this);

                setStatus(PlaylistStatus.FRESH);
            }
        } catch (FileNotFoundException fnfe) {
            // Playlist was not found in data store -- will need
            // to create a playlist and save it into the storage.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            // An error occurred loading the Playlist file.
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    // Read the last status stored in the shared preferences, so that an
    // Activity that was destroyed and created again during a lengthy
    // operation (like Playlist save/load) can know where the service left off.
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is the result when no status was ever stored.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77122.PlaylistManager", Context.MODE_PRIVATE);
        if ((settings != null) && settings.contains("STATUS")) {
            // valueOf() throws IllegalArgumentException for a stored name that is not a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Replaces the list used by EXPAND and SAVE. Nothing is broadcast.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio77122_PlaylistManager.currentPlaylist = playlist;
    }

    // Save the Playlist to the local data store for this app.
    // This method is called after the Playlist has been
    // expanded or when a save of the current Playlist is requested.
    private void savePlaylist(Playlist playlist, String fileName) {
        // Verify that the playlist exists and needs to be saved.
        if ((playlist == null) || (fileName == null) || "".equals(fileName)) {
            // FILENAME is put into the error broadcast only when it is not null.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Initialize PlaylistStore object used to facilitate
        // loading and saving Playlist objects.
        playlistStore = new PlaylistStore(playlist);
        if (playlistStore == null) {
            // PlaylistStore initialization failed (unlikely)
            return;
        }

        try {
            // Save the Playlist - can block
            playlistStore.save(Audio77122_PlaylistManager.this, fileName);

            // Reached only if save() threw no IOException. The SAVED broadcast comes next.
            setStatus(PlaylistStatus.SAVED);

            // Broadcast {@link android.content.Intent} to notify listeners that
            // the {@link com.lanrera.fullmp3.tatadev.Playlist} has been saved.
            Intent playlistSavedIntent = new Intent();
            // Action names carry the class-specific prefix, while the extras share the
            // PlaylistManager prefix.
            playlistSavedIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77122.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            playlistSavedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(playlistSavedIntent);

        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
    }

    // Set the status and store it in the shared preferences so that
    // readStatus() can report where the PlaylistManager left off,
    // also to Activities that were destroyed and created again
    // while a lengthy operation (like Playlist save/load) was running.
    private void setStatus(PlaylistStatus status) {
        // The field is set before persisting because the broadcasts read it for their STATUS
        // extra.
        this.status = status;
        SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77122.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so readStatus() sees the value right away. It
                // blocks, and all callers are on the worker thread.
                editor.commit();
            }
        }
    }

    // Broadcast {@link android.content.Intent} to notify listeners that
    // an error occurred while attempting to load, expand, or save a
    // {@link com.lanrera.fullmp3.tatadev.Playlist}.
    private void broadcastError(String fileName, String playlistID) {
        Intent playlistErrorIntent = new Intent();
        playlistErrorIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77122.PlaylistManager.broadcast.ERROR");
        playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the current status field, so callers must call setStatus() first.
        playlistErrorIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            playlistErrorIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistID != null) {
            playlistErrorIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(playlistErrorIntent);
    }

    /**
     * These report the saved status. It stays at the last operation's value if the process died
     * mid-operation, until the next setStatus().
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store in the middle of saving is allowed to finish. Other pending or running store
        // work is cancelled.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    // Here is where the actual work happens to load, expand, or save
    // the Playlist based on the intent action.
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Process the action (and extras) of the Intent to determine
        // what should be done.
        if (workIntent != null) {
            // IntentService processes the queued intents one by one on a single worker thread.
            String action = workIntent.getAction();

            if ("com.lanrera.fullmp3.tatadev.Audio77122.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                // Extract the name of the file for loading
                String fileName = workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");

                // Extract the maximum age allowed for the playlist (defaults to 24 hours).
                long maxAgeInMillisecs = workIntent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 60L * 60L * 24L * 1000L);

                if ((fileName == null) || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);

                    return;
                }

                // Load the Playlist from local storage.
                Playlist playlist = loadPlaylist(fileName, maxAgeInMillisecs);

                // Check if the loading was cancelled
                if (cancelled || ((playlistStore != null) && playlistStore.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                    // An expander cancelled during an earlier EXPAND also makes this LOAD count as
                    // cancelled.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                }
                else if (playlist != null) {
                    if (playlist != null) {
                        // Broadcast {@link android.content.Intent} to notify listeners that
                        // the {@link com.lanrera.fullmp3.tatadev.Playlist} has been loaded.
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77122.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Assigned before sendBroadcast() so receivers reading
                        // getCurrentPlaylist() see this list.
                        currentPlaylist = playlist;
                        playlistLoadedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(playlistLoadedIntent);
                    }
                }
                else {
                    // Broadcast {@link android.content.Intent} to notify listeners that
                    // the {@link com.lanrera.fullmp3.tatadev.Playlist} has not been loaded
                    // (including because an error occurred while loading).
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77122.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status explains the failure: STALE, NOT_FOUND or ERROR_LOADING, which
                    // also covers an interrupted read.
                    playlistNotLoadedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                    playlistNotLoadedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(playlistNotLoadedIntent);
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.Audio77122.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND needs a current playlist from an earlier LOAD or from
                // setCurrentPlaylist().
                Playlist basePlaylist = getCurrentPlaylist();
                if (basePlaylist != null) {
                    String playlistID = basePlaylist.getId();

                    // Extract Playlist information required to be able to create a Playlist.
                    int filesResID = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    // Extract the filename that should be used to save the Playlist
                    // after the list has been expanded.
                    String fileName = workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // A null file name is not equal to "", so saveList can be true. savePlaylist()
                    // then reports ERROR_SAVING.
                    boolean saveList = (!"".equals(fileName) && workIntent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));


                    Playlist completePlaylist = null;

                    // A prior CANCEL skips resource reading entirely.
                    if (cancelled) {
                        // The user has initiated a cancel, so don't create the Playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        completePlaylist = null;
                        return;
                    }
                    else if (basePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Initialize a PlaylistExpander object to manage the expansion
                            // (and eventual creation) of the Playlist.
                            playlistExpander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getTitle());
                            if (playlistExpander != null) {
                                // A resource ID extra that was not supplied is 0, which is not a
                                // valid resource, so getStringArray() throws
                                // Resources.NotFoundException.
                                String[] filesArray = resources.getStringArray(filesResID);
                                String[] titlesArray = resources.getStringArray(titlesResID);
                                String[] descriptionsArray = resources.getStringArray(descriptionsResID);
                                String[] trackTypesArray = resources.getStringArray(trackTypesResID);

                                completePlaylist = playlistExpander.setDescription(basePlaylist.getDescription()).with(basePlaylist.getAuthor()).with(basePlaylist.getAlbum()).with(basePlaylist.getArtwork()).addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                            }
                        }
                    }

                    // Checked after build(), so a cancelled expansion drops its result and
                    // currentPlaylist keeps the base list.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else if (completePlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (completePlaylist != null) {
                            // Broadcast {@link android.content.Intent} to notify listeners that
                            // the {@link com.lanrera.fullmp3.tatadev.Playlist} has been expanded.
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77122.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sendBroadcast() so receivers reading
                            // getCurrentPlaylist() get the expanded list.
                            currentPlaylist = completePlaylist;
                            playlistExpandedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", completePlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }

                        // If saving was requested for a non-empty filename,
                        // save the Playlist now that it has been expanded.
                        if (saveList) {
                            // The status goes from EXPANDED to SAVING, then to SAVED or
                            // ERROR_SAVING, after the EXPANDED broadcast.
                            savePlaylist(completePlaylist, fileName);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else {
                    // No current playlist means no PLAYLIST_ID extra on the error broadcast.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.Audio77122.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the static current playlist. If it or the file name is null, the result is
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String fileName = workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");

                savePlaylist(getCurrentPlaylist(), fileName);
            }
            else if ("com.lanrera.fullmp3.tatadev.Audio77122.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    // Cancel requests are handled here right away, instead of waiting
    // in the queue behind the running work.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if ("com.lanrera.fullmp3.tatadev.Audio77122.PlaylistManager.action.CANCEL".equals(action)) {
                // Runs on the main thread, so the flag is set even while the worker is busy.
                cancelled = true;

                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // Requests the end of the service, which triggers onDestroy().
                stopSelf();
            }
        }
        // The super call queues this intent as well, and onHandleIntent() ignores CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
