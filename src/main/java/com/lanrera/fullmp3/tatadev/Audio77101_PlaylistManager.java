/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * while CANCEL is handled on the main thread in onStartCommand. The static currentPlaylist links
 * the steps: a successful LOAD sets it, EXPAND builds an expanded playlist from it and stores
 * that, and SAVE writes it to a file. LOAD or setCurrentPlaylist must therefore run before EXPAND
 * or SAVE. Each step records its PlaylistStatus in a field and commits it to a private
 * SharedPreferences file, which the static is* helpers read. Results go out as broadcasts (LOADED,
 * NOT_LOADED, EXPANDED, SAVED) or as ERROR carrying the status name.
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

public class Audio77101_PlaylistManager extends IntentService {

    /**
     * Static, so every instance of this service and every caller in the same process share it, and
     * it outlives the service. It is null until a LOAD succeeds or setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     * Nothing clears it, so once set it affects every later LOAD and EXPAND handled by this
     * instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds the last value passed to setStatus. broadcastError and the NOT_LOADED broadcast read
     * it, so setStatus must run before either one is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned on the worker thread by loadPlaylist and savePlaylist, and read on the main thread
     * by onDestroy and onStartCommand to mark it cancelled. It keeps the last store until the next
     * one replaces it.
     */
    private volatile PlaylistStore store;
    /**
     * Created for each EXPAND and kept afterwards, so a later LOAD in the same instance also
     * treats an already cancelled expander as a cancelled load.
     */
    private volatile PlaylistExpander expander;

