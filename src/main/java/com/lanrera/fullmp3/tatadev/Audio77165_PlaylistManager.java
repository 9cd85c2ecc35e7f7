/*
 * Runs playlist work on the IntentService's single worker thread: a load request reads a playlist
 * file, checks its age and publishes it; an expand request merges the shared current playlist with
 * tracks taken from four string-array resources; a save request writes the current playlist to a
 * file. Each step records a PlaylistStatus both in an instance field and in private shared
 * preferences, so other components can poll progress through the static query methods without
 * binding to the service. Outcomes go out as default-category broadcasts, while the loaded or
 * expanded playlist itself is handed over through a static field rather than the intent. A cancel
 * request is acted on in onStartCommand, on the main thread, where it flags whichever store or
 * expander task is running and stops the service.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving playlists asynchronously, 
 * creating them from static files.
 */
public class Audio77165_PlaylistManager extends IntentService {
	
	// Constants
    public static final String ACTION_ERROR = "com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.ERROR";
    /**
     * Broadcasts sent to listeners; the ERROR broadcast carries EXTRA_STATUS plus whichever of the
     * file name or playlist id is known at that point.
     */
    public static final String ACTION_PLAYLIST_LOADED = "com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * Unlike the action strings, these extra keys carry no class-specific segment.
	 */
	public static final String EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
	/**
	 * An absent extra defaults to one day (24*60*60*1000 = 86,400,000 ms); a value of 0 or less
	 * skips the age check entirely.
	 */
	public static final String EXTRA_MAX_AGE__MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Ids of string-array resources for an expand request; an absent extra reads as 0 and is
	 * passed unchanged to getStringArray.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Honoured only when the expand request's file name is not the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Request actions dispatched in onHandleIntent; CANCEL is acted on in onStartCommand instead
     * and ignored once it reaches the worker.
     */
    private static final String ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.action.CANCEL";
	private static final String ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.action.SAVE";
	private static final String ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.action.LOAD";

	// Shared preferences name and key for the persisted status
	private static final String TAG = "com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager";
	/**
	 * TAG names the preferences file and TAG_STATUS is the single key holding the status enum
	 * name.
	 */
	private static final String TAG_STATUS = "STATUS";

	// Members
	private volatile boolean cancelled;
	/**
	 * Volatile because onStartCommand writes and reads these on the main thread while
	 * onHandleIntent runs on the worker; the two task fields hold the current job so a cancel can
	 * reach it.
	 */
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistStore playlistFile;
	/**
	 * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast read
	 * it, so status must be set before they run.
	 */
	private volatile PlaylistStatus status;
	
	// Share current playlist
	private static Playlist currentPlaylist;
	
