/*
 * Handles playlist requests one at a time on the worker thread of an IntentService: LOAD reads a
 * stored playlist and rejects it when too old, EXPAND builds a new playlist from the current one
 * plus track data in string-array resources, and SAVE writes the current playlist to a named file.
 * Every stage is passed to setStatus, which sets a volatile field and commits the name to private
 * SharedPreferences that the static getStatus helpers read. Outcomes are reported by broadcasts
 * carrying a file name or playlist id, and a successful LOAD or EXPAND stores its playlist in a
 * static field first. A CANCEL is acted on in onStartCommand on the main thread, which flags the
 * service and cancels the current store or expander so the worker stops after its current step.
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

public class Audio77172_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     * broadcastError and the NOT_LOADED broadcast send its name, so callers set it first.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static and shared through the accessors. LOAD and EXPAND replace it on success; EXPAND and
     * SAVE read it, and with nothing set they end as ERROR_EXPANDING or ERROR_SAVING.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Replaced by each loadPlaylist and savePlaylist call, so a cancel only reaches the store
     * created last.
     */
    private volatile PlaylistStore playlistCache = null;
    /**
     * Null until the first EXPAND creates one. LOAD also treats a cancelled expander as a
     * cancelled load.
     */
    private volatile PlaylistExpander playlistExpander = null;
    /**
     * Raised by a CANCEL in onStartCommand and never reset, so later LOADs with a file name end as
     * CANCELLED_LOADING, and later EXPANDs with a current playlist end as CANCELLED_EXPANDING, for
     * the rest of this instance's life.
     */
    private volatile boolean cancelled;

    public Audio77172_PlaylistManager() {
        super("Audio77172_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns the last status committed by setStatus, or UNKNOWN if none was stored, so it works
     * without a running instance. valueOf throws IllegalArgumentException for text that is not a
     * constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences statusPrefs = context.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77172.PlaylistManager", Context.MODE_PRIVATE);
        if(statusPrefs != null && statusPrefs.contains("STATUS")) {
            String value = statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(value);
        }

        return result;
    }

    /**
     * Keeps the status in the field and commits its name under STATUS; commit writes
     * synchronously, so a later getStatus already sees it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences statusPrefs = this.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77172.PlaylistManager", Context.MODE_PRIVATE);
        if(statusPrefs != null) {
            SharedPreferences.Editor editor = statusPrefs.edit();
            if(editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * These checks rely only on the persisted status, not on whether the service is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The broadcast reason is the current status field, so callers set a CANCELLED_ or ERROR_
     * status before calling; null names and ids are simply not added.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.Audio77172.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) {
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistId != null) {
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Main-thread teardown, also reached after a CANCEL calls stopSelf. While the status is
     * SAVING, the store is not marked cancelled, so a write can complete; the expander is
     * cancelled only when it is pending or running.
     */
    @Override
    public void onDestroy() {
        // Notify cache load to return
        if(status != PlaylistStatus.SAVING && playlistCache != null && (playlistCache.isRunning() || playlistCache.isPending())) {
            playlistCache.state = TaskState.CANCELLED;
        }

        // Notify expansion to return
        if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time in arrival order, so an EXPAND queued
     * after a LOAD sees the playlist that LOAD published.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if("com.lanrera.fullmp3.tatadev.Audio77172.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // Defaults to 86,400,000 ms (24 * 60 * 60 * 1000, one day); zero or less disables
                // the age check in loadPlaylist.
                final long maxAgeMs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000l);

                // A null or empty name goes straight to ERROR_LOADING without touching the store.
                if(fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist cachedPlaylist = loadPlaylist(fileName, maxAgeMs);
                    // After the load returns, a CANCEL raised meanwhile or a store marked
                    // cancelled makes the outcome CANCELLED_LOADING, overwriting the status
                    // loadPlaylist left.
                    if(!cancelled && (playlistCache == null || !playlistCache.isCancelled())) {
                        // A cancelled expander from an earlier CANCEL also blocks publishing the
                        // load.
                        if(playlistExpander == null || !playlistExpander.isCancelled()) {
                            if(cachedPlaylist != null) {
                                if(cachedPlaylist != null) {
                                    Intent i = new Intent();
                                    i.setAction("com.lanrera.fullmp3.tatadev.Audio77172.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                    i.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Set before sendBroadcast, so receivers that call
                                    // getCurrentPlaylist see the loaded playlist.
                                    setCurrentPlaylist(cachedPlaylist);
                                    i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
                                    sendBroadcast(i);
                                }
                            } else {
                                // Reached when nothing came back. The status then holds STALE,
                                // NOT_FOUND or ERROR_LOADING.
                                Intent i = new Intent();
                                i.setAction("com.lanrera.fullmp3.tatadev.Audio77172.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                                i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(i);
                            }
                        } else {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(fileName, null);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
            } else if("com.lanrera.fullmp3.tatadev.Audio77172.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                if(playlist != null) {
                    final String playlistId = playlist.getId();
                    // Each id is 0 when its extra is absent; all four must name string-array
                    // resources for getStringArray to return.
                    final int filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // Requires the SAVE_AFTER_EXPANDING flag and a name that is not empty. A null
                    // name passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;
                    // A CANCEL received before this intent ran ends the expansion with nothing
                    // built.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if(playlist != null) {
                        Resources res = getResources();
                        if(res != null) {
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if(playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // The builder takes the current playlist's id, title, description,
                                // artist, album and artwork, and its tracks come from the four
                                // resource arrays through setTracks; the current playlist's own
                                // tracks are not passed in.
                                expandedPlaylist = playlistExpander.
                                        setDescription(playlist.getDescription()).
                                        setArtist(playlist.getArtist()).
                                        setAlbum(playlist.getAlbum()).
                                        setArtwork(playlist.getArtwork()).
                                        setTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }

                    // A cancelled expander takes priority over a built result, which is then
                    // dropped without replacing the current playlist.
                    if(playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if(expandedPlaylist != null) {
                            Intent i = new Intent();
                            i.setAction("com.lanrera.fullmp3.tatadev.Audio77172.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the PLAYLIST_EXPANDED broadcast, so its receivers
                            // read the new playlist.
                            setCurrentPlaylist(expandedPlaylist);
                            i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(i);
                        }

                        // Runs on the same worker thread after the EXPANDED broadcast, so the
                        // status moves on to SAVING and then SAVED or ERROR_SAVING.
                        if(saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if("com.lanrera.fullmp3.tatadev.Audio77172.PlaylistManager.action.SAVE".equals(action)) {
                // Setting SAVING here as well as in savePlaylist means a save rejected for a
                // missing playlist or name still goes through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));
            } else if("com.lanrera.fullmp3.tatadev.Audio77172.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before queuing, so a CANCEL can stop work the worker is still doing
     * for an earlier intent. super.onStartCommand still queues the CANCEL, which onHandleIntent
     * ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77172.PlaylistManager.action.CANCEL".equals(action)) {
                // We signal background threads to return
                cancelled = true;
                if(playlistCache != null) {
                    playlistCache.state = TaskState.CANCELLED;
                }
                if(playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping leads to onDestroy, which cancels any store or expander still pending
                // or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Gives back a playlist only if load succeeds, the store is not cancelled or interrupted, and
     * the data is fresh; otherwise it returns null with the status set to STALE, NOT_FOUND or
     * ERROR_LOADING. A cancelled store leaves LOADING for the caller to overwrite.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMs) {
        Playlist result = null;
        playlistCache = new PlaylistStore();
        if(playlistCache != null) {
            try {
                // Read before load, so the age counts from the start of loading.
                long nowMs = System.currentTimeMillis();
                playlistCache.load(this, fileName); // <-FileNotFoundException
                if (playlistCache.isCancelled()) {
                    // Cache load did not complete
                } else if (playlistCache.isInterrupted()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    long ageMs = nowMs - playlistCache.timestamp;
                    // With the one-day default, data 3,600,000 ms old is fresh and 90,000,000 ms
                    // old is stale; a future timestamp makes the age negative and also counts as
                    // stale.
                    if (maxAgeMs > 0l && (ageMs < 0l || ageMs > maxAgeMs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // toPlaylist is called only when the age check passes.
                        result = playlistCache.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so catching it first is what lets a
                // missing file report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Saves through a new store and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
     * name, or an IOException from save reaches ERROR_SAVING and an error broadcast instead.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if(playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            playlistCache = new PlaylistStore(playlist);
            if (playlistCache != null) {
                try {
                    playlistCache.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);

                    Intent i = new Intent();
                    i.setAction("com.lanrera.fullmp3.tatadev.Audio77172.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(i);
                    // Returning here is the only way to skip the ERROR_SAVING tail below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }
}
