/*
 * Takes playlist requests as intents and works through them one after another on a background
 * thread. It loads a stored playlist if it is recent enough, expands the shared playlist with
 * tracks from string-array resources, and writes it to a file. The playlist currently in use is a
 * static field shared by all instances and by callers of getPlaylist and setPlaylist. Progress is
 * recorded as a PlaylistStatus, both in the instance and in private SharedPreferences read by
 * getStatus, and every outcome goes out as a broadcast. A CANCEL intent bypasses the queue:
 * onStartCommand flags the instance, cancels the current PlaylistStore or PlaylistExpander and
 * stops the service.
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
 * As an IntentService, requests wait in one queue and run strictly in order, while onStartCommand
 * and onDestroy act on the main thread through the fields below.
 */
public class Audio77143_PlaylistManager extends IntentService {

    //request actions handled by the service:
    private static final String ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.action.EXPAND";
    /**
     * CANCEL is the only action handled in onStartCommand; LOAD, SAVE and EXPAND do their work in
     * onHandleIntent.
     */
    private static final String ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.action.CANCEL";
    
    //broadcast actions emitted by the service:
    private static final String BROADCAST_PLAYLIST_LOADED = "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * ERROR stands for every failure and every cancellation; the STATUS extra tells which one.
     */
    private static final String BROADCAST_ERROR = "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    
    //these are the extra --- data --- in the requests and the broadcasts:
    private static final String EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
    /**
     * A zero or negative age disables the staleness test; when the extra is absent the load uses
     * one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * These four extras are resource IDs of string arrays, and each defaults to 0 if missing.
     */
    private static final String EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Ignored when the FILENAME extra is the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /**
     * These two are only written into broadcasts, never read from requests.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
    
    //shared variables:
    private static Playlist sharedPlaylist;
    
    //members used to serialize the service's status:
    private final static String PREFS_FILE_NAME
        = "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager";
    /**
     * getStatus and setStatus both use this single key in the preferences file named above, so the
     * status survives the service instance.
     */
    private final static String PREFS_KEY_STATUS = "STATUS";
    //volatile because accessed from different threads:
    private volatile PlaylistStatus status;
    
    //private member variables for managing the background task:
    private volatile boolean cancelled;
    /**
     * Replaced by each load and save (cache) and by each expand (expander); onStartCommand and
     * onDestroy cancel whatever is stored here.
     */
    private volatile PlaylistStore cache;
    private volatile PlaylistExpander expander;
    
    public Audio77143_PlaylistManager() {
        // The string passed up names the worker thread.
        super("Audio77143_PlaylistManager");
        // Not persisted here, so the preferences keep whatever status was last stored until the
        // first request calls setStatus.
        status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * Reads the persisted status rather than an instance field, so it works from any
     * ContextWrapper. A missing key yields UNKNOWN, and a stored name that matches no constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper theContext) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        
        SharedPreferences prefs = theContext.getSharedPreferences(PREFS_FILE_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null
                && prefs.contains(PREFS_KEY_STATUS)) {
            String name = prefs.getString(PREFS_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(name);
        }
        
        return result;
    }

