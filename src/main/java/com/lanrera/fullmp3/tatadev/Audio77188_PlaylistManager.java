/*
 * Runs playlist work on one background worker and reports every outcome as a broadcast. LOAD reads
 * a file header through PlaylistStore, checks its age, and reads the playlist body only when the
 * file is fresh. EXPAND builds a new playlist from the current one's tracks, mode, position and
 * flags plus tracks from four string-array resources, and can then save it. SAVE writes the
 * current playlist. Status is persisted to SharedPreferences for the static queries. A CANCEL
 * intent, caught in onStartCommand on the main thread, flags the store, the expander and a
 * volatile field that the worker checks after loading or building.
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

public class Audio77188_PlaylistManager
 extends IntentService {
	/**
	 * Static playlist shared by every intent and every instance. EXPAND and SAVE depend on a LOAD,
	 * an EXPAND or setCurrentPlaylist having set it.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * A new store is made for each load or save, and the field is replaced, so cancel and
	 * onDestroy act on the latest one. Volatile because those run on the main thread.
	 */
	private volatile PlaylistStore fileStore;
	private volatile PlaylistExpander expander;
	/**
	 * Written by a CANCEL intent on the main thread and read by the LOAD and EXPAND branches on
	 * the worker.
	 */
	private volatile boolean cancelled;

	public Audio77188_PlaylistManager() {
		super("Audio77188_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null when the file is missing, stale or unreadable, or when the store reports
	 * cancelled or failed. A cancel leaves the status unchanged; a failure sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filePath, long maxAge) {
		Playlist result = null;
		long timestamp_diff;

		// A fresh store per load.
		fileStore = new PlaylistStore();
		if (fileStore != null) {
			try {
				// Taken before the header read, so the file's age does not include I/O time.
				final long timestamp_curr = System.currentTimeMillis();

				// The age check below reads fileStore.timestamp after this call.
				fileStore.readHeader(Audio77188_PlaylistManager.this, filePath);
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					timestamp_diff = timestamp_curr - fileStore.timestamp;
					// Example: maxAge 3,600,000 ms with a file stamped 30 minutes ago gives
					// 1,800,000, which is FRESH. A file 2 hours old gives 7,200,000, which is
					// STALE. A negative diff also counts as STALE, and maxAge ≤ 0 accepts any age.
					if (maxAge <= 0 || timestamp_diff >= 0 && timestamp_diff <= maxAge) {
						// The playlist body is read only after the age check has passed.
						result = fileStore.readPlaylist(Audio77188_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return (result);
	}

	/**
	 * Works from any ContextWrapper because it reads the persisted status rather than the instance
	 * field. An absent key yields UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = null;
		SharedPreferences prefs;
		
		prefs = context.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		else {
			result = PlaylistStatus.UNKNOWN;
		}

		return (result);
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Any null or empty input, or an IOException from write, ends in ERROR_SAVING with the path in
	 * the error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filePath) {
		Intent i;
		
		if (playlist != null && filePath != null && !"".equals(filePath)) {
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStore(playlist);
			if (fileStore != null) {
				try {
					fileStore.write(Audio77188_PlaylistManager.this, filePath);
					setStatus(PlaylistStatus.SAVED);
					i = new Intent();
					i.setAction("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filePath);
					sendBroadcast(i);
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filePath, null);
	}

	/**
	 * Updates the field first, then commits synchronously so getStatus agrees before any broadcast
	 * goes out.
	 */
	private void setStatus(PlaylistStatus pStatus) {
		status = pStatus;
		SharedPreferences prefs = getSharedPreferences(
			"com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager",
			Context.MODE_PRIVATE
		);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("STATUS", status.name());
				ed.commit();
			}
		}
	}

	/**
	 * The status extra comes from the field, so the failure status must be set before the call.
	 */
	private void broadcastError(String filePath, String refId) {
		Intent i;
		
		i = new Intent();
		i.setAction("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
		if (filePath != null) {
			i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filePath);
		}
		if (refId != null) {
			i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", refId);
		}
		sendBroadcast(i);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is not marked cancelled, so the file write can complete.
		if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
			fileStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.action.LOAD".equals(action)) {
				String fileName;
				long maxAge;
				Playlist playlist;
				Intent i;
				
				setStatus(PlaylistStatus.LOADING);
				fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// Defaults to 86,400,000 ms (24 hours) when the extra is absent.
				maxAge = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000l);	// Default = 24 hours
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				else {
					playlist = loadPlaylist(fileName, maxAge);
					// Checked after loadPlaylist returns. Any of the three flags wins over the
					// status the load set and is reported as CANCELLED_LOADING.
					if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							i = new Intent();
							i.setAction("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, so a receiver can read it through
							// getCurrentPlaylist.
							currentPlaylist = playlist;
							i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(i);
						}
					}
					else {
						// The status sent here is NOT_FOUND, STALE or ERROR_LOADING.
						i = new Intent();
						i.setAction("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(i);
					}
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy that hides the static field; the static field is later written
				// through the class name.
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					final String refId = currentPlaylist.getId();
					final int filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
					Playlist playlist;
					final boolean saveAfterExpanding;
					
					// An empty name disables the save. A null name falls through to the extra, and
					// savePlaylist then reports ERROR_SAVING.
					if ("".equals(fileName)) {
						saveAfterExpanding = false;
					}
					else {
						saveAfterExpanding = intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					// A cancel flagged before the build skips reading the resources.
					if (cancelled) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					}
					else if (currentPlaylist == null) {
						playlist = null;
					}
					else {
						final Resources res = getResources();
						if (res == null) {
							playlist = null;
						}
						else {
							expander = new PlaylistExpander(
								currentPlaylist.getId(),
								currentPlaylist.getName()
							);
							if (expander == null) {
								playlist = null;
							}
							else {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								// Keeps the current playlist's tracks, mode, position and flags
								// under its id and name, then appends one track set from the four
								// parallel arrays.
								playlist = expander
									.withTracks(currentPlaylist.getTracks())
									.with(currentPlaylist.getMode())
									.with(currentPlaylist.getPosition())
									.with(currentPlaylist.getFlags())
									.addTracks(
										files,
										titles,
										descriptions,
										trackTypes
									)
									.build();
							}
						}
					}
					// An expander cancel is reported even when build produced a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, refId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							Audio77188_PlaylistManager.currentPlaylist = playlist;
							i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(i);
						}
						// The save follows the EXPANDED broadcast and overwrites the EXPANDED
						// status.
						if (saveAfterExpanding) {
							savePlaylist(playlist, fileName);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, refId);
					}
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.action.SAVE".equals(action)) {
				// Sets SAVING before savePlaylist checks its inputs, so a missing playlist moves
				// SAVING straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, fileName);
			}
			else if ("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.action.CANCEL".equals(action)) {
				// no-op
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, ahead of the worker queue, so a cancel
	 * reaches work already running. Every intent, CANCEL included, still goes on to super.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Ends the service; onDestroy then cancels any expander that is still pending or
				// running.
				stopSelf();
			}
		}
		
		return (super.onStartCommand(intent, flags, startId));
	}

}
