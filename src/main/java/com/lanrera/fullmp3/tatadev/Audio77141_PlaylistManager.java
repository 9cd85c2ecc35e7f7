package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} used to load, expand & save a playlist
 */
public class Audio77141_PlaylistManager extends IntentService {
	/** Action to load a playlist. */
	public static final String ACTION_LOAD =
			"com.lanrera.fullmp3.tatadev.Audio77141.PlaylistManager.action.LOAD";
	/** Action to expand a playlist. */
	public static final String ACTION_EXPAND =
			"com.lanrera.fullmp3.tatadev.Audio77141.PlaylistManager.action.EXPAND";
	/** Action to save a playlist. */
	public static final String ACTION_SAVE =
			"com.lanrera.fullmp3.tatadev.Audio77141.PlaylistManager.action.SAVE";
	/** Action to cancel ongoing load/expand/save operations. */
	public static final String ACTION_CANCEL =
			"com.lanrera.fullmp3.tatadev.Audio77141.PlaylistManager.action.CANCEL";
	/** Extra specifying components resource IDs for {@link ACTION_EXPAND}. */
	public static final String EXTRA_FILES_RES_ID =
			"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
	/** Extra specifying components resource Titles for {@link ACTION_EXPAND}. */
	public static final String EXTRA_TITLES_RES_ID =
			"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
	/** Extra specifying components resource descriptions for {@link ACTION_EXPAND}. */
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** Extra specifying components resource track types for {@link ACTION_EXPAND}. */
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/** Extra specifying filename for {@link ACTION_LOAD}, {@link ACTION_EXPAND} & {@link ACTION_SAVE}. */
	public static final String EXTRA_FILENAME =
			"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
	/** Extra specifying max age of stored playlist for {@link ACTION_LOAD}, in milliseconds. */
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** Extra specifying whether to save playlist after {@link ACTION_EXPAND}. */
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/** Extra specifying operation past status. */
	public static final String EXTRA_STATUS =
			"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
	/** Extra specifying the playlist ID. */
	public static final String EXTRA_PLAYLIST_ID =
			"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";


	/** Private constants. */
	private static final String SHARED_PREFS_NAME =
			"com.lanrera.fullmp3.tatadev.Audio77141.PlaylistManager";

	/**
	 * Key holding the status as PlaylistStatus.name(). readStatus turns it back with valueOf, so
	 * the stored text must stay the name of a current constant.
	 */
	private static final String SHARED_PREFS_STATUS = "STATUS";

	/**
	 * This is static, so it outlives each service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist. Each manager class keeps its own.
	 */
	private static Playlist currentPlaylist;


