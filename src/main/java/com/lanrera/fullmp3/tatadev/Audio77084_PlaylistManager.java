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
 * A background service that loads, saves and expands Playlist instances.
 *
 */
public class Audio77084_PlaylistManager extends IntentService
	{
	//
	// CONSTANTS
	//
	
	/**
	 * Name of the shared preferences file:
	 */
	private static final String SETTINGS_PREFS_FILENAME = "com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager";
	
	/**
	 * Key for the shared preference for the status code:
	 */
	private static final String PREFS_STATUS = "STATUS";
	
	/**
	 * Intent action codes passed when calling this service:
	 */
	public static final String		ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.action.CANCEL";
	/**
	 * Action names carry this class's own prefix, so they match no other service's actions. CANCEL
	 * is acted on in onStartCommand, not in onHandleIntent.
	 */
	public static final String		ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.action.LOAD";
	public static final String		ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.action.SAVE";
	public static final String		ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.action.EXPAND";
	
	/**
	 * Keys for extra data passed when calling this service:
	 */
	public static final String		EXTRA_MAX_TRACK_AGE_MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Extra keys carry no class-specific part. Absent resource IDs are read as 0 and an absent
	 * maximum age as one day.
	 */
	public static final String		EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
	public static final String		EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
	public static final String		EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String		EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String		EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
	public static final String		EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
	public static final String		EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
	public static final String		EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Intent action codes broadcast when a task this class carries out completes or fails:
	 */
	public static final String		BROADCAST_PLAYLIST_SAVED = "com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * LOADED and EXPANDED are sent only after currentPlaylist has been replaced. NOT_LOADED and
	 * ERROR carry the status that explains the outcome.
	 */
	public static final String		BROADCAST_PLAYLIST_LOADED = "com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String		BROADCAST_PLAYLIST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String		BROADCAST_PLAYLIST_EXPANDED = "com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String		BROADCAST_ERROR = "com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.ERROR";
	
	
	//
	// FIELDS
	//
	
	/**
	 * The current playlist:
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Object that implements file-system access:
	 */
	private volatile PlaylistStore playlistFile;
	
	/**
	 * Object that implements the background process that builds playlists:
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * True if the service has been cancelled: 
	 */
	private volatile boolean cancelled;
	
	/**
	* Tags the current status of the service:
	*/
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	
	//
	// CONSTRUCTORS & INITIALISATION
	//
	
	/**
	 * Default constructor
	 */
	public Audio77084_PlaylistManager()
		{
		// This names the IntentService worker thread, which handles queued intents one at a time
		// in arrival order.
		super("Audio77084_PlaylistManager");
		}
	
	
	//
	// GETTER METHODS
	//
	
	/**
	 * @return
	 * 			the current playlist
	 */
	static Playlist getCurrentPlaylist()
		{
		// currentPlaylist is static, so it outlives this service instance and is shared across the
		// process. It is null until a load or expand succeeds or the setter is called.
		return currentPlaylist;
		}
	
	
	//
	// SETTER METHODS
	//
	
	/**
	 * @param playlist
	 * 			the new current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist)
		{
		// Setting the playlist here sends no broadcast; listeners hear of changes only through
		// LOADED and EXPANDED.
		currentPlaylist = playlist;
		}
	
	
	//
	// OTHER BUSINESS METHODS
	//
	
	/**
	 * Loads a playlist from the device internal storage: this can take time so it must
	 * NOT be called from the main UI thread.
	 * 
	 * @param filename
	 * 			the name of the playlist file
	 * 
	 * @param maxAgeMilliSecs
	 * 			the maximum age, in milliseconds, beyond which loaded playlists are rejected as
	 * 			being too old - set zero or negative for no limit
	 * 				
	 * @return
	 * 			NULL if the playlist cannot be loaded, otherwise the playlist loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
		{
		Playlist result = null;
		long ageOfPlaylist;
		
		// Instantiate the file processor:
		playlistFile = new PlaylistStore();
		
		if (playlistFile != null)
			{
			// Load data from the playlist file:
			try
				{
				// The time is taken before the read, so time spent loading does not count towards
				// the playlist's age.
				long now = System.currentTimeMillis();
				playlistFile.readHeader(this, filename);
				// A failure reported without throwing sets ERROR_LOADING. On cancel no status is
				// set here, and the caller reports CANCELLED_LOADING.
				if (playlistFile.isCancelled() || playlistFile.isFailed())
					{
					// The task was cancelled or did not complete:
					result = null;
					if (playlistFile.isFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				else
					{
					// Do not use the playlist if:
					// - it is more than maxAgeMilliSecs milliseconds old, OR
					// - the system time was set earlier and so the age is negative
					// If maxAgeMilliSecs is not positive, no such restriction applies
					ageOfPlaylist = now - playlistFile.timestamp;
					// With the default 86,400,000 ms, an age of 90,000,000 ms is STALE, and so is
					// an age of -1,000 ms after the clock moved back. With maxAgeMilliSecs 0, both
					// would be accepted.
					if (maxAgeMilliSecs > 0 && (ageOfPlaylist < 0 || ageOfPlaylist > maxAgeMilliSecs))
						{
						// The playlist has expired:
						result = null;
						setStatus(PlaylistStatus.STALE);
						}
					else
						{
						// Got a playlist:
						result = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						}
					}
				}
			catch (FileNotFoundException e)
				{
				// FileNotFoundException is an IOException, so this catch must stay first; placed
				// after the general one it would not compile.
				result = null;
				setStatus(PlaylistStatus.NOT_FOUND);
				}
			catch (IOException e)
				{
				// Processing error:
				e.printStackTrace();
				result = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		
		return result;
		}
	
	/**
	 * Convenience method to read the status from persistent storage.
	 *
	 * @param context
	 * 			the Context in which to read the status.
	 * 
	 * @return
	 * 			the status code.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
		{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// The static helpers have no service instance, so they read the status that setStatus
		// wrote to this class's own preferences file.
		SharedPreferences prefs = context.getSharedPreferences(
				SETTINGS_PREFS_FILENAME, Context.MODE_PRIVATE);
		// A missing key yields UNKNOWN, as when no status has ever been stored.
		if (prefs != null
				&& prefs.contains(PREFS_STATUS))
			{
			// Enum.valueOf throws IllegalArgumentException if the stored text is not a
			// PlaylistStatus name, so only setStatus should write this key.
			result = PlaylistStatus.valueOf(
					prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		return result;
		}
	
	/**
	 * Convenience method that checks if the service is expanding the playlist.
	 * 
	 * @param context
	 * 			the Activity or ContextWrapper from which to check the status.
	 * 
	 * @return
	 * 			TRUE if the PlaylistManager is expanding the playlist.
	 */
	static boolean isExpanding(ContextWrapper context)
		{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
		}
	
	/**
	 * Convenience method that checks if the service is loading or expanding the playlist.
	 * 
	 * @param context
	 * 			the Activity or ContextWrapper from which to check the status.
	 * 
	 * @return
	 * 			TRUE if the PlaylistManager is loading or expanding the playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
		{
		PlaylistStatus status = readStatus(context);
		// These report the last stored status, which stays until the next setStatus call; nothing
		// here resets it when the service stops.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
		}
	
	/**
	 * Convenience method that checks if the service is saving or expanding the playlist.
	 * 
	 * @param context
	 * 			the Activity or ContextWrapper from which to check the status.
	 * 
	 * @return
	 * 			TRUE if the PlaylistManager is saving or expanding the playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
		{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
		}

	/**
	 * Saves the current playlist to the device internal storage.
	 * This can take time so it must NOT be called from the main UI thread.
	 * 
	 * @param playlist
	 * 			the current Playlist
	 * 
	 * @param filename
	 * 			the filename to write to
	 */
	private void savePlaylist(Playlist playlist, String filename)
		{
		// A null playlist or a null or empty filename ends as ERROR_SAVING with an error
		// broadcast, before any store is created.
		if (playlist == null || filename == null || "".equals(filename))
			{
			// Abort:
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
			}
		
		// Instantiate the processor:
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new PlaylistStore(playlist);
		if (playlistFile == null)
			{
			// Abort!
			return;
			}
		
		// Write data to file:
		try
			{
			// SAVED and its broadcast follow only a save that returned without an IOException.
			playlistFile.write(this, filename);
			
			setStatus(PlaylistStatus.SAVED);
			
			// Notify the listeners:
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
			}
		catch (IOException e)
			{
			// Processing error:
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			}
		}
	
	/**
	 * Sets the status code in the instance variable and in persistent storage.
	 * 
	 * @param newStatus
	 * 			the new status code
	 */
	private void setStatus(PlaylistStatus newStatus)
		{
		// Set the status in the instance variable:
		status = newStatus;
		
		// Set the status in shared preference storage:
		SharedPreferences prefs =
				getSharedPreferences(SETTINGS_PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null)
			{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
				{
				// commit() writes synchronously, so readStatus in another component sees this
				// value before any broadcast sent next.
				editor.putString(PREFS_STATUS, newStatus.name());
				editor.commit();
				}
			}
		}
	
	/**
	 * Broadcast an event that signals an error.
	 */
	private void broadcastError(String filename, String playlistID)
		{
		// Notify the listeners:
		Intent intent = new Intent();
		// This reads the status field, so callers must call setStatus first; EXTRA_STATUS then
		// tells receivers which step failed.
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		// The filename and playlist ID extras are left out when null, so receivers must allow for
		// either being missing.
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		sendBroadcast(intent);
		}
	
	
	//
	// OVERRIDDEN ANCESTOR METHODS
	//
	
	/**
	 * Called when the Service is created:
	 * This gets called in the UI (main) thread
	 */
	@Override
	public void onCreate()
		{
		super.onCreate();
		}
	
	/**
	 * Called prior to the Service being destroyed:
	 * This gets called in the UI (main) thread
	 */
	@Override
	public void onDestroy()
		{
		// Cancel file IO or processing:
		if (status != PlaylistStatus.SAVING
				&& playlistFile != null
				&& (playlistFile.isPending() || playlistFile.isRunning()))
			{
			// A save in progress is never flagged CANCELLED here, so a write that has begun is
			// left to finish.
			playlistFile.state = TaskState.CANCELLED;
			}
		
		// Cancel background processing:
		if (expander != null && (expander.isPending() || expander.isRunning()))
			{
			// Only a pending or running expander is cancelled; a finished one is left as it is.
			expander.cancel();
			}
		
		super.onDestroy();
		}
	
	/**
	 * Called by the OS to process the Intent that starts this Service:
	 * This is called in a background thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
		{
		String action;
		
		// Process the Intent:
		if (intent != null)
			{
			// Get the action code:
			action = intent.getAction();
			
			// Load playlist:
			if (ACTION_LOAD.equals(action))
				{
				// Get the extra data in the Intent (default maximum age: one day):
				setStatus(PlaylistStatus.LOADING);
				// The default maximum age is 86,400,000 ms (24 × 60 × 60 × 1000, one day). Pass 0
				// or less to accept any age.
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxTrackAge = intent.getLongExtra(
						EXTRA_MAX_TRACK_AGE_MILLISECS,
						86400000L);
				
				// Load data from file:
				if (filename != null && !"".equals(filename))
					{
					// Try to load the playlist:
					Playlist tmpPlaylist = loadPlaylist(filename, maxTrackAge);
					
					// If the service or a task was cancelled, bail out:
					if (!cancelled
							&& (playlistFile == null || !playlistFile.isCancelled())
							&& (expander == null || !expander.isCancelled()))
						{
						// The cancel test above runs after the read. An expander left from an
						// earlier EXPAND on this instance also counts towards it.
						if (tmpPlaylist != null)
							{
							// We have got a playlist:
							if (tmpPlaylist != null)
								{
								// Broadcast an event to notify the listeners:
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								// A receiver's filter must list CATEGORY_DEFAULT, since every
								// category on a broadcast Intent has to appear in the filter to
								// match.
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced before sendBroadcast, so a receiver
								// calling getCurrentPlaylist gets the loaded playlist.
								currentPlaylist = tmpPlaylist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcast);
								}
							}
						else
							{
							// Broadcast an event to notify the listeners:
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status set by loadPlaylist lets receivers tell a stale file from
							// a missing or unreadable one.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
							}
						}
					else
						{
						// Broadcast an event to notify the listeners:
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// A CANCEL seen after the read ends here even when a playlist was loaded,
						// and currentPlaylist is left unchanged.
						broadcastError(filename, null);
						}
					}
				else
					{
					// Filename missing: abort!
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					}
				}
			
			// Build playlist:
			else if (ACTION_EXPAND.equals(action))
				{
				// Get the extra data in the Intent:
				setStatus(PlaylistStatus.EXPANDING);
				// The static playlist is read once into a local, so a setCurrentPlaylist call
				// during the build does not change the base being expanded.
				Playlist basePlaylist = currentPlaylist;
				if (basePlaylist != null)
					{
					Playlist fullPlaylist = null;
					// The ID is kept up front so that every error broadcast below can name the
					// base playlist.
					String basePlaylistID = basePlaylist.getId();
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// The flag is read only for a non-empty filename. savePlaylist itself turns a
					// null or empty name into ERROR_SAVING.
					if (!"".equals(filename))
						{
						saveAfterExpanding =
								intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
						}
					
					// Expand the playlist:
					if (cancelled)
						{
						// Another thread issued the CANCEL event: abort!
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						}
					else
						{
						if (basePlaylist != null)
							{
							Resources resources = getResources();
							if (resources != null)
								{
								// The expander is stored in the field before build, so
								// onStartCommand and onDestroy can cancel it from the main thread
								// while it runs.
								expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
								if (expander != null)
									{
									// Extract the resources (CPU intensive):
									String[] rawFiles = resources.getStringArray(filesResID);
									String[] rawTitles = resources.getStringArray(titlesResID);
									String[] rawDescr = resources.getStringArray(descrResID);
									String[] tmpTrackTypes = resources.getStringArray(trackTypesResID);
									
									// Now try to expand the playlist (CPU intensive):
									fullPlaylist = expander
											.withTracks(basePlaylist.getTracks())
											.with(basePlaylist.getMode())
											.with(basePlaylist.getPosition())
											.with(basePlaylist.getFlags())
											.addTracks(rawFiles, rawTitles, rawDescr, tmpTrackTypes)
											.build();
									}
								}
							}
						}
					
					// If the expansion was cancelled, bail out:
					if (status == PlaylistStatus.CANCELLED_EXPANDING)
						{
						// Already reported above
						}
					else if (expander != null && expander.isCancelled())
						{
						// Another thread issued the CANCEL event:
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// This is checked after build, so a cancel during the build wins even if
						// build returned a playlist, and currentPlaylist stays unchanged.
						broadcastError(null, basePlaylistID);
						}
					else
						{
						if (fullPlaylist != null)
							{
							// We have an expanded playlist:
							setStatus(PlaylistStatus.EXPANDED);
							
							if (fullPlaylist != null)
								{
								// Broadcast an event to notify the listeners:
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist is replaced before the broadcast, so receivers read
								// the expanded playlist.
								currentPlaylist = fullPlaylist;
								broadcast.putExtra(EXTRA_PLAYLIST_ID, fullPlaylist.getId());
								sendBroadcast(broadcast);
								}
							
							// Write data to file if the current playlist is to be saved:
							if (saveAfterExpanding)
								{
								// The save runs after the EXPANDED broadcast, so the status then
								// moves on to SAVING and then SAVED or ERROR_SAVING.
								savePlaylist(fullPlaylist, filename);
								}
							}
						else
							{
							// We failed to get a full playlist:
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, basePlaylistID);
							}
						}
					}
				else
					{
					// No playlist to expand: abort!
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					}
				}
			
			// Save playlist:
			else if (ACTION_SAVE.equals(action))
				{
				setStatus(PlaylistStatus.SAVING);
				// The playlist is taken from the static field when this intent is handled, not
				// when it was sent.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				}

			// Cancel the service:
			else if (ACTION_CANCEL.equals(action))
				{
				// Nothing to do: handled in onStartCommand
				}
			}
		}
	
	/**
	 * Called when a job is submitted to the IntentService queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
		{
		// If the action is CANCEL, we stop the service straight away without waiting for
		// onHandleIntent() to stop: this is because we want the service to stop quickly.
		if (intent != null)
			{
			// This runs on the main thread before the intent is queued, so CANCEL acts while the
			// worker is still busy with an earlier intent. The volatile fields make the change
			// visible to that worker.
			if (ACTION_CANCEL.equals(intent.getAction()))
				{
				// Set the flag (used in processing):
				cancelled = true;
				
				// Force the termination of file IO:
				if (playlistFile != null)
					playlistFile.state = TaskState.CANCELLED;
				
				// Force the termination of background processing:
				if (expander != null)
					expander.cancel();
				
				// Stop the service without waiting for the processing thread to complete
				// all the work in the IntentQueue (which may take long):
				stopSelf();		
				}
			}
		// The CANCEL intent is still queued and ignored by onHandleIntent. cancelled is never
		// reset in this class, so later LOAD and EXPAND intents on this instance end as cancelled.
		return super.onStartCommand(intent, flags, startId);
		}
	
	}
