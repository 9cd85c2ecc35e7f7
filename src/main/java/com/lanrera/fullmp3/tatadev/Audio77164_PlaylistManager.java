/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, and keeps the resulting playlist in a static field read through getCurrentPlaylist. A
 * load accepts a stored playlist only if its timestamp is recent enough; an expand merges the
 * current playlist with four string-array resources and can save the result. Every step writes a
 * PlaylistStatus to a field and to private shared preferences, then reports through a broadcast.
 * Cancel intents are handled on the main thread in onStartCommand, which marks the running task;
 * the worker checks those marks after the task returns.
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
* PlaylistManager encapsulates methods used to load, expand and save
* a playlist, and provides an interface to get and set the current
* playlist used by the App.
* Progress is reported through broadcasts and a status persisted in
* shared preferences.
*/
public class Audio77164_PlaylistManager extends IntentService {
	/**
	 * Replaced by each load or save; volatile because onStartCommand and onDestroy read it on the
	 * main thread to cancel the running store.
	 */
	private volatile PlaylistStore storage;
	/**
	 * Remains set after its expand request, so later loads in the same instance also look at its
	 * cancel state.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Never reset once a cancel intent sets it, so every later request in this instance sees it.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status passed to setStatus; used for the STATUS extra of broadcasts and by onDestroy to
	 * leave a save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static and shared by every instance; loads and expands replace it on success, and expand and
	 * save take it as input.
	 */
	private static Playlist currentPlaylist;
	
	public Audio77164_PlaylistManager() {
		super("Audio77164_PlaylistManager");
	}
	
