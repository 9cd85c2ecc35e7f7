/*
 * Handles LOAD, EXPAND and SAVE intents one at a time on the service's worker thread: LOAD reads a
 * stored playlist and rejects it when too old, EXPAND combines the current playlist with four
 * string-array resources into a new one, and SAVE writes the current playlist to a file. A static
 * current playlist carries results between actions and to other components, and broadcasts
 * announce each outcome. Status is persisted to private shared preferences on every change for the
 * static query methods. CANCEL is acted on in onStartCommand on the main thread, raising flags the
 * worker checks after each long step.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77126_PlaylistManager extends IntentService {

	/**
	 * One value for the whole process; successful LOAD and EXPAND replace it, and EXPAND and SAVE
	 * take it as input.
	 */
	static private Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
	 * on the main thread to stop work in flight.
	 */
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStore playlistFile;
	/**
	 * This instance's latest status; broadcastError and onDestroy read it, while other components
	 * go through readStatus and the persisted copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * Returns null whenever no playlist is read, and the status then tells why: STALE, NOT_FOUND,
	 * ERROR_LOADING (also when the store reports failure), or still LOADING when the store reports
	 * cancellation.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist pl = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// Taken before the header read, so the age counts from the start of loading, not
				// from after the file I/O.
				long timeStamp = System.currentTimeMillis();
				playlistFile.readHeader(this, filename);
				if (playlistFile.isCancelled() || playlistFile.isFailed()) {
					// On cancellation the status stays LOADING, leaving onHandleIntent to set
					// CANCELLED_LOADING.
					if (!playlistFile.isCancelled())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return pl;
				}
				// Example: with the default maxAge of 86,400,000 ms, a header stamped 90,000,000
				// ms before timeStamp is older than maxAge and STALE; a stamp after timeStamp
				// makes age negative, also STALE.
				long age = timeStamp - playlistFile.timestamp;
				// A non-positive maximum age means the stored playlist never goes stale
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
					return pl;
				}
				pl = playlistFile.readPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}
	
/**
 * Gives UNKNOWN until setStatus has stored something under STATUS.
 */
static PlaylistStatus readStatus(ContextWrapper context) {
	PlaylistStatus status = PlaylistStatus.UNKNOWN;
	SharedPreferences prefs = context.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager", MODE_PRIVATE);
	if (prefs != null)
		if (prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	return status;
}

	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	
	/**
	 * On success sets SAVED and broadcasts PLAYLIST_SAVED with the filename; a null playlist, a
	 * null or empty filename, or an IOException instead sets ERROR_SAVING and sends the error
	 * broadcast.
	 */
	private void savePlaylist(Playlist plist, String filename) {
		if (plist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new PlaylistStore(plist);
		if (playlistFile == null) return;
		try {
			playlistFile.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent broadcast = new Intent();
			broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcast);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	/**
	 * commit is synchronous, so readStatus reflects the value once this returns; the field is
	 * written first because broadcastError reads it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Includes the instance's current status name, so callers must set the error status first;
	 * filename and playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String plist_id) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
		if (plist_id != null) broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", plist_id);
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	public Audio77126_PlaylistManager() {
		super("Audio77126_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		final String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
			// Defaults to 24*60*60*1000 = 86,400,000 ms, one day; 0 or a negative value disables
			// the age check.
			long maxAge = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
			if (filename != null  && !"".equals(filename)) {
				final Playlist plist = loadPlaylist(filename, maxAge);
				// Tested after the load returns, from the onStartCommand flag or the store's
				// state; it replaces any status loadPlaylist set.
				if (cancelled || ((playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()))) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (plist != null) {
					if (plist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(plist);
						broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				} else {
					// Carries the status loadPlaylist left behind, so receivers can tell STALE,
					// NOT_FOUND and ERROR_LOADING apart.
					Intent broadcast = new Intent();
					broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
					broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			final Playlist frontend_plist = getCurrentPlaylist();
			Playlist backend_plist = null;
			if (frontend_plist != null) {
				String plist_id = frontend_plist.getId();
				// A missing id defaults to 0, which names no resource, so getStringArray below
				// throws Resources.NotFoundException unless all four are given.
				int files = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
				int titles = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptions = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int track_types = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// "".equals(null) is false, so save can be true with no filename; savePlaylist
				// then reports ERROR_SAVING after a successful expansion.
				boolean save = (!"".equals(filename) && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, frontend_plist.getId());
					return;
				} else if (frontend_plist != null) {
					Resources res = getResources();
					if (res != null) {
						expander = new PlaylistExpander(frontend_plist.getId(), frontend_plist.getName());
						if (expander != null) {
							String[] fileArray = res.getStringArray(files);
							String[] titleArray = res.getStringArray(titles);
							String[] descriptionArray = res.getStringArray(descriptions);
							String[] trackTypeArray = res.getStringArray(track_types);
							backend_plist = expander
									.withTracks(frontend_plist.getTracks())
									.with(frontend_plist.getMode())
									.with(frontend_plist.getPosition())
									.with(frontend_plist.getFlags())
									.addTracks(fileArray, titleArray, descriptionArray, trackTypeArray)
									.build();
						}
					}
				}
				// Checked before the null test so a build cancelled from onStartCommand reports
				// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, plist_id);
					return;
				} else if (backend_plist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (backend_plist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(backend_plist);
						broadcast.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", backend_plist.getId());
						sendBroadcast(broadcast);
					}
					// Follows the PLAYLIST_EXPANDED broadcast, and savePlaylist broadcasts its own
					// result, so one EXPAND can yield two broadcasts.
					if (save)
						savePlaylist(backend_plist, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, plist_id);
					return;
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
		} else if ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME"));
			return;
		} else if ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.action.CANCEL".equals(action)) {
			// onStartCommand already handled this CANCEL before queuing it, so the worker has
			// nothing left to do.
			return;
		}
	}

	@Override
	public void onDestroy() {
		// A pending or running store is cancelled unless a save is in progress, letting a write
		// finish; the expander is cancelled whenever pending or running.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
			playlistFile.state = TaskState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}


	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread before queuing, so CANCEL takes effect while the worker is
			// still busy with an earlier intent.
			if ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistFile != null)
					playlistFile.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
