/*
 * Runs playlist load, expand and save requests one at a time on a background worker, and keeps the
 * current playlist in a static field that callers read and replace through getPlaylist and
 * setPlaylist. Each step records a PlaylistStatus in memory and in private SharedPreferences, so
 * getStatus and the status helpers can report progress from any context. Each outcome is announced
 * by a broadcast carrying the file name, the playlist id or the status. LOAD reads a stored copy
 * only when it is no older than the requested age, EXPAND builds a new playlist from the shared
 * one plus string-array resources and can then save it, and SAVE writes the shared playlist to a
 * file. A CANCEL request is acted on at once from onStartCommand, which marks the running store or
 * expander task cancelled and stops the service.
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

public class Audio77142_PlaylistManager extends IntentService {

    /**
     * Action names carry this class's own prefix; the first three are queued for onHandleIntent,
     * while CANCEL takes effect as soon as it arrives.
     */
    private static final String ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.action.EXPAND";
    
    private static final String ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.action.CANCEL";
    
    /**
     * Extra keys have no per-class prefix, and EXTRA_FILENAME is used both in requests and in the
     * LOADED, NOT_LOADED, SAVED and ERROR broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read with a default of one day; a value of zero or less turns off the age check in
     * loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Only honoured by EXPAND, and ignored there when the file name is the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Every broadcast is sent with CATEGORY_DEFAULT, and the action alone says which outcome
     * occurred.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.ERROR";
    
    /**
     * Set only on outgoing broadcasts: PLAYLIST_ID on EXPANDED and on EXPAND errors that know the
     * source, STATUS on NOT_LOADED and on every ERROR.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";

    /**
     * Static, so it outlives each service instance: LOAD and EXPAND replace it, EXPAND and SAVE
     * read it, and other code reaches it through getPlaylist and setPlaylist.
     */
    private static Playlist sharedPlaylist;
    
    /**
     * Status is persisted under one key in this private preferences file, so another component can
     * read it even when no instance of the service is running.
     */
    private final static String PREFS_FILE_NAME = "com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager";
    private final static String PREFS_KEY_STATUS = "STATUS";
    /**
     * Written on the worker thread and read in onDestroy on the main thread; it starts as UNKNOWN,
     * so broadcastError always has a name to send.
     */
    private volatile PlaylistStatus status;
    /**
     * Set to true by a CANCEL and never reset, so any later LOAD or EXPAND still queued on this
     * instance takes its cancelled branch.
     */
    private volatile boolean cancelled;
    /**
     * Holds the task currently in use, so onStartCommand and onDestroy on the main thread can
     * cancel it; a new PlaylistStore replaces it on every load and save.
     */
    private volatile PlaylistStore cache;
    private volatile PlaylistExpander expander;
    
    public Audio77142_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio77142_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * Returns UNKNOWN when the key has never been written; otherwise the stored name is turned
     * back into the enum, and valueOf throws IllegalArgumentException if that name matches no
     * constant.
     */
    static PlaylistStatus getStatus(ContextWrapper theContext) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        
        SharedPreferences prefs = theContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
            String name = prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(name);
        }
        return result;
    }

    static Playlist getPlaylist() {
        return sharedPlaylist;
    }

    /**
     * A playlist installed here becomes the source of the next EXPAND and the content of the next
     * SAVE.
     */
    static void setPlaylist(Playlist p) {
        sharedPlaylist = p;
    }
    
    /**
     * These helpers read the persisted status, not the instance field, so they work from any
     * ContextWrapper without a service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper theContext) {
        PlaylistStatus status = getStatus(theContext);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper theContext) {
        PlaylistStatus status = getStatus(theContext);
        return (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper theContext) {
        PlaylistStatus status = getStatus(theContext);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Reads the header first and the body only when the stored timestamp is recent enough, setting
     * STALE, FRESH, NOT_FOUND or ERROR_LOADING on the way; a playlist is returned only from the
     * FRESH path.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        
        cache = new PlaylistStore();
        if (cache != null) {
            try {
                // Taken before readHeader, so the time spent reading the header does not add to
                // the age.
                long currentMillis = System.currentTimeMillis();
                cache.readHeader(this, filename);
                // If the header read was cancelled, no status is set here and null is returned;
                // onHandleIntent then sees cache.isCancelled() and reports CANCELLED_LOADING.
                if ( !cache.isCancelled() ) {
                    if ( !cache.isFailed() ) {
                        long ageMillisecs = currentMillis - cache.timestamp;
                        // With the one-day default of 86,400,000 ms, a header written 90,000,000
                        // ms ago is STALE and one written 3,600,000 ms ago is read; a future
                        // timestamp gives a negative age and also counts as STALE, unless
                        // maxAgeMillisecs is 0 or less.
                        if ( maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs) ) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = cache.readPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException exc) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exc) {
                exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }                
        }
        return playlist;
    }
    
    /**
     * Rejects a null playlist or a null or empty name with ERROR_SAVING. Otherwise it writes
     * through a fresh PlaylistStore and broadcasts SAVED with the name, or ERROR_SAVING with the
     * name if the write throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so onStartCommand can mark the write cancelled; onDestroy leaves
            // it alone because the status is SAVING.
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
                } catch (IOException exc) {
                    exc.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }
    
    /**
     * commit() writes synchronously on the calling worker thread, so the stored status is already
     * updated when the broadcast that follows is sent.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_KEY_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }
    
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Every caller sets the status just before calling, so this carries the error kind, such
        // as ERROR_SAVING or CANCELLED_EXPANDING.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * Called on the main thread when the service stops, either after stopSelf from a CANCEL or
     * once the queue is empty; it only touches a store or expander that is still pending or
     * running.
     */
    @Override
    public void onDestroy() {
        //cancel the running task, unless we are in the middle of saving:
        if (status != PlaylistStatus.SAVING && cache != null) {
            if (cache.isPending() || cache.isRunning()) {
                cache.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }

    /**
     * IntentService calls this on its single worker thread for each queued intent in turn, so a
     * LOAD, an EXPAND and a SAVE never overlap; a null intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the file name is checked, so isLoadingOrExpanding is true
            // as soon as work starts.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // 24 * 60 * 60 * 1000 is 86,400,000, which fits in an int before widening to long.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // one day
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
            //if *we* have been cancelled, skip this, and just let the service end:
            if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) {
                // Any of three signals counts: the CANCEL flag, a store marked cancelled, or a
                // cancelled expander left over from an earlier EXPAND on this instance.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (newPlaylist != null) {
                if (newPlaylist != null) {
                    //broadcast that the playlist successfully loaded:
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before sending, so a receiver that calls getPlaylist on this
                    // broadcast gets the new playlist.
                    sharedPlaylist = newPlaylist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
            } else {
                //broadcast that the playlist was not loaded
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Carries the reason set by loadPlaylist, for example STALE, NOT_FOUND or
                // ERROR_LOADING, so receivers can tell a missing file from an old one.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Read once into a local, so a setPlaylist call from another thread during the
            // expansion does not change the source.
            final Playlist srcPlaylist = sharedPlaylist;
            if (srcPlaylist != null) {
                Playlist newPlaylist = null;
                final String srcPlaylistId = srcPlaylist.getId();
                // Each resource ID defaults to 0 when its extra is absent.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing name yields null, which passes this test; savePlaylist then reports
                // ERROR_SAVING for it.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // The flag is checked once, before any work, so a CANCEL that arrives during the
                // build is caught only through expander.isCancelled() below.
                if (cancelled) {
                    //cancelled: report it and let the service end.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, srcPlaylist.getId());
                    return;
                } else {
                    if (srcPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Assigned to the field before the build, so a CANCEL handled in
                            // onStartCommand can reach it while the chain runs.
                            expander = new PlaylistExpander(srcPlaylist.getId(), srcPlaylist.getName());
                            if (expander != null) {
                                
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                
                                // The new playlist keeps the source's id, name, tracks, mode,
                                // position and flags, and gets extra tracks from the four string
                                // arrays read above.
                                newPlaylist = expander.withTracks(srcPlaylist.getTracks()).with(srcPlaylist.getMode())
                                        .with(srcPlaylist.getPosition()).with(srcPlaylist.getFlags())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                }
                //if *we* have been cancelled, skip this, and just let the service end:
                if (expander != null && expander.isCancelled()) {
                    // Checked after the build, so a cancel that lands mid-build discards
                    // newPlaylist and sharedPlaylist keeps the source.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, srcPlaylistId);
                } else {
                    if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Swapped in before the broadcast, as in LOAD.
                            sharedPlaylist = newPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the EXPANDED broadcast, so receivers see EXPANDED
                        // first and then SAVED or an ERROR, and the status ends as SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        //fail! broadcast that the expanding task failed.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, srcPlaylistId);
                    }
                }
            } else {
                // There is no shared playlist to expand, so the error is reported with neither
                // file name nor id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist is shared when this intent reaches the worker; a null one
            // leads to ERROR_SAVING.
            final Playlist playlist = sharedPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            //no need to do anything in here.
            //this is handled by onStartCommand to respond immediately to this request.
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, which lets CANCEL take
     * effect while the worker is still busy with an earlier request.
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
                    // Marks the store cancelled whether it is loading or saving, unlike onDestroy,
                    // which spares a save.
                    cache.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                //make ourselves stop:
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
    
}
