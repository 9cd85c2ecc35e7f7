/*
 * Runs playlist jobs as a background IntentService: loading a playlist from a file with an age
 * limit, expanding the current playlist with track arrays from app resources, and saving it.
 * onHandleIntent takes one request at a time on the worker thread and picks a branch by action. A
 * cancel request is caught on the main thread in onStartCommand, which flags the volatile fields
 * the worker checks. setStatus keeps progress in a field and in private preferences, which the
 * static helpers read, and results go out as broadcasts. Expand and save read the static playlist
 * that a load, an expansion or setCurrentPlaylist stored earlier.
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
 * An {@link IntentService} subclass for managing the playlists in the background.
 */
public class Audio77063_PlaylistManager extends IntentService {

    /* ================================================================ *
     * CONSTANTS                                                        *
     * ================================================================ */

    private final static String BROADCAST_ACTION_PREFIX = "com.lanrera.fullmp3.tatadev.Audio77063";
    /**
     * Unlike the action prefix, this prefix has no class-specific segment, so the extra keys do
     * not tell the manager classes apart; only the actions and the preferences name do.
     */
    private final static String EXTRA_PREFIX = "com.lanrera.fullmp3.tatadev";

    /**
     * Request actions for onHandleIntent; the cancel action does its work in onStartCommand
     * instead.
     */
    private static final String ACTION_LOAD_PLAYLIST = BROADCAST_ACTION_PREFIX + ".PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST = BROADCAST_ACTION_PREFIX + ".PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_EXPANDED_PLAYLIST = BROADCAST_ACTION_PREFIX + ".PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL_EXPANDING_LOADING_OR_SAVING = BROADCAST_ACTION_PREFIX + ".PlaylistManager.action.CANCEL";

    /**
     * Request extras: load and save read the file path, and so does expand when it saves
     * afterwards; the resource IDs name the string arrays that expand reads.
     */
    private static final String EXTRA_FILE_PATH = EXTRA_PREFIX + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Reply extras: STATUS carries a PlaylistStatus name, and PLAYLIST_ID carries the ID of the
     * playlist being expanded.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Broadcasts sent back to receivers; ERROR covers both failures and cancellations of all three
     * jobs, and EXTRA_STATUS tells them apart.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_PREFIX + ".PlaylistManager.broadcast.ERROR";
    /**
     * The status is mirrored in this preferences file under the key STATUS; because the name uses
     * the class-specific prefix, each manager class keeps its own status.
     */
    private static final String PREF_NAME = BROADCAST_ACTION_PREFIX + ".PlaylistManager";
    private static final String PREF_PLAYLIST_STATUS = "STATUS";


    /* ================================================================ *
     * INSTANCE VARIABLES                                               *
     * ================================================================ */

    private volatile boolean cancelled;
    /**
     * Last value given to setStatus; broadcastError reads it, so a status must be set before the
     * error broadcast goes out.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile PlaylistStore playlistCache;
    private volatile PlaylistExpander playlistExpander;

    /**
     * Static, so it outlives this service instance between requests; the loaded and expanded
     * broadcasts set it just before sending, and expand and save read it.
     */
    private static Playlist currentPlaylist;