	/**
	 * Returns the current playlist in use.
	 * If all attempts to load, expand, or save have failed or been
	 * cancelled, the current playlist may not be initialized in which case this
	 * method will return null. Callers should always check the result of this
	 * method for null.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Gives back the stored playlist only if it is no older than maxAgeMillis; otherwise null,
	 * with STALE, NOT_FOUND or ERROR_LOADING in the status, or no status when the read was
	 * cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Read before storage.read, so the age excludes the time the read takes.
				long now = System.currentTimeMillis();
				storage.read(this, filename);
				if (!storage.isCancelled() && !(storage.hasError())) {
					// Example: a limit of 86,400,000 ms and a timestamp 30,000,000 ms old is
					// within range, giving FRESH; 100,000,000 ms old gives STALE.
					long age = (now - storage.timestamp);
					if (maxAgeMillis > 0) {
						// A timestamp later than now gives a negative age and is also rejected as
						// stale.
						if ((age < 0) || (age > maxAgeMillis)) {
							setStatus(PlaylistStatus.STALE);
						}
						else {								
							result = storage.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
						}												
					}
					else {
						// a max age of 0 or less means the stored playlist
						// is always used, whatever its age
						result = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (!storage.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Returns the last persisted status, or UNKNOWN if none was stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Must name the same file and key as setStatus, or the status written there is not found
		// here.
		SharedPreferences prefs = context.getSharedPreferences(
			"com.lanrera.fullmp3.tatadev.Audio77164.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			final String statusKey = "STATUS";
			if (prefs.contains(statusKey)) {
				String statusStr = prefs.getString(statusKey, PlaylistStatus.UNKNOWN.name());
				// Throws IllegalArgumentException when the stored text matches no PlaylistStatus
				// constant.
				result = PlaylistStatus.valueOf(statusStr);
			}
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Needs a non-null playlist and a non-empty filename; on success sends PLAYLIST_SAVED with the
	 * filename, otherwise ERROR_SAVING and an ERROR broadcast, including when write throws
	 * IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		if (playlist != null && (filename != null) && 
			!("".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(playlist);
			if (storage != null) {
				try {
					storage.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// send a broadcast
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(
							"com.lanrera.fullmp3.tatadev.Audio77164.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(
					    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				}
				catch (IOException ex) {
					ex.printStackTrace();
					error = true;
				}
			}
		}
		else {
			error = true;
		}

		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}		
	}
	
	/**
	 * The synchronous commit means other components calling readStatus see this status immediately
	 * after the call.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
					"com.lanrera.fullmp3.tatadev.Audio77164.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				final String statusKey = "STATUS";
				editor.putString(statusKey, status.name());
				editor.commit();					
			}
		}		
	}
	
	/**
	 * Reads the status field for its STATUS extra, so the failure status must be set first; the
	 * other two extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		// send a broadcast
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(
				"com.lanrera.fullmp3.tatadev.Audio77164.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(
			    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null) {
			broadcastIntent.putExtra(
				    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
		}
		
		if (playlistId != null) {
			broadcastIntent.putExtra(
		    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);			
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Based solely on the persisted status, so the answer is the last committed status rather than
	 * whether the service is alive.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING));		
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING));		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A store is not cancelled while saving, so an in-progress write completes; a load still
		// pending or running has its state set to CANCELLED.
		if ((this.status != PlaylistStatus.SAVING) &&
		    (storage != null) && (storage.isPending() ||
			storage.isRunning()) ) {
			storage.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_LOAD.equals(action)) {
	        	setStatus(PlaylistStatus.LOADING);
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	// Defaults to one day when the extra is missing; a value of 0 or less makes any
	        	// stored age acceptable.
	        	final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
	        			DOWNLOAD_TIMESTAMP_MAX_AGE_MILLISECS);
	        	Playlist result = null;
	        	if ((filename != null) && !("".equals(filename))) {
	        		result = loadPlaylist(filename, maxAgeMillis);
	        		// Any cancel signal, including a cancelled expander from an earlier request,
	        		// turns the load into CANCELLED_LOADING and drops the result.
	        		if (cancelled || 
	        		   ((storage != null) && (storage.isCancelled())) ||
	        		   ((expander != null) && (expander.isCancelled()))) {
	    				setStatus(PlaylistStatus.CANCELLED_LOADING);
	    				broadcastError(filename, null);
	        		}
	        		else {
	        			if (result != null) {
		        			if (result != null) {
		        				// send a broadcast
		        				Intent broadcastIntent = new Intent();
		        				broadcastIntent.setAction(
		        						"com.lanrera.fullmp3.tatadev.Audio77164.PlaylistManager.broadcast.PLAYLIST_LOADED");
		        				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        				// Assigned before sending, so a receiver reading
		        				// getCurrentPlaylist gets the newly loaded playlist.
		        				currentPlaylist = result;
		        				broadcastIntent.putExtra(
		        				    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
		        				sendBroadcast(broadcastIntent);
		        			}	        				
	        			}
	        			else {
	        				// send a broadcast
	        				Intent broadcastIntent = new Intent();
	        				broadcastIntent.setAction(
	        						"com.lanrera.fullmp3.tatadev.Audio77164.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        				// Passes on the status loadPlaylist set, for example STALE or
	        				// NOT_FOUND, as the reason nothing loaded.
	        				broadcastIntent.putExtra(
	        				    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS",
	        				    status.name());
	        				broadcastIntent.putExtra(
	        				    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
	        				sendBroadcast(broadcastIntent);
	        			}
	        		}		        		
	        	}
	        	else {
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(filename, null);
	        	}
	        }
	        else if (ACTION_EXPAND.equals(action)) {
	        	setStatus(PlaylistStatus.EXPANDING);
	        	Playlist playlist = currentPlaylist;
	        	Playlist result = null;
	        	if (playlist != null) {
	        		// Captured now so later broadcasts can carry the id even when expansion yields
	        		// null.
	        		final String playlistId =  playlist.getId();
	               	// A missing extra leaves an id of 0, and getStringArray throws
	               	// Resources.NotFoundException for an id it cannot resolve, so all four must be
	               	// sent.
	               	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	               	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	               	final int descriptionsResId =
	               			intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	               	final int trackTypesResId =
	                   		intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	               	String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
	               	// Saving requires the flag extra and a non-empty filename; a null filename is
	               	// refused later by savePlaylist.
	               	boolean saveAfterExpanding = (!"".equals(playlistFileName)) &&
	           			intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	               	if (!cancelled) {
	               		if (playlist != null) {
	               			Resources resources = getResources();
	                   		if (resources != null) {
	                   			expander = new PlaylistExpander(playlist.getId(),
	                   				playlist.getBaseUrl());								
	                   			if (expander != null) {
	                   				String[] files =
	                   					resources.getStringArray(filesResId);
	                   				String[] titles =
	                   					resources.getStringArray(titlesResId);
	                   				String[] details =
	                   					resources.getStringArray(descriptionsResId);
	                   				String[] trackTypes =
	                   					resources.getStringArray( trackTypesResId);
	                   				// The expander starts from the current playlist's tracks,
	                   				// description, title and last-modified time and adds the four
	                   				// resource arrays; a null result is reported as
	                   				// ERROR_EXPANDING.
	                   				result = expander.setTracks(playlist.getTracks()).setDescription(
	                   					playlist.getDescription()).setTitle(playlist.getTitle()).setLastModified(
	                   					playlist.getLastModified()).addTracks(files, titles, details,
	                   					trackTypes).expand();
	                   			}
	                   		}		
	               		}
	               	}
	               	else {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError((String)null, playlist.getId());
	    				// Returning stops the cancel from being reported a second time by the
	    				// check below.
	    				return;
	               	}
	               	// Catches a cancel that arrived while expand was running.
	               	if ((expander != null) && expander.isCancelled()) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError((String)null, playlistId);	               		
	               	}
	               	else {
		           		if (result != null) {
		           			setStatus(PlaylistStatus.EXPANDED);	           			
		           			if (result != null) {
								// send a broadcast									
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(
									"com.lanrera.fullmp3.tatadev.Audio77164.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = result;
								broadcastIntent.putExtra(
								    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", result.getId());
								sendBroadcast(broadcastIntent);
		           			}
								// Happens after the EXPANDED broadcast; if saving fails an ERROR
								// is sent, yet the expanded playlist remains current.
								if (saveAfterExpanding) {
									savePlaylist(result, playlistFileName);
								}					           			
		           		}
		           		else {
		           			setStatus(PlaylistStatus.ERROR_EXPANDING);
		           			broadcastError((String)null, playlistId);
		           		}
	               	}
	        	}
	        	else {
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError((String)null, null);
	        	}
	        }
	        else if (ACTION_SAVE.equals(action)) {
	        	// Recorded immediately so isSavingOrExpanding reports it; savePlaylist changes it
	        	// to ERROR_SAVING when there is no current playlist.
	        	setStatus(PlaylistStatus.SAVING);
	        	Playlist playlist = currentPlaylist;
	        	String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
	        	savePlaylist(playlist, playlistFileName);
	        }
	        else if (ACTION_CANCEL.equals(action)) {
	        	// cancelling is handled in onStartCommand
	        }
	    }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread before queuing, so a cancel can mark a task the worker thread
        // is still running.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
        	// cancel
        	cancelled = true;
    		if (storage != null) {
    			storage.state = TaskState.CANCELLED;
    		}
    		if (expander != null) {
    			expander.cancel();
    		}
            stopSelf();
        }
		// The superclass still queues the cancel intent, which onHandleIntent then ignores.
		return super.onStartCommand(intent, flags, startId);		
	}
	
    /**
     * Actions include this class's numbered prefix, extra keys do not; the broadcast code repeats
     * those extra keys as literals, which must match these.
     */
    private static final String ACTION_LOAD =
        "com.lanrera.fullmp3.tatadev.Audio77164.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
        "com.lanrera.fullmp3.tatadev.Audio77164.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
        "com.lanrera.fullmp3.tatadev.Audio77164.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
        "com.lanrera.fullmp3.tatadev.Audio77164.PlaylistManager.action.CANCEL";
    
    private static final String EXTRA_FILENAME =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    // one day
    private static final long DOWNLOAD_TIMESTAMP_MAX_AGE_MILLISECS =
    		86400000L;
}
