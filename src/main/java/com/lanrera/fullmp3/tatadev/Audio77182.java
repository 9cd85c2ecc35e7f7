/*
 * Shows one fixed set of audio tracks as a list with play, pause, seek, shuffle and repeat
 * controls, and turns user actions into calls on a bound playback service and a bound cache
 * service, or into intents that start them. At creation the playlist is either built inline from
 * resource arrays or requested from a playlist manager service, whose broadcasts are caught by
 * receivers registered in onStart and unregistered in onStop. Shuffle and repeat choices are
 * stored in shared preferences and copied into both this activity's playlist and the one held by
 * the playback service. The track info dialog is filled from fields that an asynchronous metadata
 * task sets, and those fields, the status text and the list position are carried across recreation
 * in the instance state bundle.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * List screen for the track set; the fields below hold the service bindings and receivers, the
 * cached control views, and the track info the dialog shows.
 */
public class Audio77182
	extends SherlockListActivity
	implements View.OnClickListener
{
	private static boolean autoSyncEnabled = true;

	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog; id 0 in those methods creates the
	 * about dialog instead.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * True while the track info dialog is up; saved in the bundle, and onCreate reads it to choose
	 * a zero maximum age when loading the playlist.
	 */
	boolean showingTrackInfo;

	/**
	 * When set, the next refreshList that has both a playlist and a service starts track 0 if the
	 * service is idle or active on another playlist, then clears the flag.
	 */
	boolean pendingPlaylistSync;

	/**
	 * Track whose metadata is being fetched for the info dialog; set by the context menu, saved as
	 * "GettingTrackInfo" so a recreated activity knows a fetch was under way.
	 */
	AudioItem trackInfoItem;

	/**
	 * -1 marks a theme not yet resolved; onCreate replaces it with the stored theme id once.
	 */
	int themeIndex = -1;

	// Used for downloading a track's metadata if selected from the context menu.
	InfoTask mediaLoadTask;

	/**
	 * Reread from the podcast preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One toast reused by showStatus, so a new message replaces the text of the last one.
	 */
	private Toast statusToast = null;

	// Are we bound to playback service?
	boolean serviceBound = false;
	/**
	 * Set when a bind to the playback service was asked for; onStart skips binding when either
	 * this or serviceBound is set, and onStop unbinds when either is set.
	 */
	private boolean bindRequested = false;

	/**
	 * Feature switches that decide which context menu entries are added and whether their handlers
	 * act; the ringtone entry also needs telephony.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Created on the thread that builds the activity; onPrepareDialog posts dialog follow-ups
	 * through it so they run after preparation returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Rotation of the default display at creation; stays -1 when no display is returned.
	 */
	private int lastRotation = -1;

	/**
	 * Shared by all instances; decides whether the action bar shows home as up for the "list"
	 * screen.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();

	// Connection to audio streaming service.
	private ServiceConnection playerConnection = new PlayerServiceConnection13(this);
	/**
	 * Binds the cache service; the bind result is kept in playerReady.
	 */
	private ServiceConnection cacheConnection = new PlayerCacheServiceConnection2(this);

	/**
	 * Runs the blink runnable on a timer; startBlinking starts it, while stopBlinking and
	 * onDestroy stop it.
	 */
	ProgressTimer progressHelper = new ProgressTimer(new BlinkRunnable18(this));
	/**
	 * Posted on the seek bar one second later by updateSeekBar whenever the service reports it is
	 * playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable15(this);

	/**
	 * Root of the track info dialog, inflated once by onCreateDialog; onPrepareDialog fills its
	 * rows and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the info dialog; restored from the bundle and reset to 0 by
	 * prepareTrackInfoDialog.
	 */
	int trackInfoScrollY;
	/**
	 * Text for the info dialog rows; null or empty values hide the matching row, and all six are
	 * saved in the bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * File name passed to the playlist manager by the load, expand and save intents.
	 */
	private static final java.lang.String PLAYLIST_FILENAME = "Audio77182_playlist.json";

	/**
	 * The seek bar, play, pause, stop, next, previous buttons.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by setElapsedTime; stopBlinking needs it to be non-null before it stops the
	 * timer.
	 */
	TextView elapsedTimeView;
	/**
	 * Looked up lazily by setTotalTime.
	 */
	private TextView durationView;
	/**
	 * Looked up lazily by setTrackTitle; set back to null in onStop and playTrack so the next
	 * updateSeekBar reloads the now-playing text.
	 */
	private TextView trackTitleView;
	/**
	 * Released in onDestroy.
	 */
	private ImageView frostingView;

	/**
	 * Cached lazily; onCreate and updatePlayPauseButtons look both up again while they are null.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Last now-playing text, kept even when no title view exists so it can be saved and restored.
	 */
	String statusText;

	/**
	 * True when the tracks come from the playlist manager's expansion rather than from the inline
	 * builder; saved in the bundle.
	 */
	private boolean playlistExpandable;

	/**
	 * The currently loaded playlist.
	 */
	Playlist playlist;

	/**
	 * Added to adapter positions to get playlist indexes; with offset 0, row 3 is track 3.
	 */
	private int listOffset;

	/**
	 * List scroll state captured on save or restore and applied once in the next onResume.
	 */
	private Parcelable savedListState;

	/**
	 * Set when the activity is recreated for a configuration change and cleared in onPause.
	 */
	private boolean configChanging;

	/**
	 * The refresh action item, kept only while needRefreshAction holds; used to swap the progress
	 * spinner in and out.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when a refresh spinner was asked for before the menu item existed; onCreateOptionsMenu
	 * shows it then.
	 */
	private boolean progressVisible;
	/**
	 * Whether the options menu keeps the refresh item; true for expandable playlists.
	 */
	private boolean needRefreshAction;

	PlaylistLoader pendingItemTask;

	/**
	 * Playback service object, null until the connection supplies it and cleared in onDestroy;
	 * every use checks it for null.
	 */
	AudioService audioService;
	private Audio77182AudioServiceReceiver audioServiceReceiver;

	/**
	 * Result of binding the cache service; onStop unbinds only when it is true.
	 */
	boolean playerReady;

	/**
	 * Cache manager service.
	 */
	AudioCacheService audioCacheService = null;
	/**
	 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts.
	 */
	private Audio77182SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Receiver for the playlist manager's loaded, not loaded, saved, expanded and error
	 * broadcasts.
	 */
	private Audio77182PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cache refresh pass started by resetCacheState and cancelled in onStop.
	 */
	private CacheRefreshTask9 playlistLoadTask;

	/**
	 * Called when the activity is starting. This is where most
	 * initialization should go: calling setContentView(int) to inflate the
	 * activity's UI, using findViewById(int) to programmatically interact
	 * with widgets in the UI, calling managedQuery(android.net.Uri, String[],
	 * String, String[], String) to retrieve cursors for data being displayed,
	 * etc.
	 *
	 * You can call finish() from within this method, in
	 * which case onDestroy() will be immediately called without any of the rest
	 * of the activity lifecycle (onStart(),
	 * onResume(), onPause(), etc) executing.
	 *
	 * <em>Derived classes must call through to the super class's
	 * implementation of this method.  If they do not, an exception will be
	 * thrown.</em>
	 *
	 * @param savedInstanceState If the activity is being re-initialized after
	 * previously being shut down then this Bundle contains the data it most
	 * recently supplied in onSaveInstanceState(Bundle).
	 * <b><i>Note: Otherwise it is null.</i></b>
	 *
	 * @see #onStart
	 * @see #onSaveInstanceState
	 * @see #onRestoreInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The control bar is a stub; it is inflated here so that the findViewById calls below can
		// find the buttons.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated root keeps the id from its own layout instead of taking one
			// from the stub.
			controlsStub.setInflatedId(View.NO_ID);
			final View controls = controlsStub.inflate();
			// No inflated view means no control bar, so the stub is hidden.
			if (controls == null)
			{
				controlsStub.setVisibility(View.GONE);
			}
			else
			{
			final TextView statusView = (TextView)controls.findViewById(R.id.track_title);
			if (statusView != null)
			{
				try
				{
					// The colour parse is guarded; on IllegalArgumentException the title keeps the
					// colour from its layout.
					final int color = ColorParser.parseColor("#bebebe");
					statusView.setTextColor(color);
				}
				catch (IllegalArgumentException ignore) {}
			}
			}
		}

		// Buttons cached before this point are reused rather than looked up again.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
		{
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
		{
			repeatBox.setOnClickListener(this);
		}

		if (themeIndex == -1)
		{
			// Resolved once per instance because onStart and the share fallbacks read themeIndex
			// again.
			themeIndex = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ThemeHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView list = getListView();
		// Registering the list makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(list);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			// ARGB colour: alpha 0x7f gives a dark grey at roughly half opacity.
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean gettingTrackInfo;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending track info request counts as showing track info.
			gettingTrackInfo = (trackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			// Defaults to 0, the top, when no offset was saved.
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// Restores the title shown before recreation without waiting for the service.
				setTrackTitle(statusText);
			}
			// Bundle keys differ from field names; this key holds progressVisible.
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			gettingTrackInfo = false;
		}

		// A sync request from an earlier instance is not carried over.
		pendingPlaylistSync = false;
		// When the manager is neither loading nor expanding, this instance decides how the
		// playlist is obtained.
		if (!Audio77182_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77182_track_types, R.array.Audio77182_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;

				// A fresh start has no dialog and no fetch, so loadStale is true and the maximum
				// age is DAY_IN_MILLIS (86,400,000 ms); with the info dialog up or a fetch pending
				// the age passed is 0.
				final boolean loadStale = !showingTrackInfo && !gettingTrackInfo;

				loadPlaylist(!loadStale ? 0 : DateUtils.DAY_IN_MILLIS);
			}
			else
			{
				// Non-expandable tracks are built right here from the resource arrays, using the
				// stored play order and repeat mode, so the list can be filled at once.
				playlist = new PlaylistExpander(this).setFolder("Audio77182/playlist_510450_442089_77182").
						setTracks(this,
								R.array.Audio77182_track_files,
								R.array.Audio77182_track_titles,
								R.array.Audio77182_track_descriptions,
								R.array.Audio77182_track_types).
						setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).
						setPlayOrder(getPlaylistMode()).
						setRepeatMode(getRepeatMode()).
						setClassName(getClass().getName()).build();

				refreshList(list);
			}
		}
		else
		{
			// With the manager busy, a fresh start recomputes the expandable flag; a recreated
			// activity keeps the values from the bundle.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio77182_track_types, R.array.Audio77182_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio77182_PlaylistManager.isExpanding(this))
			{
				// Shows the spinner, or defers it through progressVisible if the menu is not built
				// yet.
				showRefreshProgress();
			}
		}

		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ServiceHelper.initialize(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Starts the playlist manager with a LOAD request for the saved playlist file, passing maxAge
	 * in milliseconds; the result comes back as one of the manager broadcasts.
	 */
	private void loadPlaylist(final long maxAge)
	{
		Intent loadIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77182.PlaylistManager.action.LOAD", null,
				this, Audio77182_PlaylistManager.class);
		loadIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", Audio77182.PLAYLIST_FILENAME);
		loadIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
	 * Binds the current playlist to the list, creating the adapter on first use and swapping the
	 * playlist into it afterwards.
	 */
	void refreshList(final ListView list)
	{
		if (list != null)
		{
			ListAdapter adapter = getListAdapter();
			if (adapter == null)
			{
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77182);
				setListAdapter(adapter);
			}
			else if (adapter != null)
			{
				// Only this method sets a list adapter, so it is a PlaylistAdapter here.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
				if (playlistAdapter != null)
				{
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll saved by saveListPosition; with nothing saved, index 0 and
			// offset 0 put the list at the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				final int index = prefs.getInt("listIndex", 0);
				final int y = prefs.getInt("listTop", 0);

				ListView listView = getListView();
				listView.setSelectionFromTop(index, y);
			}
			if (pendingPlaylistSync && (playlist != null) && (audioService != null))
			{
				final boolean matchesService = playlist.matches(audioService.getPlaylist());
				// Example: a service idle, or active on a playlist that does not match this one,
				// gets track 0 started; a service already on this playlist is left alone.
				final boolean serviceServing = audioService.isIdle() || (audioService.isActive() &&
						!matchesService);
				if (serviceServing)
				{
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}

	/**
	 * Called after onCreate(Bundle) - or onRestart() when
	 * the activity had been stopped, but is now again being displayed to the
	 * user.
	 *
	 * <p><em>Derived classes must call through to the super class's
	 * implementation of this method.  If they do not, an exception will be
	 * thrown.</em></p>
	 *
	 * @see #onCreate
	 * @see #onStop
	 * @see #onResume
	 */
	@Override
	protected void onStart()
	{
		// Each start rebinds the services and re-registers the receivers that onStop released.
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ThemeHelper.setActionBarTheme(actionBar, themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;

			// The playback service is bound with a START action and BIND_AUTO_CREATE, so binding
			// creates it if it is not running.
			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound only when no earlier bind succeeded.
		if (!playerReady)
		{
			playerReady = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Receivers are created only when none is registered; onStop sets them back to null, so
		// each start registers exactly one of each.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio77182AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio77182SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77182.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77182.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77182.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77182.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77182.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio77182PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}

		// If the service is not connected yet the seek bar is disabled here.
		updateSeekBar();
	}

	/**
	 * Called when you are no longer visible to the user.  You will next
	 * receive either onRestart(), onDestroy(), or nothing, depending on later
	 * user activity.
	 *
	 * <p>Note that this method may never be called, in low memory situations
	 * where the system does not have enough memory to keep your activity's
	 * process running after its onPause method is called.</p>
	 *
	 * <p><em>Derived classes must call through to the super class's
	 * implementation of this method.  If they do not, an exception will be
	 * thrown.</em></p>
	 *
	 * @see #onRestart
	 * @see #onResume
	 * @see #onSaveInstanceState
	 * @see #onDestroy
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		// An expanded playlist is saved when the activity stops, unless the manager is already
		// saving or expanding.
		if (playlistExpandable && !Audio77182_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		// A cache pass still running is cancelled because its activity is going out of view.
		if (playlistLoadTask != null)
		{
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		// Unbinding is needed even when only a bind request was made, since bindService was still
		// called.
		if (serviceBound || bindRequested)
		{
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (playerReady)
		{
			unbindService(cacheConnection);
			playerReady = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Dropping the title view makes the next updateSeekBar reload the now-playing text; the
		// seek bar is looked up again anyway.
		trackTitleView = null;
		seekBar = null;
		// Also clears progressVisible, so a stopped activity asks for no spinner.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	/**
	 * Called when the activity has become visible after being stopped.
	 *
	 * <p><em>Derived classes must call through to the super class's
	 * implementation of this method.  If they do not, an exception will be
	 * thrown.</em></p>
	 *
	 * @see #onStart
	 * @see #onStop
	 */
	@Override
	protected void onRestart()
	{
		// Only expandable playlists are refreshed on restart, by the manager's last status.
		super.onRestart();

		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();

			final PlaylistStatus status = Audio77182_PlaylistManager.getStatus(this);
			// EXPANDED starts a new expansion, SAVED reloads the file with a one day maximum age,
			// and any other status does nothing.
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * Called when the activity will start interacting with the user. At this
	 * point your activity is at the top of the activity stack, with user input
	 * going to it.
	 *
	 * <p>Derived classes must call through to the super class's
	 * implementation of this method.  If they do not, an exception will be
	 * thrown.</p>
	 *
	 * @see #onPause
	 * @see #onStart
	 * @see #onStop
	 * @see #onSaveInstanceState
	 * @see #onRestoreInstanceState
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// The saved list state is applied once and then dropped, so later resumes keep the current
		// scroll.
		if (savedListState != null)
		{
			ListView list = getListView();
			list.onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);

		// Kept until onResume applies it to the list view.
		savedListState = bundle.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration change before the base class returns its retained object.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Called to retrieve per-instance state from an activity before being killed
	 * so that the state can be restored in onCreate(Bundle) or
	 * onRestoreInstanceState(Bundle) (the Bundle populated by this method
	 * will be passed to both).
	 *
	 * <p>This method is called before an activity may be killed so that when it
	 * comes back some time in the future it can restore its state.  For example,
	 * if activity B is launched in front of activity A, and at some point activity
	 * A is killed to reclaim resources, activity A will have a chance to save the
	 * current state of its user interface via this method so that when the user
	 * returns to activity A, the state of the user interface can be restored
	 * via onCreate(Bundle) or onRestoreInstanceState(Bundle).</p>
	 *
	 * @param bundle Bundle in which to place your saved state.
	 * @see #onCreate
	 * @see #onRestoreInstanceState
	 * @see #onPause
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		// Save UI state changes to the savedInstanceState. This bundle will be passed to onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(bundle);

		// The list state is kept both in the bundle and in the field.
		savedListState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", savedListState);

		// The item is saved only while a fetch is in progress, so a restore with no item means
		// none was pending.
		if (trackInfoItem != null)
		{
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is showing; otherwise no offset is
		// written and onCreate falls back to 0.
		if (showingTrackInfo && (trackInfoView != null))
		{
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", progressVisible);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	/**
	 * Called when the activity has detected the user's press of the back
	 * key.  The default implementation simply finishes the current activity,
	 * but you can override this to do whatever you want.
	 */
	@Override
	public void onBackPressed()
	{
			// The helper sees the back press before the base class finishes the activity.
			LifecycleHelper.onBackPressed(this);
			super.onBackPressed();
	}

	/**
	 * Called when the user presses an icon button.
	 * the button that was clicked
	 */
	@Override
	public void onClick(final View view)
	{
		if (view != null)
		{
			int id = view.getId();
			// Play hands this playlist to the service, refreshes it, then starts the play action
			// at the playlist's current index, or 0 with no playlist; nothing happens without a
			// connected service.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();

					final int playTrack = ((playlist != null) ? playlist.getCurrentIndex() : 0);
					final Intent playIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", playTrack);
					playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					final Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					final Intent stopIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service already holds this playlist the service moves to the previous
				// track; otherwise only the local cursor moves and the rows are redrawn.
				if (isPlaylistPlaying())
				{
					final Intent prevIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(prevIntent);
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					BaseAdapter current = (BaseAdapter)getListAdapter();
					if (current != null)
					{
						current.notifyDataSetChanged();
					}
				}
				else
				{
					if (playlist == null)
					{
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				// Same split as previous: the service advances when it holds this playlist,
				// otherwise the local cursor moves with a manual reason.
				if (isPlaylistPlaying())
				{
					final Intent nextIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(nextIntent);
				}
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter current = (BaseAdapter)getListAdapter();
					if (current != null)
					{
						current.notifyDataSetChanged();
					}
				}
				else
				{
					if (playlist == null)
					{
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Sequential switches to shuffle; any other order switches back to sequential,
				// with a toast either way.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
				{
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast
				// each step.
				final RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		// The item id is the adapter position that onCreateContextMenu stored; adding listOffset
		// gives the playlist index.
		int itemId = item.getItemId();
		if (itemId != View.NO_ID)
		{
			// The item id holds the list position the context menu was opened for.
			int position = listOffset + itemId;
			// The group id picks the action; groups 1, 2, 3, 4 and 6 match the entries
			// onCreateContextMenu adds.
			switch (item.getGroupId())
			{
			// Groups 1 to 3 set the chosen track as ringtone, notification or alarm sound, each
			// only while its switch is on.
			case 1:
				if (ringtoneEnabled)
				{
					setRingtoneForItem(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled)
				{
					setRingtoneForItem(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled)
				{
					setRingtoneForItem(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Share builds a text message from the selected track; when the description is empty
			// it falls back to "listening to" plus the activity title.
			case 4:
				if (shareEnabled)
				{
					Intent shareText = null;
					if (playlist != null)
					{
						AudioItem selected = playlist.getItem(position);
						if (selected != null)
						{
							String message = describeTrack(selected);
							if (message.length() == 0)
							{
								message = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeIndex));
							}
							shareText = new Intent(android.content.Intent.ACTION_SEND);
							shareText.setType("text/plain");

							shareText.putExtra(android.content.Intent.EXTRA_TEXT, message);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareText != null)
					{
						startActivity(shareText);
					}
				}
				break;
			// Stores the track and shows the progress dialog; onPrepareDialog for that dialog
			// starts the metadata fetch.
			case 6:
				if (playlist != null)
				{
					AudioItem track = playlist.getItem(position);
					if (track != null)
					{
						track.getTrackType().isLiveStream();
						trackInfoItem = track;
						showDialog(Audio77182.DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			// Download with autoplay: the bound cache service is called directly, otherwise a
			// DOWNLOAD intent with the same autoplay flag starts it; live streams and items that
			// are not downloadable are skipped.
			case 11:
				if (playlist != null)
				{
					AudioItem current = playlist.getItem(position);
					if (current != null && current.isDownloadable() &&
							!current.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(current.getUri(), false, true);
						}
						else
						{
							Intent cacheIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", current.getUri());
							cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			// Same as the previous case, but without autoplay.
			case 12:
				if (playlist != null)
				{
					AudioItem current = playlist.getItem(position);
					if (current != null && current.isDownloadable() &&
							!current.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(current.getUri(), false, false);
						}
						else
						{
							Intent cacheIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", current.getUri());
							cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; there is no intent fallback here.
			case 13:
				if (playlist != null)
				{
					if (audioCacheService != null)
					{
						AudioItem current = playlist.getItem(position);
						if (current != null)
						{
							audioCacheService.cancelDownload(current.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
			break;
			// Pauses only when the service holds this playlist and this row is its current track;
			// auto advance is turned off first.
			case 16:
				if (audioService != null && playlist != null)
				{
					final boolean matchesService = playlist.matches(audioService.getPlaylist());
					final boolean isPlaying = matchesService && playlist.isCurrentIndex(position);
					if (isPlaying)
					{
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			// Stops under the same condition as pause.
			case 17:
				if (audioService != null && playlist != null)
				{
					final boolean matchesService = playlist.matches(audioService.getPlaylist());
					final boolean isPlaying = matchesService && playlist.isCurrentIndex(position);
					if (isPlaying)
					{
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			// Rewind: the current track is sought to 0 and its stored progress reset; for any
			// other track only the stored progress is reset, and only when the cache service is
			// bound; rows are redrawn when anything changed.
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean changed = false;
					final boolean matchesService = playlist.matches(audioService.getPlaylist());
					final boolean isPlaying = matchesService && playlist.isCurrentIndex(position);
					if (isPlaying)
					{
						audioService.refresh();
						audioService.setAutoAdvance(false);
						audioService.seekTo(0);

						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(position), 0);
						changed = true;
					}

					if (changed)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file through the bound service, or through a DELETE intent when
			// it is not bound.
			case 19:
				if (playlist != null)
				{
					AudioItem current = playlist.getItem(position);
					if (current != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteCachedFile(current.getUri());
						}
						else
						{
							Intent cacheIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", current.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				// Unknown groups return the base result directly, skipping the handled flag below.
				return super.onContextItemSelected(item);
			}
			// Any known group counts as handled, even when its action was skipped.
			handled = true;
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// The list was registered for context menus, so the menu info is the adapter's.
		final AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo)menuInfo;
		// Item ids store the raw adapter position; onContextItemSelected adds listOffset back.
		int position = info.position + listOffset;
		if (playlist != null)
		{
			// An out of range index leaves the menu without entries of its own.
			if (!playlist.isValidIndex(position))
			{
				return;
			}
			final AudioItem current = playlist.getItem(position);
			if (current != null)
			{
				menu.setHeaderTitle(current.getTitle());
				// The track info entry is offered only when the item exists.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);

				{
					// The ringtone entry needs telephony, so devices reporting no phone type do
					// not get it.
					if (ringtoneEnabled && hasTelephony())
					{
						menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
					}
					if (notificationSoundEnabled)
					{
						menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
					}
					if (alarmSoundEnabled)
					{
						menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
					}
					if (shareEnabled)
					{
						menu.add(4, info.position, 0, R.string.audio_context_menu_share);
					}
				}

			}
			else
			{
				// Without an item only the sound and share entries are offered, under a generic
				// title.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
				if (ringtoneEnabled && hasTelephony())
				{
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationSoundEnabled)
				{
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled)
				{
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled)
				{
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		// Id 0 is the about dialog.
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case Audio77182.DIALOG_TRACK_INFO:
			// Managed dialogs are created once per id and prepared on every show, so the view is
			// kept in a field for onPrepareDialog and onSaveInstanceState.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener12(this))
					.setOnCancelListener(new DialogCancelListener13(this))
					.create();
			break;
		case Audio77182.DIALOG_GETTING_TRACK_INFO:
			{
				// An indeterminate progress dialog shown while metadata loads; its cancel listener
				// gets this activity.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener11(this));
				break;
			}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets its history file and a share intent built now, so the text
		// reflects the state at menu creation.
		if (shareMenuEnabled)
		{
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				final ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");

					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The default menu items are inflated after the list menu.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists; a spinner requested before the
		// menu existed is shown now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected void onDestroy()
	{
		// The helper is told before the base class destroys the activity.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		// A metadata fetch still running is cancelled, and the timer and service reference are
		// dropped.
		if (mediaLoadTask != null)
		{
			mediaLoadTask.cancel(true);
			mediaLoadTask = null;
		}
		trackInfoItem = null;
		progressHelper.stop();
		audioService = null;
		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		// The list position is saved first, so the refreshList that follows can restore the
		// scroll.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// Shuffle choices report false, so the selection also reaches ThemeHelper and the base
		// class in the return below.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		// Repeat choices are applied only when a playlist exists; otherwise the item counts as not
		// handled.
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		// Scrolls to the playing track only when the service holds this playlist and its index is
		// valid; otherwise a toast says there is no current track.
		case R.id.goto_current_track:
			if (playlist != null && audioService != null && audioService.hasCurrentTrack()
					&& playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(playlist.getCurrentIndex())) {
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				handled = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// Unhandled items go to ThemeHelper, then to the base class.
		return handled || ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// Fills the info dialog from the fields set by the metadata task; an empty title shows the
		// "no title" text.
		if (id == Audio77182.DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && (trackInfoView != null))
			{
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleText.setText(trackInfoTitle);
					}
					else
					{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				// The same pattern repeats for album, year, shoutcast and description: heading,
				// separator and text are shown together for a non-empty value and all hidden for
				// null or empty, so rows from the previous track do not linger.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView!= null)
						{
							// Posted to the scroll view, so it runs after this preparation returns
							// and the new text is set.
							scrollView.post(new ScrollToEndRunnable2(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == Audio77182.DIALOG_GETTING_TRACK_INFO)
		{
			// Starts the fetch that fills the dialog: live streams use StreamInfoTask, assets use
			// MetadataLoadTask on an asset file descriptor, others use RemoteInfoTask;
			// mediaLoadTask keeps the task so it can be cancelled.
			final AudioItem item = trackInfoItem;
			if (item != null)
			{
				if (item.getTrackType().isLiveStream() == true)
				{
					trackInfoItem = item;
					LegacyMetadataCallback callback = new LegacyMetadataCallback(this, item);
					StreamInfoTask streamLoadTask = new StreamInfoTask(callback);
					mediaLoadTask = streamLoadTask;
					streamLoadTask.execute(item.getUri());
				}
				else
				{
					trackInfoItem = item;
					TrackInfoCallback19 callback = new TrackInfoCallback19(this, item);
					if (item.isAsset())
					{
						MetadataLoadTask loadTask = new MetadataLoadTask(callback);
						mediaLoadTask = loadTask;
						try
						{
							String path = item.getUri();
							final String folder = playlist != null ? playlist.getFolder() : "Audio77182/playlist_510450_442089_77182";
							// Asset paths are relative to the playlist folder: folder F and uri
							// "a.mp3" give "F/a.mp3"; an empty or null folder leaves the uri as
							// is.
							if (folder != null && !"".equals(folder))
							{
								path = folder + "/" + path;
							}
							loadTask.execute(getAssets().openFd(path));
						}
						catch (IOException e)
						{
							e.printStackTrace();
							mediaLoadTask = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new ShowTrackDialogRunnable(this, item));
							}
						}
					}
					else
					{
						RemoteInfoTask loadTask = new RemoteInfoTask(callback);
						mediaLoadTask = loadTask;
						loadTask.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no item to fetch, an error runnable is posted.
				if (handler != null)
				{
					handler.post(new ShowTrackErrorRunnable2(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null)
		{
			SubMenu shuffleOptions = shuffleMenu.getSubMenu();
			if (shuffleOptions != null)
			{
				// Checks the shuffle submenu entry that matches the stored order.
				int optionId = (getPlaylistMode() == PlayOrder.SEQUENTIAL) ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem checkItem = shuffleOptions.findItem(optionId);
				if (checkItem != null)
				{
					checkItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null)
		{
			SubMenu repeatOptions = repeatMenu.getSubMenu();
			if (repeatOptions != null)
			{
				final RepeatMode repeatMode = getRepeatMode();
				int optionId;
				switch (repeatMode)
				{
				// The default sits with OFF, so an unexpected mode checks the off entry.
				default:
				case OFF:
					optionId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					optionId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					optionId = R.id.repeat_mode_all;
					break;
				}

				MenuItem checkItem = repeatOptions.findItem(optionId);
				if (checkItem != null)
				{
					checkItem.setChecked(true);
				}
			}

		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Stores the first visible row and its top offset in pixels, which can be negative when that
	 * row is partly scrolled off, plus the player state and current track.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);

		// An empty list has no child, so the offset falls back to 0.
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				// commit writes synchronously, so the values are stored before a refresh reads
				// them.
				editor.commit();
			}
		}
	}

	/**
	 * True when the service holds a playlist that matches this one, whether or not audio is
	 * actually playing.
	 */
	final boolean isPlaylistPlaying()
	{
		boolean result = (audioService != null && playlist != null &&
				playlist.matches(audioService.getPlaylist()));
		return result;
	}

	private boolean hasTelephony()
	{
		final TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		final boolean hasTelephony =
				(manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return hasTelephony;
	}

	/**
	 * Shows the spinner if the refresh item exists; otherwise records the request so
	 * onCreateOptionsMenu can show it.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		}
		else
		{
			progressVisible = true;
		}
	}

	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * Called when an item in the list has been clicked; plays the clicked track.
	 *
	 * @param l        The list view.
	 * @param v        The view which was clicked.
	 * @param position The position which was clicked.
	 * @param id       The row identifier.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// List rows map to playlist tracks through listOffset; negative indexes are ignored.
		final int track = listOffset + position;

		if (track >= 0)
		{
			playTrack(track);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Builds "listening to" text for a track. Example: title "Song", artist "A", no album, year
	 * "1999" gives "Song (A, 1999)", then " " and the uri if the uri is shared. With no title the
	 * uri alone is used. An empty result, or a null item, stays empty.
	 */
	private String describeTrack(final AudioItem item)
	{
		String description = "";
		if (item != null)
		{
			description = item.getTitle();
			if (description != null && description.length() > 0)
			{
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean includeArtist = (artist != null && artist.length() > 0);
				final boolean includeAlbum = (album != null && album.length() > 0);
				final boolean includeYear = (year != null && year.length() > 0);
				if (includeArtist || includeAlbum || includeYear)
				{
					description += " (";
					if (includeArtist)
					{
						description += artist;
						if (includeAlbum)
						{
							description += ", " + album;
						}
						if (includeYear)
						{
							description += ", " + year;
						}
					}
					else if (includeAlbum)
					{
						description += album;
						if (includeYear)
						{
							description += ", " + year;
						}
					}
					else if (includeYear)
					{
						description += year;
					}
					description += ")";
				}
				if (item.isUriShared())
				{
					if (description.length() > 0)
					{
						description += " ";
					}
					description += item.getUri();
				}
			}
			else
			{
				final String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0))
				{
					description = item.getUri();
				}
				else
				{
					description = "";
				}
			}
		}
		// Only a non-empty description is wrapped in the listening_to format.
		description = description.length() > 0 ? getString(R.string.listening_to, description) : "";
		return description;
	}

	/**
	 * Asks SetRingtoneService to set the track as the given sound type; external storage must be
	 * mounted, live streams are refused, and the ringtone type also needs telephony.
	 */
	private void setRingtoneForItem(int position, int type)
	{
		final String storageState = Environment.getExternalStorageState();
		final boolean mounted = Environment.MEDIA_MOUNTED.equals(storageState);
		if (mounted)
		{
			AudioItem selected = null;
			if (playlist != null)
			{
				if (playlist.isValidIndex(position))
				{
					selected = playlist.getItem(position);
				}
				if (selected != null)
				{
					if (selected.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else
					{
						final boolean hasTelephony = hasTelephony();
						if (hasTelephony || type != RingtoneManager.TYPE_RINGTONE)
						{
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							// The item, its playlist folder and the sound type travel as extras.
							ringtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", selected);
							ringtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							ringtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
							startService(ringtoneIntent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	final void updateSeekBar()
	{
		// The seek bar is looked up on every call, since onStop drops it.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// The bar is enabled only when the service holds this playlist.
			if (audioService != null && isPlaylistPlaying())
			{
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack())
				{
					final int duration = audioService.getDuration();
					seekBar.setMax(duration);
					// The now-playing text is reloaded only when the title view was dropped.
					if (trackTitleView == null)
					{
						final String trackTitle = audioService.getNowPlayingText();
						setTrackTitle(trackTitle);
					}

					final int position = audioService.getPosition();
					// A position of -1 shows as 0 and "0:00"; a duration of -1 likewise shows
					// "0:00" as total.
					if (position != -1)
					{
						seekBar.setProgress(position);
						setElapsedTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setElapsedTime("0:00");
					}

					final int totalTime = audioService.getDuration();
					if (totalTime != -1)
					{
						setTotalTime(TimeFormatter.format(totalTime));
					}
					else
					{
						setTotalTime("0:00");
					}
					// Start the timer, if playing
					final boolean playing = audioService.isPlaying();
					if (playing)
					{
						// Progress updates go through the posted runnable only while the service
						// is playing.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A new change listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener19(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Empty or null messages show nothing.
	 */
	private void showStatus(final String message)
	{
		if (message != null && message.length() > 0)
		{
			if (statusToast == null)
			{
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null)
			{
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	// Shows the pause button while this playlist is playing, the play button otherwise.
	void updatePlayPauseButtons(final boolean playing)
	{
		// Pause shows only when playback is on and the service holds this playlist; otherwise play
		// shows.
		final boolean showPause = playing && isPlaylistPlaying();

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void updateShuffleIndicator(final PlayOrder playOrder)
	{
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
			switch (playOrder)
			{
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				// Unknown orders show the off icon.
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the play order to the local and the service playlist, saves it, and shows the
	 * message if there is one.
	 */
	private void setPlaylistMode(final PlayOrder playOrder, final String message)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		else
		{
			servicePlaylist = null;
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(playOrder);
			// The service playlist is reshuffled only when there is no local playlist or
			// hasSameOrder reports a different order from the local one.
			if (playOrder == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist)))
			{
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playOrder);
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				// Saved by name; getPlaylistMode reads it back with valueOf.
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		// Menu choices pass null and show no toast.
		if (message != null && message.length() > 0)
		{
			showStatus(message);
		}
	}

	void updateRepeatIndicator(final RepeatMode repeatMode)
	{
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
			switch (repeatMode)
			{
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				// Unknown modes show the off icon.
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Applies the repeat mode to the service and the local playlist, updates the icon, saves the
	 * name, and shows the message if there is one.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showStatus(message);
		}
	}

	// True if the cache service has a local file for the given uri.
	final boolean isTrackCached(final String uri)
	{
		// Short-circuit order keeps getFilePath from being called without a service or with a null
		// or empty uri.
		return audioCacheService != null && uri != null && uri.length() > 0 &&
				new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState()
	{
		if (playlistLoadTask != null)
		{
			playlistLoadTask.cancel(true);
		}
		// The activity is attached before execute, so the pass can use it from its first step.
		playlistLoadTask = new CacheRefreshTask9();
		playlistLoadTask.activity = this;
		playlistLoadTask.execute();
	}

	/**
	 * Forgets the track information of the last dialog before new information is filled in.
	 */
	void clearTrackInfo()
	{
		trackInfoTitle = null;
		trackInfoArtist = null;
		trackInfoAlbum = null;
		trackInfoYear = null;
		trackInfoShoutcast = null;
		trackInfoDescription = null;
	}

	/**
	 * The track information fetch is over: drops its task and item.
	 */
	void resetTrackInfoState()
	{
		mediaLoadTask = null;
		trackInfoItem = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void prepareTrackInfoDialog()
	{
		trackInfoScrollY = 0;
	}

	// Hands a newly loaded playlist to the service, keeping its current track where possible.
	void updateServicePlaylist(final Playlist newPlaylist)
	{
		// Does nothing without a service or new playlist.
		if (audioService != null && newPlaylist != null)
		{
			final Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null)
			{
				Playlist.checkState();
				// When the service's old playlist is not this activity's playlist, the current
				// track is carried over; if old and new do not match the new playlist is not
				// handed over at all.
				if (!oldPlaylist.isEqualTo(playlist))
				{
					if (!oldPlaylist.matches(newPlaylist))
					{
						return;
					}
					int oldIndex = oldPlaylist.getCurrentIndex();
					// The old index is trusted only if its item is the service's current item.
					// Otherwise the current item is looked up in the new playlist, first by item
					// and then by uri; for example, the current item found at index 7 makes 7 the
					// new index.
					if (oldIndex == -1 ||
							!AudioItem.isSame(oldPlaylist.getItem(oldIndex), audioService.getCurrentItem()))
					{
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null)
						{
							oldIndex = newPlaylist.indexOf(currentTrack);
							if (oldIndex == -1)
							{
								oldIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						}
						else
						{
							oldIndex = -1;
						}
					}

					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(oldIndex))
					{
						newPlaylist.setCurrentIndex(oldIndex);
					}
				}
				// The new playlist takes over the service's playback state whenever an old
				// playlist existed.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void stopBlinking()
	{
		// The timer is stopped only when the elapsed time view exists; the view is left visible
		// afterwards.
		if (progressHelper != null && elapsedTimeView != null)
		{
			progressHelper.stop();
			elapsedTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking()
	{
		if (progressHelper != null)
		{
			progressHelper.start();
		}
	}

	void resetProgress()
	{
		// Looks the seek bar up again when onStop has dropped it.
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setElapsedTime("0:00");
	}

	/**
	 * Makes the position current, hands the playlist to the service with auto advance off, and
	 * starts the play action for that index.
	 */
	void playTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		final ListAdapter adapter = getListAdapter();
		// The item comes from the list adapter at the same position.
		AudioItem selected = (AudioItem)adapter.getItem(position);
		if (selected != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoAdvance(false);
				final Intent playIntent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", position);
				startService(playIntent);

				// Dropping the title view makes the next updateSeekBar reload the now-playing
				// text.
				trackTitleView = null;
				// If not bound yet, the play intent is also used to bind; otherwise the seek bar
				// is updated at once.
				if (!serviceBound)
				{
					bindRequested = true;
					bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Only the three ringtone manager types have names; any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(final int type)
	{
		String typeName;
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	private void setTotalTime(final String totalTime)
	{
		if (durationView == null)
		{
			durationView = (TextView)findViewById(R.id.time_total);
		}
		if (durationView != null)
		{
			durationView.setText(totalTime);
		}
	}

	final void setElapsedTime(final String elapsedTime)
	{
		if (elapsedTimeView == null)
		{
			elapsedTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (elapsedTimeView != null)
		{
			elapsedTimeView.setText(elapsedTime);
		}
	}

	final void setTrackTitle(final String trackTitle)
	{
		// The text is stored even when no title view exists, so onSaveInstanceState can save it.
		statusText = trackTitle;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Asks the playlist manager to expand the track list from the resource arrays and save the
	 * result.
	 */
	final void expandPlaylist()
	{
		Intent expandIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77182.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio77182_PlaylistManager.class);
		// The playlist is built with folder, modes and class name but no tracks; the manager
		// receives it as its current playlist before the intent is sent.
		Playlist emptyPlaylist = new PlaylistExpander(this).
				setFolder("Audio77182/playlist_510450_442089_77182").
				setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).
				setPlayOrder(getPlaylistMode()).
				setRepeatMode(getRepeatMode()).
				setClassName(getClass().getName()).build();

		if (emptyPlaylist != null)
		{
			Audio77182_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio77182_track_files);
			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio77182_track_titles);
			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio77182_track_descriptions);
			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio77182_track_types);
			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
					Audio77182.PLAYLIST_FILENAME);
			// The manager is asked to save after expanding.
			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else
		{
			// If no playlist could be built the user is told and the list is refreshed with the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final RepeatMode getRepeatMode()
	{
		RepeatMode result = null;
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null)
		{
			// A stored name that is not a RepeatMode constant makes valueOf throw
			// IllegalArgumentException.
			final String modeName = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
			result = RepeatMode.valueOf(modeName);
		}

		// The fallbacks below run only when no preferences object is returned: local playlist,
		// then service, then OFF.
		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				result = audioService.getRepeatMode();
			}
			else
			{
				result = RepeatMode.OFF;
			}
		}

		return result;
	}

	private Intent createShareIntent()
	{
		String message = "";
		// Share text prefers the service's now-playing text, skipping the "no track" placeholder,
		// plus the current uri when it is shared; otherwise it describes the local current track;
		// otherwise "listening to" plus the activity title.
		if (audioService != null && audioService.hasCurrentTrack())
		{
			final String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
			{
				message = getString(R.string.listening_to, trackTitle);
			}
			final AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShared())
			{
				if (message.length() > 0)
				{
					message += " ";
				}
				message += audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			message = describeTrack(playlist.getCurrentItem());
		}
		if (message.length() == 0)
		{
			message = getString(R.string.listening_to,
					ThemeHelper.getActivityTitle(Audio77182.this, themeIndex));
		}

		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		return shareIntent;
	}

	/**
	 * Hands the current playlist to the manager, then starts a SAVE for the playlist file, the
	 * same order expandPlaylist uses.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77182.PlaylistManager.action.SAVE", null,
				this, Audio77182_PlaylistManager.class);
		saveIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", Audio77182.PLAYLIST_FILENAME);
		Audio77182_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	final PlayOrder getPlaylistMode()
	{
		PlayOrder result = null;
		final SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null)
		{
			// A stored name that is not a PlayOrder constant makes valueOf throw
			// IllegalArgumentException.
			final String modeName = preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			result = PlayOrder.valueOf(modeName);
		}
		// The fallbacks below run only when no preferences object is returned: local playlist,
		// then service, then SEQUENTIAL.
		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				result = audioService.getPlayOrder();
			}
			else
			{
				result = PlayOrder.SEQUENTIAL;
			}
		}
		return result;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();

		// The list position is saved on every pause, so refreshList can restore it later.
		saveListPosition();

		configChanging = false;
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
