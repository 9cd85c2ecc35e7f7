/*
 * Performs playlist work on the worker thread of an IntentService: a LOAD action reads a playlist
 * file, EXPAND adds tracks from string-array resources to the current playlist, and SAVE writes
 * it. The static loadedPlaylist is the shared result. LOAD and EXPAND replace it on success, and
 * EXPAND and SAVE act on it, so those two depend on an earlier request or setLoadedPlaylist. Each
 * status change is kept both in a volatile field and in private SharedPreferences, which
 * readStatus and the is... helpers read, and outcomes are broadcast. CANCEL is handled in
 * onStartCommand by setting flags that the worker checks after loading or expanding.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77100_PlaylistManager extends IntentService {
    /**
     * Static, so its value survives after this service stops and is shared with static callers;
     * EXPAND and SAVE read what earlier requests stored here.
     */
    private static Playlist loadedPlaylist;

    /**
     * Last status written by updateStatus, read by onDestroy and broadcastError; other components
     * see the persisted copy through readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because the main thread cancels these objects in onStartCommand and onDestroy while
     * the worker thread is using them.
     */
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStore playlistFile;

    /**
     * Only ever set to true, by a CANCEL intent, so every later LOAD or EXPAND handled by this
     * instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    public Audio77100_PlaylistManager() {
        // The name IntentService gives to its worker thread.
        super("Audio77100_PlaylistManager");
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Reads the header to obtain the file's timestamp and reads the body only when the age is
     * acceptable. It returns null when the file is stale, missing, unreadable or cancelled. A
     * cancelled read changes no status, leaving LOADING, and onHandleIntent turns it into
     * CANCELLED_LOADING by checking the store.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        long ageMillisecs;

        // Held in the field so a CANCEL handled on the main thread can reach this read.
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // Captured before the header read, so reading time is not added to the age.
                long nowMillisecs = System.currentTimeMillis();
                playlistFile.readHeader(this, filename);
                if (!playlistFile.isCancelled()) {
                    if (!playlistFile.isFailed()) {
                        // Example with a max age of 3,600,000 ms: a file stamped 7,200,000 ms ago
                        // exceeds it and becomes STALE, a file stamped 600,000 ms ago is read and
                        // FRESH, and a future timestamp gives a negative age and is STALE.
                        ageMillisecs = nowMillisecs - playlistFile.timestamp;
                        // A non-positive max age disables the staleness check
                        if ( maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs) ) {
                            updateStatus(PlaylistStatus.STALE);
                        }
                        else {
                            // If readPlaylist throws IOException, FRESH is never set and the catch
                            // sets ERROR_LOADING.
                            playlist = playlistFile.readPlaylist(this);
                            updateStatus(PlaylistStatus.FRESH);
                        }
                    }
                    else {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Static, so other components can check progress without the service running. It reads the
     * status that updateStatus persisted and falls back to UNKNOWN when none is stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        final String KEY_STATUS = "STATUS";
        // Must match PREFS_NAME and KEY_STATUS in updateStatus, or this reads a different entry
        // from the one written.
        final String PREFS_NAME = "com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager";

        String statusName;

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            // The stored value is an enum name written by updateStatus, so renaming a
            // PlaylistStatus constant makes earlier stored values fail in valueOf.
            statusName = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // The stored name must match a PlaylistStatus constant, or valueOf throws
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * Installs a playlist for EXPAND or SAVE to use without a LOAD, replacing whatever was stored.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast.
     * Otherwise a new PlaylistStore writes the file, and success broadcasts PLAYLIST_SAVED with
     * the filename while IOException gives ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            // Set before writing because onDestroy leaves playlistFile uncancelled only while
            // status is SAVING.
            updateStatus(PlaylistStatus.SAVING);

            // The new store replaces the field, so onStartCommand, which does not check status,
            // can still set its state to CANCELLED during the write.
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.write(this, filename);

                    updateStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();

                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Sets the field and then persists the enum name with commit(), a synchronous write, so other
     * threads calling readStatus see it once this returns. It must precede broadcastError, which
     * sends the field's value.
     */
    private void updateStatus(PlaylistStatus status) {
        final String KEY_STATUS = "STATUS";
        final String PREFS_NAME = "com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager";

        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Builds one ERROR broadcast with the current status name. The filename and playlist id are
     * added only when non-null: load and save errors pass the filename, expand errors the id, and
     * a missing playlist passes neither.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intent);
    }
    
    /**
     * These helpers query the persisted status, so they still answer after the service is gone;
     * finished states such as SAVED or EXPANDED give false.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ( (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) );
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ( (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) );
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While saving, the store is not cancelled, so the write can finish. In any other status,
        // a pending or running store is cancelled through its state field.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if ( (playlistFile.isPending()) || (playlistFile.isRunning()) ) {
                    playlistFile.state = TaskState.CANCELLED;
                }
            }
        }

        // The expander is cancelled regardless of status, even when a save after expansion is in
        // progress.
        if (playlistExpander != null) {
            if ( (playlistExpander.isPending()) || (playlistExpander.isRunning()) ) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive here one at a time on the worker thread in the order they were sent, so
        // the actions never run concurrently. CANCEL is acted on earlier, in onStartCommand.
        if (intent != null) {
            String action = intent.getAction();
            if ( "com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.action.LOAD".equals(action) ) {
                // Persisted before the filename check, so a missing filename ends at ERROR_LOADING
                // rather than leaving LOADING behind.
                updateStatus(PlaylistStatus.LOADING);

                Playlist playlist = null;
                final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // The default is 86,400,000 ms, one day. A value of 0 or less disables the
                // staleness check in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L*60L*60L*1000L);
                if ( (filename != null) && !"".equals(filename) ) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // After loading, the service flag, the store's state and the expander's state
                    // are each checked. Any cancellation yields CANCELLED_LOADING and an ERROR
                    // broadcast, and any playlist read is dropped.
                    if (!cancelled) {
                        if ((playlistFile == null) || !playlistFile.isCancelled()) {
                            if ((playlistExpander == null) || !playlistExpander.isCancelled()) {
                                if (playlist != null) {
                                    if (playlist != null) {
                                        Intent broadcastIntent = new Intent();
                                        broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        // Only this successful path replaces the static playlist;
                                        // failures and cancellations keep the previous one.
                                        loadedPlaylist = playlist;
                                        broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                                        sendBroadcast(broadcastIntent);
                                    }
                                } else {
                                    Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Carries the status left by loadPlaylist, for example
                                    // NOT_FOUND or STALE, so receivers learn why loading produced
                                    // nothing.
                                    broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                                    broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                                    sendBroadcast(broadcastIntent);
                                }

                            } else {
                                updateStatus(PlaylistStatus.CANCELLED_LOADING);
                                broadcastError(filename, null);
                            }
                        } else {
                            updateStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                        }
                    }
                    else {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.action.EXPAND".equals(action)) {
                // Combines the loaded playlist with four string arrays named by resource-id
                // extras. It then stores the result as the loaded playlist and, if asked, saves
                // it.
                updateStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                Resources resources = null;

                String id = null;
                int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;

                boolean saveAfterExpanding;
                String filename;

                // Copied into a local so a setLoadedPlaylist call from another thread cannot swap
                // the source partway through.
                Playlist playlistToBeExpanded = loadedPlaylist;
                if (playlistToBeExpanded != null) {
                    id = playlistToBeExpanded.getId();
                    // A missing extra leaves its id at 0. Resources.getStringArray throws
                    // Resources.NotFoundException when the id does not exist.
                    filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    // saveAfterExpanding is true only when the extra is true and the filename is
                    // not "". A null filename still passes and later fails in savePlaylist with
                    // ERROR_SAVING.
                    filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);

                    // Saved once so the result check below matches the branch taken, even if the
                    // flag changes during expansion.
                    final boolean cancelledBeforeExpanding = cancelled;
                    if (cancelledBeforeExpanding) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToBeExpanded.getId());
                    }
                    else {
                        if (playlistToBeExpanded != null) {
                            resources = this.getResources();
                            if (resources != null) {
                                // Placed in the field before building, so a CANCEL or onDestroy
                                // during the build can call cancel() on it.
                                playlistExpander = new PlaylistExpander(playlistToBeExpanded.getId(), playlistToBeExpanded.getName());
                                if (playlistExpander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // Starts from the loaded playlist's tracks, mode, position and
                                    // flags, then adds the four resource arrays; build() returns
                                    // the playlist used below.
                                    playlist = playlistExpander
                                            .withTracks(playlistToBeExpanded.getTracks())
                                            .with(playlistToBeExpanded.getMode())
                                            .with(playlistToBeExpanded.getPosition())
                                            .with(playlistToBeExpanded.getFlags())
                                            .addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    if (cancelledBeforeExpanding) {
                        // Already reported as cancelled above
                    }
                    else if ( (playlistExpander == null) || !playlistExpander.isCancelled() ) {
                        if (playlist == null) {
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }
                        else {
                            // Persisted before broadcasting and before any save; a following save
                            // moves status through SAVING to SAVED or ERROR_SAVING.
                            updateStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // A later SAVE intent will write this expanded playlist.
                                loadedPlaylist = playlist;
                                broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        }
                    }
                    else {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                }
                else {
                    // Reached when no playlist has been loaded or set; the ERROR broadcast then
                    // has neither a filename nor an id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING when loadedPlaylist is null or
                // the filename is null or empty.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // Without a start id, stopSelf() stops the service regardless of other queued
                // intents. onDestroy then cancels the pending or running store and expander.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
