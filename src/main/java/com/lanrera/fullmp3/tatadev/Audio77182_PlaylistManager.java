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
 * Runs each LOAD, EXPAND and SAVE intent one at a time on the IntentService worker thread. The
 * status is kept both in a field and in SharedPreferences. Other components can read it through
 * the static getters with only a Context, even when no instance is running.
 */
public class Audio77182_PlaylistManager extends IntentService {
	private static final String THIS_PACKAGE = "com.lanrera.fullmp3.tatadev";
	private static final String CLASS_NAME = Audio77182_PlaylistManager.class.getSimpleName();
	/**
	 * The class-specific segment keeps this manager's actions, broadcasts and preferences file
	 * apart from other managers'. The extras below use the shared EXTRA_PREFIX and are identical
	 * across them.
	 */
	private static final String CANONICAL_NAME = THIS_PACKAGE + ".Audio77182.PlaylistManager";
	// Extras share one prefix across all playlist managers
	private static final String EXTRA_PREFIX = THIS_PACKAGE + ".PlaylistManager";
	
	// Intent actions this service may receive
	public static final String ACTION_LOAD = CANONICAL_NAME + ".action.LOAD";
	public static final String ACTION_EXPAND = CANONICAL_NAME + ".action.EXPAND";
	public static final String ACTION_SAVE = CANONICAL_NAME + ".action.SAVE";
	public static final String ACTION_CANCEL = CANONICAL_NAME + ".action.CANCEL";
	
	// Intent extras not specific to any one intent
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	
	// Intent extras used only for the playlist loading action
	public static final String EXTRA_MAX_AGE_MILLISECONDS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	
	// Intent extras used only for the playlist expanding action
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	
	// Intent extra sent back with the expanded and error broadcasts
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	
	// Intent extra sent back with the error and not-loaded broadcasts
	public static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	
	// Intent broadcasts this service sends out
	public static final String BROADCAST_PLAYLIST_EXPANDED = CANONICAL_NAME + ".broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = CANONICAL_NAME + ".broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = CANONICAL_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = CANONICAL_NAME + ".broadcast.PLAYLIST_SAVED";
	
	public static final String BROADCAST_ERROR = CANONICAL_NAME + ".broadcast.ERROR";
	
