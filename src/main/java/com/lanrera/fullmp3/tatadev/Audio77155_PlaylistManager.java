package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Loads, expands and saves playlists on the device.
 * The work of writing or reading files is done on a separate thread, and external calls to this class
 * are via startService requests with actions as below.
 * INTENT EXTRAS:
 * ACTION_LOAD
 * 	String: EXTRA_FILENAME (filename/key of the playlist to load)
 * 	long: EXTRA_MAX_AGE_MILLISECS optional (Number of mSec from now that the playlist is "held fresh" before it is reported as "stale",
 *        default is one day)
 * ACTION_EXPAND
 *  [Indicates the source for the expanded playlist]
 *  int: EXTRA_FILES_RES_ID resource ID of the array of audio files used for the expanded playlist
 *  int: EXTRA_TITLES_RES_ID resource ID of the array of track titles used for the expanded playlist
 *  int: EXTRA_DESCRIPTIONS_RES_ID resource ID of the array of track descriptions used for the expanded playlist
 *  int: EXTRA_TRACK_TYPES_RES_ID resource ID of the array of track types used for the expanded playlist
 *  [the expanded list is saved when EXTRA_SAVE_AFTER_EXPANDING is true and EXTRA_FILENAME is not empty]
 *  boolean: extra EXTRA_SAVE_AFTER_EXPANDING
 *  String: EXTRA_FILENAME (filename/key to save the expanded list to, if EXTRA_SAVE_AFTER_EXPANDING is true)
 * ACTION_SAVE
 * 	String: EXTRA_FILENAME (filename/key to save the playlist to)
 * ACTION_CANCEL
 *   cancels the pending load, save or expand operation.
 *   */
public class Audio77155_PlaylistManager extends IntentService {
	
	/**
	 * These EXTRA keys have no class-specific prefix and match those of
	 * Audio77154_PlaylistManager; only the actions, broadcasts and preference file are unique to
	 * this class.
	 */
	public static final String EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Status is kept in a preferences file of its own, apart from the other manager's.
	 */
	private static final String PREFERENCES_KEY = "com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager";
	private static final String PREFERENCES_STATUS_KEY = "STATUS";
	
