/*
 * Queues playlist load, expand and save requests on an intent service's worker thread, keeps the
 * current step's status in private shared preferences, and reports every result by broadcast. LOAD
 * reads a stored file's header, rejects it when too old, and otherwise reads the playlist and
 * makes it the shared current playlist. EXPAND copies the current playlist into a
 * PlaylistExpander, adds tracks from string-array resources and may save the result. SAVE writes
 * whatever playlist is current, and CANCEL works from onStartCommand through volatile flags.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77190_PlaylistManager extends IntentService {

	/**
	 * Preferences file whose only key is "STATUS"; setStatus writes it and readStatus lets other
	 * components poll the service's progress.
	 */
	private static final String PREFERENCES_NAME = "com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager";

	private static final String ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Default max age for LOAD: 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long ONE_DAY_MILLISECS = 86400000L;
	private static final String EMPTY_STRING = "";

	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because CANCEL and onDestroy touch these fields from the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore playlistStore = null;
	private volatile PlaylistExpander expander = null;
	private volatile boolean cancelled = false;

	public Audio77190_PlaylistManager() {
		super(Audio77190_PlaylistManager.class.getSimpleName());
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * UNKNOWN is returned until a status has been stored; a stored value is parsed with valueOf
	 * and must match a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus ps = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(
				PREFERENCES_NAME,
				ContextWrapper.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			ps = PlaylistStatus.valueOf(preferences.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return ps;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus ps = readStatus(contextWrapper);
		return (ps == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus ps = readStatus(contextWrapper);
		return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING is included because an expand may finish with a save.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus ps = readStatus(contextWrapper);
		return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is not cancelled, so its file is completed; a pending or running load and
		// any expansion are.
		if (this.status != PlaylistStatus.SAVING &&
				this.playlistStore != null) {
			
			if (this.playlistStore.isPending() || this.playlistStore.isRunning()) {
				// Cancel any saving or loading
				this.playlistStore.state = TaskState.CANCELLED;
			}
		}
		
		if (this.expander != null) {
			if (this.expander.isPending() || this.expander.isRunning()) {
				// Cancel any expanding
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		// The starting status is set before any work, so readStatus callers see LOADING, EXPANDING
		// or SAVING meanwhile.
		if (ACTION_LOAD.equals(action)) {

			this.setStatus(PlaylistStatus.LOADING);

			final String filename = intent
					.getStringExtra(EXTRA_FILENAME);
			// Zero or a negative value disables the age check in loadPlaylist.
			final long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);
			if (filename == null || EMPTY_STRING.equals(filename)) {
				// Status is set before broadcastError because the broadcast copies this.status
				// into EXTRA_STATUS.
				this.setStatus(PlaylistStatus.ERROR_LOADING);
				this.broadcastError(filename, null);
				return;
			}
			final Playlist playlist = loadPlaylist(filename,
					maxAgeMillisecs);

			// A cancel arriving during loadPlaylist wins over any status it set, including FRESH,
			// and the loaded playlist is not made current.
			if (this.cancelled
					|| (this.playlistStore != null && this.playlistStore
							.isCancelled())
					|| (this.expander != null && this.expander
							.isCancelled())) {

				this.setStatus(PlaylistStatus.CANCELLED_LOADING);
				this.broadcastError(filename, null);
			}
			else if (playlist != null) {
				this.doPlaylistLoadedBroadcast(playlist, filename);
			}
			else {
				// Reached for STALE, NOT_FOUND and ERROR_LOADING, and the status extra tells
				// receivers which.
				this.doPlaylistNotLoadedBroadcast(filename);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {

			this.setStatus(PlaylistStatus.EXPANDING);
			// Taken once, so a concurrent setCurrentPlaylist cannot alter the input midway.
			final Playlist inputPlaylist = currentPlaylist;
			String playlistId = null;
			Playlist playlist = null;

			if (inputPlaylist != null) {
				playlistId = inputPlaylist.getId();
				final int filesResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				boolean expandAndSave = false;
				// A null filename also passes, since "".equals(null) is false; with the flag set,
				// savePlaylist then reports ERROR_SAVING.
				if ((!EMPTY_STRING.equals(filename))
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
								false)) {
					
					expandAndSave = true;
				}

				if (this.cancelled) {
					playlist = null;
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, inputPlaylist.getId());
					return;
				}
				else if (inputPlaylist != null) {
					final Resources resources = getResources();
					if (resources != null) {
						this.expander = new PlaylistExpander(
								inputPlaylist.getId(), inputPlaylist.getName());
						if (this.expander != null) {
							final String[] files = resources
									.getStringArray(filesResId);
							final String[] titles = resources
									.getStringArray(titlesResId);
							final String[] descriptions = resources
									.getStringArray(descriptionsResId);
							final String[] trackTypes = resources
									.getStringArray(trackTypesResId);

							// Copies the input's mode, position, tracks and flags into the
							// expander, appends tracks from the four parallel string arrays, then
							// builds; a null result is reported as ERROR_EXPANDING below.
							playlist = this.expander
									.with(inputPlaylist.getMode())
									.with(inputPlaylist.getPosition())
									.withTracks(inputPlaylist.getTracks())
									.with(inputPlaylist.getFlags())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
						}
					}
				}
				// Cancellation is checked first, so a cancelled expander reports
				// CANCELLED_EXPANDING even when build produced a playlist.
				if (this.expander != null && this.expander.isCancelled()) {
					// Expanding cancelled
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistId);
				}
				else if (playlist != null) {
					// Expanded successfully
					this.setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						this.doPlaylistExpandedBroadcast(playlist);
					}
					// The playlist is already current from the expanded broadcast; savePlaylist
					// overwrites EXPANDED with SAVING and then SAVED or ERROR_SAVING.
					if (expandAndSave) {
						// Also save
						this.savePlaylist(playlist, filename);
					}
				}
				else {
					// Some error
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistId);
				}
			}
			
			else {
				// No playlist to expand
				this.setStatus(PlaylistStatus.ERROR_EXPANDING);
				this.broadcastError(null, null);
			}
		}
		else if (ACTION_SAVE.equals(action)) {

			// savePlaylist repeats SAVING and reports ERROR_SAVING when nothing is current or the
			// filename is null or empty.
			this.setStatus(PlaylistStatus.SAVING);
			final String filename = intent
					.getStringExtra(EXTRA_FILENAME);
			this.savePlaylist(currentPlaylist, filename);
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Handled in onStartCommand
		}
	}

	/**
	 * Runs on the main thread when an intent arrives, before it is queued, so CANCEL can reach
	 * work in progress on the worker thread. The cancelled flag is never reset, so this instance
	 * reports any later LOAD or EXPAND as cancelled; SAVE ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String intentAction = null;
		if (intent != null) {
			intentAction = intent.getAction();
			if (ACTION_CANCEL.equals(intentAction)) {

				this.cancelled = true;
				if (this.playlistStore != null) {
					this.playlistStore.state = TaskState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Keeps the field used by the broadcasts in step with the stored value; commit writes
	 * synchronously, so readStatus sees the change at once.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = this
				.getSharedPreferences(PREFERENCES_NAME, ContextWrapper.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns a playlist only when the header reads cleanly and the file is young enough;
	 * otherwise it returns null with STALE, NOT_FOUND or ERROR_LOADING in status. A cancelled
	 * store leaves status at LOADING for the caller to change.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

		Playlist playlist = null;

		this.playlistStore = new PlaylistStore();
		if (this.playlistStore != null) {
			try {

				// Captured before readHeader, so age counts from the start of the load.
				final long nowMillis = System.currentTimeMillis();
				this.playlistStore.readHeader(this, filename);
				if (this.playlistStore.isCancelled()) {

				}
				else if (this.playlistStore.isFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else {

					// timestamp is used only after readHeader, and readPlaylist runs only once
					// this check passes. Example: at the default 86,400,000 ms, a file 90,000,000
					// ms old is stale, as is one with a future timestamp (negative age).
					final long ageMillis = nowMillis - this.playlistStore.timestamp;
					if ((maxAgeMillisecs > 0)
							&& (ageMillis < 0 || ageMillis > maxAgeMillisecs)) {

						// File is stale
						this.setStatus(PlaylistStatus.STALE);
					}
					else {
						// File is not stale or we don't care how old it is
						playlist = this.playlistStore.readPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {

				// Caught before the general IOException, its superclass, so a missing file is
				// reported as NOT_FOUND.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {

				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Writes playlist to filename through a new PlaylistStore, then sets SAVED and broadcasts
	 * PLAYLIST_SAVED. Bad input or an IOException yields ERROR_SAVING and an error broadcast
	 * instead.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist == null || filename == null
				|| EMPTY_STRING.equals(filename)) {

			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}

		else {
			this.setStatus(PlaylistStatus.SAVING);
			// Replaces any store left from a load, so a later CANCEL targets this write.
			this.playlistStore = new PlaylistStore(playlist);
			if (this.playlistStore != null) {
				try {
					this.playlistStore.write(this, filename);

					this.setStatus(PlaylistStatus.SAVED);

					final Intent saved = new Intent();
					saved.setAction(BROADCAST_PLAYLIST_SAVED);
					saved.addCategory(Intent.CATEGORY_DEFAULT);
					saved.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(saved);
				}
				catch (IOException e) {

					e.printStackTrace();
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Sets the current playlist before broadcasting, so receivers reading getCurrentPlaylist find
	 * the new one.
	 */
	private void doPlaylistLoadedBroadcast(Playlist playlist, String filename) {

		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		}
	}

	private void doPlaylistExpandedBroadcast(Playlist playlist) {

		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}

	/**
	 * The filename is always added here and is non-empty, since LOAD returns early on a null or
	 * empty name.
	 */
	private void doPlaylistNotLoadedBroadcast(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		this.sendBroadcast(intent);
	}

	/**
	 * EXTRA_STATUS is always added; the filename and playlist id only when non-null, which gives
	 * load and save errors a filename and expand errors an id.
	 */
	private void broadcastError(String filename, String playlistId) {

		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {

			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {

			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

}
