/*
 * Runs playlist LOAD, EXPAND and SAVE requests in turn on the IntentService worker thread and
 * announces each result with a broadcast. A static field holds the working playlist shared by the
 * static getters and all instances: LOAD and EXPAND set it only on success, while EXPAND and SAVE
 * start from it. Every step stores a status name in private SharedPreferences that the static
 * query helpers read from any context. A CANCEL arrives through onStartCommand on the main thread,
 * marking this instance and any current store or expander, and the worker inspects those marks
 * after its call returns.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77108_PlaylistManager extends IntentService {

    /**
     * Static, so it survives across service instances. Null until setPlaylist or a successful LOAD
     * or EXPAND assigns it; EXPAND ends with ERROR_EXPANDING while it is null.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile since the worker thread writes them and onStartCommand and onDestroy read them on
     * the main thread. status holds the last value setStatus persisted and is the value
     * broadcastError sends.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;
    /**
     * Turned on by CANCEL and never reset. Any request this instance handles afterwards counts as
     * cancelled: EXPAND does no work and LOAD drops what it read.
     */
    private volatile boolean cancelled;

    static Playlist getPlaylist () {
        return currentPlaylist;
    }

    /**
     * Returns null unless the file was read, was not cancelled or failed, and is young enough. The
     * status becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING. A cancel is reported by the
     * caller.
     */
    private Playlist loadPlaylist (String filename, long max_age) {
        Playlist playlist = null;
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // Captured before reading the header, so age is measured from the request start.
                // Example: max_age 60,000, timestamp 500,000 and started 560,001 give age 60,001,
                // which exceeds 60,000, so the status becomes STALE and no body is read.
                long started = System.currentTimeMillis();
                storage.readHeader(this, filename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long age = started - storage.timestamp;
                    // max_age at or below zero disables the check. Otherwise a timestamp later
                    // than started gives a negative age, which is also stale.
                    if (max_age <= 0 || (age >= 0 && age <= max_age)) {
                        playlist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Uses the same preferences name and key as setStatus, so any context can query it. UNKNOWN
     * when the key is absent; a stored value that is not an enum name causes valueOf to throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus (ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = cw.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager", MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setPlaylist (Playlist inplaylist) {
        currentPlaylist = inplaylist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast, creating no store. Otherwise the new store replaces the storage field, which
     * onDestroy inspects.
     */
    private void savePlaylist (Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(playlist);
            if (storage != null) {
                try {
                    storage.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Assigns the field, then persists with commit, a synchronous write, so readStatus called from
     * a receiver of the next broadcast sees this value. broadcastError reports this field, so
     * callers set the status first.
     */
    private void setStatus (PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * FILENAME and PLAYLIST_ID are attached only when non-null, so receivers cannot rely on them.
     */
    private void broadcastError (String filename, String playlist_id) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlist_id != null) {
            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Each reads the persisted status, which stays at the last written value until setStatus runs
     * again.
     */
    static boolean isExpanding (ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audio77108_PlaylistManager() {
        super("Audio77108_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called on the main thread, possibly while the worker is mid-task. A store is not cancelled
     * while SAVING, so a write in progress finishes; a pending or running load store or expander
     * is cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && storage != null) {
            if (storage.isPending() || storage.isRunning()) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent (Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // 86,400,000 ms, or 24 hours, when the extra is missing.
                long max_age = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    Playlist loadedPlaylist = loadPlaylist(filename, max_age);
                    // Checked ahead of the result, so a playlist read before a CANCEL arrived is
                    // thrown away and currentPlaylist is unchanged.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sending, so receivers calling getPlaylist get the
                            // loaded playlist. The status remains FRESH from loadPlaylist.
                            currentPlaylist = loadedPlaylist;
                            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Holds STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so one playlist is used throughout, even if setPlaylist
                // changes the field during the build.
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist != null) {
                    String playlist_id = basePlaylist.getId();  //for error messages
                    // Each names a string-array resource id; a missing extra yields 0.
                    int source_files_resource_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                    int source_titles_resource_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int source_descriptions_resource_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int source_track_types_resource_id = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // Requires the flag and a filename other than empty. A null filename passes
                    // this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    // A snapshot so both branches below decide alike. A CANCEL that lands during
                    // the build shows up through expander.isCancelled() instead.
                    boolean cancelledBeforeStart = cancelled;
                    if (cancelledBeforeStart) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                    } else if (basePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
                            if (expander != null) {
                                String[] source_files = res.getStringArray(source_files_resource_id);
                                String[] source_titles = res.getStringArray(source_titles_resource_id);
                                String[] source_descriptions = res.getStringArray(source_descriptions_resource_id);
                                String[] source_track_types = res.getStringArray(source_track_types_resource_id);
                                // Seeds the builder with the base tracks, mode, position and
                                // flags, then appends tracks built from the four resource arrays.
                                expandedPlaylist = expander.withTracks(basePlaylist.getTracks()).with(basePlaylist.getMode()).with(basePlaylist.getPosition()).with(basePlaylist.getFlags()).addTracks(source_files, source_titles, source_descriptions, source_track_types).build();
                            }
                        }

                    }
                    if (cancelledBeforeStart) {
                        // Already reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast so receivers see the expanded
                            // playlist; the extra carries its id.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Happens after the EXPANDED broadcast, moving the status on to SAVING and
                        // then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.action.SAVE".equals(action)) {
                // Stored before savePlaylist checks its inputs, which may replace it with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as the intent arrives, ahead of the queue, so a CANCEL can reach
     * work the worker is already doing. The intent is still handed to super, so it is also queued
     * and later ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
