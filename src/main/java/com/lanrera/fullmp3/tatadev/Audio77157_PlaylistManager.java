/*
 * Carries out playlist load, expand and save requests in order on the IntentService worker thread,
 * keeping the outcome in a static playlist shared by all callers. Every step records its status
 * through setStatus in a private SharedPreferences file, which readStatus and the isLoading,
 * isSaving and isExpanding helpers read, and every outcome is also broadcast. LOAD fills the
 * shared playlist from a PlaylistStore, EXPAND builds a larger playlist from it and can then save,
 * and SAVE writes it out. CANCEL is acted on in onStartCommand on the main thread, where it flags
 * the service, the store and the expander.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77157_PlaylistManager extends IntentService {

    /**
     * One playlist for the whole process, shared with the static accessors. It changes only after
     * a successful LOAD or EXPAND, or through setCurrentPlaylist, and EXPAND and SAVE depend on it
     * being set beforehand.
     */
    private static Playlist currentPlaylist = null;

    /**
     * The most recent status, kept in memory for broadcastError, the not-loaded broadcast and
     * onDestroy. It is volatile because onHandleIntent runs on the worker thread while the
     * lifecycle callbacks run on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Becomes true only through a CANCEL in onStartCommand and stays true for this instance. After
     * that, every LOAD and EXPAND handled here reports cancellation, while SAVE ignores the flag.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStore playlistFile;     // playlist file currently being loaded or saved
    private volatile PlaylistExpander expander;   // expander being used to expand a playlist


    public Audio77157_PlaylistManager() {

        super("Audio77157_PlaylistManager");

    }


    /**
     * Goes to the persisted status, not the field, so any holder of a context can ask without
     * reaching the service itself.
     */
    static boolean isExpanding(ContextWrapper context) {

        return (readStatus(context) == PlaylistStatus.EXPANDING);

    }


    /**
     * Counts both LOADING and EXPANDING. A stored EXPANDING therefore makes every one of the three
     * helpers answer true.
     */
    static boolean isLoading(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING));

    }


    /**
     * Counts SAVING and EXPANDING, because an expand may finish with a save when
     * SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSaving(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));

    }


    /**
     * Returns UNKNOWN if the preferences file or the STATUS key is missing. A stored string that
     * matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException; setStatus
     * writes name() values, which read back cleanly.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Must use the same file and key as setStatus, or every read gives UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;

    }


    static Playlist getCurrentPlaylist() { return currentPlaylist; }


    /**
     * A way to supply the playlist for EXPAND or SAVE without a LOAD. It neither writes a status
     * nor sends a broadcast.
     */
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }


    @Override
    public void onCreate() {

        super.onCreate();

    }


    /**
     * Takes queued intents one by one on the worker thread and branches on the action. Any other
     * action passes through with no effect.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Nothing is processed and the stored status stays as it was.
        if (intent == null) return;

        String action = intent.getAction();

        if ("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.action.LOAD".equals(action)) {

            // Committed before the filename is validated, so a rejected request still passes
            // through LOADING.
            setStatus(PlaylistStatus.LOADING);

            String fileToLoad = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
            // Falls back to 86,400,000 ms (24 hours). Zero or a negative value skips the age check
            // in loadPlaylist.
            long maxAgeMillisecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            // The store is never touched for a null or empty name. The error broadcast includes
            // FILENAME for "" but omits it for null.
            if ((fileToLoad == null) || "".equals(fileToLoad)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileToLoad, null);
                return;
            }

            // Blocks while the header and, if it is fresh, the playlist are read. The status left
            // behind is NOT_FOUND, STALE, ERROR_LOADING or FRESH, or still LOADING if the store
            // was cancelled.
            Playlist playlist = loadPlaylist(fileToLoad, maxAgeMillisecs);

            // Checked before the result, so a playlist read just before a CANCEL is thrown away
            // and currentPlaylist is kept. A cancelled expander still held from an earlier EXPAND
            // also makes this load report cancellation.
            if (cancelled
                    || ((playlistFile != null) && (playlistFile.isCancelled()))
                    || ((expander != null) && (expander.isCancelled()))) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileToLoad, null);
                return;
            } else if (playlist == null) {
                // Covers not found, stale and failed loads, which the STATUS extra tells apart.
                // The shared playlist is untouched.
                Intent playlistNotLoaded = new Intent();
                playlistNotLoaded.setAction("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                playlistNotLoaded.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                playlistNotLoaded.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileToLoad);
                this.sendBroadcast(playlistNotLoaded);
            } else {
                Intent playlistLoaded = new Intent();
                playlistLoaded.setAction("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.PLAYLIST_LOADED");
                playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                // Assigned ahead of the broadcast, so receivers calling getCurrentPlaylist get the
                // loaded playlist. The status remains FRESH.
                currentPlaylist = playlist;
                playlistLoaded.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileToLoad);
                this.sendBroadcast(playlistLoaded);
            }

        } else if ("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.action.EXPAND".equals(action)) {

            // Written even if nothing is loaded, so for a moment all three status helpers return
            // true.
            setStatus(PlaylistStatus.EXPANDING);

            // Captured in a local, so a concurrent setCurrentPlaylist cannot swap the playlist
            // being expanded.
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Held so that the error broadcasts after expansion carry the source playlist's id.
            String playlistId = playlist.getId();

            int defaultInt = 0;
            // An absent id becomes 0. Resources.getStringArray rejects that with
            // Resources.NotFoundException, so the caller must pass all four ids.
            int filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", defaultInt);
            int titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", defaultInt);
            int descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", defaultInt);
            int trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", defaultInt);

            String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
            // True only with the flag set and a name that is not "". For example, "" with the flag
            // gives false. A null name passes here and later fails in savePlaylist with
            // ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename)
                    && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            Resources resources = null;

            Playlist expandedPlaylist = null;
            if (cancelled) {
                // the cancel flag can be set by a call to this service's onStartCommand method
                // with a CANCEL action before we get here
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.getId());
                return;
            } else if (playlist != null) {
                resources = this.getResources();
                if (resources != null) {
                    // Kept in the field before building, so a CANCEL that onStartCommand handles
                    // mid-build can cancel it.
                    expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                    if (expander != null) {
                        String[] remoteFilePathTemplates = resources.getStringArray(filesResId);
                        String[] titleTemplates = resources.getStringArray(titlesResId);
                        String[] descriptionTemplates = resources.getStringArray(descriptionsResId);
                        String[] types = resources.getStringArray(trackTypesResId);
                        // Copies mode, position, flags and the current tracks from the source
                        // playlist, adds tracks from the four resource arrays, and build returns
                        // the resulting playlist.
                        expandedPlaylist = expander
                                .with(playlist.getMode())
                                .with(playlist.getPosition())
                                .with(playlist.getFlags())
                                .withTracks(playlist.getTracks())
                                .addTracks(remoteFilePathTemplates, titleTemplates, descriptionTemplates, types)
                                .build();
                    }
                }
            }

            // Ordered before the null test, so a build stopped by CANCEL reads as
            // CANCELLED_EXPANDING, not ERROR_EXPANDING, and its output is discarded.
            if ((expander != null) && (expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (expandedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            } else {
                // Committed before the broadcast, so isExpanding already reads false when
                // receivers run.
                setStatus(PlaylistStatus.EXPANDED);
                if (expandedPlaylist != null) {
                    Intent playlistExpanded = new Intent();
                    playlistExpanded.setAction("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist changes before the broadcast, matching LOAD.
                    currentPlaylist = expandedPlaylist;
                    playlistExpanded.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                    this.sendBroadcast(playlistExpanded);
                }
                // Follows the PLAYLIST_EXPANDED broadcast on the same thread. It then sends
                // PLAYLIST_SAVED or ERROR and moves the status past EXPANDED.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            }

        } else if ("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.action.SAVE".equals(action)) {

            // Fills the gap before savePlaylist validates its arguments. savePlaylist sets SAVING
            // again once they pass.
            setStatus(PlaylistStatus.SAVING);

            String fileToSave = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");

            // Saves the playlist shared at this instant. If none is set, the result is
            // ERROR_SAVING.
            savePlaylist(currentPlaylist, fileToSave);

        } else if ("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.action.CANCEL".equals(action)) {
            // handled by the onStartCommand method instead
        }

    }


    /**
     * Runs on the main thread before queueing, so a CANCEL acts at once instead of waiting behind
     * earlier requests. The intent is still queued through the superclass, and onHandleIntent does
     * nothing with CANCEL.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) return super.onStartCommand(intent, flags, startId);

        String action = intent.getAction();

        if ("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.action.CANCEL".equals(action)) {

            cancelled = true;

            if (playlistFile != null) {
                // Sets the store's state field directly. loadPlaylist and the LOAD branch check it
                // through isCancelled.
                playlistFile.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // Requests a stop, after which onDestroy cancels any store or expander still at work.
            stopSelf();

        }

        return super.onStartCommand(intent, flags, startId);

    }


    /**
     * The header is read first. The full playlist is read only if the store is neither cancelled
     * nor failed and the timestamp passes the age check; every other path returns null.
     */
    private Playlist loadPlaylist(String fileToLoad, long maxAgeMillisecs) {

        Playlist playlist = null;

        // Published in the field before any reading, so CANCEL or onDestroy can mark it cancelled
        // partway through.
        playlistFile = new PlaylistStore();

        if (playlistFile != null) {
            try {
                // Sampled before the header is read, so read time does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                playlistFile.readHeader(this, fileToLoad);
                // Age example: a timestamp of 1000 and a now of 86,402,000 give an age of
                // 86,401,000 ms. That is over the 86,400,000 default, so the result is STALE. A
                // timestamp later than now also counts as stale. A cancelled load leaves the status
                // unchanged, a failed one sets ERROR_LOADING, and both return null.
                if (playlistFile.isCancelled()) {
                    // loading cancelled
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else if ((maxAgeMillisecs > 0L) && ((now - playlistFile.timestamp < 0L)
                                                        || (now - playlistFile.timestamp > maxAgeMillisecs))) {
                    // playlist is too old to load
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistFile.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException fileNotFoundException) {
                // Kept apart from other read errors. This catch has to come before the IOException
                // catch, because FileNotFoundException extends IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;

    }


    /**
     * Called from SAVE and from save-after-expand. A null playlist, or a null or empty name, gives
     * ERROR_SAVING; otherwise a new PlaylistStore writes the file and PLAYLIST_SAVED or ERROR is
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileToSave) {

        if ((playlist == null)
                || (fileToSave == null)
                || ("".equals(fileToSave))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileToSave, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Takes the place of any store left from a load, so cancellation now reaches this write.
        playlistFile = new PlaylistStore(playlist);

        if (playlistFile != null) {
            try {
                playlistFile.write(this, fileToSave);
                // Only reached when write finishes without throwing an IOException.
                setStatus(PlaylistStatus.SAVED);
                Intent playlistSaved = new Intent();
                playlistSaved.setAction("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.PLAYLIST_SAVED");
                playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSaved.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileToSave);
                this.sendBroadcast(playlistSaved);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileToSave, null);
            }
        }

    }


    /**
     * While the status is SAVING, a running store is left to finish its write. Otherwise a running
     * store, or a pending or running expander, is cancelled before the superclass shuts the worker
     * thread down.
     */
    @Override
    public void onDestroy() {

        if ((status != PlaylistStatus.SAVING)
                && (playlistFile != null)
                && (playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }

        if ((expander != null)
                && ((expander.isPending()) || (expander.isRunning()))) {
            expander.cancel();
        }

        super.onDestroy();

    }


    /**
     * Reports the in-memory status, which callers set first. FILENAME and PLAYLIST_ID are only
     * added when not null, so load and save errors name the file and expand errors name the
     * playlist.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastError = new Intent();
        broadcastError.setAction("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.ERROR");
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastError.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) broadcastError.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) broadcastError.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        this.sendBroadcast(broadcastError);

    }


    /**
     * Keeps the field for broadcasts and onDestroy, and persists the same value for readStatus.
     * commit is synchronous, so the stored value is in place before the following broadcast.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        // Must stay in step with the file name and key used by readStatus.
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }

    }

}
