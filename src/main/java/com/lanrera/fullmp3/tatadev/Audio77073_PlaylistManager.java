/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent's action, and reports each outcome as a broadcast carrying the file name,
 * playlist id or status name. A load reads a stored playlist and rejects it as stale when its
 * stored timestamp is older than a maximum age; on success it is published as the static current
 * playlist. An expansion builds a new playlist from the current one plus four string-array
 * resources, publishes it, and may then save it; a save writes the current playlist to a named
 * file. Every step records a PlaylistStatus both in a field and in private shared preferences, so
 * the static helpers can answer status questions from any context. A cancel intent is acted on in
 * onStartCommand on the main thread, before it is queued, and the worker checks the resulting
 * flags after each long step.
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
 * One instance handles queued intents in arrival order; the instance fields are written by the
 * worker thread and by onStartCommand or onDestroy on the main thread, which is why they are
 * volatile.
 */
public class Audio77073_PlaylistManager extends IntentService {
    /**
     * Name of the private preferences file that holds only the status entry; readStatus and
     * setStatus must agree on this name and on the key below.
     */
    private static final String PREFERENCES_CATEGORY = "com.lanrera.fullmp3.tatadev.Audio77073.PlaylistManager";
    private static final String PREFERENCE_STATUS = "STATUS";

    /**
     * Actions dispatched in onHandleIntent; CANCEL takes effect in onStartCommand and does nothing
     * once it reaches the worker.
     */
    private static final String ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77073.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77073.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77073.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77073.PlaylistManager.action.CANCEL";

    /**
     * Outcome broadcasts, each sent with CATEGORY_DEFAULT; ERROR and NOT_LOADED carry the status
     * name so receivers can tell the cases apart.
     */
    private static final String BROADCAST_IS_LOADED = "com.lanrera.fullmp3.tatadev.Audio77073.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77073.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_IS_EXPANDED = "com.lanrera.fullmp3.tatadev.Audio77073.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_IS_SAVED = "com.lanrera.fullmp3.tatadev.Audio77073.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.lanrera.fullmp3.tatadev.Audio77073.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys leave out the per-class segment used in the action and broadcast names, and the
     * same keys are used both when reading requests and when filling broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // one day
    private static final long PLAYLIST_EXPIRES_AFTER = 86400000L;

    /**
     * Static, so the playlist outlives this service instance and is shared through the static
     * getter and setter; it changes only on a successful load, a successful expansion, or a call
     * to setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expansion;
    /**
     * Set only by a cancel intent and never cleared in this class, so once true every later intent
     * handled by this instance sees it.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the persisted status; broadcastError and the NOT_LOADED broadcast read
     * this field, so it must be set before those broadcasts are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio77073_PlaylistManager() {
        super("Audio77073_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    // Returns null when the stored playlist is missing, cancelled, stale or unreadable.
    private Playlist loadPlaylist(String path, long maxAgeMillisecs) {
        Playlist playlist;

        // Each load assigns a new store to the field, so a cancel from onStartCommand marks the
        // store of the latest load or save.
        playlistStore = new PlaylistStore();
        if (playlistStore == null) {
            playlist = null;
        } else {
            try {
                // Taken before reading starts, so the age is measured from the start of the
                // request rather than from when reading ends.
                final long launched = System.currentTimeMillis();

                // A FileNotFoundException from here becomes NOT_FOUND; any other IOException
                // becomes ERROR_LOADING, because the narrower catch is listed first.
                playlistStore.load(this, path);

                // Cancelled loads set no status here; the LOAD path sets CANCELLED_LOADING.
                // Failed loads set ERROR_LOADING.
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    playlist = null;
                    if (playlistStore.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Worked example with the default limit of 86,400,000 ms: a timestamp exactly
                    // 86,400,000 ms before launch gives age equal to the limit and is still fresh,
                    // while one a millisecond older is stale.
                    final long age = launched - playlistStore.timestamp;

                    // A zero or negative limit turns the age check off; a negative age, meaning
                    // the stored timestamp is later than launch, counts as stale.
                    if (maxAgeMillisecs > 0
                            && (age < 0 || age > maxAgeMillisecs)) {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is committed here even though the LOAD branch may still replace it
                        // with CANCELLED_LOADING.
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
                playlist = null;
            } catch (IOException ioe) {
                ioe.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
                playlist = null;
            }
        }

        return playlist;
    }

    /**
     * Reads whatever setStatus last committed, which persists after the service has stopped; with
     * no entry yet it returns UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences =
                contextWrapper.getSharedPreferences(PREFERENCES_CATEGORY, Context.MODE_PRIVATE);

        if (preferences != null && preferences.contains(PREFERENCE_STATUS)) {
            // valueOf needs an exact constant name; setStatus stores value.name(), which valueOf
            // maps back to the same constant.
            result = PlaylistStatus.valueOf(
                        preferences.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name())
                     );
        }

        return result;
    }

    static void setCurrentPlaylist(Playlist value) { currentPlaylist = value; }

    /**
     * A null playlist or a null or empty path fails with ERROR_SAVING and an error broadcast,
     * where a null path is left out; otherwise the playlist is written through a new store and
     * SAVED is broadcast with the path.
     */
    private void savePlaylist(Playlist playlist, String path) {
        if (playlist == null || path == null || "".equals(path)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(path, null);
        } else {
            // SAVING is set here as well because the EXPAND path calls this method directly; while
            // SAVING holds, onDestroy leaves the store unmarked.
            setStatus(PlaylistStatus.SAVING);
            // Assigning the field makes this store the one a cancel intent or onDestroy acts on.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, path);
                    setStatus(PlaylistStatus.SAVED);

                    final Intent broadcastIntent = new Intent();

                    broadcastIntent.setAction(BROADCAST_IS_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcastIntent.putExtra(EXTRA_FILENAME, path);
                    sendBroadcast(broadcastIntent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(path, null);
                }
            }
        }
    }