	// Static methods
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * A single static slot shared by every instance: a successful load or expand replaces it, and
	 * expand and save read it.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN until some status has been committed; valueOf throws
	 * IllegalArgumentException if the stored string is not an enum constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains(TAG_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(TAG_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Each query reads preferences afresh, so it reflects the most recent commit rather than any
	 * in-memory field.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = getStatus(context);
		return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = getStatus(context);
		return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
	}
	
	// Ancillary methods
    /**
     * Loads a simple playlist from a file. 
     * @param fileName the name of the file to load the playlist from.
     * @param maxAgeMillis the maximum age (since created) of the playlist before considered to be stale. Set to 0 to load without age check.
     * @return the {@link Playlist} object, loaded from file. Null if it was not loaded.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
    	// Stays null unless the header is read, not cancelled or failed, and the playlist is
    	// within its age limit.
    	Playlist result = null;
    	playlistFile = new PlaylistStore();
    	if(playlistFile != null) {
    		try {
        		// The clock is read before the header so the time spent reading does not count
        		// toward the playlist's age.
        		long now = System.currentTimeMillis();
        		playlistFile.readHeader(this, fileName);
        		// A cancelled header read sets no status and returns null; a failed one sets
        		// ERROR_LOADING.
        		if(!playlistFile.isCancelled() && !playlistFile.isFailed()) {
        			long timeDiff = now - playlistFile.timestamp;
        			// Example: with maxAgeMillis 86,400,000 and a header timestamp 90,000,000 ms
        			// before now, timeDiff exceeds the limit, so STALE is set and the body is
        			// never read; a timestamp in the future gives a negative timeDiff and is also
        			// stale.
        			if(maxAgeMillis > 0 && (timeDiff < 0 || timeDiff > maxAgeMillis)) {
            			setStatus(PlaylistStatus.STALE);
            		} else {
            			result = playlistFile.readPlaylist(this);
            			setStatus(PlaylistStatus.FRESH);
            		}
        		} else if(playlistFile.isFailed()) {
        			setStatus(PlaylistStatus.ERROR_LOADING);
        		}
        	} catch(FileNotFoundException e) {
        		// This catch must precede the IOException one because FileNotFoundException is its
        		// subclass; reversed, the code would not compile.
        		setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	return result;
    }
    
    /**
     * Requires a non-null playlist and a non-empty file name; otherwise it falls straight to
     * ERROR_SAVING and an error broadcast, omitting the name when it is null.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
		if(playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStore(playlist);
			if(playlistFile == null) {
				return;
			}
			try {
				playlistFile.write(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				// Send a broadcast to any listeners that the playlist has been saved.
				Intent broadcast = new Intent();
				broadcast.setAction(ACTION_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_FILENAME, fileName);
				sendBroadcast(broadcast);
				// Returning here skips the shared error tail below, which only failed or rejected
				// saves reach.
				return;
			} catch (IOException e) {
				// After an IOException control falls through to the ERROR_SAVING tail.
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
    }
    
    /**
     * commit writes synchronously, so a getStatus call made right after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	SharedPreferences prefs = this.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		if(prefs!=null) {
			Editor edit = prefs.edit();
			if(edit!=null) {
				edit.putString(TAG_STATUS, status.name());
				edit.commit();
			}
		}
    }
    
    /**
     * Reads the status field rather than taking it as a parameter, so callers set the failure
     * status first.
     */
    private void broadcastError(String fileName, String playlistId) {
		// Send a broadcast to any listeners that the operation has failed.
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if(fileName !=null) broadcast.putExtra(EXTRA_FILENAME, fileName);
		if(playlistId !=null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcast);
    }
	
	// Constructor
	public Audio77165_PlaylistManager() {
		// The name given to super labels the IntentService worker thread.
		super("Audio77165_PlaylistManager");
		// Starting at UNKNOWN keeps status non-null, so broadcastError can call name() even before
		// any setStatus.
		status = PlaylistStatus.UNKNOWN;
	}
	
	// Overridden Service / IntentService lifecycle methods
	@Override
	public void onCreate() {
		super.onCreate();
 	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel can reach a load or expand
	 * still running on the worker; the cancel intent is still handed to super and later ignored in
	 * onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If cancelling then stop the service
		if(intent!=null && ACTION_CANCEL.equals(intent.getAction())) {
	        cancelled = true;
	        if(playlistFile!=null) playlistFile.state = TaskState.CANCELLED;
	        if(playlistExpander!=null) playlistExpander.cancel();
	        // Stopping the service leads to onDestroy, which flags any task still pending or
	        // running.
	        stopSelf();
	    }
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE__MILLISECS, 24*60*60*1000); // Defaults to 1 day.
				if(fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
					// Cancellation is checked after the load returns, so a cancelled load reports
					// CANCELLED_LOADING through the error broadcast even if a playlist was read.
					if(cancelled || (playlistFile!=null && playlistFile.isCancelled()) || (playlistExpander!=null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if(playlist != null) {
						if(playlist !=null) {
							// Send a broadcast to any listeners that the playlist has been loaded.
							Intent broadcast = new Intent();
							broadcast.setAction(ACTION_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist travels through the static field, set before the
							// broadcast goes out so receivers can fetch it with
							// getCurrentPlaylist.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_FILENAME, fileName);
							sendBroadcast(broadcast);
						}
					} else {
						// Send a broadcast to any listeners that the playlist has not been loaded.
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING, and FRESH if
						// readPlaylist yielded null.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(broadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
					setStatus(PlaylistStatus.EXPANDING);
					// Expansion works on whatever a previous load, expand or setCurrentPlaylist
					// left here.
					Playlist summaryPlaylist = currentPlaylist; // Could be null.
					if(summaryPlaylist!=null) {
						String playlistId = summaryPlaylist.getId();
						final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
						final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
						final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
						final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
						final String fileName = intent.getStringExtra(EXTRA_FILENAME);
						// A null file name passes this empty-string test; savePlaylist then
						// rejects it and records ERROR_SAVING.
						boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
						Playlist playlist = null;
						// A cancel that arrived earlier ends the request before any resources are
						// read.
						if(cancelled) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, summaryPlaylist.getId());
							return;
						} else if(summaryPlaylist != null) {
							Resources res = this.getResources();
							if(res != null) {
								// Stored in the field before building so a cancel from
								// onStartCommand can reach it mid-build.
								playlistExpander = new PlaylistExpander(summaryPlaylist.getId(), summaryPlaylist.getName());
								if(playlistExpander != null) {
										// A missing or 0 resource id makes getStringArray throw
										// Resources.NotFoundException, which this method does not
										// catch.
										String[] files = res.getStringArray(filesResId);
										String[] titles = res.getStringArray(titlesResId);
										String[] descriptions = res.getStringArray(descriptionsResId);
										String[] trackTypes = res.getStringArray(trackTypesResId);
										// The builder starts from the summary's tracks, mode,
										// position and flags, then appends the four resource
										// arrays in one addTracks call.
										playlist = playlistExpander
												.withTracks(summaryPlaylist.getTracks())
												.with(summaryPlaylist.getMode())
												.with(summaryPlaylist.getPosition())
												.with(summaryPlaylist.getFlags())
												.addTracks(files, titles, descriptions, trackTypes)
												.build();
								}
							}
						}
						// A cancel during the build wins over any playlist it produced, so nothing
						// is published or saved.
						if(playlistExpander!=null && playlistExpander.isCancelled()) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
						} else {
							if(playlist != null) {
								setStatus(PlaylistStatus.EXPANDED);
								if(playlist !=null) {
									// Send a broadcast to any listeners that the playlist has been expanded.
									Intent broadcast = new Intent();
									broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
									broadcast.addCategory(Intent.CATEGORY_DEFAULT);
									// The expanded playlist replaces the summary in the shared
									// slot before the broadcast is sent.
									currentPlaylist = playlist;
									broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
									sendBroadcast(broadcast);
								}
								// Saving follows the EXPANDED broadcast, so listeners then see the
								// status move to SAVING and then SAVED or ERROR_SAVING.
								if(saveAfterExpanding) {
									savePlaylist(playlist, fileName);
								}
							} else {
								setStatus(PlaylistStatus.ERROR_EXPANDING);
								broadcastError(null, playlistId);
							}
						}
					} else {
						// With no current playlist the error broadcast carries neither a file name
						// nor a playlist id.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);
					}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// This should be handled in onStartCommand()
			}
		}
	}

    @Override
    public void onDestroy() {
        // The store is not flagged while the status is SAVING, so a write in progress is left to
        // finish; the expander is cancelled whenever it is pending or running.
        if(status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) playlistFile.state = TaskState.CANCELLED;
        if(playlistExpander!=null && (playlistExpander.isPending() || playlistExpander.isRunning())) playlistExpander.cancel();
        super.onDestroy();
    }
}