	/**
	 * The preferences file is named after CANONICAL_NAME, so each manager class persists its own
	 * status.
	 */
	private static final String SHARED_PREF = CANONICAL_NAME;
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * Static, so it outlives any one service instance and is separate from other manager classes'
	 * playlists. Only a completed LOAD or EXPAND replaces it; SAVE only reads it.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * broadcastError() and the not-loaded broadcast read this field, so setStatus() has to run
	 * before either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread in onStartCommand() and read on the worker thread. Nothing here
	 * resets it, so once set it affects every later intent this instance handles.
	 */
	private volatile boolean cancelRequested;
	private volatile PlaylistStore playlistFileStore;
	private volatile PlaylistExpander playlistExpander;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. The stored text must match a
	 * PlaylistStatus constant name, since valueOf() throws IllegalArgumentException otherwise.
	 * Renaming a constant changes how earlier stored values are read.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		if (sharedPref != null) {
			if (sharedPref.contains(KEY_STATUS)) {
				String statusName = sharedPref.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName); // Java built-in conversion
			}
		}
		
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		boolean isLoadingOrExpanding = status == PlaylistStatus.LOADING 
				|| status == PlaylistStatus.EXPANDING;
		
		return isLoadingOrExpanding;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		boolean isSavingOrExpanding = status == PlaylistStatus.SAVING 
				|| status == PlaylistStatus.EXPANDING;
		
		return isSavingOrExpanding;
	} 
	
	/**
	 * commit() writes synchronously, so a receiver that calls getStatus() on a broadcast sent
	 * after this call reads the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sharedPref = 
				getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor prefsEditor = sharedPref.edit();
			if (prefsEditor != null) {
				// Editor class built-in conversion from constant to string
				prefsEditor.putString(KEY_STATUS, status.name());
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audio77182_PlaylistManager() {
		super(CLASS_NAME);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * This runs on the main thread even while onHandleIntent() is busy on the worker. That is why
	 * cancellation is done here rather than waiting in the queue behind the current intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel request is handled here, before it is queued for onHandleIntent().
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action) == true) {
				// We've received a cancel request. First, make a note of that.
				cancelRequested = true;
				
				// Second, tell the store and the expander to cancel their tasks.
				if (playlistFileStore != null) {
					playlistFileStore.state = TaskState.CANCELLED;
				}
				
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns null whenever no playlist is restored: stale, missing, unreadable, cancelled or
	 * failed. A cancelled read sets no status here, so the status stays LOADING as the caller set
	 * it; a failed read sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		playlistFileStore = new PlaylistStore();
		if (playlistFileStore != null) {
			try {
				// Taken before the read, so age is measured from the moment loading started.
				long thisMoment = System.currentTimeMillis();
				playlistFileStore.readHeader(this, filename);
				// Only use what was read if the store was neither cancelled nor failed.
				if (playlistFileStore.isCancelled() == false
						&& playlistFileStore.isFailed() == false) {
					long ageMillis = thisMoment - playlistFileStore.timestamp;
					// A maxAgeMillis of zero or less turns the age check off. A negative age means
					// the stored timestamp lies in the future, and it counts as stale. Example:
					// with the one-day default of 86,400,000 ms, a file written 25 hours ago is
					// 90,000,000 ms old and is reported STALE without being restored.
					if (maxAgeMillis > 0
							&& (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistFileStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistFileStore.isFailed() == true) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfex) {
				// A missing file is not treated as an error worth a stack trace.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioex) {
				ioex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	/**
	 * Shared by ACTION_SAVE and save-after-expand. It replaces playlistFileStore, and while the
	 * status is SAVING, onDestroy() leaves that store's write alone. Ends in either a SAVED
	 * broadcast or an ERROR broadcast with status ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null
				|| filename == null
				|| "".equals(filename)) {
			// We can't save a null playlist to a null or empty filename.
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		playlistFileStore = new PlaylistStore(playlist);
		if (playlistFileStore != null) {
			try {
				playlistFileStore.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				// Broadcast the successful completion of this operation.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				this.sendBroadcast(broadcastIntent);
				// Our work is done
				return;
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
		
		// If we made it this far, we have failed to save the playlist.
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
	}

	/**
	 * Sends whatever the status field holds at the moment, so callers set the status first.
	 * Filename and playlist ID are added only when not null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * A store that is saving is left to finish even when the service is stopped. Reads, and writes
	 * under any other status, are cancelled.
	 */
	@Override
	public void onDestroy() {
		// Cancel a read or write still underway, unless the playlist is being saved,
		// and cancel an expander that is still working.
		if (status != PlaylistStatus.SAVING
				&& playlistFileStore != null) {
			if (playlistFileStore.isPending() == true
					|| playlistFileStore.isRunning() == true) {
				playlistFileStore.state = TaskState.CANCELLED;
			}
		}
		
		if (playlistExpander != null) {
			if (playlistExpander.isPending() == true
					|| playlistExpander.isRunning() == true) {
				playlistExpander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	/**
	 * IntentService calls this on its single worker thread, one intent at a time, so LOAD, EXPAND
	 * and SAVE never overlap within this service.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				// The default age below is an int product. 86,400,000 fits below Integer.MAX_VALUE
				// before widening to long, but the same form for 30 days, 2,592,000,000, would
				// overflow.
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age: one day (24 * 60 * 60 * 1000 milliseconds).
				final long maxAgeMS = 
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, 1000 * 60 * 60 * 24);
				
				Playlist loadedPlaylist;
				
				if (filename == null
						|| "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				else {
					// IntentService already runs this on a background thread.
					loadedPlaylist = loadPlaylist(filename, maxAgeMS);
					// Report a cancellation that happened while loading.
					if (cancelRequested == true
							|| (playlistFileStore != null
								&& playlistFileStore.isCancelled() == true)
							|| (playlistExpander != null
								&& playlistExpander.isCancelled() == true)) {
						// A cancel wins over a successful read: the loaded playlist is dropped and
						// currentPlaylist keeps its old value.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
				}
				
				if (loadedPlaylist != null) {
					if (loadedPlaylist != null) {
						// Broadcast that this service has finished loading the playlist.
						Intent localBroadcastIntent = new Intent();
						localBroadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						localBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is replaced before the broadcast goes out, so
						// receivers calling getCurrentPlaylist() already see it. The status
						// remains FRESH.
						Audio77182_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
						localBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
						this.sendBroadcast(localBroadcastIntent);
						// Our work is done
						return;
					}
				}
				else {
					// Broadcast that loading the playlist has failed.
					Intent localBroadcastIntent = new Intent();
					// EXTRA_STATUS tells receivers why loading failed: STALE, NOT_FOUND or
					// ERROR_LOADING.
					localBroadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					localBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					localBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
					localBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
					this.sendBroadcast(localBroadcastIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// The expanded playlist replaces the current one only once it is complete.
				final Playlist cachedPlaylist = Audio77182_PlaylistManager.getCurrentPlaylist();
				String requestedPlaylistID = null;
				Playlist expandedCachedPlaylist = null;
				
				if (cachedPlaylist != null) {
					requestedPlaylistID = cachedPlaylist.getId();
					// All four resource IDs must be supplied. 0 is never a valid resource ID, and
					// getStringArray() throws Resources.NotFoundException for it.
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename suppresses the save here. A null filename still
					// reaches savePlaylist(), which rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = 
							!"".equals(filename) 
							? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
							: false;
					
					if (cancelRequested == true) {
						// The cancel ends this intent here.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, cachedPlaylist.getId());
						return;
					}
					else if (cachedPlaylist != null) {
						// The track lists come from string array resources.
						Resources resources = this.getResources();
						if (resources != null) {
							// The expander is stored in the field before the long-running chain
							// starts, so onStartCommand() and onDestroy() can cancel it
							// mid-expansion.
							playlistExpander =
									new PlaylistExpander(cachedPlaylist.getId(), cachedPlaylist.getName());
							if (playlistExpander != null) {
								
								String[] files = resources.getStringArray(filesResID);
								String[] titles = resources.getStringArray(titlesResID);
								String[] descriptions = resources.getStringArray(descriptionsResID);
								String[] types = resources.getStringArray(typesResID);
								
								// The cached playlist's segment and pause settings are handed to
								// the expander as defaults for the expanded tracks.
								expandedCachedPlaylist = 
									playlistExpander
										.withTracks(cachedPlaylist.getTracks())
										.with(cachedPlaylist.getMode())
										.with(cachedPlaylist.getPosition())
										.with(cachedPlaylist.getFlags())
										.addTracks(files, titles, descriptions, types)
										.build();
							}
						}
					}
					
					// The field may still hold an expander from an earlier EXPAND in this
					// instance. Any expander reporting a cancel ends this intent with
					// CANCELLED_EXPANDING.
					if (playlistExpander != null) {
						if (playlistExpander.isCancelled() == true) {
							// Something has cancelled the playlist expander.
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, requestedPlaylistID);
							return;
						}
					}
					
					if (expandedCachedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedCachedPlaylist != null) {
							// Broadcast that this service has finished expanding the playlist.
							Intent localBroadcastIntent = new Intent();
							localBroadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							localBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast, so receivers see the expanded
							// playlist through getCurrentPlaylist().
							Audio77182_PlaylistManager.setCurrentPlaylist(expandedCachedPlaylist);
							localBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedCachedPlaylist.getId());
							this.sendBroadcast(localBroadcastIntent);
						}
						
						// We need to save this playlist to disk?
						if (saveAfterExpanding == true) {
							// Saving follows the EXPANDED broadcast, so the status then moves on
							// to SAVING and then SAVED or ERROR_SAVING.
							this.savePlaylist(expandedCachedPlaylist, filename);
						}
						
						// Our work is done
						return;
					}
					else {
						// Broadcast that this service has failed to expand the playlist.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, requestedPlaylistID);
					}
				}
				else {
					// Broadcast that this service has failed to expand the playlist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, requestedPlaylistID);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Set before the arguments are checked, so isSavingOrExpanding() reports true as
				// soon as the save intent is taken up.
				setStatus(PlaylistStatus.SAVING);
				
				String cfn = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(Audio77182_PlaylistManager.getCurrentPlaylist(), cfn);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Do nothing, because onStartCommand() has already taken care of this.
			}
		}
	}
}
