/*
 * Runs as an Android IntentService that loads a playlist from a file, extends it with entries from
 * string-array resources, and writes it back, handling one request Intent at a time on its worker
 * thread. The static currentPlaylist is the state shared between requests and with other code
 * through the static accessors. Progress is stored as a PlaylistStatus in both a field and private
 * SharedPreferences, which readStatus and the is* helpers read. Results leave as broadcasts, and a
 * CANCEL request is handled in onStartCommand on the main thread by flagging the current store and
 * expander and stopping the service.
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

/*
  The PlaylistManager class is a service in charge of playlist management, it can:
  - Load a saved playlist from a file.
  - Expand the current playlist with the entries of string-array resources.
  - Save the current playlist to a file.

  Client instances send their requests as Intents that carry the appropriate "action" strings.

  Playlist-loading tasks broadcast either a PLAYLIST_LOADED intent when data has been
  loaded, or a PLAYLIST_NOT_LOADED intent when no data can be loaded from the source.
  Expanding tasks broadcast a PLAYLIST_EXPANDED intent when an expanded playlist has been
  generated, and saving broadcasts a PLAYLIST_SAVED intent. Unsuccessful tasks broadcast
  an ERROR intent that carries the status describing the error.
*/

public class Audio77104_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance. LOAD and EXPAND replace it on success, and
     * while it is null EXPAND ends with ERROR_EXPANDING and SAVE ends with ERROR_SAVING.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onHandleIntent assigns these on the worker thread while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;
    /**
     * Only a CANCEL request sets this, and nothing shown clears it, so every later LOAD or EXPAND
     * handled by this instance ends in a cancelled status.
     */
    private volatile boolean cancelled;
    /**
     * Holds the last status passed to setStatus. broadcastError and PLAYLIST_NOT_LOADED copy it
     * into STATUS, so callers set it first.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio77104_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio77104_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /** Return status of a PlaylistManager task
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        // UNKNOWN is returned when nothing is stored. A stored name that matches no PlaylistStatus
        // constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77104.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio77104_PlaylistManager.currentPlaylist = playlist;
    }

    /** Load a playlist from the given file
     *  Returns null if loading is not successful
     */
    private Playlist loadPlaylist(String filename, long playlistDurationMillisecs) {
        // A new PlaylistStore goes into the shared field for each load so that CANCEL and
        // onDestroy can flag this read. Only a header within the age limit leads to a playlist
        // being read; every other path returns null.
        Playlist playlist = null;
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // Taken before open() reads the file, so reading time is not added to the age.
                long now = System.currentTimeMillis();
                storage.open(this, filename);
                // If the store ends up busy without throwing, no status is set here, so it stays
                // LOADING and null is returned. A failed store sets ERROR_LOADING.
                if (!storage.isBusy() && !storage.isFailed()) {
                    // Example: with the 86400000 ms default, a header stamped 7200000 ms ago has
                    // an age of 7200000 and is FRESH, and one stamped 100000000 ms ago is STALE. A
                    // timestamp later than now gives a negative age and is also STALE.
                    long age = now - storage.timestamp;
                    // A non-positive duration means the stored playlist never goes stale
                    if (playlistDurationMillisecs <= 0 || (age >= 0 && age <= playlistDurationMillisecs)) {
                        playlist = storage.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else 
                        setStatus(PlaylistStatus.STALE);
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // A missing file is not an ERROR broadcast. Unless the load was cancelled, it
                // reaches the caller as PLAYLIST_NOT_LOADED with status NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist, a null filename or an empty filename fails with ERROR_SAVING before any
        // store is created. A null filename is left out of the ERROR extras.
        if (null == playlist || null == filename || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replaces the earlier store so that a later CANCEL flags this write. onDestroy leaves it
        // running while the status is SAVING.
        storage = new PlaylistStore(playlist);
        if (storage == null) 
            return;

        try {
            storage.write(this, filename);
            // SAVED is stored before PLAYLIST_SAVED goes out, so receivers that call readStatus
            // see the finished state.
            setStatus(PlaylistStatus.SAVED);

            Intent mgrIntent = new Intent();
            mgrIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77104.PlaylistManager.broadcast.PLAYLIST_SAVED");
            mgrIntent.addCategory(Intent.CATEGORY_DEFAULT);
            mgrIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(mgrIntent);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }

    }

    /**
     * commit() writes the name synchronously on the calling thread; every shown caller runs on the
     * worker thread, and readStatus reads the same key back.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77104.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }

    }

    /**
     * Uses the status field as STATUS and adds FILENAME and PLAYLIST_ID only when non-null.
     * Callers set the status first so that the broadcast describes their failure.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent errorIntent = new Intent();
        errorIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77104.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) 
            errorIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);

        if (playlistId != null) 
            errorIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        sendBroadcast(errorIntent);

    }

    /** Helpers that check the last status stored in the preferences
     */
    static boolean isExpanding(ContextWrapper ctx) {
        // These read the stored status rather than the field, so any component can call them. The
        // value stays as last written after the service stops.
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called on the main thread when the service stops. It flags the store and expander so that
     * work still on the worker thread can end early.
     */
    @Override
    public void onDestroy() {

        // A save in progress is not cancelled
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isActive() || storage.isPending())) 
            storage.state = PlaylistStoreState.CANCELLED;

        if (expander != null && (expander.isRunning() || expander.isQueued())) 
            expander.cancel();

        super.onDestroy();
    }

    /** Executed asynchronously for each new intent-request
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null Intent has no action to handle.
        if (intent == null) 
            return;

        final String action = intent.getAction();

        if ("com.lanrera.fullmp3.tatadev.Audio77104.PlaylistManager.action.LOAD".equals(action)) {

            // Stored first so that isLoadingOrExpanding is true for the whole load.
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
            // The age limit defaults to 86400000 ms, which is one day. Zero or less makes
            // loadPlaylist skip the age check.
            long playlistDurationMillisecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            if (null == filename || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, playlistDurationMillisecs);

            // Loading counts as cancelled when the service-wide flag is set, when the store is
            // still busy after loadPlaylist returns, or when an earlier EXPAND left the expander
            // cancelled. A playlist that was read is dropped in any of these cases.
            if (cancelled 
                    || ((storage != null) && storage.isBusy()) 
                    || ((expander != null) && expander.isCancelled())) {

                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);

            } else {

                if (playlist != null) {

                    if (playlist != null) {
                        Intent mgrIntent = new Intent();
                        mgrIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77104.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        mgrIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set before the broadcast so that receivers calling getCurrentPlaylist
                        // see the loaded playlist. The status stays FRESH from loadPlaylist.
                        currentPlaylist = playlist;

                        mgrIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(mgrIntent);
                    }

                } else {
                    Intent mgrIntent = new Intent();
                    mgrIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77104.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    mgrIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // STATUS tells why nothing was loaded: NOT_FOUND, STALE or ERROR_LOADING.
                    mgrIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                    mgrIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(mgrIntent);
                }
            }

        } else if ("com.lanrera.fullmp3.tatadev.Audio77104.PlaylistManager.action.EXPAND".equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);

            // Read into a local once, so a setCurrentPlaylist call on another thread cannot change
            // the playlist partway through the expansion.
            Playlist incompletePlaylist = currentPlaylist;
            if (incompletePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            Playlist finalPlaylist = null;
            String playlistId = incompletePlaylist.getId();
            // Each id names a string-array resource, and a missing extra gives 0. The arrays are
            // read only after the cancel check.
            int filesResourceId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResourceId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResourceId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResourceId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

            String savePlaylistToFilename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
            boolean savePlaylist = false;
            // The save flag is read only for a filename that is not empty. A null filename still
            // reads it, and savePlaylist then ends with ERROR_SAVING.
            if (!"".equals(savePlaylistToFilename)) 
                savePlaylist = intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            // Checked before the expander is built, so an earlier CANCEL skips the resource reads.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, incompletePlaylist.getId());
                return;
            } else if (incompletePlaylist != null) {

                Resources resources = this.getResources();
                if (resources != null) {

                    expander = new PlaylistExpander(incompletePlaylist.getId(), incompletePlaylist.getName());
                    if (expander != null) {

                        String[] files = resources.getStringArray(filesResourceId);
                        String[] titles = resources.getStringArray(titlesResourceId);
                        String[] descriptions = resources.getStringArray(descriptionsResourceId);
                        String[] trackTypes = resources.getStringArray(trackTypesResourceId);

                        // The builder takes the current playlist's base URL, title, description
                        // and icon, then the four resource arrays through setResources, and
                        // build() returns the playlist that replaces currentPlaylist below.
                        finalPlaylist = expander.setBaseUrl(incompletePlaylist.getBaseUrl()).setTitle(incompletePlaylist.getTitle()).setDescription(incompletePlaylist.getDescription()).setIcon(incompletePlaylist.getIcon()).setResources(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // An expander cancelled during build takes precedence, so a built playlist is dropped
            // and currentPlaylist keeps the unexpanded one.
            if (expander != null && expander.isCancelled()) {

                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);

            } else {

                if (finalPlaylist != null) {

                    // EXPANDED is stored before the broadcast. If the save below runs, the status
                    // then becomes SAVING followed by SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);

                    if (finalPlaylist != null) {

                        Intent mgrIntent = new Intent();
                        mgrIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77104.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        mgrIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Replaced before PLAYLIST_EXPANDED is sent so that receivers read the
                        // expanded playlist.
                        currentPlaylist = finalPlaylist;

                        mgrIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", finalPlaylist.getId());
                        sendBroadcast(mgrIntent);
                    }

                    if (savePlaylist)
                        savePlaylist(finalPlaylist, savePlaylistToFilename);

                } else {

                    // Reached when build() returned null, or when getResources() returned null and
                    // no expander was built.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);

                }
            }

        } else if ("com.lanrera.fullmp3.tatadev.Audio77104.PlaylistManager.action.SAVE".equals(action)) {

            // savePlaylist stores SAVING again only after its input checks pass. With no current
            // playlist or no filename, it reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            Playlist playlist = currentPlaylist;
            String savePlaylistToFilename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
            savePlaylist(playlist, savePlaylistToFilename);

        } else if ("com.lanrera.fullmp3.tatadev.Audio77104.PlaylistManager.action.CANCEL".equals(action)) {

            // Cancellation is handled in onStartCommand()

        }
    }

    /**
     * Runs on the main thread for each start request before it is queued, so a CANCEL takes effect
     * while an earlier request is still running in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = (intent != null) ? intent.getAction() : null;

        if (intent != null && "com.lanrera.fullmp3.tatadev.Audio77104.PlaylistManager.action.CANCEL".equals(action)) { 

            cancelled = true;

            // Set a flag to signal task that it should finish ASAP.
            if (null != storage) 
                storage.state = PlaylistStoreState.CANCELLED;

            if (null != expander) 
                expander.cancel();

            // Stopping the service leads to onDestroy, which flags the store and expander again.
            stopSelf();

        }

        // Every Intent, CANCEL included, is passed to IntentService here to be queued for
        // onHandleIntent, which does nothing for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }


}
