/*
 * Loads a playlist from a file, expands the current playlist with tracks from string-array
 * resources, or saves it, running on an IntentService worker thread and chosen by the intent
 * action. The working playlist is the static loadedPlaylist. A successful LOAD or EXPAND replaces
 * it, and EXPAND and SAVE read it, so they act on whatever an earlier request or setLoadedPlaylist
 * left there. Every status change goes through updateStatus, which keeps it in the volatile field
 * and in private SharedPreferences; readStatus and the is... helpers read it from there. Outcomes
 * go out as broadcasts. A CANCEL intent is caught in onStartCommand and sets flags that the worker
 * checks after loading or expanding.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77099_PlaylistManager extends IntentService {
    /**
     * Static, so it is shared by every instance and by static callers, and it outlives one service
     * run; a later EXPAND or SAVE intent uses what an earlier request stored here.
     */
    private static Playlist loadedPlaylist;

    /**
     * In-memory copy of the last status written by updateStatus. onDestroy and broadcastError read
     * this field, while other components read the persisted copy through readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy cancel these task objects on the main thread
     * while onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStore playlistFile;

    /**
     * Set to true by a CANCEL intent and never reset in this class, so any LOAD or EXPAND this
     * instance handles afterwards reports cancellation.
     */
    private volatile boolean cancelled;

    public Audio77099_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio77099_PlaylistManager");
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Reads the header first to get the file's timestamp, then reads the body only if the file is
     * young enough. It returns null for stale, missing, failed or cancelled reads. For all but
     * cancellation, the reason is left in status. A cancelled read leaves status at LOADING, and
     * the caller detects it through playlistFile.isCancelled().
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        long ageMillisecs;

        // Kept in the field rather than a local so onStartCommand can mark this read cancelled
        // while it runs.
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // Taken before readHeader, so time spent reading is not counted in the file's age.
                long nowMillisecs = System.currentTimeMillis();
                playlistFile.readHeader(this, filename);
                if (!playlistFile.isCancelled()) {
                    if (!playlistFile.isFailed()) {
                        // With the default max age of 86,400,000 ms, a file stamped 90,000,000 ms
                        // ago is STALE and yields null, and one stamped 3,600,000 ms ago is read
                        // and marked FRESH. A timestamp in the future gives a negative age and is
                        // also STALE.
                        ageMillisecs = nowMillisecs - playlistFile.timestamp;
                        // A non-positive max age disables the staleness check
                        if ( maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs) ) {
                            updateStatus(PlaylistStatus.STALE);
                        }
                        else {
                            // FRESH is set only after readPlaylist returns; if it throws
                            // IOException, the catch sets ERROR_LOADING instead.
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
     * Static so any component can query progress without the service running. It returns the value
     * last persisted by updateStatus, or UNKNOWN if nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        final String KEY_STATUS = "STATUS";
        // Must equal PREFS_NAME in updateStatus, and KEY_STATUS must match too, or the reader and
        // the writer use different preference entries.
        final String PREFS_NAME = "com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager";

        String statusName;

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            // The default here is never used, because contains() has already confirmed that the
            // key exists.
            statusName = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // The stored name must match a PlaylistStatus constant. valueOf throws
            // IllegalArgumentException for any other name, so renaming a constant breaks stored
            // values.
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * Lets callers install a playlist for EXPAND or SAVE without a LOAD; it replaces any playlist
     * stored earlier.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast. Otherwise it writes through a new PlaylistStore and broadcasts PLAYLIST_SAVED
     * with the filename, or ERROR_SAVING if the write throws IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            // SAVING must be in place before the write, because onDestroy skips cancelling
            // playlistFile only while status is SAVING.
            updateStatus(PlaylistStatus.SAVING);

            // Replaces the field, so a CANCEL arriving during the write reaches this store:
            // onStartCommand sets its state to CANCELLED without checking status, unlike
            // onDestroy.
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.write(this, filename);

                    updateStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Updates the field first, then persists the enum name with commit(), which writes
     * synchronously, so a readStatus call on another thread sees the new value once this returns.
     * broadcastError reads the field, so callers run this before broadcasting to send the new
     * status.
     */
    private void updateStatus(PlaylistStatus status) {
        final String KEY_STATUS = "STATUS";
        final String PREFS_NAME = "com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager";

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
     * Sends one ERROR broadcast carrying the current status name, adding the filename and the
     * playlist id only when they are not null. Load and save errors pass the filename, and expand
     * errors pass the id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.ERROR");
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
     * These helpers read the persisted status, so they reflect the last step written even after
     * the service has stopped. A finished state such as EXPANDED or SAVED makes them return false.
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
        // A store that is saving is left alone. Otherwise, a pending or running store is cancelled
        // by setting its state field directly.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if ( (playlistFile.isPending()) || (playlistFile.isRunning()) ) {
                    playlistFile.state = TaskState.CANCELLED;
                }
            }
        }

        // The expander is cancelled whatever the status, including during a save that follows an
        // expansion.
        if (playlistExpander != null) {
            if ( (playlistExpander.isPending()) || (playlistExpander.isRunning()) ) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time in arrival order, so LOAD, EXPAND and
        // SAVE never overlap within one service. Only CANCEL, acted on earlier in onStartCommand,
        // can interrupt them.
        if (intent != null) {
            String action = intent.getAction();
            if ( "com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.action.LOAD".equals(action) ) {
                // Persisted before the filename is checked, so a request without a filename still
                // ends at ERROR_LOADING rather than staying at LOADING.
                updateStatus(PlaylistStatus.LOADING);

                Playlist playlist = null;
                final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // Defaults to 24 hours, since 24 × 60 × 60 × 1000 = 86,400,000 ms. A caller can
                // send 0 or a negative value to accept a file of any age.
                final long maxAgeMillisecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L*60L*60L*1000L);
                if ( (filename != null) && !"".equals(filename) ) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Three cancellation checks run after loading: the service flag, the store's
                    // state and the expander's state. Any one of them turns the outcome into
                    // CANCELLED_LOADING with an ERROR broadcast, and a playlist that was read is
                    // discarded.
                    if (!cancelled) {
                        if ((playlistFile == null) || !playlistFile.isCancelled()) {
                            if ((playlistExpander == null) || !playlistExpander.isCancelled()) {
                                if (playlist != null) {
                                    if (playlist != null) {
                                        Intent broadcastIntent = new Intent();
                                        broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        // The static playlist is replaced only on this successful
                                        // path; a failed or cancelled load keeps the previous one.
                                        loadedPlaylist = playlist;
                                        broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                                        sendBroadcast(broadcastIntent);
                                    }
                                } else {
                                    // The status extra carries whatever loadPlaylist left, such as
                                    // STALE or NOT_FOUND, so receivers can tell why nothing was
                                    // loaded.
                                    Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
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
            else if ("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.action.EXPAND".equals(action)) {
                // Builds a new playlist from the loaded one plus four string arrays whose resource
                // ids come from extras. It then makes the result the loaded playlist and can save
                // it.
                updateStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                Resources resources = null;

                String id = null;
                int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;

                boolean saveAfterExpanding;
                String filename;

                // Read once into a local so a concurrent setLoadedPlaylist cannot change which
                // playlist is expanded partway through.
                Playlist playlistToBeExpanded = loadedPlaylist;
                if (playlistToBeExpanded != null) {
                    id = playlistToBeExpanded.getId();
                    // Each id defaults to 0 when the extra is absent. Resources.getStringArray
                    // throws Resources.NotFoundException for an id that does not exist.
                    filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, because "".equals(null) is false.
                    // savePlaylist then rejects it with ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);

                    // Snapshot of the flag, so the report below matches the branch taken here even
                    // if CANCEL arrives during the build.
                    final boolean cancelledBeforeExpanding = cancelled;
                    if (cancelledBeforeExpanding) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToBeExpanded.getId());
                    }
                    else {
                        if (playlistToBeExpanded != null) {
                            resources = this.getResources();
                            if (resources != null) {
                                // Stored in the field before the build so onStartCommand and
                                // onDestroy can cancel it while it runs.
                                playlistExpander = new PlaylistExpander(playlistToBeExpanded.getId(), playlistToBeExpanded.getName());
                                if (playlistExpander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // The expander is given the loaded playlist's tracks, mode,
                                    // position and flags before the resource arrays are added;
                                    // build() produces the playlist reported below.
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
                            // EXPANDED is persisted before the broadcast and any save. A following
                            // save then moves status to SAVING and on to SAVED or ERROR_SAVING.
                            updateStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Once replaced here, a later SAVE intent writes the expanded
                                // playlist.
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
                    // Nothing has been loaded or set, so there is nothing to expand, and the ERROR
                    // broadcast carries neither a filename nor an id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING if loadedPlaylist is null or the
                // filename is missing or empty.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // stopSelf() without a start id asks to stop the service regardless of queued
                // intents. onDestroy then cancels any pending or running store and expander.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
