/*
 * Runs playlist work on the IntentService worker thread, chosen by intent action: LOAD reads a
 * saved playlist if it is fresh enough, EXPAND builds a playlist from the current one's base URL,
 * file extension, format and language plus string array resources and may save it, and SAVE writes
 * the current playlist to a file. Outcomes go out as broadcasts, and every status change is kept
 * in a field and in private shared preferences for the static helpers. A successful LOAD or EXPAND
 * replaces the static current playlist. CANCEL acts at once in onStartCommand, cancelling the
 * running store and expander and stopping the service.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77110_PlaylistManager extends IntentService {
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
	public Audio77110_PlaylistManager() {
		// The name given to super is used for the worker thread that runs onHandleIntent.
		super("Audio77110_PlaylistManager");
	}

	// Static accessor of current private property
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	// Loads a previously saved playlist, unless it is older than maxAgeMillisecs.
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		// Each load installs a new store in the shared field, so a CANCEL or onDestroy arriving
		// during the load reaches this store.
		cache = new PlaylistStore();		
		if(cache != null) {
			try {
				// The time is taken before loading, so time spent reading does not add to the
				// playlist's age.
				long now = System.currentTimeMillis();
				
				cache.load(this, filename);

				// If the store was cancelled without throwing, the status set by the caller
				// (LOADING) is kept. A failed store sets ERROR_LOADING.
				if(!cache.isCancelled() && !cache.hasFailed()) {
					// Load is done
					long age = now - cache.timestamp;
					// A maxAgeMillisecs of zero or less turns the age check off. With the one-day
					// default, a file stamped 90000000 ms ago gives age > 86400000 and STALE; a
					// timestamp in the future gives a negative age and is also STALE. The playlist
					// stays null in both cases.
					if(maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// The playlist is taken from the store only once the age test passes.
						playlist = cache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if(cache.hasFailed()) {
					// A store that failed gets ERROR_LOADING even if it was also cancelled; the
					// caller still switches the status to CANCELLED_LOADING afterwards.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null on STALE, NOT_FOUND, ERROR_LOADING or cancellation; callers tell these apart by the
		// status and the cancel flags.
		return playlist;
	}
	
	// Reads the status persisted in shared preferences
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// Mode 0 is the value of MODE_PRIVATE, and the file name must match the one setStatus
		// writes to.
		SharedPreferences sharedPrefs = wrapper.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77110.PlaylistManager", 0);
		if(sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			// valueOf needs an exact constant name, which setStatus guarantees by storing
			// value.name().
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
		// A null playlist or a null or empty filename writes nothing and reports ERROR_SAVING with
		// an error broadcast.
		if(playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is set here too because the expand path calls this directly; onDestroy leaves
			// the store alone while this status holds.
			setStatus(PlaylistStatus.SAVING);
			cache = new PlaylistStore(playlist);
			if(cache != null) {
				try {
					cache.save(this, filename);
					// SAVED is set only after save returns without an exception.
					setStatus(PlaylistStatus.SAVED);
		
					Intent localIntent = new Intent();
					localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77110.PlaylistManager.broadcast.PLAYLIST_SAVED");
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(localIntent);
				} catch (IOException ex) {
					ex.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					// The status is set before broadcastError because the broadcast sends the
					// status field.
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
		// The field is set first so broadcastError and onDestroy on this instance see it
		// immediately.
		this.status = value;
		
		SharedPreferences sharedPrefs =getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77110.PlaylistManager", 0);
		if(sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if(prefsEditor != null) {
				prefsEditor.putString("STATUS", value.name());
				// commit writes synchronously, so the stored value is current when setStatus
				// returns.
				prefsEditor.commit();
			}
		}
	}
	
	// Broadcasts an error. The status is sent as the enum constant's name.
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77110.PlaylistManager.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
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
		// These helpers read the persisted value rather than the field, so they work without a
		// service instance and report whatever setStatus last stored.
		PlaylistStatus status = readStatus(wrapper);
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
			// The store's state is set directly; the load path notices it through isCancelled.
			if(cache != null && (cache.isPending() || cache.isRunning())) {
				cache.state = TaskState.CANCELLED;
			}
		}
		
		// The expander is cancelled regardless of status, even during a save that follows an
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
			if ("com.lanrera.fullmp3.tatadev.Audio77110.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored before any work so isLoadingOrExpanding is true throughout the
				// load.
				setStatus(PlaylistStatus.LOADING);
					
				filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// The default limit 86400000 ms is 24 × 60 × 60 × 1000, one day.
				long maxAgeMillisecs = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation outranks a loaded playlist; the expander checked is whichever
					// one the last EXPAND in this instance left in the field.
					if(cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(playlist != null) {
						if(playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77110.PlaylistManager.broadcast.PLAYLIST_LOADED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers calling
							// getCurrentPlaylist see the new playlist.
							currentPlaylist = playlist;
							localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(localIntent);
						}
					} else {
						// No playlist was loaded; report it with the current status
						Intent localIntent = new Intent();
						localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77110.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is STALE, NOT_FOUND or ERROR_LOADING.
						localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
						localIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(localIntent);
					}
						
				} else {
					// A missing or empty filename skips the load entirely.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.lanrera.fullmp3.tatadev.Audio77110.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// A local copy keeps the source fixed even if setCurrentPlaylist runs during the
				// expansion.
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
					// A null filename passes the empty-string test, so with the flag set the save
					// is attempted and savePlaylist rejects the null name with ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// Checked before any resources are read, so an early CANCEL skips building
					// entirely.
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
								// A CANCEL arriving between the check above and the assignment of
								// the field could not reach this new expander, so the flag is
								// checked again and the cancel applied here; build still runs, and
								// the check below reports the cancel.
								if(cancelled) {
									expander.cancel();
								}
								String[] dparFiles = res.getStringArray(filesResId);
					        	String[] dparTitles = res.getStringArray(titlesResId);
					        	String[] dparDescriptions = res.getStringArray(descriptionsResId);
					        	String[] dparTypes = res.getStringArray(trackTypesResId);
					        	// The source's base URL, file extension, format and language are
					        	// passed in, then the four resource arrays supply the tracks.
					        	playlist = expander.withBaseUrl(source.getBaseUrl())
								        		.withFileExtension(source.getFileExtension())
								        		.withFormat(source.getFormat())
								        		.withLanguage(source.getLanguage())
					        	    			.withTracks(dparFiles, dparTitles, dparDescriptions, dparTypes)
					        	    			.build();
							}
						}
					}
		        	    
		        	// The status test stops a second report when the early-cancel branch already
		        	// broadcast: there playlist is null too, so the last branch is skipped for the
		        	// same reason.
		        	if(status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlistId);
		        	} else if(playlist != null) {
		        		// EXPANDED is stored before the optional save, which then moves the status
		        		// on to SAVING and then SAVED or ERROR_SAVING.
		        		setStatus(PlaylistStatus.EXPANDED);

		        		if(playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77110.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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
		        	} else if(status != PlaylistStatus.CANCELLED_EXPANDING) {
		        		// Reached when getResources returned null or build produced nothing
		        		// without a cancel.
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    			broadcastError(null, playlistId);
		        	}				
				}
			} else if ("com.lanrera.fullmp3.tatadev.Audio77110.PlaylistManager.action.SAVE".equals(action)) {
				// Saves the current in-memory playlist to the given file.
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// With no current playlist, savePlaylist gets null and reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread while onHandleIntent runs on the worker thread,
		// which is why these fields are volatile.
		if(intent != null && "com.lanrera.fullmp3.tatadev.Audio77110.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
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
		// super still queues the CANCEL intent, but onHandleIntent has no branch for that action,
		// so the queued copy does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