	/**
	 * This is static, so the playlist survives each service instance. It is replaced only by a
	 * successful load or expand, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * These are volatile because the main thread (onStartCommand, onDestroy) and the worker thread
	 * (onHandleIntent) both touch them.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Only ever set to true, so after one cancel every later load or expand in this instance is
	 * reported as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getCurrentPlaylist() { return Audio77155_PlaylistManager.currentPlaylist; }

	public Audio77155_PlaylistManager() {
		// IntentService gives its worker thread this name.
		super("Audio77155_PlaylistManager");
	}

	
	/** Use this method to query the current status of the service.
	 * 
	 * @param cw = only required to access the shared preferences 
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		// With no stored status this returns UNKNOWN. A stored value that is not a PlaylistStatus
		// name makes valueOf throw IllegalArgumentException.
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (sp != null
				&& sp.contains(PREFERENCES_STATUS_KEY)) {
			retVal = PlaylistStatus.valueOf(sp.getString(PREFERENCES_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return retVal;
	}

	static void setCurrentPlaylist(Playlist playlist) { Audio77155_PlaylistManager.currentPlaylist = playlist; }

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist retVal = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// Time is read before open so the opening time does not add to the file's age.
				long msNow = System.currentTimeMillis();
				playlistFile.readHeader(this, filename);
				// a cancelled open leaves the status untouched, and a failed one sets ERROR_LOADING
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// Check if the playlist is stale
					long msFileAge = msNow - playlistFile.timestamp;
					// A max age of zero or less disables the stale check, and a future timestamp
					// (negative age) counts as stale. Example with the default of 86400000: a file
					// written 25 hours ago has age 90000000, so the status is STALE and null is
					// returned without loading the tracks.
					if (maxAgeMillis > 0 && (msFileAge < 0 || msFileAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						retVal = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so it must be caught first to be
				// reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return retVal;
	}
	
	
	private void  savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null)
				&& filename != null && !"".equals(filename)) {
			// This is set again because the expand path arrives with status EXPANDED. SAVING also
			// keeps onDestroy from cancelling the store during the write.
			setStatus(PlaylistStatus.SAVING);
			// playlistFile now points at the save store, so a cancel or onDestroy targets this
			// save instead of an earlier load.
			PlaylistStore ifile = playlistFile = new PlaylistStore(playlist);
			if (ifile == null) return;
	        try {
	        	ifile.write(this, filename);
	        	setStatus(PlaylistStatus.SAVED);
	            Intent i = new Intent();
	            i.setAction(BROADCAST_PLAYLIST_SAVED);
	            i.addCategory(Intent.CATEGORY_DEFAULT);
	            i.putExtra(EXTRA_FILENAME, filename);
	            sendBroadcast(i);
	            return;
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
		// This is reached for a null playlist, a null or empty filename, or an IOException. The
		// broadcast filename may be null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The field and the stored copy are kept in step. broadcastError reads the field, so set the
	 * status first.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences sp = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor e = sp.edit();
			if (e != null) {
				e.putString(PREFERENCES_STATUS_KEY, newStatus.name());
				// commit() is synchronous, so readStatus sees the value once this returns.
				e.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        	i.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
        	i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(i);
	}

	static boolean isExpanding(ContextWrapper cw) {
		boolean retVal = false;
		PlaylistStatus status = readStatus(cw);
		if (status == PlaylistStatus.EXPANDING)
			retVal = true;
		return retVal;
	}
	
	static boolean isLoading(ContextWrapper cw) {
		boolean retVal = false;
		PlaylistStatus status = readStatus(cw);
		// EXPANDING counts as both loading and saving since an expand may end with a save.
		if (status == PlaylistStatus.LOADING
		|| status == PlaylistStatus.EXPANDING)
			retVal = true;
		return retVal;
	}
	
	static boolean isSaving(ContextWrapper cw) {
		boolean retVal = false;
		PlaylistStatus status = readStatus(cw);
		if (status == PlaylistStatus.SAVING
		|| status == PlaylistStatus.EXPANDING)
			retVal = true;
		return retVal;
	}
	
	
	public void onCreate() {
		super.onCreate();
	}
	
	public void onDestroy() {
		// A store that is saving is allowed to finish, and only a pending or running load is
		// cancelled. The expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null
			&& (playlistFile.isPending()
			 || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (expander != null
		&& (expander.isPending()
		 || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// load the playlist indicated by the intent
            	setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long playlistAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
                } else {
	                Playlist playlist = loadPlaylist(filename, playlistAgeMillisecs);
	                // Cancellation is tested before the result, so a playlist read just before a
	                // cancel is discarded and currentPlaylist keeps its old value.
	                if (cancelled
	                 || (playlistFile != null && playlistFile.isCancelled())
	                 || (expander != null && expander.isCancelled())) {
	                	setStatus(PlaylistStatus.CANCELLED_LOADING);
	                	broadcastError(filename, null);
	                } else if (playlist != null) {
	                	if (playlist != null) {
	                        Intent i = new Intent();
	                        i.setAction(BROADCAST_PLAYLIST_LOADED);
	                        i.addCategory(Intent.CATEGORY_DEFAULT);
	                        // This is set before broadcasting so receivers can fetch it with
	                        // getCurrentPlaylist.
	                        currentPlaylist = playlist;
	                        i.putExtra(EXTRA_FILENAME, filename);
	                        sendBroadcast(i);
	                	}
	                } else {
                        // Sent for STALE, NOT_FOUND and ERROR_LOADING.
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(i);
	                }
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	// expand the current playlist with the resource arrays named by the intent
            	setStatus(PlaylistStatus.EXPANDING);
            	Playlist playlist = null;
            	Playlist originalPlaylist = Audio77155_PlaylistManager.currentPlaylist;
            	if (originalPlaylist != null) {
                	final String playlistId = originalPlaylist.getId();
	                // All four resource IDs are required. An absent extra gives 0, for which
	                // getStringArray throws Resources.NotFoundException.
	                final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	                final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	                final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	                final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	                final String filename = intent.getStringExtra(EXTRA_FILENAME);
	                // A null filename passes this check. savePlaylist then refuses it and reports
	                // ERROR_SAVING.
	                final boolean saveAfterExpanding = !"".equals(filename)
	                		&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	    			if (cancelled) {
	    				// This can occur when the service is stopped while a requested operation is pending
	                   	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                   	broadcastError(null, originalPlaylist.getId());
	                   	return;
	    			} else if (originalPlaylist != null) {
	                	Resources r = getResources();
	                	if (r != null) {
	                		expander = new PlaylistExpander(originalPlaylist.getId(), originalPlaylist.getName());
		                	if (expander != null) {
			                	String[] files = r.getStringArray(filesResID);
			                	String[] titles = r.getStringArray(titlesResID);
			                	String[] descriptions = r.getStringArray(descriptionsResID);
			                	String[] trackTypes = r.getStringArray(trackTypesResID);
			                	// The new playlist carries the original's id, name, tracks,
			                	// play order, current track and background defaults, plus tracks from the four
			                	// resource arrays.
			                	playlist = expander.withTracks(originalPlaylist.getTracks())
			                				.with(originalPlaylist.getMode())
			        						.with(originalPlaylist.getPosition())
			                				.with(originalPlaylist.getFlags())
			                				.addTracks(files, titles, descriptions, trackTypes)
			                				.build();
		                	}
	                	}
	                }
	                if (expander != null && expander.isCancelled()) {
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, playlistId);
	                } else if (playlist != null) {
	                	setStatus(PlaylistStatus.EXPANDED);
	                	if (playlist != null) {
	                        Intent i = new Intent();
	                        i.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                        i.addCategory(Intent.CATEGORY_DEFAULT);
	                        // EXPANDED goes out before any save, so a separate SAVED or ERROR
	                        // broadcast follows when saving was requested.
	                        currentPlaylist = playlist;
	                        i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
	                        sendBroadcast(i);
	                	}
	                	// save the playlist (only if specified)
	                	if (saveAfterExpanding) {
	                		savePlaylist(playlist, filename);
	                	}
	                } else {
		            	setStatus(PlaylistStatus.ERROR_EXPANDING);
		            	broadcastError(null, playlistId);
	                }
            	} else {
	            	// There is no current playlist to expand, so no playlist id is sent.
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
	            	broadcastError(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	// save the current playlist under the filename from the intent
            	setStatus(PlaylistStatus.SAVING);
                // currentPlaylist may be null, in which case savePlaylist reports ERROR_SAVING.
                savePlaylist(Audio77155_PlaylistManager.currentPlaylist,
                		intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            	// cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Handles cancel requests as soon as they arrive, before they are queued
     * for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
          // This runs on the main thread before queuing, so a cancel can reach a load or expand
          // already running on the worker thread.
          if (intent != null
           && ACTION_CANCEL.equals(intent.getAction())) {
        	  cancelled = true;
        	  if (playlistFile != null) {
        		  playlistFile.state = TaskState.CANCELLED;
        	  }
        	  if (expander != null) {
        		  expander.cancel();
        	  }
        	  // stopSelf stops the service and triggers onDestroy, and queued intents are then not
        	  // handled.
        	  stopSelf();
          }
          return super.onStartCommand(intent, flags, startId);
    }

}
