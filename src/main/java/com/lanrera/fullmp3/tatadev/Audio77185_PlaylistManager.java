/*
 * Runs playlist jobs queued as intents on one worker thread. LOAD reads a file's timestamp,
 * rejects it as stale or reads the playlist. EXPAND hands the current playlist's tracks, mode,
 * position and flags to an expander and adds tracks from four string-array resources. SAVE writes
 * the current playlist to a file. Results go to a static field read through getPlaylist, each step
 * is stored by setStatus in a field and a private preferences file, and outcomes are sent as
 * broadcasts. Its preference file and action strings carry its own prefix, while the extra keys
 * are the same as in Audio77183_PlaylistManager.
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
 * onHandleIntent writes the volatile fields on the worker thread; onStartCommand and onDestroy
 * touch them on the main thread.
 */
public class Audio77185_PlaylistManager extends IntentService {
    /**
     * One playlist is shared by all instances and static callers. It is replaced by a successful
     * LOAD or EXPAND and read by EXPAND and SAVE.
     */
    private static Playlist playlist = null;
    /**
     * Once a CANCEL sets this, it stays set for the life of the instance: later LOADs end as
     * CANCELLED_LOADING and later EXPANDs stop before building.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last status set; error and not-loaded broadcasts take their status
     * extra from here.
     */
    private volatile PlaylistStatus status;
    private volatile PlaylistStore store;

    static Playlist getPlaylist() {
        return playlist;
    }

    static void setPlaylist(Playlist newPlaylist) {
        playlist = newPlaylist;
    }

    /**
     * Works without the service running by reading what setStatus stored. A missing STATUS key
     * gives UNKNOWN, and stored names always come from name(), so valueOf finds a constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus statusRef = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager", MODE_PRIVATE);
        return (sharedPreferences == null || !sharedPreferences.contains("STATUS")) ? statusRef : PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    public Audio77185_PlaylistManager() {
        super("Audio77185_PlaylistManager");
        // The preferences are not reset here, so static checks still see the previous stored
        // status until this instance calls setStatus.
        this.status = PlaylistStatus.UNKNOWN;
    }

    @Override // android.app.IntentService, android.app.Service
    public void onCreate() {
        super.onCreate();
    }

    @Override // android.app.IntentService, android.app.Service
    public void onDestroy() {
        // Unless a save is under way, a running or pending store is marked cancelled, and a
        // running or pending expander is cancelled.
        if (this.status != PlaylistStatus.SAVING && this.store != null && (this.store.isRunning() || this.store.isPending())) {
            this.store.state = TaskState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent workIntent) {
        // IntentService hands intents to this method one at a time on its worker thread, so jobs
        // never run side by side.
        if (workIntent != null) {
            String action = workIntent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.action.LOAD".equals(action)) {
                // Storing LOADING first makes isLoadingOrExpanding true from the start of the job,
                // even if the file name is then rejected.
                setStatus(PlaylistStatus.LOADING);
                String fileName = workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // default maximum age: one day
                long maxAge = workIntent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // When the file name is null or empty, no store is created and the job ends with
                // ERROR_LOADING.
                if (fileName != null && !"".equals(fileName)) {
                    Playlist loaded = loadPlaylist(fileName, maxAge);
                    // Checked after loading finishes, with cancellation first: a cancel from any
                    // of the three sources drops the loaded playlist and reports
                    // CANCELLED_LOADING.
                    if (this.cancelled || (this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (loaded != null) {
                        if (loaded != null) {
                            Intent intent = new Intent();
                            intent.setAction("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent.addCategory("android.intent.category.DEFAULT");
                            // Replacing the static playlist before sending means receivers of
                            // PLAYLIST_LOADED already get the new one from getPlaylist.
                            playlist = loaded;
                            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(intent);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent.addCategory("android.intent.category.DEFAULT");
                        // Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", this.status.name());
                        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(intent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Without a current playlist, EXPAND cannot start and reports ERROR_EXPANDING with
                // no file name or id.
                Playlist template = getPlaylist();
                if (template == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = template.getId();
                // A resource id extra that is absent reads as 0, which names no resource.
                int filesResId = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String fileName = workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // Only an empty name turns saving off here; a null name still tries to save and
                // ends with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fileName) && workIntent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist expanded = null;
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, template.getId());
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Keeping the expander in a field lets onStartCommand cancel it in the
                        // middle of build.
                        this.expander = new PlaylistExpander(template.getId(), template.getName());
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expanded = this.expander.withTracks(template.getTracks()).with(template.getMode()).with(template.getPosition()).with(template.getFlags()).addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // If the expander was cancelled, its result is discarded and the error carries the
                // template's id.
                if (this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (expanded != null) {
                    // Setting EXPANDED before the optional save lets that save advance the status
                    // to SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (expanded != null) {
                        Intent intent = new Intent();
                        intent.setAction("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent.addCategory("android.intent.category.DEFAULT");
                        playlist = expanded;
                        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                        sendBroadcast(intent);
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(expanded, fileName);
                        return;
                    }
                    return;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.action.SAVE".equals(action)) {
                // With no current playlist or no usable file name, SAVING is replaced almost at
                // once by ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getPlaylist(), workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));
            } else if (!"com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation itself is handled in onStartCommand
            }
        }
    }

    @Override // android.app.IntentService, android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread for every start request, before queueing, so a CANCEL acts at
        // once on a job already in onHandleIntent.
        if (intent != null && "com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.store != null) {
                this.store.state = TaskState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Based on the stored status, so it reports the last step recorded rather than checking the
     * worker directly.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus current = getStatus(contextWrapper);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus current = getStatus(contextWrapper);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    /**
     * A playlist is returned only on the fresh path. A stale, missing, failed or cancelled load
     * returns null, and the status shows which of these happened.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist loaded = null;
        this.store = new PlaylistStore();
        if (this.store != null) {
            try {
                // The clock is read before loading, so age counts from the request. Example: with
                // the default 86400000 ms and timestamp 25 hours back, age is 90000000 ms, giving
                // STALE without reading the playlist. A negative age, with timestamp in the future,
                // is also stale.
                long currentTimeMillis = System.currentTimeMillis();
                // readHeader sets the timestamp compared below; readPlaylist is called only when
                // that timestamp passes the age check.
                this.store.readHeader(this, fileName);
                // A cancelled load returns null and leaves the status unchanged; a failed one sets
                // ERROR_LOADING.
                if (!this.store.isCancelled() && !this.store.isFailed()) {
                    long age = currentTimeMillis - this.store.timestamp;
                    // a non-positive maximum age disables the staleness check
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loaded = this.store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }

    /**
     * A new store wraps playlistRef and is kept in the field. A successful write stores SAVED and
     * broadcasts PLAYLIST_SAVED; a null playlist, a null or empty name, or an IOException all
     * reach ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlistRef, String fileName) {
        if (playlistRef != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            this.store = new PlaylistStore(playlistRef);
            if (this.store == null) {
                return;
            }
            try {
                this.store.write(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * The field changes before the preferences. commit blocks until the value is written, so
     * static readers in other contexts see it as soon as this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        SharedPreferences sharedPreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so setStatus must run before this; the file name and
     * id extras are added only when not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * True only while EXPANDING is the last stored status, which can stay in the preferences after
     * the worker has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
}
