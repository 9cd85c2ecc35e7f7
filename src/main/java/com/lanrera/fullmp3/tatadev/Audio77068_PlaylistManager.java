/*
 * Performs playlist loading, expansion and saving as queued requests on one worker thread. LOAD
 * restores a stored playlist file when it is within an age limit, EXPAND rebuilds the loaded
 * playlist with tracks from four string-array resources, and SAVE writes the current playlist to a
 * file. Each step stores a PlaylistStatus in a field and in a private preferences file, read back
 * by the static helpers, and sends a broadcast with the outcome. The playlist is kept in a static
 * field, so EXPAND and SAVE rely on an earlier LOAD or setCurrentPlaylist, while CANCEL is handled
 * in onStartCommand.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77068_PlaylistManager extends IntentService {
    /**
     * CANCEL is acted on in onStartCommand, before queuing; the other three actions run in turn in
     * onHandleIntent on the worker thread.
     */
    public static final String ACTION_LOAD =           "com.lanrera.fullmp3.tatadev.Audio77068.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =         "com.lanrera.fullmp3.tatadev.Audio77068.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =           "com.lanrera.fullmp3.tatadev.Audio77068.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =         "com.lanrera.fullmp3.tatadev.Audio77068.PlaylistManager.action.CANCEL";

    /**
     * These keys lack the Audio77068 segment found in the action and broadcast names; EXTRA_STATUS
     * always carries a PlaylistStatus name.
     */
    public static final String EXTRA_FILENAME =                "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID =             "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID =            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =           "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =     "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =      "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS =                  "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS =       "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * NOT_LOADED is sent when a load completed without a playlist; ERROR is sent for rejected
     * input, cancellation and failures, told apart by EXTRA_STATUS.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =     "com.lanrera.fullmp3.tatadev.Audio77068.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77068.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =   "com.lanrera.fullmp3.tatadev.Audio77068.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =      "com.lanrera.fullmp3.tatadev.Audio77068.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =               "com.lanrera.fullmp3.tatadev.Audio77068.PlaylistManager.broadcast.ERROR";

    public static final String PREFERENCES = "com.lanrera.fullmp3.tatadev.Audio77068.PlaylistManager";

    private static final String PREF_STATUS = "STATUS";
    /**
     * 24 * 60 * 60 * 1000 gives 86,400,000 ms, within int range before widening; used as the
     * default load age limit.
     */
    private static final long MILLISECS_IN_DAY = 24 * 60 * 60 * 1000;

    /**
     * UNKNOWN until the first setStatus; volatile because the worker thread writes it and
     * onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Each loadPlaylist and savePlaylist call installs a new store, which onStartCommand and
     * onDestroy may mark cancelled from the main thread.
     */
    private volatile PlaylistStore store;
    /**
     * Survives after an EXPAND completes, and its cancelled state is also checked by the LOAD
     * branch.
     */
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;

    /**
     * Static, so it outlives a single service instance; set by a successful LOAD or EXPAND, read
     * by EXPAND as input and by SAVE as the data to write.
     */
    private static Playlist currentPlaylist;

    /**
     * Gets the status of the {@link Playlist} from
     * the {@link Audio77068_PlaylistManager} {@link  ContextWrapper#getSharedPreferences(String, int) SharedPreferences}.
     *
     * @return the current playlist status
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferencesFile =
                context.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (preferencesFile != null)
        {
            // A missing key leaves UNKNOWN; a stored string that is not the exact name of a
            // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
            if (preferencesFile.contains(PREF_STATUS)) {
                playlistStatus = PlaylistStatus.valueOf(preferencesFile.getString(
                        PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return playlistStatus;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    /**
     * Updates the status of this {@link Playlist} in the
     * shared preferences file for the {@link Audio77068_PlaylistManager}.
     *
     * @param status - the playlist status to be recorded
     */
    private void setStatus(final PlaylistStatus status) {
        // Setting the field first keeps later broadcasts in this request in line with the recorded
        // status; the value is then persisted for the static getters.
        this.status = status;
        SharedPreferences preferencesFile = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (preferencesFile != null) {
            SharedPreferences.Editor preferences = preferencesFile.edit();
            if (preferences != null) {
                preferences.putString(PREF_STATUS, status.name());
                // commit() is synchronous, so the status is written to disk before any broadcast
                // that follows.
                preferences.commit();
            }
        }
    }

    /**
     * Each caller sets the status beforehand, so EXTRA_STATUS reports the failure just recorded;
     * filename and playlist id are attached only when not null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audio77068_PlaylistManager.BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audio77068_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(Audio77068_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(Audio77068_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);

    }

    /**
     * Based on the persisted status, so they return the last committed value even when no service
     * instance exists.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    public Audio77068_PlaylistManager() {
        super("Audio77068_PlaylistManager");
    }

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels a pending or running load or expansion; a running save is left alone.
     */
    @Override
    public void onDestroy() {
        // A SAVING status leaves the store untouched; otherwise a pending or running store is
        // marked CANCELLED.
        if (status != PlaylistStatus.SAVING)
        {
            if (store != null)
                if (store.isPending() || store.isRunning()) {
                    store.state = TaskState.CANCELLED;
                }
        }
        // A pending or running expander is cancelled regardless of status, SAVING included.
        if (expander != null)
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        super.onDestroy();
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        // Installing a new store per call lets a cancel from onStartCommand or onDestroy reach
        // this read.
        store = new PlaylistStore();

        if (store != null) {
            try {
                // Taken before the file is read, so load time is not counted in the playlist's
                // age.
                long now = System.currentTimeMillis();

                //  Read serialized playlist file into memory
                store.load(this, filename);

                //  If file was successfully loaded,
                //  unserialize it and restore the playlist
                if (!store.isCancelled() && !store.isFailed()) {
                    long ageMillisecs = now - store.timestamp;
                    // Zero or a negative limit skips the age check and any successful read is
                    // restored as FRESH.
                    if (maxAgeMillisecs <= 0) {
                        playlist = store.restore(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        // Under the default 86,400,000 ms limit, a timestamp 90,000,000 ms old
                        // gives STALE and no playlist, one 3,600,000 ms old is restored as FRESH,
                        // and a future timestamp gives a negative age and STALE.
                        if (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs) {
                            setStatus(PlaylistStatus.STALE);
                        }
                        else {
                            playlist = store.restore(this);
                            setStatus( PlaylistStatus.FRESH);
                        }
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Being a subclass of IOException, FileNotFoundException must be caught first; a
                // missing file thus yields NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null when the read was cancelled, failed, stale, missing or unreadable. After a
        // cancelled read that did not throw, the status is still LOADING.
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        boolean isSaved = false;

        // A null playlist or a null or empty filename skips the write and reaches the ERROR_SAVING
        // report below, filename passed as given.
        if (playlist != null && filename != null && !"".equals(filename) ) {
            setStatus(PlaylistStatus.SAVING);
            // Displaces any store left by a load; onDestroy does not mark it while the status
            // remains SAVING.
            store = new PlaylistStore(playlist);
            if (store == null) return;
            try {
                store.save(this, filename);
                // SAVED is stored ahead of the broadcast, so receivers calling getStatus see the
                // final state.
                setStatus(PlaylistStatus.SAVED);

                Intent saved = new Intent();
                saved.setAction(BROADCAST_PLAYLIST_SAVED);
                saved.addCategory(Intent.CATEGORY_DEFAULT);
                saved.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(saved);
                isSaved = true;
            } catch (IOException e) {
                e.printStackTrace();
                isSaved = false;
            }
        }
        // Reached with isSaved false for rejected arguments and for an IOException from save; both
        // send one ERROR broadcast with ERROR_SAVING.
        if (!isSaved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     *               This may be null if the service is being restarted after
     *               its process has gone away; see
     *               {@link android.app.Service#onStartCommand}
     *               for details.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                Playlist playlist = null;

                // Recorded before the filename check, so even a request about to be rejected shows
                // as loading.
                setStatus(PlaylistStatus.LOADING);

                final String filename;
                filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs;
                // Missing extra means a one-day limit; an explicit zero or negative value turns
                // the age check off.
                maxAgeMillisecs = intent
                        .getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_IN_DAY);

                if (filename != null && !"".equals(filename) ) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Treated as cancelled if the CANCEL flag is set, the store reports
                    // cancellation, or the expander from an earlier EXPAND does; because this
                    // comes first, a cancelled load never replaces currentPlaylist.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null ||!expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                // Only the filename is broadcast; receivers obtain the playlist
                                // through getCurrentPlaylist.
                                Intent loaded = new Intent();
                                loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);

                                //  Set the current playlist
                                currentPlaylist = playlist;

                                loaded.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loaded);
                            }
                        }
                        else {
                            // EXTRA_STATUS tells receivers the reason: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            Intent notloaded = new Intent();
                            notloaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notloaded.addCategory(Intent.CATEGORY_DEFAULT);
                            notloaded.putExtra(EXTRA_STATUS, status.name());
                            notloaded.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notloaded);
                        }
                    }
                    else {
                        // Replaces any status loadPlaylist set, FRESH included, and reports
                        // through an ERROR broadcast instead of NOT_LOADED.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                Playlist playlist = null;

                // Recorded before any check; each normal exit replaces it with EXPANDED,
                // CANCELLED_EXPANDING, ERROR_EXPANDING or a save status.
                setStatus(PlaylistStatus.EXPANDING);

                //  Get the currently loaded playlist
                Playlist collapsedPlaylist = currentPlaylist;
                // With no current playlist there is nothing to expand; ERROR_EXPANDING is
                // broadcast with no filename or id.
                if (collapsedPlaylist != null) {
                    // Taken early so every error broadcast below can carry the playlist id.
                    String collapsedPlaylistId = collapsedPlaylist.getId();

                    // Each must be a string-array resource ID; an absent extra becomes 0, never a
                    // valid resource ID, and getStringArray then throws
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a null filename passes here; savePlaylist later
                    // rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals (filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Snapshot used below to skip further reporting once this cancellation has
                    // been broadcast.
                    final boolean cancelledBeforeExpanding = cancelled;
                    if (cancelledBeforeExpanding) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, collapsedPlaylist.getId());
                    }
                    else {
                        if (collapsedPlaylist != null) {

                            final Resources resources = this.getResources();
                            if (resources != null) {

                                //  Instantiate the expander object and set the playlist
                                expander = new PlaylistExpander(collapsedPlaylist.getId(),
                                        collapsedPlaylist.getTitle());

                                if (expander != null) {
                                    String[] filenames = null;
                                    String[] titles = null;
                                    String[] descriptions = null;
                                    String[] trackTypes = null;

                                    filenames = resources.getStringArray(filesResId);
                                    titles = resources.getStringArray(titlesResId);
                                    descriptions = resources.getStringArray(descriptionsResId);
                                    trackTypes = resources.getStringArray(trackTypesResId);

                                    // The constructor gives the new playlist the collapsed one's
                                    // id and title; description, category, author and image are
                                    // copied, then the tracks are added and build() produces the
                                    // result.
                                    playlist = expander
                                            .withDescription(collapsedPlaylist.getDescription())
                                            .withCategory(collapsedPlaylist.getCategory())
                                            .withAuthor(collapsedPlaylist.getAuthor())
                                            .withImage(collapsedPlaylist.getImage())
                                            .withTracks(filenames, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // Order of checks: cancelled before building, expander cancelled during
                    // building, success, then failure.
                    if (cancelledBeforeExpanding) {
                        // Already reported above; nothing more to send.
                    }
                    else if (expander != null && expander.isCancelled())
                    {
                        // onStartCommand may cancel the expander on the main thread during
                        // build(); cancellation wins even when build() returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, collapsedPlaylistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // The expanded playlist replaces the shared current one, and its own
                            // id is broadcast.
                            Intent expanded = new Intent();
                            expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);

                            //  Set the current playlist
                            currentPlaylist = playlist;

                            expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(expanded);
                        }

                        // The status then goes from EXPANDED to SAVING and finishes as SAVED or
                        // ERROR_SAVING, followed by a second broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, collapsedPlaylistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            }
            else if (ACTION_SAVE.equals(action)) {
                // Recorded here and again in savePlaylist, so SAVING appears even when the
                // arguments are rejected and the status falls to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When no playlist has been loaded or expanded yet, this ends as ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                //  The cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Called on the main thread for each request before IntentService queues it, which is how
     * CANCEL reaches the store or expander in use on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null) {
                    // Marks the store whatever its state or the current status, unlike onDestroy,
                    // so a running save is marked too.
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null)
                    expander.cancel();
                // The CANCEL intent still goes to super below and is queued; onHandleIntent takes
                // no action for it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
