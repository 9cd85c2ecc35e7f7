/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * stored playlist and checks its age, EXPAND rebuilds the current playlist with tracks from four
 * string-array resources and can then save it, and SAVE writes the current playlist to a file.
 * Each step records a PlaylistStatus in the status field and in private shared preferences, so the
 * static helpers can report progress to any component that has a context. Results go out through
 * the static current playlist and through broadcasts whose status extra comes from the status
 * field, so the status must be set before an error broadcast is sent. CANCEL is handled in
 * onStartCommand on the main thread, which sets the flag, marks the store and expander cancelled
 * and stops the service.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/* Background service that loads, expands and saves the current playlist and reports
 * the outcome through broadcasts. Cancellation requests arrive through onStartCommand().
 */
public class Audio77150_PlaylistManager extends IntentService {
	/**
	 * Replaced by each load or save, and read from the main thread by onStartCommand and
	 * onDestroy, hence volatile.
	 */
	private volatile PlaylistStore storage;
	/**
	 * Kept after an EXPAND finishes; the LOAD path also checks it, so a cancelled expander from an
	 * earlier request in this instance makes a later load report CANCELLED_LOADING.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL start and never reset, so it holds for the rest of this instance's
	 * life.
	 */
	private volatile boolean cancelled = false;	
	/**
	 * In-memory copy of the last status written by setStatus; the error and not-loaded broadcasts
	 * read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Shared by all instances and by callers of the static accessors; LOAD and EXPAND replace it
     * on success, while EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio77150_PlaylistManager() {
        super("Audio77150_PlaylistManager");
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Reads the persisted status, so it works without a handle to the service; the file name and
     * key must match those used by setStatus. It returns UNKNOWN when nothing is stored, and a
     * stored name matching no constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	final SharedPreferences prefs = context.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77150.PlaylistManager", MODE_PRIVATE);
    	if (prefs != null && prefs.contains("STATUS") == true) 
    		result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	return result;
    }
    
    static boolean isExpanding(ContextWrapper context) {
    	return (readStatus(context) == PlaylistStatus.EXPANDING); 
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	final PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING); 
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	final PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); 
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    /**
     * The field is updated first, then the name is written; commit() writes synchronously, so a
     * readStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	final SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77150.PlaylistManager", MODE_PRIVATE);
    	if (prefs != null) {
    		final SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("STATUS", status.name());
    			editor.commit();
    		}
    	}
    }
    
    /**
     * Returns a playlist only on the FRESH path; every other outcome leaves null, and a cancelled
     * read leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	Playlist result = null;
    	this.storage = new PlaylistStore();
    	
    	if (this.storage != null) {
    		// FileNotFoundException is caught ahead of IOException, its superclass, so a missing
    		// file reports NOT_FOUND rather than ERROR_LOADING.
    		try {
    			// Taken before the read, so time spent reading does not add to the age.
    			final long now = System.currentTimeMillis();
				this.storage.read(this, filename);    				
				
				// A failed read sets ERROR_LOADING. A cancelled one leaves the status unchanged; the
				// caller checks the store's cancelled flag itself.
				if (this.storage.hasFailed() == true)
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (this.storage.isCancelled() == true || this.storage.hasFailed() == true)
					return result;
				
				// Example: with a limit of 86400000 ms and a timestamp 90000000 ms before now, age
				// exceeds the limit and the status is STALE; a future timestamp gives a negative
				// age, also STALE. A limit of zero or less skips the check.
				final long age = now - this.storage.timestamp;
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
					setStatus(PlaylistStatus.STALE);
				else {
					result = this.storage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);	
				}
    		} catch(FileNotFoundException e) {
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	
    	return result;
    }
    
    /**
     * Adds the filename and playlist id only when non-null; the status extra reflects whatever was
     * set just before the call.
     */
    private void broadcastError(String filename, String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77150.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", this.status.name());
		
		if (filename != null)
			broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
		
		if (playlistId != null)
			broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(broadcast);	
	}

	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast
	 * without creating a store; a write IOException ends the same way.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// Storing it in the field lets onStartCommand cancel it and lets onDestroy see it.
		this.storage = new PlaylistStore(playlist);
		if (this.storage == null) 
			return;
		
		try {
			this.storage.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			final Intent broadcast = new Intent();
			broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77150.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcast);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
    
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
    /**
     * While the status is SAVING the store is left alone, so destruction does not cancel a write;
     * a pending or running load store and an active expander are cancelled.
     */
    @Override
    public void onDestroy() {
    	if (this.status != PlaylistStatus.SAVING) {
    		if (this.storage != null && (this.storage.isPending() == true || this.storage.isRunning() == true)) 
    			this.storage.state = PlaylistStoreState.CANCELLED;
    	}
    	if (this.expander != null && (this.expander.isPending() == true || this.expander.isRunning() == true))
    		this.expander.cancel();
    	
    	super.onDestroy();
    }
    
