/*
 * Runs playlist load, expand and save requests as queued intents on the IntentService worker
 * thread and reports each outcome as a broadcast. Every step records a PlaylistStatus in the
 * status field and in private shared preferences, and the static isLoading, isExpanding and
 * isSaving helpers read those preferences from any context. A loaded or expanded playlist is kept
 * in the static currentPlaylist, which expand and save read, so a load normally comes first.
 * onStartCommand handles a cancel on the main thread by setting a flag and cancelling the store or
 * expander in use; the expand path checks for a cancel both before and after building.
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

public class Audio77153_PlaylistManager extends IntentService
{
	/**
	 * Action names include the class-specific segment and drive the dispatch in onHandleIntent;
	 * the extra keys share a common prefix without it.
	 */
	private static final String	ACTION_LOAD							= "com.lanrera.fullmp3.tatadev.Audio77153.PlaylistManager.action.LOAD";
	private static final String	ACTION_EXPAND						= "com.lanrera.fullmp3.tatadev.Audio77153.PlaylistManager.action.EXPAND";
	private static final String	ACTION_SAVE							= "com.lanrera.fullmp3.tatadev.Audio77153.PlaylistManager.action.SAVE";
	private static final String	ACTION_CANCEL						= "com.lanrera.fullmp3.tatadev.Audio77153.PlaylistManager.action.CANCEL";
	private static final String	EXTRA_FILENAME						= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
	private static final String	EXTRA_STATUS						= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
	private static final String	EXTRA_MAX_AGE_MILLISECS				= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String	EXTRA_FILES_RES_ID					= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
	private static final String	EXTRA_TITLES_RES_ID					= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
	private static final String	EXTRA_DESCRIPTIONS_RES_ID			= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String	EXTRA_TRACK_TYPES_RES_ID			= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String	EXTRA_SAVE_AFTER_EXPANDING			= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String	EXTRA_PLAYLIST_ID					= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Broadcast actions sent by this service, each with CATEGORY_DEFAULT added.
	 */
	private static final String	BROADCAST_ERROR						= "com.lanrera.fullmp3.tatadev.Audio77153.PlaylistManager.broadcast.ERROR";
	private static final String	BROADCAST_PLAYLIST_LOADED			= "com.lanrera.fullmp3.tatadev.Audio77153.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String	BROADCAST_PLAYLIST_NOT_LOADED		= "com.lanrera.fullmp3.tatadev.Audio77153.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String	BROADCAST_PLAYLIST_EXPANDED			= "com.lanrera.fullmp3.tatadev.Audio77153.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String	BROADCAST_PLAYLIST_SAVED			= "com.lanrera.fullmp3.tatadev.Audio77153.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Last status set on this instance, read by broadcastError, by the NOT_LOADED broadcast and by
	 * the expand path's cancel test. It is volatile because the worker thread writes it and the
	 * main thread reads it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent in onStartCommand; nothing in this class clears it.
	 */
	private volatile boolean		cancelled;
	/**
	 * Static, so the playlist stays available across intents and is what expand and save act on.
	 */
	private static Playlist			currentPlaylist;
	/**
	 * Store for the current load or save, kept in a field so a cancel can mark it CANCELLED from
	 * the main thread.
	 */
	private volatile PlaylistStore	storage;
	/**
	 * Expander made by the latest expand request; a cancel reaches it here, and the load path
	 * treats a cancelled expander as a cancelled load.
	 */
	private volatile PlaylistExpander expander;

	private static final String TAG = Audio77153_PlaylistManager.class.getSimpleName();
	private static final String PLAYLIST_MANAGER_PREFS_STRING = "com.lanrera.fullmp3.tatadev.Audio77153.PlaylistManager";

	public Audio77153_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super(TAG);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static boolean isLoading(ContextWrapper context)
	{
		// Reads the persisted status rather than the field, so it works without a reference to the
		// service; EXPANDING also counts as loading.
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		// EXPANDING also counts as saving, because an expansion can end with a save.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread for each start, so a cancel acts while an earlier intent is
		// still running on the worker thread. The cancel intent still goes to super and is queued,
		// and onHandleIntent then does nothing with it.
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (storage != null)
				{
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// Asks the system to stop the service, which leads to onDestroy.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		// While the status is SAVING the store is not marked cancelled, so a save in progress can
		// finish; otherwise only a pending or running store or expander is cancelled.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
		{
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// Persisted first so isLoading is true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Intent broadcastIntent;
				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a cancelled run reports
					// CANCELLED_LOADING even when a playlist was read; an expander left from an
					// earlier expand request also counts.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, so PLAYLIST_LOADED receivers can read it through
							// getCurrentPlaylist; the status stays FRESH as loadPlaylist set it.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// EXTRA_STATUS carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					// A null or empty filename never reaches the store; with null, the error
					// broadcast has no filename extra.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// Works on the static current playlist, so an earlier load or expansion must have
				// set one.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = Audio77153_PlaylistManager.getCurrentPlaylist();
				String playlistId = null;
				Intent broadcastIntent;

				if (playlist != null)
				{
					// Captured before expanding, so error broadcasts can carry the id even when
					// the playlist ends up null.
					playlistId = playlist.getId();
					int fileNamesStringResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesStringResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descsStringResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesStringResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test and the save then ends in ERROR_SAVING; an
					// empty one turns saving off.
					boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// A cancel that arrived before this point skips the build; the playlist is
					// cleared, and the status test below keeps the cancel from being reported
					// twice.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					}
					else if (playlist != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							// Stored in the field before building, so a cancel during the build
							// can reach it.
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null)
							{
								String[] fileNames = res.getStringArray(fileNamesStringResId);
								String[] titles = res.getStringArray(titlesStringResId);
								String[] descs = res.getStringArray(descsStringResId);
								String[] trackTypes = res.getStringArray(trackTypesStringResId);
								// Copies title, description, category and image URL from the
								// current playlist, adds tracks from the four string arrays, and
								// build returns the expanded playlist.
								playlist = expander.withTitle(playlist.getTitle()).withDescription(playlist.getDescription())
								        .withCategory(playlist.getCategory()).withImageUrl(playlist.getImageUrl())
								        .addTracks(fileNames, titles, descs, trackTypes)
								        .build();
							}
							else
							{
								playlist = null;
							}
						}
						else
						{
							playlist = null;
						}
					}

					// EXPANDING was set at the start of this request, so only the early cancel
					// above can leave this status here.
					if (status == PlaylistStatus.CANCELLED_EXPANDING)
					{
						// Cancelled before expansion began; already reported above.
					}
					else if (cancelled || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null)
						{
							// Broadcasts the ID of the playlist that has just been expanded.
							broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Store the expanded playlist, so that any other service
							// that needs access to the current playlist can get it.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// When saving follows, the final status becomes SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
						{
							// Saves the expanded playlist to the given file.
							savePlaylist(playlist, fileName);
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
					// With no current playlist, the error carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again, or ERROR_SAVING when the playlist or filename is
				// missing.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Handled in onStartCommand
			}
		}
	}

	/**
	 * Returns the stored playlist only when it is fresh. Otherwise it returns null with status
	 * STALE, NOT_FOUND or ERROR_LOADING, or with LOADING left in place when the store ends
	 * cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		// Replaces the field so a cancel during this load reaches the store in use.
		storage = new PlaylistStore();
		if (storage != null)
		{
			try
			{
				// Taken before loading, so load time is not counted in the age.
				long currentMillis = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.isFailed())
				{
					long loadedMillis = storage.timestamp;
					long diff = currentMillis - loadedMillis;
					// With the default of 86400000, a timestamp 2 hours old gives diff 7200000 and
					// is FRESH; one 25 hours old gives 90000000 and is STALE; a timestamp ahead of
					// the clock gives a negative diff and is also STALE.
					if (maxAgeMillis > 0 && (diff < 0 || diff > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// Only a fresh store is read back; a stale one returns null.
						playlist = storage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (storage.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file reports NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	static PlaylistStatus getStatus(ContextWrapper context)
	{
		// Remains UNKNOWN until setStatus has stored a value; the stored text is an enum constant
		// name.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS_STRING, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	/**
	 * Updates the field and persists the name under "STATUS"; commit writes before returning, so a
	 * getStatus call made afterwards sees it.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_STRING, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		// Replaces the playlist for every later reader in the process.
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// Used by ACTION_SAVE and by an expansion that asks to save.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field with a store built from the playlist; onDestroy does not cancel
			// it while the status is SAVING.
			storage = new PlaylistStore(playlist);
			if (storage != null)
			{
				try
				{
					storage.save(this, filename);
					// Reached only when save does not throw.
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename);
				}
			}
		}
	}

	private void broadcastError(String filename)
	{
		// Sends an error with a filename and no playlist id.
		broadcastError(filename, null);
	}

	private void broadcastError(String filename, String playlistId)
	{
		// The status is read from the field when the broadcast is built, so callers set it first;
		// filename and id extras are added only when non-null.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
}