    static Playlist getPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Whatever is set here becomes the input of the next EXPAND or SAVE, and a later LOAD or
     * EXPAND overwrites it.
     */
    static void setPlaylist(Playlist p) {
        sharedPlaylist = p;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper theContext) {
        PlaylistStatus status = getStatus(theContext);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper theContext) {
        PlaylistStatus status = getStatus(theContext);
        return (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Each helper makes one preferences read via getStatus, and none of them looks at
     * sharedPlaylist.
     */
    static boolean isSavingOrExpanding(ContextWrapper theContext) {
        PlaylistStatus status = getStatus(theContext);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    //internal method to load the playlist from the file cache inside the service:
    
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Stays null unless the header is fresh and the body is read.
        Playlist playlist = null;
        
        cache = new PlaylistStore();
        if (cache != null) {
            try {
                // Captured before reading, so the header read time is not counted as age.
                long currentMillis = System.currentTimeMillis();
                cache.readHeader(this, filename);
                // A header read that was cancelled leaves the status at LOADING and returns null;
                // onHandleIntent reports the cancel.
                if ( !cache.isCancelled() ) {
                    if ( !cache.isFailed() ) {
                        long ageMillisecs = currentMillis - cache.timestamp;
                        // With maxAgeMillisecs of 3,600,000 (one hour), a timestamp 7,200,000 ms
                        // old is STALE and the body is never read, while one 1,800,000 ms old is
                        // read and FRESH. A negative age from a future timestamp is STALE too, and
                        // with 0 the file is always read.
                        if ( maxAgeMillisecs > 0
                                && (ageMillisecs < 0
                                    || ageMillisecs > maxAgeMillisecs) ) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = cache.readPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch(FileNotFoundException exc) {
                // The more specific FileNotFoundException is caught first, so a missing file is
                // NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException exc) {
                exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }                
        }
        
        return playlist;
    }
    
    /**
     * Guards against a null playlist and a null or empty file name before creating the store;
     * success and failure each end in one broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null
                || filename == null
                || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so CANCEL can reach the write; onDestroy skips it because the
            // status is SAVING.
            cache = new PlaylistStore(playlist);
            if (cache != null) {
                try {
                    cache.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    //broadcast that the playlist has been saved
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                } catch(IOException exc) {
                    exc.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }
    
    /**
     * Updates this instance's status and the shared preference in one step; commit() blocks until
     * written, so any broadcast sent afterwards matches what getStatus returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_KEY_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }
    
    /**
     * The STATUS extra is always added, while the file name and playlist id are added only when
     * not null, so LOAD and SAVE errors carry the name and EXPAND errors the id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Adds nothing to the superclass, which starts the worker thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * Called on the main thread once the service stops; a task that has already finished is left
     * as it is, and an expander still active is cancelled even during a save.
     */
    @Override
    public void onDestroy() {
        //cancel the running task, unless we are in the middle of saving:
        if (status != PlaylistStatus.SAVING
                && cache != null) {
            if (cache.isPending() || cache.isRunning()) {
                cache.state = TaskState.CANCELLED;
            }
        }
        if (expander != null
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }

    //do the actual work in this method, which is executed on a worker thread.
    @Override
    protected void onHandleIntent(Intent intent) {
        // Dispatches on the action, and each branch stores a status first, so isLoadingOrExpanding
        // and isSavingOrExpanding turn true before the work itself starts.
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // 24 * 60 * 60 * 1000 = 86,400,000 ms.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    (long) (24 * 60 * 60 * 1000)); //one day
            // An empty or missing file name ends the request with ERROR_LOADING before any store
            // is created.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
            //if *we* have been cancelled, skip this, and just let the service end:
            if (cancelled || (cache != null && cache.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                // The expander test also sees one left cancelled by an earlier EXPAND on this same
                // instance.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (newPlaylist != null) {
                if (newPlaylist != null) {
                    //broadcast that the playlist successfully loaded:
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before sending, so receivers that read getPlaylist see the loaded copy.
                    sharedPlaylist = newPlaylist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
            } else {
                //broadcast that the playlist was not loaded
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status here is the one loadPlaylist chose, such as STALE or NOT_FOUND.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Snapshot of the shared playlist; the expansion works from this even if setPlaylist
            // is called meanwhile.
            final Playlist srcPlaylist = sharedPlaylist;
            if (srcPlaylist != null) {
                Playlist newPlaylist = null;
                // Taken now so the error broadcasts below can name the source.
                final String srcPlaylistId = srcPlaylist.getId();
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                // Only needed when saving after the expansion.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final boolean saveAfterExpanding;
                // An empty name disables saving; a null name does not, and savePlaylist then
                // reports ERROR_SAVING.
                if ("".equals(filename)) {
                    saveAfterExpanding = false;
                } else {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                // The flag is consulted only once here; a cancel during the build is seen later
                // via expander.isCancelled().
                if (cancelled) {
                    //cancelled: report it and let the service end.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, srcPlaylist.getId());
                    return;
                } else {
                    if (srcPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {

                            // Stored in the field before the arrays are read, so a CANCEL arriving
                            // now can call expander.cancel().
                            expander = new PlaylistExpander(srcPlaylist.getId(), srcPlaylist.getName());
                            
                            if (expander != null) {
                                
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                
                                // The result reuses the source id and name with its tracks, mode,
                                // position and flags, then appends tracks built from the four
                                // resource arrays.
                                newPlaylist = expander
                                    .withTracks(srcPlaylist.getTracks())
                                    .with(srcPlaylist.getMode())
                                    .with(srcPlaylist.getPosition())
                                    .with(srcPlaylist.getFlags())
                                    .addTracks(files, titles, descriptions, trackTypes) //(expand the individual track entries)
                                    .build();
                            }
                        }
                    }
                }
                //if *we* have been cancelled, skip this, and just let the service end:
                if (expander != null && expander.isCancelled()) {
                    // A cancel during the build drops newPlaylist and leaves sharedPlaylist
                    // unchanged.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, srcPlaylistId);
                } else if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (newPlaylist != null) {
                        //broadcast that the playlist has been expanded:
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast, as in LOAD.
                        sharedPlaylist = newPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                        sendBroadcast(broadcastIntent);
                    }
                    //save the new, expanded playlist, if desired
                    if (saveAfterExpanding) {
                        // Runs after the EXPANDED broadcast, so the status then moves on to SAVED
                        // or ERROR_SAVING.
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    //fail! broadcast that the expanding task failed.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, srcPlaylistId);
                }
            } else {
                // Without a shared playlist there is nothing to expand, so neither a name nor an
                // id is sent.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves the shared playlist as it stands when the worker reaches this intent.
            final Playlist playlist = sharedPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            //no need to do anything in here.
            //this is handled by onStartCommand to respond immediately to this request.
        }
    }

    /**
     * Called on the main thread for every start request before the intent is queued, which is why
     * CANCEL can interrupt a task the worker is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_CANCEL.equals(action)) {
                //cancel us
                cancelled = true;
                //cancel what we're doing
                if (cache != null) {
                    // Unlike onDestroy, this marks the store cancelled even during a save.
                    cache.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                //make ourselves stop:
                stopSelf();
            }
        }
        // The superclass still queues the CANCEL intent, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
    
}