    /**
     * Runs on the worker thread for each queued intent in turn, so LOAD, EXPAND and SAVE never
     * overlap within one instance; an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {
        	final String action = workIntent.getAction();
        	if ("com.lanrera.fullmp3.tatadev.Audio77150.PlaylistManager.action.LOAD".equals(action) == true) {
        		setStatus(PlaylistStatus.LOADING);

        		final String filename = workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
        		// Defaults to one day.
        		final long maxAgeMillisecs = workIntent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        		if (filename == null || "".equals(filename) == true) {
        			setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
        		} else {
        			final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
        			// Cancellation is tested before the result, so a cancel during the read wins
        			// even when a playlist came back.
        			if (this.cancelled == true || (this.storage != null && this.storage.isCancelled() == true) || (this.expander != null && this.expander.isCancelled() == true)) {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
	        			broadcastError(filename, null);
        			} else if (playlist != null) {
        				if (playlist != null) {
	        				final Intent broadcast = new Intent();
	        				broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77150.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	        				// The shared playlist is replaced before sending, so receivers calling
	        				// getCurrentPlaylist see the loaded one.
	        				setCurrentPlaylist(playlist);
	        				broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
        				}
        			} else {
        				final Intent broadcast = new Intent();
    	        		broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77150.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    	        		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING.
						broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
	        			broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
	        			sendBroadcast(broadcast);
        			}
        		}
        	} else if ("com.lanrera.fullmp3.tatadev.Audio77150.PlaylistManager.action.EXPAND".equals(action) ==true) {
        		setStatus(PlaylistStatus.EXPANDING);
        		
        		// A LOAD or EXPAND must have succeeded first; with no current playlist the error
        		// broadcast carries neither filename nor id.
        		final Playlist original = getCurrentPlaylist();
        		if (original != null) {
        			Playlist expanded = null;
	        		final String playlistId = original.getId();
	        		// A missing extra yields id 0, which getStringArray cannot resolve and answers
	        		// with Resources.NotFoundException, so all four ids must be sent.
	        		final int filesId = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
	        		final int titlesId = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
	        		final int descriptionsId = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	        		final int trackTypesId = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	        		final String savedFilename = workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
	        		// Only an empty filename turns the save off; a null one keeps the flag, and
	        		// savePlaylist then rejects it with ERROR_SAVING.
	        		final boolean saveAfterExpanding = ("".equals(savedFilename) == true) ? false : workIntent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	        		
	        		if (this.cancelled == true) {
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, original.getId());
	        			return;
	        		} else if (original != null) {
	        			final Resources resources = getResources();
	        			if (resources != null) {
		        			this.expander = new PlaylistExpander(original.getId(), original.getName());        		
		        			if (this.expander != null) {
			        			final String[] files = resources.getStringArray(filesId);
			        			final String[] titles = resources.getStringArray(titlesId);
			        			final String[] descriptions = resources.getStringArray(descriptionsId);
			        			final String[] trackTypes = resources.getStringArray(trackTypesId);
			        		
			        			// The builder keeps the original's id and name and copies its max
			        			// age, title, icon and description before the resource tracks are
			        			// added.
			        			expanded = this.expander
			        				.setMaxAgeMillisecs(original.getMaxAgeMillisecs())
			        				.setTitle(original.getTitle())
			        				.setIconResId(original.getIconResId())
			        				.setDescription(original.getDescription())
			        				.addTracks(files, titles, descriptions, trackTypes) 
			        				.build();
		        			}
	        			}
	        		}

	        		// A cancel during the build takes precedence over any playlist the expander
	        		// returned.
	        		if (this.expander != null && this.expander.isCancelled() == true) {
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING); 
		        		broadcastError(null, playlistId);
		        	} else if (expanded != null) {
	        			setStatus(PlaylistStatus.EXPANDED);
		        		
	        			if (expanded != null) {
		        			final Intent broadcast = new Intent();
		        			broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77150.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		        			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		        			setCurrentPlaylist(expanded);
		        			broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
		        			sendBroadcast(broadcast);
	        			}
	        			
	        			// The save follows the EXPANDED broadcast, so its status changes and
	        			// broadcast come after that one.
	        			if (saveAfterExpanding == true) 
	        				savePlaylist(expanded, savedFilename);
	        		} else {
	        			setStatus(PlaylistStatus.ERROR_EXPANDING);
	        			broadcastError(null, playlistId);
	        		}
        		} else {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
        		}
        	} else if ("com.lanrera.fullmp3.tatadev.Audio77150.PlaylistManager.action.SAVE".equals(action) == true) {
        		// Set here and again in savePlaylist; a null current playlist or a missing
        		// filename turns it into ERROR_SAVING.
        		setStatus(PlaylistStatus.SAVING);
        		savePlaylist(getCurrentPlaylist(), workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));
        	} else if ("com.lanrera.fullmp3.tatadev.Audio77150.PlaylistManager.action.CANCEL".equals(action) == true) {
        		// Cancellation is handled in onStartCommand().
        	}
        }
    }
    
    /**
     * Runs on the main thread as each start arrives, even while the worker is busy, which lets
     * CANCEL reach work in progress. The CANCEL intent still goes to super and is queued; its
     * branch in onHandleIntent does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
	    	final String action = intent.getAction();
	    	if ("com.lanrera.fullmp3.tatadev.Audio77150.PlaylistManager.action.CANCEL".equals(action) == true) {
        			this.cancelled = true;
        			if (this.storage != null)
        				this.storage.state = PlaylistStoreState.CANCELLED;
        			if (this.expander != null)
        				this.expander.cancel();
        			// stopSelf() without a start id asks for the service to stop, which leads to
        			// onDestroy and its own cancellation pass.
        			stopSelf();
	    	}
	    }
        return super.onStartCommand(intent, flags, startId);
    }  
}