    public Audio77101_PlaylistManager() {
        super("Audio77101_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the status that setStatus last committed, or UNKNOWN when nothing is stored. A
     * stored string that is not a PlaylistStatus constant name makes valueOf throw
     * IllegalArgumentException. The stored value stays after the service stops, until the next
     * setStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77101.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist aPlaylist) {
        currentPlaylist = aPlaylist;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * This and the other two helpers test the persisted status, not whether the service runs. For
     * example, after a finished LOAD the status is FRESH or another final value, and this returns
     * false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the playlist only when it loads and is no older than max_age_millisecs, and
     * otherwise null. The status then ends as STALE, NOT_FOUND or ERROR_LOADING, or stays LOADING
     * when the store reports cancelled without throwing.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist result = null;

        store = new PlaylistStore();
        if (store != null) {
            try {
                // The clock is read before load, so time spent loading does not add to the age.
                long current_time = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    // With the default max age of 86400000 ms, a file stamped 90000000 ms before
                    // current_time is STALE and nothing is returned. A stamp later than
                    // current_time gives a negative age and is stale too. A max age of 0 or less
                    // turns the test off.
                    long age = current_time - store.timestamp;
                    if (max_age_millisecs > 0 &&
                            (age < 0 || age > max_age_millisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its catch has to come
                // first for a missing file to end as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * On success it commits SAVED, broadcasts PLAYLIST_SAVED with the filename and returns before
     * the error tail. A null playlist, a null or empty filename, or an IOException from save all
     * fall through to ERROR_SAVING and an ERROR broadcast; the FILENAME extra is left out when
     * filename is null.
     */
    private void savePlaylist(Playlist aPlaylist, String filename) {
        if (aPlaylist != null
                && filename != null
                && !"".equals(filename)) {
            // Set here as well because the EXPAND path calls this without setting SAVING first.
            // onDestroy leaves the store alone while the status is SAVING.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(aPlaylist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // broadcast that playlist has been successfully saved
                    Intent intent = new Intent();
                    intent.setAction("com.lanrera.fullmp3.tatadev.Audio77101.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // error occurred in saving playlist
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field first, then writes the name under key STATUS with commit, which is
     * synchronous, so readStatus elsewhere sees it as soon as this returns. The boolean that
     * commit returns is not checked.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = this.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77101.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends one ERROR broadcast carrying the current status name. filename and id are added only
     * when non-null, so receivers must treat both extras as optional.
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.Audio77101.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        if (id != null) intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", id);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running or pending store is marked cancelled by setting its state, except while
        // saving, so stopping the service does not cut off a save in progress. The expander is
        // cancelled through its own method.
        if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77101.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // Without the MAX_AGE extra, a file up to 86400000 ms old counts as fresh. Passing
                // 0 or less accepts any age.
                final long max_age_millisecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename never reaches loadPlaylist and is reported as
                // ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, max_age_millisecs);
                    // Cancellation is checked first, so a cancel wins even when a playlist was
                    // loaded. The expander check also catches an expander left cancelled by an
                    // earlier EXPAND in this instance.
                    if (cancelled
                            || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // broadcast that playlist has been loaded
                            Intent intent2 = new Intent();
                            intent2.setAction("com.lanrera.fullmp3.tatadev.Audio77101.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist changes only on a successful load, so after a failed
                            // load EXPAND and SAVE keep using the previous playlist.
                            currentPlaylist = playlist;
                            intent2.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intent2);
                        }
                    } else {
                        // broadcast that playlist loading failed
                        Intent intent2 = new Intent();
                        intent2.setAction("com.lanrera.fullmp3.tatadev.Audio77101.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // The STATUS extra holds whatever loadPlaylist left, such as STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        intent2.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                        intent2.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intent2);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77101.PlaylistManager.action.EXPAND".equals(action)) {
                // With no currentPlaylist, EXPAND ends as ERROR_EXPANDING, and its ERROR broadcast
                // carries only the status.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // retrieve unexpanded playlist reference
                    String id = playlist.getId();
                    // The four extras must hold string-array resource ids. The default 0 is not a
                    // valid resource id, and getStringArray throws Resources.NotFoundException for
                    // it.
                    final int miniPrayers_files_res_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int miniPrayers_titles_res_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int miniPrayers_descriptions_res_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int miniPrayers_track_types_res_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // A missing FILENAME extra is null, which passes the empty-string test. If
                    // SAVE_AFTER_EXPANDING is also set, savePlaylist then reports ERROR_SAVING.
                    final boolean save_after_expanding = (!"".equals(filename)
                            && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // Only a cancel that arrived before this point is seen here. A later cancel
                    // reaches the expander through onStartCommand instead.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(miniPrayers_files_res_id);
                                String[] titles = res.getStringArray(miniPrayers_titles_res_id);
                                String[] descriptions = res.getStringArray(miniPrayers_descriptions_res_id);
                                String[] track_types = res.getStringArray(miniPrayers_track_types_res_id);
                                // The expanded playlist is built from the old playlist's entries,
                                // options, metadata and extras plus the four resource arrays.
                                playlist = expander.withEntries(playlist.getEntries())
                                        .withOptions(playlist.getOptions())
                                        .withMetadata(playlist.getMetadata())
                                        .withExtras(playlist.getExtras())
                                        .withResources(files, titles, descriptions, track_types)
                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // After an early cancel, playlist is null, so without this branch the code
                    // would fall through to ERROR_EXPANDING and send a second error.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // cancellation before expanding has already been reported above
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // id was read from the unexpanded playlist before expanding began, so the
                        // error still names it after playlist has been replaced.
                        broadcastError(null, id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // broadcast that playlist has been expanded
                            Intent intent2 = new Intent();
                            intent2.setAction("com.lanrera.fullmp3.tatadev.Audio77101.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast is sent, so a
                            // receiver calling getCurrentPlaylist gets the expanded playlist.
                            currentPlaylist = playlist;
                            intent2.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intent2);
                        }
                        // The save runs on the same worker thread after the EXPANDED broadcast, so
                        // receivers get EXPANDED before SAVED or the save error.
                        if (save_after_expanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77101.PlaylistManager.action.SAVE".equals(action)) {
                // A null currentPlaylist or a missing filename makes savePlaylist end as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.lanrera.fullmp3.tatadev.Audio77101.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued. A CANCEL therefore takes
        // effect while the worker is still busy with an earlier intent, instead of waiting its
        // turn.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77101.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
                    // The store is cancelled by writing its state field directly, while the
                    // expander is cancelled through cancel().
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which again cancels any store or
                // expander still running or pending.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is passed to the superclass, which queues it for
        // onHandleIntent, where CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