    // Keeps the status in memory and in the shared preferences, so other components can query it.
    private void setStatus(PlaylistStatus value) {
        // The field is set first so that broadcastError, which most callers invoke right after,
        // reports this value; commit writes synchronously, so readStatus sees the new value once
        // this returns.
        status = value;

        final SharedPreferences preferences =
                getSharedPreferences(PREFERENCES_CATEGORY, Context.MODE_PRIVATE);

        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREFERENCE_STATUS, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status field, so callers set the status first; a null file name
     * or id is left out of the intent rather than put as a null extra.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * These checks read the persisted status, not the field, so any component can call them
     * without a reference to the running service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the store is not marked cancelled; a store still pending or
        // running a load is.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    playlistStore.state = TaskState.CANCELLED;
                }
            }
        }

        // The expander is cancelled whatever the status, if it is still pending or running.
        if (expansion != null) {
            if (expansion.isPending() || expansion.isRunning()) {
                expansion.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread for one intent at a time; a null intent or an action not matched
     * below does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is committed before any checks, so isLoadingOrExpanding reports true for
                // the whole request.
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the one-day default applies; a value of 0 accepts a playlist
                // of any age.
                final long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_EXPIRES_AFTER);

                final Playlist playlist;
                // A null or empty name fails at once with ERROR_LOADING; the error broadcast
                // carries "" for an empty name and no file name for null.
                if (fileName == null || "".equals(fileName)) {
                    playlist = null;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    playlist = loadPlaylist(fileName, maxAgeMillisecs);

                    // Checked after loadPlaylist returns, so a cancel during reading overrides the
                    // status it set and drops the playlist; an expander cancelled by an earlier
                    // EXPAND of this instance also counts.
                    if (cancelled
                            || (playlistStore != null && playlistStore.isCancelled())
                            || (expansion != null && expansion.isCancelled())
                    ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(BROADCAST_IS_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The static playlist is published before the broadcast so receivers
                            // that call getCurrentPlaylist see the new one.
                            currentPlaylist = playlist;

                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        final Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(BROADCAST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is NOT_FOUND, STALE or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the static current playlist, so a load or
                // setCurrentPlaylist must come first; with none the request fails with
                // ERROR_EXPANDING and an error broadcast without file name or id.
                final Playlist playlist = currentPlaylist;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = playlist.getId();

                    // These four ids are passed straight to getStringArray below; a missing extra
                    // yields 0.
                    final int fileArrayId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titleArrayId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionArrayId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypeArrayId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: a fileName of "" forces false; a null fileName with the flag true
                    // still reaches savePlaylist, which rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = "".equals(fileName)
                            ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    final Playlist expandedPlaylist;
                    // A cancel before building skips the build; the status set here stops the
                    // later cancel check from sending a second error broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        expandedPlaylist = null;
                    } else if (playlist != null) {
                        final Resources resources = getResources();

                        if (resources != null) {
                            // The field is assigned before build runs so a cancel arriving
                            // meanwhile reaches this expander.
                            expansion = new PlaylistExpander(playlist.getId(), playlist.getTitle());

                            if (expansion != null) {
                                final String[] fileArray =
                                        resources.getStringArray(fileArrayId);
                                final String[] titleArray =
                                        resources.getStringArray(titleArrayId);
                                final String[] descriptionArray =
                                        resources.getStringArray(descriptionArrayId);
                                final String[] trackTypeArray =
                                        resources.getStringArray(trackTypeArrayId);

                                // The expander is seeded with the playlist's id, title,
                                // description, type, timestamp and tracks, then given the four
                                // arrays through addTracks before build returns the new playlist.
                                expandedPlaylist =
                                        expansion
                                        .setDescription(playlist.getDescription())
                                        .setType(playlist.getType())
                                        .setTimestamp(playlist.getTimestamp())
                                        .setTracks(playlist.getTracks())
                                        .addTracks(fileArray, titleArray, descriptionArray, trackTypeArray)
                                        .build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }

                    // A cancel during build discards the result and leaves the current playlist
                    // unchanged.
                    if (cancelled || (expansion != null && expansion.isCancelled())) {
                        if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else if (expandedPlaylist != null) {
                        // The expanded playlist replaces the static one before the broadcast, and
                        // a requested save writes that same object.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(BROADCAST_IS_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Saving runs after the EXPANDED broadcast, so receivers get EXPANDED
                        // first and then SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before savePlaylist checks its input, which then moves the status
                // to SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever the static playlist holds at this moment; with none, the request
                // fails with ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches a load or expansion
     * that the worker is still handling.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    // The state is set directly on the store; loadPlaylist and the LOAD branch
                    // check isCancelled after load returns.
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expansion != null) {
                    expansion.cancel();
                }
                // Ends the service, after which onDestroy runs.
                stopSelf();
            }
        }

        // The base class queues the intent, including CANCEL, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
