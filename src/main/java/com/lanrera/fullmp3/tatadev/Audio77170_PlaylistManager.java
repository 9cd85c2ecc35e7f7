/*
 * Runs playlist load, expand and save requests as an IntentService whose worker thread takes one
 * intent at a time, reporting results by broadcast with actions under the Audio77170 prefix. LOAD
 * fills the static currentPlaylist from a PlaylistStore file unless the file is too old. EXPAND
 * derives a larger playlist from currentPlaylist plus string-array resources, and can chain into a
 * save. SAVE writes currentPlaylist out. Progress is kept as a PlaylistStatus in a field and in a
 * preferences file of its own, which the static readers poll. A CANCEL intent is handled on
 * arrival in onStartCommand through volatile fields that the worker rechecks.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77170_PlaylistManager extends IntentService
{
	/**
	 * Written on the worker thread and read or cancelled from the main thread, hence volatile.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore playlistFile;
	/**
	 * Only a CANCEL intent sets this. The load path checks it after reading, and the expand path
	 * checks it before building.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status;
	
	/**
	 * Shared through static accessors, so it persists across service instances. A successful load
	 * or expand is the only thing that overwrites it.
	 */
	private static Playlist currentPlaylist;
	
	public Audio77170_PlaylistManager() 
	{
		super("Audio77170_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	static Playlist getCurrentPlaylist()
	{ return currentPlaylist; }

	static void setCurrentPlaylist(Playlist loadedPlaylist)
	{ currentPlaylist = loadedPlaylist; }
	
	/**
	 * Works without a running service because it reads the preferences file that setStatus writes;
	 * the two names must stay identical. Gives UNKNOWN if the key is absent. A stored name that
	 * matches no constant makes valueOf throw.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager", MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS")))
		{
			String saved = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(saved);
		}
		return status;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper wrapper)
	{
		boolean result = false;
		
		PlaylistStatus status = readStatus(wrapper);
		if (status == PlaylistStatus.SAVING)
		{ result = true; }
		else if (status == PlaylistStatus.EXPANDING)
		{ result = true; }
		
		return result;
	}

	/**
	 * True only while the status is LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper)
	{
		boolean result = false;
		
		PlaylistStatus status = readStatus(wrapper);
		if (status == PlaylistStatus.LOADING)
		{ result = true; }
		else if (status == PlaylistStatus.EXPANDING)
		{ result = true; }
		
		return result;
	}

	/**
	 * True only for EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper wrapper)
	{
		boolean result = false;
		
		PlaylistStatus status = readStatus(wrapper);
		if (status == PlaylistStatus.EXPANDING)
		{ result = true; }
		
		return result;
	}
	
	/**
	 * The field is updated before the preferences, so a broadcast sent right after this call
	 * carries the new value. commit blocks until the value is written.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		this.status = newStatus;
		
		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra carries the name of the status the caller has just set, which identifies
	 * the failure. Null filename or id values are simply omitted.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{ intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename); }
		if (playlistId != null)
		{ intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId); }
		sendBroadcast(intent);
	}
	
	/**
	 * Checks the header's age before reading the body. Returns the playlist only when the age
	 * check passes; otherwise it returns null with the status STALE, NOT_FOUND or ERROR_LOADING. A
	 * store that is cancelled but not failed leaves the status at LOADING for the caller to
	 * resolve.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist loaded = null;
		
		// Stored in the field so that onStartCommand and onDestroy can reach and cancel the read
		// in progress.
		playlistFile = new PlaylistStore();
		if (playlistFile != null)
		{
			try 
			{
				long now = System.currentTimeMillis();
				playlistFile.readHeader(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) 
				{
					// For example, with now = 100000000 and timestamp = 10000000, the age is
					// 90000000 ms, which exceeds the 86400000 default, so the status becomes STALE
					// and nothing is read.
					long ageMillis = now - playlistFile.timestamp;
					if ((maxAgeMillisecs > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillisecs)))
					{ setStatus(PlaylistStatus.STALE); }
					else
					{
						loaded = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistFile.isFailed())
				{ setStatus(PlaylistStatus.ERROR_LOADING); }
			}
			catch (FileNotFoundException ex) 
			{ setStatus(PlaylistStatus.NOT_FOUND); }
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return loaded;
	}
	
	/**
	 * Saves only when the playlist is non-null and the filename is neither null nor empty. A
	 * successful write broadcasts PLAYLIST_SAVED; otherwise the status becomes ERROR_SAVING and an
	 * error is broadcast.
	 */
	private void savePlaylist(Playlist newPlaylist, String filename)
	{
		if ((newPlaylist != null) && (filename != null) && !("".equals(filename)))
		{
			// Needed because the EXPAND path reaches this with the status at EXPANDED. SAVING also
			// keeps onDestroy from cancelling the write.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStore(newPlaylist);
			if (playlistFile != null)
			{
				try 
				{
					playlistFile.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent intent = new Intent();
					intent.setAction("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);				
				}
				catch (IOException e) 
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
		else
		{ 
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * A write in progress survives destruction only when the status is still SAVING. The expander
	 * is cancelled whenever it is running or pending.
	 */
	@Override
	public void onDestroy()
    {
		if (status != PlaylistStatus.SAVING)
		{
			if ((playlistFile != null) && (playlistFile.isRunning() || playlistFile.isPending()))
			{ playlistFile.state = TaskState.CANCELLED; }
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending()))
		{ expander.cancel(); }
		super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.action.LOAD".equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				long maxAgeMillis = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// An empty or missing filename skips the read and gives ERROR_LOADING at once.
				if ((filename != null) && !("".equals(filename)))
				{
					Playlist loaded = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after the read finishes, so a playlist that was read
					// completely is still discarded if any cancel signal was raised.
					if (!cancelled && ((playlistFile == null) || !playlistFile.isCancelled()) && ((expander == null) || !expander.isCancelled()))
					{
						if (loaded != null)
						{
							if (loaded != null)
							{
								Intent broadcast = new Intent();
								broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before sending, so a receiver reading
								// getCurrentPlaylist gets the loaded playlist.
								currentPlaylist = loaded;
								broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						}
						else
						{
							Intent broadcast = new Intent();
							broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason left by loadPlaylist, for example STALE or
							// NOT_FOUND.
							broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}				
					else
					{ 
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{ 
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} 
			else if ("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.action.EXPAND".equals(action)) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist toExpand = currentPlaylist;
				String playlistId = null;
				Playlist expanded = null;
				if (toExpand != null)
				{
					playlistId = toExpand.getId();
					// Resource ids fall back to 0 when the caller omits them.
					final int fileRss = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titleRss = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionRss = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypeRss = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty-string test, so saving is attempted and
					// savePlaylist answers with ERROR_SAVING.
					final boolean saveAfterExpanding = 
							(!("".equals(filename)) && 
								intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, toExpand.getId());
						return;
					}
					else if (toExpand != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							// Starts from the current playlist's id and name, copies its tracks,
							// mode, position and flags, then appends one track per entry of the
							// four parallel arrays.
							expander = new PlaylistExpander(toExpand.getId(), toExpand.getName());
							if (expander != null)
							{
								String[] filenames = res.getStringArray(fileRss);
								String[] titles = res.getStringArray(titleRss);
								String[] descriptions = res.getStringArray(descriptionRss);
								String[] trackTypes = res.getStringArray(trackTypeRss);
								expanded = expander.withTracks(toExpand.getTracks()).
										with(toExpand.getMode()).
										with(toExpand.getPosition()).
										with(toExpand.getFlags()).
										addTracks(filenames, titles, descriptions, trackTypes).build();
							}
						}					
					}
					// A cancel raised during build takes priority, even though build returned a
					// playlist.
					if ((expander != null) && expander.isCancelled())
					{ 
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expanded != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before the broadcast,
							// and the broadcast carries its id.
							currentPlaylist = expanded;
							broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
							sendBroadcast(broadcast);
						}
						// Happens after EXPANDED has been broadcast, so the status later changes
						// to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
						{
							savePlaylist(expanded, filename);
						}
					}
					else 
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{ 
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}				
			}
			else if ("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.action.SAVE".equals(action)) 
			{
				// Marked before the input check, so a missing currentPlaylist or filename ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} 
			else if ("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.action.CANCEL".equals(action)) 
			{
				// Cancellation is handled in onStartCommand
			} 
		}
	}

    /**
     * Called on the main thread for every intent before it is queued, which lets CANCEL interrupt
     * work that onHandleIntent is still doing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	if (intent != null)
    	{
    		final String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.action.CANCEL".equals(action)) 
			{
				// Set before the store and expander are cancelled, so the worker's later checks
				// see the cancel.
				cancelled = true;
				if (playlistFile != null)
				{ playlistFile.state = TaskState.CANCELLED; }
				if (expander != null)
				{ expander.cancel(); }
				stopSelf();
			} 
    	}
    	
    	// Every intent, including CANCEL, is still passed to the superclass, which queues it for
    	// onHandleIntent.
    	return super.onStartCommand(intent, flags, startId);
    }
}