	/** Status accessible through {@link Audio77141_PlaylistManager#readStatus(ContextWrapper)} */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Reference to the {@link PlaylistStore} currently in use by this service. Set by
	 * {@link #loadPlaylist(String, long)} or {@link #savePlaylist(Playlist, String)} and used in
	 * {@link #onDestroy()} to cancel running PlaylistStore operations.
	 */
	private volatile PlaylistStore playlistStore;

	/**
	 * Reference to the {@link PlaylistExpander} currently in use by this service. Set by
	 * {@link #onHandleIntent(Intent)} and used in {@link #onDestroy()} to cancel running
	 * PlaylistExpander operations.
	 */
	private volatile PlaylistExpander playlistExpander;

	/** True if playlist operation cancellation requested; set in {@link #onStartCommand(Intent, int, int)}. */
	private volatile boolean cancelled;


	/** The static Playlist manipulated by this service. */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/** Loads Playlist object from PlaylistStore */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Stays null unless the store opens, is neither busy nor invalid, and passes the age test.
		Playlist playlist = null;

		playlistStore = new PlaylistStore();
		if (null != playlistStore) {
			try {
				// Taken before open() so the age is measured from the start of the request.
				long startTimeMillis = System.currentTimeMillis();

				playlistStore.open(this, filename);

				// When the store is busy, no status is set here; an invalid store ends in
				// ERROR_LOADING. Either way null is returned.
				if (!playlistStore.isBusy() && !playlistStore.isInvalid()) {
					// With the default maxAgeMillis of 86,400,000 and a timestamp one hour old,
					// ageMillis is 3,600,000 and the playlist is FRESH; at 25 hours old it is
					// STALE. A timestamp ahead of the clock gives a negative age, which counts as
					// STALE.
					long ageMillis = startTimeMillis - playlistStore.timestampMillis;

					// A maxAgeMillis of zero or less accepts the stored playlist at any age.
					if ((0 >= maxAgeMillis) || ((0 <= ageMillis) && (ageMillis <= maxAgeMillis))) {
						playlist = playlistStore.read(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.isInvalid()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must come before the IOException catch: FileNotFoundException is a
				// subclass, and the reverse order does not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/** Returns service status. Requires singleton return value - test using "==" operator. */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPreferences =
				context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if ((null != sharedPreferences) && sharedPreferences.contains(SHARED_PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString(SHARED_PREFS_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/** Sets the current object to be manipulated by the service. */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/** Saves Playlist object into PlaylistStore. */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename skips writing and ends in
		// ERROR_SAVING below.
		if ((null != playlist) && (null != filename) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			playlistStore = new PlaylistStore(playlist);
			if (null == playlistStore) {
				return;
			}
			try {
				playlistStore.write(this, filename);

				setStatus(PlaylistStatus.SAVED);

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(
						"com.lanrera.fullmp3.tatadev.Audio77141.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(
						"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
						filename);
				sendBroadcast(broadcastIntent);

				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached for rejected arguments or a failed write. A null filename is left out of the
		// broadcast.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/** Sets & saves new service status. */
	private void setStatus(PlaylistStatus status) {
		// The field is set first because broadcastError and the PLAYLIST_NOT_LOADED broadcast read
		// this.status. The preferences copy is what readStatus returns to other components.
		this.status = status;
		SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		if (null != sharedPreferences) {
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (null != sharedPreferencesEditor) {
				sharedPreferencesEditor.putString(SHARED_PREFS_STATUS, status.name());
				// commit() writes before returning, so it blocks this worker thread, not the main
				// thread.
				sharedPreferencesEditor.commit();
			}
		}


	}

	/** Broadcast error/exception */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
				"com.lanrera.fullmp3.tatadev.Audio77141.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status at the time of the call, so callers set the failure status before
		// calling this.
		broadcastIntent.putExtra(
				"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS",
				status.name());

		if (null != filename) {
			broadcastIntent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
					filename);
		}

		if (null != playlistId) {
			broadcastIntent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}

		sendBroadcast(broadcastIntent);
	}

	/** True if the stored service status is EXPANDING. */
	static boolean isExpanding(ContextWrapper context) {
		boolean expanding = (PlaylistStatus.EXPANDING == readStatus(context));
		return expanding;
	}

	/** True if the stored service status is LOADING or EXPANDING. */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		boolean loadingOrExpanding = ((PlaylistStatus.LOADING == status) || (PlaylistStatus.EXPANDING ==
				status));
		return loadingOrExpanding;
	}

	/** True if the stored service status is SAVING or EXPANDING. */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		boolean savingOrExpanding = ((PlaylistStatus.SAVING == status) || (PlaylistStatus.EXPANDING ==
				status));
		return savingOrExpanding;
	}


	/**
	 * Constructor
	 */
	public Audio77141_PlaylistManager() {
		super("Audio77141_PlaylistManager");
	}

	/**
	 * Called when the service is created
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Called when the service is destroyed. Cancels running PlaylistStore (unless saving) and
	 * PlaylistExpander operations.
	 */
	@Override
	public void onDestroy() {
		// If a PlaylistStore operation is ongoing, cancel it
		//
		if ((PlaylistStatus.SAVING != status) &&
			(null != playlistStore) && (playlistStore.isPending() || playlistStore.isRunning())
			) {
			playlistStore.state = TaskState.CANCELLED;
		}

		// If a PlaylistExpander operation is ongoing, cancel it
		//
		if ((null != playlistExpander) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
		    playlistExpander.cancel();
		}

		super.onDestroy();
	}


	/**
	 * ACTION_LOAD: Load; broadcast loaded, not loaded or error.
	 * ACTION_EXPAND: Expand; broadcast expanded or error, then save if requested.
	 * ACTION_SAVE: Save; broadcast saved or error.
	 * ACTION_CANCEL: Handled exclusively in {@link #onStartCommand(Intent, int, int)}
	 *
	 * @param intent The value passed to {@link #startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService runs these one at a time on a single worker thread, so LOAD, EXPAND and
		// SAVE never overlap within one instance. CANCEL reaches onStartCommand on the main thread
		// without waiting.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Stored before the filename check, so even a request that ends in ERROR_LOADING
				// shows LOADING first.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day, 86,400,000 ms. Pass zero or less to accept any age.
				final long maxAgeMillis =
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
								(DateUtils.DAY_IN_MILLIS));

				if ((null != filename) && !"".equals(filename)) {
					Playlist playlist =
							loadPlaylist(filename, maxAgeMillis);

		    		// Discard the result if cancellation was requested meanwhile
		    		//
		    		if (!cancelled && ((null == playlistStore) || !playlistStore.isBusy()) &&
		    			((null == playlistExpander) || !playlistExpander.isCancelled())
		    			) {
						if (null != playlist) {
							if (null != playlist) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(
										"com.lanrera.fullmp3.tatadev.Audio77141.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced only by a successful load that was
								// not cancelled.
								setCurrentPlaylist(playlist);
								broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.lanrera.fullmp3.tatadev.Audio77141.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells receivers why, using the status left by loadPlaylist, such as
							// STALE or NOT_FOUND.
							broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Stored first so isExpanding and the other static checks report EXPANDING for the
				// whole operation.
				setStatus(PlaylistStatus.EXPANDING);

				// Expands whatever a prior load or setCurrentPlaylist left. If there is none, the
				// request ends in ERROR_EXPANDING with no playlist ID.
				Playlist playlist = currentPlaylist;

				if (null != playlist) {
					// Kept so error broadcasts can still name the playlist after playlist has been
					// set to null.
					String playlistId = playlist.getId();

					// All four resource IDs are required. 0 is never a valid resource ID, and
					// getStringArray throws Resources.NotFoundException for an unknown one.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);

					// A missing filename still passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean saving = (!("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// cancelled is set in onStartCommand on ACTION_CANCEL.
					//
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					} else if ((null != playlist)) {
						Resources resources = getResources();
						if (null != resources) {
							// Each request gets a new expander that replaces the field, so
							// onStartCommand and onDestroy cancel this one.
							playlistExpander = new PlaylistExpander(playlist.getId(),
									playlist.getName());

							if (null != playlistExpander) {
								// Read the track arrays from the given resource IDs
								//
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// Base URL, title, filter and order come from the current
								// playlist; only the tracks come from the resource arrays. A null
								// result from build() ends in ERROR_EXPANDING.
								playlist = playlistExpander.setBaseUrl(playlist.getBaseUrl())
										.setTitle(playlist.getTitle())
										.setFilter(playlist.getFilter())
										.setOrder(playlist.getOrder())
										.setResources(files, titles, descriptions, trackTypes)
										.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}

					// If user canceled during expansion, abort
					//
					if ((null != playlistExpander) && playlistExpander.isCancelled()) {
						// Reached when a cancel arrived through onStartCommand during build(). The
						// cancel wins over any result.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (null != playlist) {
						setStatus(PlaylistStatus.EXPANDED);

						if (null != playlist) {
							// Broadcast playlist expansion & store resulting playlist to current playlist
							//
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.lanrera.fullmp3.tatadev.Audio77141.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, so receivers that call getCurrentPlaylist get
							// the expanded playlist.
							Audio77141_PlaylistManager.setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}

						// Runs after the EXPANDED broadcast. The status then moves to SAVING and
						// on to SAVED or ERROR_SAVING.
						if (saving) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves currentPlaylist, not anything carried in the intent.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}

	/**
	 * Called when the service is started through a call to {@link #startService(Intent)}.
	 * If intent is not null & action is ACTION_CANCEL, sets local cancelled member, cancels
	 * local PlaylistStore and PlaylistExpander and stops the service.
	 * Other actions are handled in {@link #onHandleIntent(Intent)}.
	 * @param intent The value passed to {@link #startService(Intent)}.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				// The fields used here are volatile because this runs on the main thread while
				// onHandleIntent may be running on the worker thread.
				cancelled = true;

				if (null != playlistStore) {
					playlistStore.state = TaskState.CANCELLED;
				}

				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				stopSelf();

			}
		}

		// The super call queues every intent, CANCEL included, for onHandleIntent, which ignores
		// CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
