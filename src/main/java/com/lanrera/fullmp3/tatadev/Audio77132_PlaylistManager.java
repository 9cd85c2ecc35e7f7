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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.<p>
 * 
 * Loads, expands and saves a shared Playlist and reports the results
 * via broadcasts.
 */
public class Audio77132_PlaylistManager extends IntentService {
	
	/**
	 * These are written on the worker thread and read on the main thread, hence volatile. Each
	 * load or save replaces loader with a new store, so a cancel reaches only the latest one.
	 */
	private volatile PlaylistStore loader;
	private volatile PlaylistExpander expander;
	
	/**
	 * `true` if this service was cancelled, `false` - if not.
	 *  
	 * Initialized to `false`.
	 * 
	 * This field is declared as `volatile`, so no multi-thread 
	 * synchronization is required.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Current status of this service.
	 * 
	 * See {@link PlaylistStatus} for defined values.
	 * 
	 * Initialized to {@link PlaylistStatus#UNKNOWN}.
	 * 
	 * To access (read from or write to) the value of this field 
	 * from outside code, use {@link #readStatus(ContextWrapper)} 
	 * and {@link #setStatus(PlaylistStatus)} methods.
	 * 
	 * This field is declared as `volatile`, so no multi-thread
	 * synchronization is required.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * A globally accessible instance of a Playlist.
	 * 
	 * Initialized to `null`.
	 * 
	 * This field is declared as `static`, so it is shared among
	 * all instances of the Audio77132_PlaylistManager service.
	 */
	private static Playlist sharedPlaylist;

	/**
	 * Creates an IntentService instance.
	 */
	public Audio77132_PlaylistManager() {
		
		super("Audio77132_PlaylistManager");
	}
	
	/**
	 * Reads current status of this service's activity.
	 * 
	 * The status value is read from the "STATUS" setting
	 * of the caller's private SharedPreferences object 
	 * associated with the "com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager" preferences 
	 * file (see {@link Context#getSharedPreferences(String, int)}).

	 * @param context contains passed context reference. 
	 * Must not be `null`.
	 * 
	 * @return current instance of {@link PlaylistStatus}, or {@link PlaylistStatus#UNKNOWN}
	 * if no status was stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		// default return value	
		PlaylistStatus ps = PlaylistStatus.UNKNOWN;
		
		// MODE_PRIVATE preferences are per app, so any component reads what setStatus wrote. A
		// stored name matching no constant makes valueOf throw IllegalArgumentException.
		SharedPreferences sp = context.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS"))
			ps = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return ps;
	}	
	
	/**
	 * Check if the current status is {@link PlaylistStatus#EXPANDING}.
	 * 
	 * @param context a context object associated with the calling activity 
	 * or service.
	 * 
	 * @return `true`, if the current status is set to EXPANDING, `false` - otherwise.
	 */
	static boolean isExpanding(ContextWrapper context) {
		
		return PlaylistStatus.EXPANDING == readStatus(context);
	}

	/**
	 * Check if the current status is {@link PlaylistStatus#LOADING} 
	 * or {@link PlaylistStatus#EXPANDING}.
	 * 
	 * @param context a context object associated with the calling activity 
	 * or service.
	 * 
	 * @return `true`, if the current status is set to LOADING or EXPANDING, `false` - otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus ps = readStatus(context);
		return PlaylistStatus.LOADING == ps || PlaylistStatus.EXPANDING == ps;
	}

	/**
	 * Check if the current status is {@link PlaylistStatus#SAVING} 
	 * or {@link PlaylistStatus#EXPANDING}.
	 * 
	 * @param context a context object associated with the calling activity 
	 * or service.
	 * 
	 * @return `true`, if the current status is set to SAVING or EXPANDING, `false` - otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus ps = readStatus(context);
		return PlaylistStatus.SAVING == ps || PlaylistStatus.EXPANDING == ps;
	}

	/**
	 * Stores the passed instance of a Playlist.
	 * 
	 * @param playList is a reference to the Playlist instance to store. 
	 */
	static void setSharedPlaylist(Playlist playList) {

		// This only swaps the static reference: no status change and no broadcast.
		sharedPlaylist = playList;
	}
	
	/**
	 * Returns the instance of a Playlist, created earlier by this service.
	 * 
	 * @return an instance of a Playlist, or `null`.
	 */
	static Playlist getSharedPlaylist() {
		
		return sharedPlaylist;
	}