    /* ================================================================ *
     * SETTERS & GETTERS                                                *
     * ================================================================ */

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other code seed the playlist that a later expand or save request will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio77063_PlaylistManager.currentPlaylist = playlist;
    }


    /* ================================================================ *
     * CONSTRUCTORS                                                     *
     * ================================================================ */

    public Audio77063_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio77063_PlaylistManager");
    }


    /* ================================================================ *
     * LIFECYCLE CALLBACKS OVERRIDES                                                *
     * ================================================================ */

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs after stopSelf, including after a cancel request; the store and expander are cancelled
     * only while pending or running, so a finished job keeps its end state.
     */
    @Override
    public void onDestroy() {
        // Cancel a pending or running load, but never a save
        if (status != PlaylistStatus.SAVING && playlistCache != null && (playlistCache.isPending() || playlistCache.isRunning())) {
            playlistCache.state = TaskState.CANCELLED;
        }
        // Cancel the playlist expansion
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }


    /* ================================================================ *
     * IntentService OVERRIDES                                                *
     * ================================================================ */

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on one worker thread for each queued start request in turn, so
        // load, expand and save never overlap within one instance.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is set before any work, so readStatus and isLoadingOrExpanding report it
                // while the load runs.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILE_PATH);
                // Without the extra the limit is 86,400,000 ms, which is 24 hours; zero or a
                // negative value turns off the age check in loadPlaylist.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    // Abort loading
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself and
                    // returns null in every case except FRESH.
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Three cancel signals are checked after the load returns: the flag from
                    // onStartCommand, a cancelled store, and a cancelled expander left from an
                    // earlier expansion; any one of them makes the result CANCELLED_LOADING, even
                    // if a playlist was read.
                    if ((!cancelled && (playlistCache == null || !playlistCache.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled()))) {
                        if (playlist != null) {
                            // This also stores the playlist in the static field, so receivers can
                            // fetch it with getCurrentPlaylist.
                            broadcastPlaylistLoaded(playlist, filename);

                        } else {
                            // Passes on the status loadPlaylist left, such as STALE for a file
                            // older than maxAge, so receivers learn why nothing was loaded.
                            broadcastPlaylistNotLoaded(status, filename);
                        }
                    } else {
                        // Abort loading
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static playlist, so a load or setCurrentPlaylist must
                // come first; with none, EXPANDING is replaced by ERROR_EXPANDING and the error
                // carries no playlist ID.
                final Playlist playlist = getCurrentPlaylist();
                String expandedPlaylistId = null;
                Playlist expandedPlaylist = null;
                if (playlist != null) {
                    expandedPlaylistId = playlist.getId();
                    // A missing resource ID extra defaults to 0, and that value is passed to
                    // getStringArray as is.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILE_PATH);
                    // Saving needs the SAVE_AFTER_EXPANDING extra and a filename that is not
                    // empty; a null filename also passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel that arrived before this point stops the job before any resources
                    // are read, and the return skips the result handling below.
                    if (cancelled) {
                        // Abort expanding
                        expandedPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // A new expander per request, kept in the field so onStartCommand and
                            // onDestroy can cancel it while build runs.
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Name and ID come from the constructor, description, author, date
                                // and image come from the current playlist, and the tracks come
                                // from the four resource arrays.
                                expandedPlaylist = playlistExpander
                                        .setDescription(playlist.getDescription())
                                        .setAuthor(playlist.getAuthor())
                                        .setDate(playlist.getDate())
                                        .setImage(playlist.getImage())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel during build is checked first, so a playlist built while cancelled
                    // is dropped and reported as CANCELLED_EXPANDING with the playlist ID.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // Abort expanding
                        expandedPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The broadcast replaces the static playlist with the expanded one, so a
                        // later save request writes this result.
                        broadcastPlaylistExpanded(expandedPlaylist);
                        if (save) {
                            // The save runs within the same request, after the expanded broadcast,
                            // and sends its own saved or error broadcast.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Reached when resources were null or build returned null without a
                        // cancel.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_EXPANDED_PLAYLIST.equals(action)) {
                // Writes whichever playlist was last loaded, expanded or set through
                // setCurrentPlaylist.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILE_PATH);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL_EXPANDING_LOADING_OR_SAVING.equals(action)) {
                // Intent is handled in onStartCommand()
            }
        }
    }


    /* ================================================================ *
     * OTHER OVERRIDES                                                *
     * ================================================================ */

    /**
     * Handle the signal to cancel loading or saving, since IntentService implicitly throws out intents sent while it is
     * already processing an intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each start request arrives, before it is queued, so a cancel
        // takes effect while onHandleIntent is still busy with an earlier request.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL_EXPANDING_LOADING_OR_SAVING.equals(action)) {
                // Nothing in this class resets the flag, so any later request that this instance
                // handles also sees it as set.
                cancelled = true;
                if (playlistCache != null) {
                    // The state is set here whatever job the store is running; onDestroy, by
                    // contrast, leaves the store alone during SAVING.
                    playlistCache.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Causes onDestroy() to be called
                stopSelf();
            }
        }
        // The cancel request is still handed to IntentService, so it is queued and later reaches
        // onHandleIntent, whose cancel branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }


    /* ================================================================ *
     * PUBLIC METHODS                                                   *
     * ================================================================ */

    /**
     * Provides a way to query the status of this Service instance, which is mirrored in the SharedPreferences.
     *
     * @return the PlaylistStatus value read from the SharedPreferences.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Stays UNKNOWN when no status has ever been written to this manager's preferences.
        PlaylistStatus val = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PREF_PLAYLIST_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // name; the getString default only matters if the key vanishes after the contains
            // check.
            val = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return val;
    }

    static boolean isExpanding(ContextWrapper context) {
        // These helpers read only the mirrored value, so they work without a handle to the
        // service; the value stays whatever setStatus last wrote, even after the service has
        // stopped.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }


    /* ================================================================ *
     * PRIVATE METHODS                                                  *
     * ================================================================ */

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, ends as ERROR_SAVING; the filename,
        // possibly null, goes into the error broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set again because this is also reached from the expand branch, where the
            // status was EXPANDED; onDestroy checks for SAVING before cancelling the store.
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so a cancel request can reach the store.
            playlistCache = new PlaylistStore(playlist);
            if (playlistCache != null) {
                try {
                    // Only a return without exception counts as SAVED; any IOException prints its
                    // stack trace and ends as ERROR_SAVING.
                    playlistCache.save(Audio77063_PlaylistManager.this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }

            }
        }
    }

    /**
     * Returns the playlist only when the file is read, not cancelled or failed, and within maxAge;
     * otherwise it returns null, with NOT_FOUND, STALE or ERROR_LOADING as the status. A store
     * that ends cancelled without an exception leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist loadedPlaylist = null;
        // A new store per load replaces any earlier one, so cancel and onDestroy act on this load.
        playlistCache = new PlaylistStore();
        if (playlistCache != null) {
            try {
                // The time is taken before the load, so the time the load itself takes is not
                // added to the age.
                final long now = System.currentTimeMillis();
                playlistCache.load(this, filename);
                if (!playlistCache.isCancelled() && !playlistCache.hasFailed()) {
                    // For example, now at 10,000 and timestamp at 4,000 give an age of 6,000:
                    // maxAge 5,000 means STALE, and maxAge 6,000 or more means FRESH. A timestamp
                    // later than now gives a negative age, which is STALE unless maxAge is zero or
                    // less.
                    final long age = now - playlistCache.timestamp;
                    // A non-positive maximum age accepts a file of any age
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        loadedPlaylist = playlistCache.getPlaylist(Audio77063_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistCache.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This catch comes before the IOException one because FileNotFoundException is a
                // subclass; in the other order a missing file would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        // A null playlist sends nothing and leaves the static playlist unchanged.
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before sendBroadcast so a receiver that calls getCurrentPlaylist already sees
            // it; the Intent itself carries only the filename.
            setCurrentPlaylist(playlist);
            broadcast.putExtra(EXTRA_FILE_PATH, filename);
            sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistNotLoaded(PlaylistStatus status, String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers get the status as its name string, which PlaylistStatus.valueOf turns back
        // into the constant.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILE_PATH, filename);
        sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILE_PATH, filename);
        sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // As with the loaded broadcast, the static playlist is replaced before sending, and
            // the Intent carries only the playlist ID.
            setCurrentPlaylist(playlist);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(broadcast);
        }
    }

    /**
     * Callers pass the filename for load and save and the playlist ID for expand; a null argument
     * leaves that extra out.
     */
    private void broadcastError(String filename, String expandedPlaylistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The reason is taken from the status field, so every caller runs setStatus first.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILE_PATH, filename);
        }
        if (expandedPlaylistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * The field is updated first, for broadcastError in this instance; the preference copy serves
     * readStatus from other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_STATUS, status.name());
                // commit writes synchronously on the calling thread, so the status is stored
                // before the next step broadcasts it.
                editor.commit();
            }
        }
    }

}
