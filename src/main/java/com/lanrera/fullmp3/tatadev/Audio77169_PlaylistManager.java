/*
 * Runs playlist load, expand and save requests as an IntentService, handling one intent at a time
 * on its worker thread and reporting each outcome by broadcast. LOAD reads a stored playlist
 * through PlaylistStore, rejects it when it is older than the requested age, and publishes it in
 * the static currentPlaylist. EXPAND builds a new playlist from currentPlaylist plus tracks named
 * in four string-array resources, and may then save it. SAVE writes currentPlaylist to a file.
 * Each step records a PlaylistStatus both in a field and in private SharedPreferences, so other
 * components can poll progress through the static helpers. CANCEL is acted on in onStartCommand,
 * outside the worker queue, by setting volatile state that the running handler checks.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77169_PlaylistManager extends IntentService
{
	/**
	 * Volatile because onStartCommand and onDestroy read and cancel these on the main thread,
	 * while onHandleIntent assigns them on the worker thread.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore playlistFile;
	/**
	 * Set only by a CANCEL intent; onHandleIntent checks it after a load and before an expand.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the last value passed to setStatus; the error and not-loaded broadcasts report its
	 * name.
	 */
	private volatile PlaylistStatus status;
	
	/**
	 * Static, so it outlives each service instance and is shared with callers through the two
	 * accessors. Only a successful load or expand replaces it.
	 */
	private static Playlist currentPlaylist;
	
	public Audio77169_PlaylistManager() 
	{
		super("Audio77169_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	static Playlist getCurrentPlaylist()
	{ return currentPlaylist; }

	static void setCurrentPlaylist(Playlist loadedPlaylist)
	{ currentPlaylist = loadedPlaylist; }
	
	/**
	 * Reads the status from the same preferences file that setStatus writes, so any component with
	 * a context can call it even while the service is stopped. Returns UNKNOWN when nothing has
	 * been stored. The stored string must name an existing constant, because valueOf throws for
	 * any other name.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager", MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS")))
		{
			String saved = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(saved);
		}
		return status;
	}
	
	/**
	 * True only for SAVING or EXPANDING; LOADING and every finished state give false.
	 */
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

	static boolean isExpanding(ContextWrapper wrapper)
	{
		boolean result = false;
		
		PlaylistStatus status = readStatus(wrapper);
		if (status == PlaylistStatus.EXPANDING)
		{ result = true; }
		
		return result;
	}
	
	/**
	 * commit writes synchronously on the calling thread, so a readStatus call made after this
	 * returns sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		this.status = newStatus;
		
		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager", MODE_PRIVATE);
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
	 * Callers set the status first, so the STATUS extra tells receivers which step failed. The
	 * filename and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{ intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename); }
		if (playlistId != null)
		{ intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId); }
		sendBroadcast(intent);
	}
	
	/**
	 * Reads the header first so the timestamp can be checked before the whole playlist is read.
	 * Returns null and leaves the status as STALE, NOT_FOUND or ERROR_LOADING for those outcomes.
	 * If the store reports cancelled without failing, the status stays LOADING and the caller
	 * detects the cancel through playlistFile.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist loaded = null;
		
		// Kept in the field rather than a local so that a CANCEL arriving mid-read can mark this
		// store cancelled.
		playlistFile = new PlaylistStore();
		if (playlistFile != null)
		{
			try 
			{
				// Taken before the header read, so the time spent reading is not counted as age.
				long now = System.currentTimeMillis();
				playlistFile.readHeader(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) 
				{
					long ageMillis = now - playlistFile.timestamp;
					// A max age of zero or less turns the check off. With the default of 86400000
					// ms (24 hours), a header 90000000 ms old is stale. A timestamp in the future
					// gives a negative age and is also treated as stale.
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
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast.
	 * Success sets SAVED and broadcasts PLAYLIST_SAVED with the filename. An IOException gives
	 * ERROR_SAVING.
	 */
	private void savePlaylist(Playlist newPlaylist, String filename)
	{
		if ((newPlaylist != null) && (filename != null) && !("".equals(filename)))
		{
			// Set here as well because EXPAND calls this directly after setting EXPANDED. While
			// the status is SAVING, onDestroy leaves the store alone.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStore(newPlaylist);
			if (playlistFile != null)
			{
				try 
				{
					playlistFile.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent intent = new Intent();
					intent.setAction("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * While SAVING, the store is left running so that a write is not cut short; under any other
	 * status, a running or pending store is cancelled. A running or pending expander is cancelled
	 * in every case.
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
			if ("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.action.LOAD".equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// When the extra is absent the default is 86400000 ms, one day.
				long maxAgeMillis = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if ((filename != null) && !("".equals(filename)))
				{
					Playlist loaded = loadPlaylist(filename, maxAgeMillis);
					// Any of three cancel signals turns the outcome into CANCELLED_LOADING, even
					// if a playlist was read: the flag, a cancelled store, or a cancelled
					// expander.
					if (!cancelled && ((playlistFile == null) || !playlistFile.isCancelled()) && ((expander == null) || !expander.isCancelled()))
					{
						if (loaded != null)
						{
							if (loaded != null)
							{
								Intent broadcast = new Intent();
								broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Published before the broadcast is sent, so receivers that call
								// getCurrentPlaylist see the new playlist.
								currentPlaylist = loaded;
								broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						}
						else
						{
							Intent broadcast = new Intent();
							broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status left by loadPlaylist, such as STALE or NOT_FOUND, tells
							// receivers why nothing was loaded.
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
			else if ("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.action.EXPAND".equals(action)) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist toExpand = currentPlaylist;
				String playlistId = null;
				Playlist expanded = null;
				if (toExpand != null)
				{
					playlistId = toExpand.getId();
					// Each resource id is 0 when its extra is absent.
					final int fileRss = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titleRss = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionRss = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypeRss = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
					// "".equals(filename) is false for null, so a missing filename still allows a
					// save attempt, which savePlaylist then reports as ERROR_SAVING.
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
							// The result keeps the current id, name, existing tracks, mode,
							// position and flags, and appends tracks built from the four parallel
							// arrays.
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
					// Checked before the result, so a cancel that lands during build wins over a
					// non-null playlist.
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
							broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expanded;
							broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
							sendBroadcast(broadcast);
						}
						// The save runs after the EXPANDED broadcast, so the status moves on from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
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
			else if ("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.action.SAVE".equals(action)) 
			{
				// The status is SAVING before savePlaylist checks its inputs; a null
				// currentPlaylist then turns it into ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} 
			else if ("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.action.CANCEL".equals(action)) 
			{
				// Cancellation is handled in onStartCommand
			} 
		}
	}

    /**
     * Runs on the main thread as each intent arrives, so a CANCEL takes effect while the worker is
     * still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	if (intent != null)
    	{
    		final String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.action.CANCEL".equals(action)) 
			{
				cancelled = true;
				if (playlistFile != null)
				{ playlistFile.state = TaskState.CANCELLED; }
				if (expander != null)
				{ expander.cancel(); }
				// The flag and both cancel calls above come first, so the running handler sees the
				// cancel as the service stops.
				stopSelf();
			} 
    	}
    	
    	// The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
    	// it.
    	return super.onStartCommand(intent, flags, startId);
    }
}
