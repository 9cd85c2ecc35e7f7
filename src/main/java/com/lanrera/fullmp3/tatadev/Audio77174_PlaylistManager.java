/*
 * Handles playlist load, expand and save requests serially on the IntentService worker thread and
 * announces each result by broadcast. For LOAD it reads the stored header through PlaylistStore,
 * rejects it if older than a maximum age, and only then reads the playlist itself. For EXPAND it
 * feeds the current playlist and four string-array resources to PlaylistExpander, and for SAVE it
 * writes the current playlist. The loaded or expanded playlist is kept in a static field, every
 * status change is written to private preferences for the static query helpers, and CANCEL
 * requests handled on the main thread in onStartCommand set volatile state the worker tests.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77174_PlaylistManager extends IntentService
{
	/**
	 * Results are sent as one of these five actions in the default category, with details in the
	 * extras below.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.ERROR";
	/**
	 * Load playlist from storage.
	 */
	private static final String ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.action.LOAD";
	/**
	 * Expand the current playlist with resource arrays.
	 */
	private static final String ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.action.EXPAND";
	/**
	 * Save current playlist.
	 */
	private static final String ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.action.SAVE";
	/**
	 * Cancel playlist service.
	 */
	private static final String ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.action.CANCEL";
	/**
	 * These keys name both request parameters and result-broadcast fields; EXTRA_STATUS holds a
	 * PlaylistStatus name.
	 */
	private static final String EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
	/**
	 * Set on the main thread by CANCEL and read on the worker thread, hence volatile; nothing
	 * resets it, so it holds for the rest of this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Hold the store and expander of the latest request so onStartCommand and onDestroy can reach
	 * work in progress on the worker thread.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	/**
	 * Last status in memory; setStatus also persists it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Preferences file holding the persisted status under FIELD_STATUS.
	 */
	private static final String PLAYLIST_MANAGER_SERVICE_PREFS_NAME = "com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager";
	private static final String FIELD_STATUS = "STATUS";
	/**
	 * Static, so it is shared across instances and with other classes through the accessors.
	 * Successful LOAD and EXPAND replace it, and EXPAND and SAVE read it as input.
	 */
	private static Playlist currentPlaylist;
	static Playlist getCurrentPlaylist()
	{
		return(currentPlaylist);
	}
	static void setCurrentPlaylist(Playlist playlist)
	{
		Audio77174_PlaylistManager.currentPlaylist = playlist;
	}
	public Audio77174_PlaylistManager()
	{
		// The name labels the worker thread running onHandleIntent.
		super("Audio77174_PlaylistManager");
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	@Override
	public void onDestroy()
	{
		// While status is SAVING the store is not marked cancelled, so a save in progress at
		// destruction can finish; a load is cancelled.
		if(this.status != PlaylistStatus.SAVING && this.playlistStore != null)
		{
			if(this.playlistStore.isPending() || this.playlistStore.isRunning())
			{
				this.playlistStore.state = TaskState.CANCELLED;
			}
		}
		if(this.expander != null)
		{
			if(this.expander.isPending() || this.expander.isRunning())
			{
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is persisted before any work so the status helpers report the load while
				// it runs.
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 1000*60*60*24 = 86,400,000 ms, one day; 0 or a
				// negative value turns the age check off.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000*60*60*24);
				// A null or empty filename is reported as ERROR_LOADING without creating a store.
				if(filename != null && !"".equals(filename))
				{
					final Playlist loadedPlaylist = this.loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is tested after loading and wins over the result, so a playlist
					// read just before a cancel is not published.
					if(this.cancelled || ((this.playlistStore != null) && this.playlistStore.isCancelled()) 
							|| ((this.expander != null) && this.expander.isCancelled()))
					{
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if(loadedPlaylist == null)
					{
						// The status extra gives the reason nothing was loaded: STALE, NOT_FOUND
						// or ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
					else
					{
						if(loadedPlaylist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static field is updated before the broadcast so receivers
							// calling getCurrentPlaylist get the loaded playlist.
							currentPlaylist = loadedPlaylist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} 
			else if (ACTION_EXPAND.equals(action))
			{
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if(playlist != null)
				{
					Playlist expandedPlaylist = null;
					final String playlistId = playlist.getId();
					// Each id must name a string-array resource; an absent extra reads as 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpando = false;
					// The save flag is read only when the filename is not the empty string. A null
					// filename still passes, and savePlaylist then reports ERROR_SAVING.
					if(!("".equals(filename)))
					{
						saveAfterExpando = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// A cancel received before building is reported and ends the request here, so
					// no expander is created.
					if(this.cancelled)
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else if(playlist != null)
					{
						Resources resources = this.getResources();
						if(resources != null)
						{
							this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if(this.expander != null)
							{
								String resourceFiles[] = resources.getStringArray(filesResId);
								String resourceTitles[] = resources.getStringArray(titlesResId);
								String resourceDesc[] = resources.getStringArray(descriptionsResId);
								String resourceTrackTypes[] = resources.getStringArray(trackTypesResId);
								// The builder starts from the current playlist's tracks, current
								// index, repeat mode and play order, then receives the four
								// resource arrays before build returns the new playlist.
								expandedPlaylist = this.expander.withTracks(playlist.getTracks()).with(playlist.getCurrentIndex()).setRepeatMode(playlist.getRepeatMode()).with(playlist.getPlayOrder()).addTracks(resourceFiles, 
										resourceTitles, resourceDesc, resourceTrackTypes).build();
							}
						}
					}
					// After building, cancellation is judged from the expander's own state only.
					if((this.expander != null) && this.expander.isCancelled())
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if(expandedPlaylist == null)
					{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else
					{
						this.setStatus(PlaylistStatus.EXPANDED);
						if(expandedPlaylist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting, as in LOAD.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Saving happens after the EXPANDED broadcast on the same thread, so
						// receivers see PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
						if(saveAfterExpando)
						{
							this.savePlaylist(expandedPlaylist, filename);
						}
					}
				}
				else
				{
					// With no current playlist the error broadcast has neither filename nor
					// playlist id.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// savePlaylist repeats the SAVING status and checks for a null playlist or
				// filename.
				this.setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				this.savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{// handled in onStartCommand instead
			}
		}
	}
	/**
	 * Called on the main thread for each start request before it is queued, which lets CANCEL
	 * reach work the worker is already doing. The cancel intent still goes to super and is queued,
	 * and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				this.cancelled = true;
				if(this.playlistStore != null)
				{
					this.playlistStore.state = TaskState.CANCELLED;
				}
				if(this.expander != null)
				{
					this.expander.cancel();
				}
				// Stops the service after flagging cancellation; onDestroy then cancels an
				// expander still pending or running.
				this.stopSelf();
			}
		}
		return(super.onStartCommand(intent, flags, startId));
	}
	/**
	 * Gives back a playlist only for a fresh stored copy. Otherwise it returns null with status
	 * STALE, ERROR_LOADING or NOT_FOUND, or with status still LOADING if the store was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilisecs)
	{
		Playlist playlist = null;
		this.playlistStore = new PlaylistStore();
		if(this.playlistStore != null)
		{
			try
			{
				// Taken before reading, so age counts from the start of the request.
				long now = System.currentTimeMillis();
				// readHeader supplies the timestamp; readPlaylist runs only when the age check
				// passes, so a stale or failed file is read no further. FileNotFoundException is
				// caught ahead of IOException, as Java requires for a subclass.
				this.playlistStore.readHeader(this, filename);
				if(!this.playlistStore.isCancelled() && !this.playlistStore.isFailed())
				{
					long age = now - this.playlistStore.timestamp;
					// Example: maxAge 86,400,000 with a timestamp 90,000,000 ms in the past gives
					// STALE; a future timestamp makes age negative and also gives STALE.
					if((maxAgeMilisecs > 0) && (age < 0 || age > maxAgeMilisecs))
					{
						this.setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = this.playlistStore.readPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
				else if(this.playlistStore.isFailed())
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{// no saved playlist file yet
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return(playlist);
	}
	/**
	 * Works from any app component because it reads preferences, not the service. It yields
	 * UNKNOWN before the first setStatus, and valueOf throws IllegalArgumentException if the
	 * stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper caller)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = caller.getSharedPreferences(PLAYLIST_MANAGER_SERVICE_PREFS_NAME,
				Context.MODE_PRIVATE);
		if(pref != null && pref.contains(FIELD_STATUS))
		{
			status = PlaylistStatus.valueOf(pref.getString(FIELD_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return(status);
	}
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist or a null or empty filename fails before any store is made, and the
		// error broadcast then omits a null filename.
		if(playlist == null || filename == null || "".equals(filename))
		{
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
			return;
		}
		this.setStatus(PlaylistStatus.SAVING);
		// Replacing the field lets onDestroy find this store; with status SAVING it leaves the
		// store alone.
		this.playlistStore = new PlaylistStore(playlist);
		if(this.playlistStore == null)
		{
			return;
		}
		try
		{
			this.playlistStore.write(this, filename);
			// Reached only when write returns without throwing.
			this.setStatus(PlaylistStatus.SAVED);
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			this.sendBroadcast(intent);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}
	/**
	 * The field is updated first because broadcastError reads it. commit is synchronous, so
	 * getStatus sees the value once this returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences pref = this.getSharedPreferences(PLAYLIST_MANAGER_SERVICE_PREFS_NAME,
				Context.MODE_PRIVATE);
		if(pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if(editor != null)
			{
				editor.putString(FIELD_STATUS, status.name());
				editor.commit();
			}
		}
	}
	/**
	 * The status extra lets receivers distinguish cancelled from failed requests; filename and
	 * playlist id are included only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if(filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.sendBroadcast(intent);
	}
	/**
	 * These read the persisted status, which keeps its last value after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper caller)
	{
		return(getStatus(caller) == PlaylistStatus.EXPANDING);
	}
	static boolean isLoadingOrExpanding(ContextWrapper caller)
	{
		PlaylistStatus status = getStatus(caller);
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper caller)
	{
		PlaylistStatus status = getStatus(caller);
		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
}
