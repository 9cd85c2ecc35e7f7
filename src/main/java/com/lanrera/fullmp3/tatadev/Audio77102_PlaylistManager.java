/*
 * Handles LOAD, EXPAND and SAVE requests for playlists one after another on the IntentService
 * worker thread, while CANCEL takes effect at once in onStartCommand on the main thread. The
 * static currentPlaylist joins the steps: a successful LOAD stores it, EXPAND builds an expanded
 * playlist from it and stores that, and SAVE writes it out. A playlist must be loaded or set
 * before the other two can succeed. Every status change goes to a field and is committed to a
 * private SharedPreferences file that the static query methods read. Outcomes are broadcast, with
 * failures sent as ERROR carrying the status name.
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

public class Audio77102_PlaylistManager extends IntentService {

    /**
     * Shared by all instances and by callers in the same process, and kept after the service
     * stops. It stays null until a LOAD succeeds or setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Set on the main thread by a CANCEL and read on the worker thread, hence volatile. It is
     * never reset, so it affects every later request this instance handles.
     */
    private volatile boolean cancelled;
    /**
     * Last value given to setStatus. The error and NOT_LOADED broadcasts read it, so it must be
     * set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save on the worker thread, and read on the main thread so a cancel
     * or onDestroy can mark it cancelled.
     */
    private volatile PlaylistStore store;
    /**
     * Kept after its EXPAND finishes, so a cancelled expander from an earlier request also turns a
     * later LOAD in this instance into CANCELLED_LOADING.
     */
    private volatile PlaylistExpander expander;

    public Audio77102_PlaylistManager() {
        super("Audio77102_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the last committed status, or UNKNOWN if none was ever stored. An unknown stored
     * name makes valueOf throw IllegalArgumentException. The value persists past the service's
     * lifetime until overwritten.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77102.PlaylistManager", Context.MODE_PRIVATE);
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
     * These helpers look only at the persisted status, so they answer from any context whether or
     * not the service is running.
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
     * Returns the playlist only when the file loads and passes the age test, and null otherwise.
     * The status is left as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or stays LOADING when the
     * store was cancelled without failing.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist result = null;

        store = new PlaylistStore();
        if (store != null) {
            try {
                // Reading the clock before load keeps the load's own duration out of the age.
                long current_time = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    // With the default 86400000 ms limit, a timestamp 90000000 ms before
                    // current_time gives STALE and a null result. A future timestamp (negative
                    // age) is stale as well. A limit of 0 or less skips the check.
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
                // Caught before IOException because FileNotFoundException extends it. A missing
                // file is reported as NOT_FOUND, not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * On success it commits SAVED, broadcasts PLAYLIST_SAVED and returns early. A null playlist, a
     * null or empty filename, or an IOException ends as ERROR_SAVING with an ERROR broadcast,
     * which omits FILENAME when it is null.
     */
    private void savePlaylist(Playlist aPlaylist, String filename) {
        if (aPlaylist != null
                && filename != null
                && !"".equals(filename)) {
            // Needed because the EXPAND path reaches here without setting SAVING. While this
            // status holds, onDestroy does not cancel the store.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(aPlaylist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // broadcast that playlist has been successfully saved
                    Intent intent = new Intent();
                    intent.setAction("com.lanrera.fullmp3.tatadev.Audio77102.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * The field is updated before the synchronous commit, so broadcasts and readStatus both see
     * the new value once this returns. commit's result is ignored.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = this.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77102.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Attaches the current status name and adds FILENAME and PLAYLIST_ID only when non-null, so
     * receivers must not assume either extra exists.
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.Audio77102.PlaylistManager.broadcast.ERROR");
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
        // While saving, the store is left running so shutdown does not interrupt a write.
        // Otherwise a running or pending store is marked cancelled via its state field and the
        // expander via cancel().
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
            if ("com.lanrera.fullmp3.tatadev.Audio77102.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // When the extra is absent, the age limit defaults to 86400000 ms. A value of 0 or
                // less accepts a file of any age.
                final long max_age_millisecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // An absent or empty filename skips loading and is reported as ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, max_age_millisecs);
                    // A cancel is checked before the result, so it overrides a successful load.
                    // The expander test also catches a cancelled expander left over from an
                    // earlier EXPAND.
                    if (cancelled
                            || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // broadcast that playlist has been loaded
                            Intent intent2 = new Intent();
                            intent2.setAction("com.lanrera.fullmp3.tatadev.Audio77102.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set only on success, so a failed load leaves the previous
                            // currentPlaylist in place for EXPAND and SAVE.
                            currentPlaylist = playlist;
                            intent2.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intent2);
                        }
                    } else {
                        // broadcast that playlist loading failed
                        Intent intent2 = new Intent();
                        intent2.setAction("com.lanrera.fullmp3.tatadev.Audio77102.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS carries what loadPlaylist left, for example STALE for a file past
                        // the age limit.
                        intent2.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                        intent2.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intent2);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77102.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND starts from currentPlaylist. If none is set, it ends as ERROR_EXPANDING
                // and broadcasts ERROR with neither filename nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // retrieve unexpanded playlist reference
                    String id = playlist.getId();
                    // These must be string-array resource ids. The default 0 is never a valid id,
                    // and getStringArray throws Resources.NotFoundException for it.
                    final int miniPrayers_files_res_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int miniPrayers_titles_res_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int miniPrayers_descriptions_res_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int miniPrayers_track_types_res_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test, so with SAVE_AFTER_EXPANDING
                    // set, savePlaylist is called with null and reports ERROR_SAVING.
                    final boolean save_after_expanding = (!"".equals(filename)
                            && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // An early cancel reports CANCELLED_EXPANDING and returns at once, so none of
                    // the result checks below run and only one error is sent.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(miniPrayers_files_res_id);
                                String[] titles = res.getStringArray(miniPrayers_titles_res_id);
                                String[] descriptions = res.getStringArray(miniPrayers_descriptions_res_id);
                                String[] track_types = res.getStringArray(miniPrayers_track_types_res_id);
                                // The result combines the old playlist's entries, options,
                                // metadata and extras with the four resource arrays.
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
                    // Reached only when no cancel was seen before expanding. A cancel that reached
                    // the expander during build is reported here, using the id read from the
                    // unexpanded playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // broadcast that playlist has been expanded
                            Intent intent2 = new Intent();
                            intent2.setAction("com.lanrera.fullmp3.tatadev.Audio77102.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so receivers reading getCurrentPlaylist
                            // get the expanded playlist.
                            currentPlaylist = playlist;
                            intent2.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intent2);
                        }
                        // The save follows on the same worker thread, so PLAYLIST_EXPANDED is
                        // always sent before the save's own broadcast.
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
            } else if ("com.lanrera.fullmp3.tatadev.Audio77102.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever currentPlaylist holds. If it is null or the filename is absent or
                // empty, the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.lanrera.fullmp3.tatadev.Audio77102.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives. A CANCEL is therefore
        // acted on here at once, not after the queued requests before it.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77102.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
                    // The store has no cancel call here, so its state is set directly; the worker
                    // sees it through store.isCancelled().
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which repeats the cancellation for anything still
                // running or pending.
                stopSelf();
            }
        }
        // All intents, CANCEL included, are still handed to the superclass to be queued.
        // onHandleIntent takes no action on CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

}