	/**
	 * Attempts to read a Playlist from the internal text file `filename`.
	 * 
	 * @param filename  is the name of the internal text file to read the Playlist from.
	 * 
	 * @param maxAgeMilliSecs is the maximum age of the file; older files are reported as stale.
	 * A value of 0 or less disables the check.
	 * 
	 * @return an instance of a Playlist, loaded from `filename`, or `null`.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist ls = null;

		loader = new PlaylistStore();
		if (loader != null) {
			try {
				// The time is taken before open, so time spent opening does not count toward the
				// file's age.
				long fileAgeMillis = System.currentTimeMillis();
				loader.readHeader(this, filename);
				// If open reports cancelled, no status is set here and the caller reports it. A
				// failed open is reported as ERROR_LOADING.
				if (!loader.isCancelled() && !loader.isFailed()) {
					fileAgeMillis = fileAgeMillis - loader.timestamp;
					// Example: with the default max age of 86,400,000 ms, a file stamped 3,600,000
					// ms ago loads. One stamped 90,000,000 ms ago, or stamped after now (negative
					// age), is STALE and returns null.
					if (maxAgeMilliSecs > 0L && (fileAgeMillis < 0L || fileAgeMillis > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						ls = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfx) {
				// This catch must stay ahead of IOException. FileNotFoundException is a subclass
				// and would otherwise be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
				ls = null;
			} catch (IOException iox) {
				iox.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				ls = null;
			}
		}

		return ls;
	}
	
	/**
	 * Attempts to save a Playlist to the internal text file `filename`.
	 * 
	 * @param playList is the Playlist to save.
	 *  
	 * @param filename  is the name of the internal text file to save the Playlist to.
	 */
	private void savePlaylist(Playlist playList, String filename) {
		
		if (playList == null || filename == null || "".equals(filename)) {
			// nothing to save
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// This is needed even after the SAVE action set it, because after EXPAND the status is
			// EXPANDED. SAVING keeps onDestroy from cancelling the store mid-write.
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistStore(playList);
			if (loader != null) {
				try {
					// set loader to write Playlist under internal "filename" file
					loader.write(this, filename);

					setStatus(PlaylistStatus.SAVED);

					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(broadcastIntent);

				} catch (IOException iox) {
					iox.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Modifies the value of the {@link #status} field and makes this value
	 * available globally (via the "STATUS" setting of the SharedPreferences object).
	 * 
	 * @param value new status to set.
	 */
	private void setStatus(PlaylistStatus value) {

		status = value;
		// update the SharedPreferences
		SharedPreferences sp = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor e = sp.edit();
			if (e != null) {
				e.putString("STATUS", value.name());
				// commit writes synchronously, so readStatus elsewhere sees the new value once
				// this returns.
				e.commit();
			}
		}
	}

	/**
	 * Broadcast the error on behalf of the IntentService. 
	 *  
	 * The broadcasted intent has a custom action name of "com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.ERROR".
	 * The intent packs the current status of this service under the "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS" name, 
	 * and optionally the `filename` under "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME" name,
	 * and/or the `playlistId` under "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID" name.
	 *  
	 * @param filename is the name of the internal text file of the Playlist. May be `null`.
	 * 
	 * @param playlistId is the ID of the Playlist. May be `null`.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This reads the field, so callers set the status first.
		broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		sendBroadcast(broadcastIntent);		
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A loader is cancelled only when not SAVING, so a save in progress keeps running. The
		// expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) {
			// if currently NOT saving, then is safe to stop attempts to load
			if (loader != null) 
				if (loader.isPending() || loader.isRunning())
					// cancel the running loader
					loader.state = TaskState.CANCELLED;
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning())
				// cancel the running expander
				expander.cancel();
		}
		// call the super
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
	
			String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.action.LOAD".equals(action)) {
	
				// Start the LOAD action, reflect this in the status flag
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// The default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an
				// int before widening. A value of 0 or less disables the age check.
				long maxAge = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				
				if (filename != null && !"".equals(filename)) {

					// load the Playlist from the internal file
					Playlist ls = loadPlaylist(filename, maxAge);

					// Any of three signals turns a load into CANCELLED_LOADING: the service flag,
					// the loader, or an expander left by an earlier EXPAND on this instance.
					if (cancelled ||
						(loader != null && loader.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						// we were cancelled - broadcast the ERROR
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (ls != null) {
						// Playlist is found and loaded - broadcast this fact
						if (ls != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The Playlist is shared before the broadcast, so a receiver calling
							// getSharedPlaylist sees the loaded one.
							sharedPlaylist = ls;
							broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);

							sendBroadcast(broadcastIntent);
						}
					} else {
						
						// Playlist is NOT loaded - broadcast this fact
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS tells receivers why nothing loaded: STALE, NOT_FOUND, or
						// ERROR_LOADING, including when the store failed without an exception.
						broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
	
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.action.EXPAND".equals(action)) {
			
				// Start the EXPAND action, reflect this in the status flag
				setStatus(PlaylistStatus.EXPANDING);

				// The reference is read once, so the expansion works on one Playlist even if
				// setSharedPlaylist replaces it meanwhile.
				Playlist basePlaylist = sharedPlaylist;
				if (basePlaylist != null) {

					String playlistId = basePlaylist.getId();
				
					// Get the resource identifier of the list of music-files to be added to the Playlist
					int fileNamesId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					// A missing filename is null, which passes the empty-string test below. With
					// SAVE_AFTER_EXPANDING set, the save then ends in ERROR_SAVING.
					String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
					// auto-save the Playlist after expanding, unless an empty filename was passed, and
					// the extra value for the EXTRA_SAVE_AFTER_EXPANDING name equals `true`
					boolean saveAfterExpanding = (!"".equals(filename) && 
							intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// expand the shared Playlist
					Playlist ls = null;
					if (cancelled) {
						// we were cancelled - broadcast the ERROR
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					} else if (basePlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
							if (expander != null) {
								// Each resource-id extra must name a string-array resource. The
								// default 0 names none, and getStringArray throws for an id it
								// cannot find.
								String[] fileNames = res.getStringArray(fileNamesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descriptions = res.getStringArray(descriptionsId);
								String[] trackTypes = res.getStringArray(trackTypesId);
								ls = expander.withTracks(basePlaylist.getTracks()).
										 with(basePlaylist.getFlags()).
										 with(basePlaylist.getPosition()).
										 with(basePlaylist.getMode()).
										 addTracks(fileNames, titles, descriptions, trackTypes).
										 build();
							}
						}
					}
				
					// This is checked before ls, so a cancel during the build reports
					// CANCELLED_EXPANDING even when build returned a Playlist.
					if (expander != null && expander.isCancelled()) {
						// we were cancelled - broadcast the ERROR
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (ls != null) {
						// Playlist is expanded - broadcast this fact
						setStatus(PlaylistStatus.EXPANDED);
					
						if (ls != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// The Playlist is shared before the broadcast so receivers read the
							// expanded one. A requested save then moves the status from EXPANDED
							// to SAVING.
							sharedPlaylist = ls;
							broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", ls.getId());

							sendBroadcast(broadcastIntent);
						}

						// save the Playlist, if requested
						if (saveAfterExpanding)
							savePlaylist(ls, filename);
					} else {

						// error - report this fact
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// error - report this fact 
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// EXPAND needs a Playlist shared by an earlier LOAD or setSharedPlaylist;
					// without one there is no id to report.
					broadcastError(null, null);
				}

			} else if ("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.action.SAVE".equals(action)) {

				// Start the SAVE action, reflect this in status flag
				setStatus(PlaylistStatus.SAVING);
		
				String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
				// This saves whatever Playlist is shared now; with none, the result is
				// ERROR_SAVING.
				savePlaylist(sharedPlaylist, filename);

			} else if ("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.action.CANCEL".equals(action)) {
				
				// This is processed in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread while onHandleIntent may be busy on the worker thread.
		// CANCEL is therefore acted on here, not left queued behind the task it should stop.
		if (intent != null &&
			"com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

			// flag this service as logically destroyed
			cancelled = true;
			
			// try to stop the ongoing loader and/or expander
			if (loader != null) {
				// force the loader to die
				loader.state = TaskState.CANCELLED;
				// the loader.isCancelled() should return `true` from now on
			}
			if (expander != null) {
				// force the expander to die
				expander.cancel();
				// the expander.isCancelled() should return `true` from now on
			}
			
			// Once stopped, IntentService drops intents still queued. A call already inside
			// onHandleIntent keeps running and sees the flags set above.
			stopSelf();
		}

		// CANCEL still goes to the base class, so it is queued and later reaches onHandleIntent,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
