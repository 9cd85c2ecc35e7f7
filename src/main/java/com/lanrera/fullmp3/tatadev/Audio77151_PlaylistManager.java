/*
 * Carries out playlist requests on the IntentService worker thread, one queued intent at a time:
 * LOAD reads a stored playlist's header, checks its age and reads the playlist when fresh; EXPAND
 * rebuilds the current playlist with tracks from four string-array resources and can save the
 * result; SAVE writes the current playlist to a file. Every status change is kept in the status
 * field and persisted to private shared preferences, where the static readers pick it up from
 * other components. Outcomes reach listeners through the static current playlist and through
 * broadcasts; error broadcasts copy the status field, so each failure sets its status first. A
 * CANCEL start is intercepted on the main thread in onStartCommand, which flags the instance,
 * marks the store and expander cancelled and stops the service.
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
public class Audio77151_PlaylistManager extends IntentService {
	/**
	 * Swapped for a new store by each load or save; onStartCommand and onDestroy read it from the
	 * main thread, so it is volatile.
	 */
	private volatile PlaylistStore storage;
	/**
	 * Stays set after an EXPAND; the LOAD path checks it too, so an expander cancelled earlier in
	 * this instance turns a later load into CANCELLED_LOADING.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Only a CANCEL start sets it, and nothing clears it for the life of this instance.
	 */
	private volatile boolean cancelled = false;	
	/**
	 * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast take
	 * their status extra from it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so every instance and every static caller shares it; successful LOAD and EXPAND
     * requests overwrite it, EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * The name is handed to IntentService for its worker thread.
     */
    public Audio77151_PlaylistManager() {
        super("Audio77151_PlaylistManager");
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Works from any context without reaching the service, using the same file and key as
     * setStatus. It gives UNKNOWN before the first write, and valueOf throws
     * IllegalArgumentException for a stored name that matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	final SharedPreferences prefs = context.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager", MODE_PRIVATE);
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
     * commit() completes the write before returning, so readStatus called afterwards returns this
     * value.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	final SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager", MODE_PRIVATE);
    	if (prefs != null) {
    		final SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("STATUS", status.name());
    			editor.commit();
    		}
    	}
    }
    
    /**
     * Returns null on several paths: a cancelled read, a failed read (ERROR_LOADING), a stale file
     * (STALE), a missing file (NOT_FOUND), or an IOException (ERROR_LOADING).
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	// A cancelled read leaves the status at LOADING; only the fresh path assigns a playlist.
    	Playlist result = null;
    	this.storage = new PlaylistStore();
    	
    	if (this.storage != null) {
    		// FileNotFoundException extends IOException and is caught first, giving NOT_FOUND
    		// instead of ERROR_LOADING.
    		try {
    			// Captured before reading so read time is excluded from the age.
    			final long now = System.currentTimeMillis();
				// The store is filled here, before the failure and age checks; readPlaylist is
				// reached only when the age check passes.
				this.storage.readHeader(this, filename);    				
				
				// A failed read is reported as ERROR_LOADING. On a cancel the status is not touched
				// here; the caller detects cancellation from the store itself.
				if (this.storage.isFailed() == true)
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (this.storage.isCancelled() == true || this.storage.isFailed() == true)
					return result;
				
				// Example: a limit of 86400000 ms and a timestamp 90000000 ms old give STALE; a
				// timestamp later than now gives a negative age and STALE too. Limits of zero or
				// below disable the check.
				final long age = now - this.storage.timestamp;
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
					setStatus(PlaylistStatus.STALE);
				else {
					result = this.storage.readPlaylist(this);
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
     * The filename and playlist id are added only when non-null; callers must set the failing
     * status before calling.
     */
    private void broadcastError(String filename, String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", this.status.name());
		
		if (filename != null)
			broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
		
		if (playlistId != null)
			broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(broadcast);	
	}

	/**
	 * Null playlist, null filename or empty filename end in ERROR_SAVING and an error broadcast
	 * before a store exists; an IOException from write ends the same way.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// Held in the field so a CANCEL start can mark it and onDestroy can inspect it.
		this.storage = new PlaylistStore(playlist);
		if (this.storage == null) 
			return;
		
		try {
			this.storage.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			final Intent broadcast = new Intent();
			broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * A store is spared while the status is SAVING, so stopping does not cancel a write; otherwise
     * a pending or running store and an active expander are cancelled.
     */
    @Override
    public void onDestroy() {
    	if (this.status != PlaylistStatus.SAVING) {
    		if (this.storage != null && (this.storage.isPending() == true || this.storage.isRunning() == true)) 
    			this.storage.state = TaskState.CANCELLED;
    	}
    	if (this.expander != null && (this.expander.isPending() == true || this.expander.isRunning() == true))
    		this.expander.cancel();
    	
    	super.onDestroy();
    }
    
    /**
     * Called on the worker thread for queued intents one by one, so requests never run
     * concurrently in one instance; an unknown action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {
        	final String action = workIntent.getAction();
        	if ("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.action.LOAD".equals(action) == true) {
        		// Persisted before the filename is checked, so observers see LOADING for the whole
        		// request.
        		setStatus(PlaylistStatus.LOADING);

        		final String filename = workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
        		// Defaults to one day.
        		final long maxAgeMillisecs = workIntent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        		if (filename == null || "".equals(filename) == true) {
        			setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
        		} else {
        			final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
        			// Checked ahead of the result, so a cancel arriving mid-read wins even when a
        			// playlist was returned.
        			if (this.cancelled == true || (this.storage != null && this.storage.isCancelled() == true) || (this.expander != null && this.expander.isCancelled() == true)) {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
	        			broadcastError(filename, null);
        			} else if (playlist != null) {
        				if (playlist != null) {
	        				final Intent broadcast = new Intent();
	        				broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	        				// Set before sending so a receiver calling getCurrentPlaylist gets the
	        				// new playlist.
	        				setCurrentPlaylist(playlist);
	        				broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
        				}
        			} else {
        				final Intent broadcast = new Intent();
    	        		broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    	        		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status carried here is STALE, NOT_FOUND or ERROR_LOADING.
						broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
	        			broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
	        			sendBroadcast(broadcast);
        			}
        		}
        	} else if ("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.action.EXPAND".equals(action) ==true) {
        		setStatus(PlaylistStatus.EXPANDING);
        		
        		// Needs an earlier successful LOAD or EXPAND; without one, the error broadcast has
        		// no filename and no id.
        		final Playlist original = getCurrentPlaylist();
        		if (original != null) {
        			Playlist expanded = null;
	        		final String playlistId = original.getId();
	        		// Absent extras become id 0, for which getStringArray throws
	        		// Resources.NotFoundException, so all four ids are required.
	        		final int filesId = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
	        		final int titlesId = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
	        		final int descriptionsId = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	        		final int trackTypesId = workIntent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	        		final String savedFilename = workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
	        		// An empty filename disables saving; a null one leaves the flag as sent, and
	        		// savePlaylist then fails with ERROR_SAVING.
	        		final boolean saveAfterExpanding = ("".equals(savedFilename) == true) ? false : workIntent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	        		
	        		// A cancel that came before expansion stops the request here with nothing
	        		// built.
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
			        		
			        			// The builder receives the original's tracks, mode, position and
			        			// flags before the four resource arrays are added; id and name
			        			// come from the constructor.
			        			expanded = this.expander
			        				.withTracks(original.getTracks())
			        				.with(original.getMode())
			        				.with(original.getPosition())
			        				.with(original.getFlags())
			        				.addTracks(files, titles, descriptions, trackTypes) 
			        				.build();
		        			}
	        			}
	        		}

	        		// Cancellation during the build overrides any playlist the expander produced.
	        		if (this.expander != null && this.expander.isCancelled() == true) {
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING); 
		        		broadcastError(null, playlistId);
		        	} else if (expanded != null) {
	        			setStatus(PlaylistStatus.EXPANDED);
		        		
	        			if (expanded != null) {
		        			final Intent broadcast = new Intent();
		        			broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		        			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		        			setCurrentPlaylist(expanded);
		        			broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
		        			sendBroadcast(broadcast);
	        			}
	        			
	        			// Saving happens after the EXPANDED broadcast, so its status changes and
	        			// broadcast follow that one.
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
        	} else if ("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.action.SAVE".equals(action) == true) {
        		// SAVING is also set in savePlaylist; a null current playlist or missing filename
        		// replaces it with ERROR_SAVING.
        		setStatus(PlaylistStatus.SAVING);
        		savePlaylist(getCurrentPlaylist(), workIntent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));
        	} else if ("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.action.CANCEL".equals(action) == true) {
        		// Cancellation is handled in onStartCommand().
        	}
        }
    }
    
    /**
     * Runs on the main thread for each start, even while the worker is busy, so CANCEL reaches the
     * running request. The CANCEL intent is still queued by super, where its onHandleIntent branch
     * has no effect.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
	    	final String action = intent.getAction();
	    	if ("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.action.CANCEL".equals(action) == true) {
        			this.cancelled = true;
        			if (this.storage != null)
        				this.storage.state = TaskState.CANCELLED;
        			if (this.expander != null)
        				this.expander.cancel();
        			// stopSelf() with no start id requests a stop, which brings onDestroy and its
        			// cancellation checks.
        			stopSelf();
	    	}
	    }
        return super.onStartCommand(intent, flags, startId);
    }  
}
