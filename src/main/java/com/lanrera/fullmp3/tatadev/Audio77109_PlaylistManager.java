/*
 * Runs playlist work on the IntentService worker thread, chosen by intent action: LOAD reads a
 * saved playlist if it is fresh enough, EXPAND adds tracks from string array resources to the
 * current playlist and may save the result, and SAVE writes the current playlist to a file.
 * Outcomes go out as broadcasts, and every status change is kept both in a field and in private
 * shared preferences, which the static helpers read. A successful LOAD or EXPAND replaces the
 * static current playlist that later EXPAND and SAVE requests start from. CANCEL acts at once in
 * onStartCommand, cancelling the running store and expander and stopping the service.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77109_PlaylistManager extends IntentService {
	// Set when a cancel request has been received.
	private volatile boolean cancelled;
	
	// Current status of the background operation performed by this service.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Loads and saves playlists.
	private volatile PlaylistStore cache;
	
	// Expands the current playlist from string array resources. Can be cancelled
	// independent of the entire service.
	private volatile PlaylistExpander expander;
	
	// The playlist currently held by the service, shared statically.
	private static Playlist currentPlaylist;
	
	// Constructor
	public Audio77109_PlaylistManager() {
		// The name given to super is used for the worker thread that runs onHandleIntent.
		super("Audio77109_PlaylistManager");
	}

	// Static accessor of current private property
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	// Loads a previously saved playlist, unless it is older than maxAgeMillisecs.
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		// Each load installs a new store in the shared field, so a CANCEL or onDestroy arriving
		// during the load cancels this store and not an earlier one.
		cache = new PlaylistStore();		
		if(cache != null) {
			try {
				// The time is taken before the header is read, so time spent reading does not
				// count toward the playlist's age.
				long now = System.currentTimeMillis();
				
				cache.readHeader(this, filename);

				// On cancel, no status is set here and the caller's LOADING remains. A failure
				// without an exception reports ERROR_LOADING.
				if(!cache.isCancelled() && !cache.isFailed()) {
					// Load is done
					long age = now - cache.timestamp;
					// A maxAgeMillisecs of zero or less turns the age check off. With the one-day
					// default of 86400000, a header stamped 90000000 ms ago gives age > max and
					// STALE; a timestamp in the future gives a negative age and is also STALE. In
					// both cases the playlist stays null.
					if(maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only the header has been read so far; the body is read only once the age
						// test passes, and an IOException here leaves playlist null and sets
						// ERROR_LOADING.
						playlist = cache.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if(!cache.isCancelled()) {
					// The store reported failure without being cancelled.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null on STALE, NOT_FOUND, ERROR_LOADING or cancellation; the caller tells these apart by
		// the status and the cancel flags.
		return playlist;
	}
	
	// Reads the status persisted in shared preferences
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// This preference file name must match the one setStatus writes to, or the helpers always
		// see UNKNOWN.
		SharedPreferences sharedPrefs = wrapper.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager", MODE_PRIVATE);
		if(sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			// valueOf needs the stored string to be an exact constant name, which holds because
			// setStatus stores value.name().
			status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	// Static mutator of current private property
	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	// Saves a playlist to the given file.
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename writes nothing; the status becomes
		// ERROR_SAVING and an error is broadcast with the filename, if any.
		if(playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is set here too, since the expand path calls this method directly; onDestroy
			// spares the store while this status holds.
			setStatus(PlaylistStatus.SAVING);
			cache = new PlaylistStore(playlist);
			if(cache != null) {
				try {
					cache.write(this, filename);
					// SAVED is set only after write returns without an exception.
					setStatus(PlaylistStatus.SAVED);
		
					Intent localIntent = new Intent();
					localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_SAVED");
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(localIntent);
				} catch (IOException ex) {
					ex.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					// broadcastError sends the status field, so the status must be set before the
					// broadcast.
					broadcastError(filename, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	// Sets the status for this background task and persists it to shared preferences.
	private void setStatus(PlaylistStatus value) {
		// The field is set first so broadcastError and onDestroy on this instance see the new
		// value at once.
		this.status = value;
		
		SharedPreferences sharedPrefs =getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager", MODE_PRIVATE);
		if(sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if(prefsEditor != null) {
				prefsEditor.putString("STATUS", value.name());
				// commit writes synchronously, so the stored value is current once setStatus
				// returns.
				prefsEditor.commit();
			}
		}
	}
	
	// Broadcasts an error. The status is sent as the enum constant's name.
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends whatever status was last set, so callers set the error status first.
		localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(localIntent);
	}
	
	// Indicates if this background task is in expanding mode.
	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		// These helpers read the persisted value, not the field, so they work from any component
		// without a service instance; the answer is whatever setStatus last stored.
		return (status == PlaylistStatus.EXPANDING);
	}
	
	// Indicates if this background task is in loading or expanding mode.
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	// Indicates if this background task is in saving or expanding mode.
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A running save is left to finish; other running work is cancelled.
		if(status != PlaylistStatus.SAVING) {
			// Cancelling marks the store's state directly; the load path then sees it through
			// isCancelled.
			if(cache != null && (cache.isPending() || cache.isRunning())) {
				cache.state = TaskState.CANCELLED;
			}
		}
		
		// The expander is cancelled whatever the status, including while a save runs after an
		// expansion.
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		
		String filename;
		if(intent != null) {
			String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored before any work so isLoadingOrExpanding is true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
					
				filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// The default age limit is 86400000 ms, which is 24 × 60 × 60 × 1000, one day.
				long maxAgeMillisecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation takes precedence over a loaded playlist. The expander checked
					// here is whichever one the last EXPAND in this instance left in the field.
					if(cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(playlist != null) {
						if(playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_LOADED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast so receivers
							// calling getCurrentPlaylist see the new one.
							currentPlaylist = playlist;
							localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(localIntent);
						}
					} else {
						// No playlist was loaded; report it with the current status
						Intent localIntent = new Intent();
						localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING.
						localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
						localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(localIntent);
					}
						
				} else {
					// A missing or empty filename skips the load entirely.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// A local copy keeps the source fixed even if setCurrentPlaylist is called while
				// the expansion runs.
				Playlist source = currentPlaylist;
				if(source == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					// Expands the current playlist from the string array resources named in the intent.
					String playlistId = null;
					
					int filesResId = 0;
					int titlesResId = 0;
					int descriptionsResId = 0;
					int trackTypesResId = 0;
					boolean saveAfterExpanding = false;
					
					playlistId = source.getId();
					// A missing id extra stays 0, and Resources.getStringArray throws
					// Resources.NotFoundException for an id that names no resource.
					filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
					// A null filename still passes the empty-string test, so with the flag set,
					// saveAfterExpanding becomes true and savePlaylist then rejects the null name
					// with ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// The cancel flag is checked once, before building; a CANCEL that arrives
					// later shows only through expander.isCancelled below.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
					} else {
						Resources res = getResources();
						if(res != null) {
							// Kept in the field so onStartCommand and onDestroy can cancel it
							// while it builds.
							expander = new PlaylistExpander(source.getId(), source.getName());
							if(expander != null) {
								String[] dparFiles = res.getStringArray(filesResId);
					        	String[] dparTitles = res.getStringArray(titlesResId);
					        	String[] dparDescriptions = res.getStringArray(descriptionsResId);
					        	String[] dparTypes = res.getStringArray(trackTypesResId);
					        	// The source's tracks, mode, position and flags are passed in
					        	// first, then the resource arrays add further tracks before build.
					        	playlist = expander.withTracks(source.getTracks())
								        		.with(source.getMode())
								        		.with(source.getPosition())
								        		.with(source.getFlags())
					        	    			.addTracks(dparFiles, dparTitles, dparDescriptions, dparTypes)
					        	    			.build();
							}
						}
					}
		        	    
		        	// The order matters: an early cancel was already broadcast, a cancelled
		        	// expander outranks a built playlist, and only then is success reported.
		        	if(status == PlaylistStatus.CANCELLED_EXPANDING) {
		        		// Already reported above.
		        	} else if(expander != null && expander.isCancelled()) {
		        		// The cancel is reported with the source's id, since the expanded playlist
		        		// may not exist.
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlistId);
		        	} else if(playlist != null) {
		        		// EXPANDED is stored before the optional save, which then moves the status
		        		// on to SAVING and then SAVED or ERROR_SAVING.
		        		setStatus(PlaylistStatus.EXPANDED);

		        		if(playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers read the expanded
							// playlist.
							currentPlaylist = playlist;
							localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
			    	    	sendBroadcast(localIntent);
						}
		        		
		        		if(saveAfterExpanding) {
			        		savePlaylist(playlist, filename);
		        		}
		        	} else {
		        		// Reached when getResources returned null or build produced no playlist
		        		// without a cancel.
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    			broadcastError(null, playlistId);
		        	}				
				}
			} else if ("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.action.SAVE".equals(action)) {
				// Saves the current in-memory playlist to the given file.
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// If no playlist has been loaded or expanded yet, savePlaylist gets null and
				// reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread while onHandleIntent runs on the worker thread,
		// which is why these fields are volatile.
		if(intent != null && "com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true;
			
			if(cache != null) {
					cache.state = TaskState.CANCELLED;
			}
			
			if(expander != null) {
				expander.cancel();
			}
			// Stops the service without waiting for the work in progress; onDestroy then cancels
			// whatever is still pending or running.
			stopSelf();
		} 
		// The CANCEL intent is still queued by super, but onHandleIntent has no branch for its
		// action, so the queued copy does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
