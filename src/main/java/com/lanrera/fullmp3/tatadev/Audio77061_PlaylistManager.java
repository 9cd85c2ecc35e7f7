/*
 * Serves playlist LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread,
 * while onStartCommand catches CANCEL on the main thread and flags the running task through
 * volatile fields. Every step goes through setStatus, which stores the PlaylistStatus in a field
 * and commits it to a private SharedPreferences file, so other components can poll it with the
 * static getStatus helpers. A successful load or expansion replaces the static current playlist,
 * and every outcome is announced by a broadcast carrying the filename, status or playlist ID.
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

public class Audio77061_PlaylistManager extends IntentService {
    /**
     * Static, so it survives the service being stopped and restarted; LOAD and EXPAND write it,
     * EXPAND and SAVE read it, and setCurrentPlaylist sets it from outside.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile since the main-thread callbacks set its state to CANCELLED while the worker thread
     * may be reading or writing through it.
     */
    private volatile PlaylistStore loader;
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last status set; broadcastError and onDestroy read this field, not the
     * preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only onStartCommand sets this, and nothing resets it, so once set every later LOAD or EXPAND
     * handled by this instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() {
        // The current playlist is shared through a static field.
        return currentPlaylist;
    }

    /**
     * Returns null unless the header is read, is not cancelled or failed, and is within maxAge.
     * A failed header sets ERROR_LOADING; a cancelled one is reported by onHandleIntent.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Stored in the field before readHeader so a CANCEL during the read can reach this store.
        loader = new PlaylistStore();
        if(loader != null) {
            try {
                // currentTimeMillis should always return UTC time
                // -> Since our default maxAge is 1 day, clock shifts shouldn't be an issue.
                long systemTime = System.currentTimeMillis();
                // The clock was read before this call, so the read's duration does not add to the
                // age.
                loader.readHeader(this, filename);
                if(loader.isCancelled() || loader.isFailed()) {
                    // Only a failure changes the status here; a cancelled read leaves LOADING and
                    // returns null.
                    if(loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                }
                else {
                    // Example with the default maxAge of 86,400,000 ms: a header written
                    // 100,000,000 ms ago is STALE, one written 3,600,000 ms ago is read, and a
                    // timestamp later than the clock gives a negative age, which is STALE too. A
                    // maxAge of 0 or less accepts any age.
                    long age = systemTime - loader.timestamp;
                    if(maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // If readPlaylist throws, FRESH is never set and the catches below choose
                        // the status.
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch(FileNotFoundException fnfex) {
                // Caught ahead of IOException, its superclass, so a missing file gets NOT_FOUND
                // rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Works from any context because the status lives in preferences, not in the service; it
     * returns UNKNOWN until a status was first committed. A stored value that is not a
     * PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager", Context.MODE_PRIVATE);
        if(preferences != null) {
            if(preferences.contains("STATUS")) {
                returnStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return returnStatus;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the committed preference, so the answer holds even while no service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from write all reach
     * ERROR_SAVING and an ERROR broadcast; success sends PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // From here loader is the writer, so a CANCEL or onDestroy acts on it; onDestroy skips
            // it while the status is SAVING.
            loader = new PlaylistStore(playlist);
            if (loader == null) return;
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                // The return keeps a successful save from reaching the error lines below.
                return ;
            }
            catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

	/**
	 * commit() writes synchronously, so the new status is visible to getStatus and matches any
	 * broadcast sent right after this call.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

    /**
     * Takes its status from the field, so setStatus is called first; extras for a null filename or
     * ID are omitted.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent;
        broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        if(playlistID != null) broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        sendBroadcast(broadcastIntent);
    }

	public Audio77061_PlaylistManager() {
        super("Audio77061_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {	    
	    // Cancel the threads
	    if(status != PlaylistStatus.SAVING) {
		    // While the status is SAVING the store is left to finish its write; in any other
		    // status a pending or running store is marked cancelled.
		    if(loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = TaskState.CANCELLED;
		    }    
	    }
	    // The expander is cancelled regardless of status.
	    if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
	    }
	    
	    super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        if(workIntent != null) {
            String action = workIntent.getAction();
            // LOAD takes a FILENAME extra, which must be non-empty, and MAX_AGE_MILLISECS, which
            // defaults to 86,400,000 ms (24 × 60 × 60 × 1000).
            if ("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                Playlist localPlaylist;
                String filename = workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                long maxAge = workIntent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // An empty or absent filename is reported as ERROR_LOADING without touching any
                // store.
                if(filename != null && !"".equals(filename))
                      localPlaylist = loadPlaylist(filename, maxAge);
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return ;
                }
                // Besides the flag and the store, an expander cancelled during an earlier EXPAND
                // on this instance also turns this load into CANCELLED_LOADING.
                if(cancelled || ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else {
					if(localPlaylist != null) {
	      			  	Intent broadcastIntent = new Intent(); 
	                    broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.PLAYLIST_LOADED");
	                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    // Only a successful load replaces the static playlist; otherwise the old
	                    // one stays.
	                    currentPlaylist = localPlaylist;
	                    broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
	                    sendBroadcast(broadcastIntent);
					}
					else {
	      			  	Intent broadcastIntent = new Intent(); 
	                    broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    // The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
	                    broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
	                    broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
	                    sendBroadcast(broadcastIntent);
					}                	
                }

            } else if ("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND builds a new playlist from the current one's tracks, mode, position and
                // flags plus tracks read from four string-array resources named by ID extras.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;
                Playlist localPlaylist = currentPlaylist;
                String localPlaylistID = "";
                if(localPlaylist != null) {
                    localPlaylistID = localPlaylist.getId();
                    // A missing ID extra is 0, not a valid resource ID, so the getStringArray call
                    // below would throw Resources.NotFoundException.
                    int filesRes = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesRes = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsRes = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesRes = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // A null filename counts as not empty here, so auto-save can run with it and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean autoSaveAfterExpand = !"".equals(filename) && workIntent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // This branch does not return, so control reaches the result checks below with
                    // newPlaylist still null.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, localPlaylist.getId());
                    }
                    else {
                        if(localPlaylist != null) {
                            Resources resources = getResources();
                            if(resources != null) {
                                expander = new PlaylistExpander(localPlaylist.getId(), localPlaylist.getName());
                                if(expander != null) {
                                    String[] files = resources.getStringArray(filesRes);
                                    String[] titles = resources.getStringArray(titlesRes);
                                    String[] descriptions = resources.getStringArray(descriptionsRes);
                                    String[] trackTypes = resources.getStringArray(trackTypesRes);
                                    newPlaylist = expander
                                          .withTracks(localPlaylist.getTracks())
                                          .with(localPlaylist.getMode())
                                          .with(localPlaylist.getPosition())
                                          .with(localPlaylist.getFlags())
                                          .addTracks(files, titles, descriptions, trackTypes)
                                          .build();
                                }
                            }
                        }
                    }
                    // This status test is what keeps the cancelled case above out of the
                    // ERROR_EXPANDING branch and from broadcasting twice.
                    if(status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported as cancelled above.
                    }
                    else if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, localPlaylistID);
                    }
                    else {
                        if(newPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
	                        if(newPlaylist != null) {
	      			  	Intent broadcastIntent = new Intent(); 
	                            broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                            // Set before PLAYLIST_EXPANDED is sent, so receivers that call
	                            // getCurrentPlaylist get the expanded playlist.
	                            currentPlaylist = newPlaylist;
	                            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
	                            sendBroadcast(broadcastIntent);
	                        }
                            // The save runs after the expand broadcast, taking the status from
                            // EXPANDED through SAVING to SAVED or ERROR_SAVING.
                            if(autoSaveAfterExpand) savePlaylist(newPlaylist, filename);
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, localPlaylistID);
                        }
                    }
                }
                else {
                    // No current playlist to expand, so neither filename nor ID is sent.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the playlist current at this moment; a null playlist or filename ends in
                // ERROR_SAVING inside savePlaylist.
                savePlaylist(currentPlaylist, workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));

            } else if ("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as the intent arrives, while onHandleIntent may be busy with
        // earlier work; the flag and cancelled task states are what that work checks. Passing the
        // intent to super queues it as well, and onHandleIntent ignores it.
        if(intent != null && "com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Requests the service to stop, which leads to onDestroy.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
