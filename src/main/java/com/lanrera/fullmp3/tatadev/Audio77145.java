/*
 * Shows a list of audio tracks with transport controls and ties it to a playback service, an audio
 * cache service and a playlist manager service. The playlist is either built at once from resource
 * arrays or loaded, expanded and saved in the background by the manager, whose broadcasts are
 * caught by receivers registered in onStart and removed in onStop. Row taps, control buttons,
 * options items and context menu items become intents to the services or direct calls on the bound
 * service, and the activity's playlist is handed to the service before playback starts. Dialog
 * contents, refresh state and scroll position survive recreation through the instance-state bundle
 * and private preferences, and package-level static helpers let other classes change selected
 * state.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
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
 * Setup follows the lifecycle: onCreate builds the views and starts the playlist, onStart binds
 * both services and registers the receivers, and onStop saves, unbinds and unregisters. One
 * onClick serves every control view, dispatching on the view id.
 */
public class Audio77145 extends SherlockListActivity implements View.OnClickListener {

  /** Id of the about dialog. */
  private static final int DIALOG_ABOUT = 0;

  /** Id of the track info dialog. */
  private static final int DIALOG_TRACK_INFO = 2;

  /** Id of the progress dialog shown while track info is retrieved. */
  private static final int DIALOG_GETTING_TRACK_INFO = 3;

  /** Maximum age of a saved playlist before it is reloaded. */
  private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

  /** Name of the shared preferences holding shuffle and repeat modes. */
  private static final String PREFS_NAME = "com.lanrera.fullmp3.tatadev.AudioActivity";

  /** File name of the saved playlist. */
  private static final String PLAYLIST_FILENAME = "Audio77145_playlist.json";

  private static boolean controlsEnabled = true;

  /** Decides how the action bar's home button behaves. */
  private static HomeUpHelper navigationOptions = new HomeUpHelper();

  /** Receives events from Audio77145_PlaylistManager. */
  private Audio77145PlaylistManagerReceiver playlistManagerReceiver;

  /** The playlist manager task. */
  private Audio77145CacheSyncTask loadTask;

  /** The view of the track info dialog. */
  private View trackInfoView;

  /** The TrackInfoDialog scroll Y location. */
  int trackInfoScrollY;

  /** The TrackInfoDialog title. */
  String trackInfoTitle;

  /** The TrackInfoDialog album. */
  String trackInfoAlbum;

  /** The TrackInfoDialog artist. */
  String trackInfoArtist;

  /** The TrackInfoDialog year. */
  String trackInfoYear;

  /** The TrackInfoDialog shoutcast. */
  String trackInfoShoutcast;

  /** The TrackInfoDialog description. */
  String trackInfoDescription;

  /** The AudioItem whose info is being retrieved. */
  AudioItem pendingTrackInfoItem;

  /** The task to obtain track information. */
  InfoTask trackInfoTask;

  /** Whether the playlist can be expanded and saved. */
  private boolean playlistExpandable;

  /** Whether playback should start once the playlist is available. */
  boolean pendingPlaylistSync;

  /** Whether a configuration change is in progress. */
  private boolean configChanging;

  /** The saved list state. */
  private Parcelable listState;

  /** The refresh menu item. */
  private MenuItem refreshMenuItem;

  /** Whether the refresh progress should be shown once the action is ready. */
  private boolean refreshing;

  /** Whether the refresh action is shown. */
  private boolean refreshEnabled;

  /** Whether the TrackInfoDialog is currently displayed. */
  boolean showingTrackInfo;

  /** The index offset between list positions and playlist positions. */
  private int indexOffset;

  /** The playlist. */
  Playlist playlist;

  /** The pending playlist task. */
  PlaylistLoader pendingTask;

  /** The seek bar. */
  SeekBar seekBar;

  /** The current time view. */
  TextView currentTimeView;

  /** The total time view. */
  private TextView totalTimeView;

  /** The track title view. */
  private TextView trackTitleView;

  /** The frosting view. */
  private ImageView frostingView;

  /** The play button. */
  private ImageButton playButton;

  /** The pause button. */
  private ImageButton pauseButton;

  /** The status text. */
  String statusText;

  /** Controls audio playback. */
  AudioService audioService;

  /** Receives state change and now playing text events from AudioService. */
  private Audio77145AudioServiceReceiver audioServiceReceiver;

  /**
   * Holds the result of binding AudioCacheService in onStart and is cleared after unbinding in
   * onStop, so only a binding that was actually made is undone.
   */
  boolean audioFlag;

  /** The cache service. */
  AudioCacheService audioCacheService;

  /** The sound setting receiver. */
  private Audio77145SetRingtoneReceiver setRingtoneReceiver;

  /** Our current visual configuration. */
  int themeId = -1;

  /** The player type. */
  private PlayerType playerType = PlayerType.STREAM;

  /** Toast used to display messages. */
  private Toast toast = null;

  /** Whether AudioService is bound. */
  boolean serviceBound = false;

  /** Whether an AudioService bind was requested. */
  private boolean bindRequested = false;

  /** Whether setting the ringtone is enabled. */
  private boolean ringtoneEnabled = true;

  /** Whether setting the notification sound is enabled. */
  private boolean notificationEnabled = true;

  /** Whether setting the alarm sound is enabled. */
  private boolean alarmEnabled = true;

  /** Whether sharing from the context menu is enabled. */
  private boolean shareEnabled = true;

  /** Whether the Share action is shown in the action bar. */
  private boolean shareMenuEnabled = true;

  boolean blinkVisible = false;

  /** The UI handler to use when displaying track info. */
  private final Handler handler = new Handler();

  /** The last screen rotation. */
  private int rotation = -1;

  /** The connection to AudioService. */
  private ServiceConnection audioConnection = new Audio77145AudioConnection(this);

  /** The connection to AudioCacheService. */
  private ServiceConnection audioCacheConnection = new Audio77145CacheConnection(this);

  /** The progress ticker. */
  ProgressTimer progressTicker = new ProgressTimer(new Audio77145BlinkRunnable(this));

  /** Updates the playback position. */
  Runnable positionUpdater = new Audio77145ProgressUpdater(this);

  /**
   * Delegates to TimeFormatter.format, the same formatter updateSeekBar uses for the position and
   * duration texts.
   */
  static String formatTime(final int time) {
    return TimeFormatter.format(time);
  }

  /**
   * Lets code outside the instance rebuild the adapter; refreshListAdapter also restores the
   * scroll position and may start pending playback.
   */
  static void refreshList(final Audio77145 activity, final ListView view) {
    activity.refreshListAdapter(view);
  }

  /**
   * Checks whether the file for the given uri is in the audio cache.
   * @param activity the activity.
   * @param uri the uri of the audio file.
   * @return true if a cached copy exists.
   */
  static boolean isCached(final Audio77145 activity, final String uri) {
    // All three must hold: a bound cache service, a non-empty uri, and an existing file at the
    // path the service gives for that uri. Before the cache service connects, every uri reports
    // false.
    return activity.audioCacheService != null && uri != null && uri.length() > 0
        && new File(activity.audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
   * either service connects or the cache service goes away. A pass still running is cancelled.
   */
  void resetCacheState() {
    // Cancelling with true interrupts a pass still in progress, so at most one pass refers to the
    // activity; onStop cancels it the same way.
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    // The task receives the activity through a field, not a constructor, so the field has to be
    // set before execute.
    loadTask = new Audio77145CacheSyncTask();
    loadTask.activity = this;
    loadTask.execute();
  }

  /**
   * Hands the playlist to the audio service, keeping the current track and
   * playback state where the service already plays the same tracks.
   * @param activity the activity.
   * @param playlist the new playlist.
   */
  static void syncServicePlaylist(final Audio77145 activity, final Playlist playlist) {
    // Does nothing until the service is bound and a playlist is given.
    if (activity.audioService != null && playlist != null) {
      final Playlist current = activity.audioService.getPlaylist();
      // With no playlist in the service yet, the new one is handed over as it is, keeping its own
      // index and state.
      if (current != null) {
        Playlist.checkState();
        // When the service already holds a playlist equal to this activity's, the index is left
        // alone and only the playback state is copied below.
        if (!current.isEqualTo(activity.playlist)) {
          // A service playlist with different tracks is left untouched, so playback of another
          // list is not disturbed.
          if (!current.matches(playlist)) {
            return;
          }
          // Keep the current track: first by index, then by item, then by uri.
          int index = current.getCurrentIndex();
          // Example: the service plays item X and index 4 of its playlist still holds X, so 4 is
          // kept; if index 4 no longer holds X, X is searched for in the new playlist, say found
          // at 6, and 6 becomes current.
          if (index == -1
              || !AudioItem.isSame(current.getItem(index), activity.audioService.getCurrentItem())) {
            final AudioItem item = activity.audioService.getCurrentItem();
            if (item != null) {
              index = playlist.indexOf(item);
              if (index == -1) {
                // Falls back to matching by uri when the item itself is not found in the new
                // playlist.
                index = playlist.indexOfUri(item.getUri());
              }
            } else {
              index = -1;
            }
          }
          // An index left at -1 or out of range keeps the new playlist's own current index.
          if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
          }
        }
        // The service's state is copied so the handed-over playlist carries the same state as the
        // playback already going on.
        playlist.setState(activity.audioService.getState());
      }
      // refresh follows setPlaylist, the same pair that playTrack and onClick use before starting
      // playback.
      activity.audioService.setPlaylist(playlist);
      activity.audioService.refresh();
    }
  }

  /**
   * The pause button still appears only when the service plays this activity's playlist; see
   * updatePlayPauseButtons.
   */
  static void showPlaying(final Audio77145 activity, final boolean isPlaying) {
    activity.updatePlayPauseButtons(isPlaying);
  }

  /**
   * Returns null, the value just stored, so a caller can clear the field inside an expression.
   */
  static AudioItem clearPendingTrackInfoItem(final Audio77145 activity) {
    activity.pendingTrackInfoItem = null;
    return null;
  }

  /**
   * Returns 0, the offset just stored; the next track info dialog then opens at the top.
   */
  static int resetTrackInfoScrollY(final Audio77145 activity) {
    activity.trackInfoScrollY = 0;
    return 0;
  }

  /**
   * Returns null, the value just stored; the task itself is not cancelled here.
   */
  static InfoTask clearTrackInfoTask(final Audio77145 activity) {
    activity.trackInfoTask = null;
    return null;
  }

  /**
   * Looks up the current time view on first use, like setCurrentTimeText does on its own.
   */
  static void showCurrentTime(final Audio77145 activity, final String text) {
    activity.setCurrentTimeText(text);
  }

  /**
   * Both the ticker and the time view must exist; after stopping, the time is made visible
   * whatever state the ticker left it in.
   */
  static void stopProgressBlink(final Audio77145 activity) {
    if (activity.progressTicker != null && activity.currentTimeView != null) {
      activity.progressTicker.stop();
      activity.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /** Clears the progress. */
  static void resetSeekBar(final Audio77145 activity) {
    // The field is nulled in onStop, so it is looked up again here.
    if (activity.seekBar == null) {
      activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
    }
    if (activity.seekBar != null) {
      activity.seekBar.setProgress(0);
    }
    // The time text is reset even when no seek bar is found.
    activity.setCurrentTimeText("0:00");
  }

  /**
   * No-op when the ticker is null; stopProgressBlink reverses it.
   */
  static void startProgressBlink(final Audio77145 activity) {
    if (activity.progressTicker != null) {
      activity.progressTicker.start();
    }
  }

  /** Applies shuffle and repeat mode icons. */
  static void updateModeIcons(final Audio77145 activity) {
    // Both modes come from the shared preferences, not the playlist, so the icons follow the last
    // stored choice.
    activity.updateShuffleIcon(activity.getPlaylistMode());
    activity.updateRepeatIcon(activity.getRepeatMode());
  }

  /**
   * Plays playlist index 0; playTrack may also bind the service.
   */
  static void playFirstTrack(final Audio77145 activity) {
    activity.playTrack(0);
  }

  /**
   * Returns false, the value just stored.
   */
  static boolean clearPendingPlaylistSync(final Audio77145 activity) {
    activity.pendingPlaylistSync = false;
    return false;
  }

  /**
   * Returns null, the value just stored.
   */
  static PlaylistLoader clearPendingTask(final Audio77145 activity) {
    activity.pendingTask = null;
    return null;
  }

  /**
   * Called when the activity is first created.
   * @param savedInstanceState the state saved by onSaveInstanceState, or null.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.lanrera.fullmp3.tatadev.R.layout.audio_list);

    // The controls layout is inflated into the stub at runtime; without the stub no controls
    // exist, and the null checks on each button below tolerate that.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // View.NO_ID keeps the inflated layout's own root id instead of replacing it.
      stub.setInflatedId(View.NO_ID);

      View inflatedMusicControls = stub.inflate();
      if (inflatedMusicControls == null) {
        stub.setVisibility(View.GONE);
      } else {
        final TextView v =
            (TextView) inflatedMusicControls.findViewById(R.id.track_title);
        if (v != null) {
          try {
            // An IllegalArgumentException from ColorParser is swallowed, leaving the title view's
            // default color.
            v.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException e) {
            // Not a legal color string
          }
        }
      }
    }

    // The play and pause buttons are cached in fields because updatePlayPauseButtons toggles their
    // visibility; all control views use this activity as their click listener.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null) {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }

    final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }

    final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }

    final View shuffleBox = findViewById(R.id.indicator_shuffle_box);

    if (shuffleBox != null) {
      shuffleBox.setOnClickListener(this);
    }

    final View repeatBox = findViewById(R.id.indicator_repeat_box);

    if (repeatBox != null) {
      repeatBox.setOnClickListener(this);
    }

    // themeId keeps -1 until the first lookup, so a value already set is not replaced.
    if (themeId == -1) {
      themeId = ThemeHelper.getThemeId(this);
    }

    // Apply the current theme.
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ThemeHelper.setupActionBar(actionBar, false, navigationOptions.shouldUseHomeAsUp(this, "list"));
      ThemeHelper.applyTheme(this, actionBar, themeId);
    }

    final ListView list = getListView();

    // Registering the list makes long presses on a row call onCreateContextMenu.
    registerForContextMenu(list);

    final View frostingView = findViewById(R.id.background_frosting);

    if (frostingView != null) {
      // An ARGB color whose top byte 0x7f leaves the background partly transparent.
      frostingView.setBackgroundColor(0x7f333333);
    }

    final boolean restoringTrackInfo;
    // Restores the track info fields, the status line and the refresh flags written by
    // onSaveInstanceState; the keys must match those used there.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      // Track info counts as being restored when the dialog was showing or its info was still
      // being fetched.
      restoringTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      // Initialize status line.
      statusText = savedInstanceState.getString("StatusText");

      if (statusText != null) {
        // setTrackTitle also stores the text back into statusText.
        setTrackTitle(statusText);
      }

      refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      refreshEnabled = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    } else {
      restoringTrackInfo = false;
    }
    // Cleared on every creation, so no playback request carries over from an earlier instance.
    pendingPlaylistSync = false;

    // When the manager is already loading or expanding, no new request is sent and the results
    // arrive as its broadcasts, which onStart registers for. Expandability is computed only on a
    // fresh start, since a recreated instance restored it from the bundle.
    if (Audio77145_PlaylistManager.isLoadingOrExpanding(this)) {
      if (savedInstanceState == null) {
        playlistExpandable =
            refreshEnabled =
                Playlist.isExpandable(
                    this,
                    com.lanrera.fullmp3.tatadev.R.array.Audio77145_track_types,
                    com.lanrera.fullmp3.tatadev.R.array.Audio77145_track_files);
      }
      // Only an expansion shows the refresh spinner; a plain load does not.
      if (Audio77145_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    } else {
      playlistExpandable =
          Playlist.isExpandable(
              this,
              com.lanrera.fullmp3.tatadev.R.array.Audio77145_track_types,
              com.lanrera.fullmp3.tatadev.R.array.Audio77145_track_files);
      if (playlistExpandable) {
        // The saved playlist may be up to 86,400,000 ms (24 hours) old; while the track info
        // dialog is shown or being restored, a max age of 0 is passed instead.
        refreshEnabled = true;
        // If the saved playlist can't be loaded, the manager reports it and
        // the playlist is expanded instead.
        loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? PLAYLIST_MAX_AGE_MILLISECS : 0L);
      } else {
        // Build the playlist synchronously.
        playlist =
            new PlaylistExpander(this)
                .setFolder("Audio77145/playlist_510450_442089_77145")
                .setTracks(
                    this,
                    com.lanrera.fullmp3.tatadev.R.array.Audio77145_track_files,
                    com.lanrera.fullmp3.tatadev.R.array.Audio77145_track_titles,
                    com.lanrera.fullmp3.tatadev.R.array.Audio77145_track_descriptions,
                    com.lanrera.fullmp3.tatadev.R.array.Audio77145_track_types)
                .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setClassName(getClass().getName())
                .build();
        // Only this synchronous branch fills the list during onCreate.
        refreshListAdapter(list);
      }
    }

    // Hardware volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

    ServiceHelper.initialize(this);

    // Retrieve the current screen rotation:
    final Display display =
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();

    // rotation stays -1 if no display is returned.
    if (display != null) {
      rotation = display.getRotation();
    }
  }

  /**
   * Each added item carries the list position as its item id and the action as its group id, which
   * onContextItemSelected decodes: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share.
   */
  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View v,
      final ContextMenu.ContextMenuInfo menuInfo) {
    AudioItem item;

    super.onCreateContextMenu(menu, v, menuInfo);

    final AdapterView.AdapterContextMenuInfo info =
        (AdapterView.AdapterContextMenuInfo) menuInfo;
    // The list position is shifted by indexOffset to reach the playlist; with an offset of 2, row
    // 3 maps to playlist index 5.
    final int pos = info.position + indexOffset;
    // Rows outside the playlist get no entries at all.
    if (playlist != null && playlist.isValidIndex(pos)) {
      item = playlist.getItem(pos);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6,
            info.position,
            0,
            R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // Ringtone not available on devices without phone service.
      if (ringtoneEnabled && hasPhoneService()) {
        menu.add(1,
            info.position,
            0,
            R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2,
            info.position,
            0,
            R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3,
            info.position,
            0,
            R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4,
            info.position,
            0,
            R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * The framework calls this once per dialog id and keeps the dialog; content that changes per
   * show is filled in onPrepareDialog.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
      case DIALOG_ABOUT:
        dialog = AboutDialogFactory.createAboutDialog(this);
        break;
      case DIALOG_TRACK_INFO:
        // The view is kept in a field so onPrepareDialog and onSaveInstanceState can reach its
        // text fields and scroll position.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog =
            new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                    new Audio77145ClickListener(this))
                .setOnCancelListener(new Audio77145CancelListener(this))
                .create();
        break;

      case DIALOG_GETTING_TRACK_INFO:
        // An indeterminate spinner stays up while the info task started in onPrepareDialog runs;
        // cancelling it goes to the cancel-task listener.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new Audio77145CancelTaskListener(this));
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }

    return dialog;
  }

  /**
   * Inflates the ActionBar menu.
   * @param menu the menu to be inflated.
   * @return true if a menu is inflated.
   */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    // Inflation order matters: the list menu comes first, then the default menu, and the share and
    // refresh items are found or removed only after the menu holding them is inflated.
    final MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareMenuEnabled) {
      final MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        final ShareActionProvider shareActionProvider =
            (ShareActionProvider) shareItem.getActionProvider();
        if (shareActionProvider != null) {
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          // The share intent is built once here, from the now-playing state at the time the menu
          // is created.
          shareActionProvider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);

    // A spinner request made before the menu existed is applied now that the refresh item is
    // known.
    if (refreshEnabled) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshing) {
        showRefreshProgress();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // LifecycleHelper runs before the superclass teardown; the activity's own cleanup follows it.
    LifecycleHelper.onDestroy(this);

    super.onDestroy();

    // A running info task is cancelled with interruption and the reference dropped.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }

    pendingTrackInfoItem = null;
    progressTicker.stop();
    // Only the reference is dropped here; unbinding happened in onStop.
    audioService = null;

    if (frostingView != null) {
      frostingView.setImageDrawable(null);
      frostingView.setBackgroundDrawable(null);
      frostingView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // User selected a track for playback.
    final int index = indexOffset + position;
    // A negative index, possible only with a negative indexOffset, is ignored.
    if (index >= 0) {
      playTrack(index);
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      // Stop goes out as a start-service intent carrying the service's stop action; nothing is
      // sent while the service is unbound, yet the item still counts as handled.
      case R.id.stop:
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(),
              null,
              this,
              audioService.getClass()));
        }
        handled = true;
        break;

      case R.id.refresh:
        // The scroll position is stored before expanding so refreshListAdapter can restore it with
        // the new playlist.
        saveListPosition();
        expandPlaylist();
        handled = true;
        break;

      case R.id.share:
        final Intent intent = createShareIntent();
        startActivity(intent);
        handled = true;
        break;

      // The shuffle items leave handled false, so after the mode is applied ThemeHelper and the
      // superclass still see the item.
      case R.id.shuffle_mode_on:
        setShuffleMode(PlayOrder.SHUFFLE, null);
        handled = false;
        break;

      case R.id.shuffle_mode_off:
        setShuffleMode(PlayOrder.SEQUENTIAL, null);
        handled = false;
        break;

      // The repeat items count as handled only when a playlist exists.
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        } else {
          handled = false;
        }
        break;

      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        } else {
          handled = false;
        }
        break;

      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        } else {
          handled = false;
        }
        break;

      // The list jumps only if the service has a current track, plays this playlist, and the index
      // is valid; every other case falls through to the no-current-track toast.
      case R.id.goto_current_track:
        if (playlist != null) {
          final AudioService temp = audioService;
          if (temp != null && temp.hasCurrentTrack() && playlist.matches(temp.getPlaylist())
              && playlist.isValidIndex(playlist.getCurrentIndex())) {
            // Subtracting indexOffset turns the playlist index back into a list position.
            getListView().setSelection(playlist.getCurrentIndex() - indexOffset);
            handled = true;
            break;
          }
        }
        Toast.makeText(this,
            R.string.no_current_track,
            Toast.LENGTH_LONG).show();
        handled = true;
        break;

      default:
        handled = false;
        break;
    }

    // Unhandled items go to ThemeHelper first, then to the superclass.
    return handled
        || ThemeHelper.onOptionsItemSelected(this, item)
        || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    LifecycleHelper.onPause(this);

    super.onPause();
    // The scroll position and playlist state are saved on every pause.
    saveListPosition();

    configChanging = false;
  }

  /**
   * Called before every showDialog, unlike onCreateDialog, so the info task below starts each time
   * the progress dialog is shown.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == DIALOG_TRACK_INFO) {
      // Fields are filled only while showingTrackInfo is set and the view exists; the values come
      // from the track info fields, restored from the bundle in onCreate after recreation.
      if (showingTrackInfo && trackInfoView != null) {
        TextView textField =
            (TextView) trackInfoView.findViewById(R.id.title_text);
        if (textField != null) {
          // An empty title falls back to the no-title string, whereas the other fields are hidden
          // instead.
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            textField.setText(trackInfoTitle);
          } else {
            textField.setText(getString(R.string.track_has_no_title));
          }
        }

        final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        final View artistLine = trackInfoView.findViewById(R.id.artist_line);
        textField =
            (TextView) trackInfoView.findViewById(R.id.artist_text);
        // Each optional field shows or hides its heading, separator line and text together, so an
        // empty artist leaves no blank row.
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (textField != null) {
            textField.setText(trackInfoArtist);
            textField.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (textField != null) {
            textField.setVisibility(View.GONE);
          }
        }

        final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        final View albumLine = trackInfoView.findViewById(R.id.album_line);
        textField =
            (TextView) trackInfoView.findViewById(R.id.album_text);
        // Same visible-or-gone rule as the artist block, keyed on the album text.
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (textField != null) {
            textField.setText(trackInfoAlbum);
            textField.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (textField != null) {
            textField.setVisibility(View.GONE);
          }
        }

        final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        final View yearLine = trackInfoView.findViewById(R.id.year_line);
        textField =
            (TextView) trackInfoView.findViewById(R.id.year_text);
        // Same rule for the year.
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (textField != null) {
            textField.setText(trackInfoYear);
            textField.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (textField != null) {
            textField.setVisibility(View.GONE);
          }
        }

        final View streamMetaHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        final View streamMetaLine = trackInfoView.findViewById(R.id.shoutcast_line);
        textField =
            (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        // Same rule for the stream metadata text.
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (streamMetaHeading != null) {
            streamMetaHeading.setVisibility(View.VISIBLE);
          }
          if (streamMetaLine != null) {
            streamMetaLine.setVisibility(View.VISIBLE);
          }
          if (textField != null) {
            textField.setText(trackInfoShoutcast);
            textField.setVisibility(View.VISIBLE);
          }
        } else {
          if (streamMetaHeading != null) {
            streamMetaHeading.setVisibility(View.GONE);
          }
          if (streamMetaLine != null) {
            streamMetaLine.setVisibility(View.GONE);
          }
          if (textField != null) {
            textField.setVisibility(View.GONE);
          }
        }

        final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        textField =
            (TextView) trackInfoView.findViewById(R.id.description_text);
        // Same rule for the description, which alone also restores the scroll position.
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (textField != null) {
            textField.setText(trackInfoDescription);
            textField.setVisibility(View.VISIBLE);

            final ScrollView scrollView =
                (ScrollView) trackInfoView.findViewById(R.id.scrollview);

            // The runnable receives the scroll view; trackInfoScrollY holds the offset saved in
            // onSaveInstanceState.
            if (scrollView != null) {
              // Use Runnable so code will run after dialog is drawn.
              scrollView.post(new Audio77145ScrollRunnable(this, scrollView));
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (textField != null) {
            textField.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == DIALOG_GETTING_TRACK_INFO) {
      // One task is started for the pending item: a stream metadata task for live streams, an
      // asset metadata task for bundled files, and a remote task otherwise.
      final AudioItem item = pendingTrackInfoItem;
      if (item != null) {
        if (item.getTrackType().isLiveStream()) {
          // Stream.
          pendingTrackInfoItem = item;
          final StreamMetadataHandlerAlt callback =
              new StreamMetadataHandlerAlt(this, item);
          final StreamInfoTask task = new StreamInfoTask(callback);
          // Kept in trackInfoTask so onDestroy can cancel it.
          trackInfoTask = task;
          task.execute(new String[] {
            item.getUri()
          });
        } else {
          pendingTrackInfoItem = item;

          final Audio77145InfoCallback callback = new Audio77145InfoCallback(this, item);

          if (item.isAsset()) {
            final MetadataLoadTask task = new MetadataLoadTask(callback);
            trackInfoTask = task;

            try {
              final String name = item.getUri();
              final String parent = playlist != null ? playlist.getFolder()
                  : "Audio77145/playlist_510450_442089_77145";
              // Example: folder a/b and name x.mp3 open a/b/x.mp3; an empty or null folder opens
              // x.mp3 alone. Without a playlist the fixed folder string is used.
              final String loc = parent != null && !"".equals(parent) ? parent + "/" + name : name;

              task.execute(new AssetFileDescriptor[] {
                getAssets().openFd(loc)
              });
            } catch (final IOException e) {
              e.printStackTrace();

              // A missing asset clears the task and the pending item, then posts
              // Audio77145InfoRunnable with the item to the UI handler.
              trackInfoTask = null;
              pendingTrackInfoItem = null;
              if (handler != null) {
                handler.post(new Audio77145InfoRunnable(this, item));
              }
            }
          } else {
            // Remote
            final RemoteInfoTask task = new RemoteInfoTask(callback);
            trackInfoTask = task;
            task.execute(new String[] {
              item.getUri()
            });
          }
        }
      } else if (handler != null) {
        // With no pending item nothing is fetched; an error toast runnable is posted instead.
        handler.post(new Audio77145ErrorToast(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    // Each mode submenu gets the entry for the stored mode checked, so the menu matches the
    // indicator icons.
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    SubMenu subMenu;
    PlayOrder mode;
    if (item != null) {
      subMenu = item.getSubMenu();
      if (subMenu != null) {
        mode = getPlaylistMode();
        // Any order other than SEQUENTIAL checks the shuffle-on entry.
        item = subMenu.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
            : R.id.shuffle_mode_on);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }
    int selectedId;
    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      subMenu = item.getSubMenu();
      if (subMenu != null) {
        final RepeatMode repeatMode = getRepeatMode();

        // An unknown repeat mode checks the off entry.
        switch (repeatMode) {
          case OFF:
            selectedId = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            selectedId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            selectedId = R.id.repeat_mode_all;
            break;
          default:
            selectedId = R.id.repeat_mode_off;
            break;
        }
        item = subMenu.findItem(selectedId);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Only an expandable playlist is re-synced with the manager when the activity returns from
    // being stopped.
    if (playlistExpandable) {
      LifecycleHelper.onRestart();
      final PlaylistStatus playlistStatus =
          Audio77145_PlaylistManager.readStatus(this);

      // The status read from the manager picks the action: EXPANDED re-expands, SAVED reloads with
      // the 24-hour limit, any other status does nothing.
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
        // Load the saved playlist in the background.
        loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Kept until onResume applies it to the list view.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      // Applied once and then cleared, so later resumes keep the user's current scroll.
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    LifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks a configuration change; onPause clears the flag.
    configChanging = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // The list state also stays in the field for onResume of the same instance.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    // The pending item is stored only while info is being fetched; its presence on restore makes
    // onCreate treat the dialog as being restored.
    if (pendingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo",
          pendingTrackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read from the live dialog view only while the dialog shows; otherwise
    // no offset is written.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    // These three flags are read back in onCreate under the same keys.
    outState.putBoolean("StartProgressWhenActionReady", refreshing);
    outState.putBoolean("NeedRefreshAction", refreshEnabled);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    LifecycleHelper.onStart(this);
    ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);
    // The player type is re-read from preferences on every start.
    playerType = PodcastPreferences.getPlayerType(this);

    // bindRequested stops a second bind while the first connection is pending; onStop clears both
    // flags after unbinding.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      final Intent intent =
          new Intent(
              "com.lanrera.fullmp3.tatadev.audio.action.START",
              null,
              this,
              AudioService.class);
      intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    if (!audioFlag) {
      // The bind result is stored, so onStop unbinds only a binding that was made and a failed
      // bind is retried on the next start.
      audioFlag = bindService(new Intent(this, AudioCacheService.class), audioCacheConnection,
          Context.BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered only when null; onStop unregisters and nulls it, so
    // every start pairs with one stop.
    if (audioServiceReceiver == null) {
      final IntentFilter filter =
          new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");

      filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
      filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
      filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio77145AudioServiceReceiver(this);

      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (setRingtoneReceiver == null) {
      final IntentFilter filter =
          new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio77145SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null) {
      final IntentFilter filter =
          new IntentFilter(
              "com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.PLAYLIST_LOADED");

      filter.addAction("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio77145PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Before the service connects, this leaves the seek bar disabled.
    updateSeekBar();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The playlist is saved on stop unless the manager is already saving or expanding.
    if (playlistExpandable
        && !Audio77145_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }

    // Unbinds when bound or when a bind is pending, so a connection still being set up is released
    // too.
    if (serviceBound || bindRequested) {
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (audioFlag) {
      unbindService(audioCacheConnection);
      audioFlag = false;
    }

    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (setRingtoneReceiver != null) {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Cached views are dropped so they are looked up again after a restart; a null trackTitleView
    // also makes updateSeekBar reload the title.
    trackTitleView = null;
    seekBar = null;

    // Clears both the spinner and the pending spinner flag.
    hideRefreshProgress();

    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    final AudioService temp = audioService;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Asks the playlist manager to load the saved playlist.
   * @param maxAge the age in milliseconds after which the saved playlist is
   *        considered stale.
   */
  private void loadPlaylist(final long maxAge) {
    // The manager receives the file name and max age as extras; onStart registers for its result
    // broadcasts.
    final Intent intent =
        new Intent("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.action.LOAD",
            null,
            this,
            Audio77145_PlaylistManager.class);
    intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
        PLAYLIST_FILENAME);
    intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

    startService(intent);
  }

  /**
   * Refreshes the list adapter and associates it with the list view.
   * @param lv the list view to set the list adapter.
   */
  private void refreshListAdapter(final ListView lv) {
    // A null list view does nothing, not even the pending-playback check.
    if (lv != null) {
      // The adapter is created once; later calls swap in the current playlist.
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist,
            com.lanrera.fullmp3.tatadev.R.layout.audio_list_row_audio77145));
      } else {
        // Update the playlist being browsed.
        final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      // Restore list position if previously set.
      final SharedPreferences preferences = getPreferences(MODE_PRIVATE);

      if (preferences != null) {
        final int listIndex = preferences.getInt("listIndex", 0);
        final int topSpot = preferences.getInt("listTop", 0);

        // Uses the position saved by saveListPosition; both values default to 0, the top of the
        // list.
        getListView().setSelectionFromTop(listIndex, topSpot);
      }

      // Start playback if the service is idle or plays another playlist.
      if (pendingPlaylistSync && playlist != null && audioService != null) {
        // Example: with pendingPlaylistSync set, an idle service starts track 0; one paused on
        // this playlist does not, keeping the user's place; one paused on another playlist is
        // switched to track 0.
        final boolean audioFeedPlayed = playlist.matches(audioService.getPlaylist());
        if (audioService.isIdle()
            || audioService.isPaused() && !audioFeedPlayed) {
          playTrack(0);
        }

        // Cleared even when nothing started, so one request leads to at most one check.
        pendingPlaylistSync = false;
      }
    }
  }

  /**
   * Updates the shuffle icon.
   */
  private void updateShuffleIcon(final PlayOrder playOrder) {
    // The icon is looked up on each call; any order other than SHUFFLE shows the off icon.
    final ImageView shuffleIcon =
        (ImageView) findViewById(R.id.indicator_shuffle);

    if (shuffleIcon != null) {
      switch (playOrder) {
        case SEQUENTIAL:
          shuffleIcon.setImageDrawable(
            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)
          );
          break;

        case SHUFFLE:
          shuffleIcon.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_on));
          break;

        default:
          shuffleIcon.setImageDrawable(
            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)
              );
          break;
      }
    }
  }

  /**
   * Sets the shuffle mode.
   * @param playOrder the play order.
   * @param message the message to display; if null or empty, no message is
   *        displayed.
   */
  private void setShuffleMode(
      final PlayOrder playOrder, final String message) {
    // The activity's playlist is reshuffled on every switch to SHUFFLE.
    if (playlist != null) {
      playlist.setPlayOrder(playOrder);
      if (playOrder == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }

    Playlist temp;
    if (audioService != null) {
      temp = audioService.getPlaylist();
    } else {
      temp = null;
    }

    if (temp != null) {
      temp.setPlayOrder(playOrder);
      if (playOrder == PlayOrder.SHUFFLE) {
        if (playlist != null) {
          // The service's playlist is reshuffled only when its order differs from the activity's,
          // so a service holding the same order keeps it.
          if (!temp.hasSameOrder(playlist)) {
            temp.shuffle();
          }
        } else {
          // Without an activity playlist, the service playlist is shuffled on its own.
          temp.shuffle();
        }
      }
    }

    updateShuffleIcon(playOrder);

    // Store current setting for next time.
    final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();

      if (editor != null) {
        // The enum name is stored; getPlaylistMode reads it back with valueOf.
        editor.putString("PLAYLIST_MODE", playOrder.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showMessage(message);
    }
  }

  /**
   * Updates the repeat icon.
   */
  private void updateRepeatIcon(final RepeatMode repeatMode) {
    // Looked up each call; an unknown mode shows the off icon.
    final ImageView repeatIcon =
        (ImageView) findViewById(R.id.indicator_repeat);

    if (repeatIcon != null) {
      switch (repeatMode) {
        case OFF:
          repeatIcon.setImageDrawable(
            getResources().getDrawable(R.drawable.ic_indicator_repeat_off)
          );
          break;

        case ONE_TRACK:
          repeatIcon.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_one));
          break;

        case ALL_TRACKS:
          repeatIcon.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_all));
          break;

        default:
          repeatIcon.setImageDrawable(
            getResources().getDrawable(R.drawable.ic_indicator_repeat_off)
          );
          break;
      }
    }
  }

  /**
   * Sets the repeat mode.
   * @param repeatMode the repeat mode.
   * @param message the message to display; if null or empty, no message is
   *        displayed.
   */
  private void setRepeatMode(
      final RepeatMode repeatMode, final String message) {
    // The mode goes to the service, the activity playlist and preferences, each skipped when
    // absent; getRepeatMode later reads only the preference.
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }

    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    updateRepeatIcon(repeatMode);

    // Store current setting for next time.
    final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();

      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showMessage(message);
    }
  }

  /**
   * Shows a message as a toast notification.
   * @param message the message.
   */
  private void showMessage(final String message) {
    // One Toast is reused, so a new message replaces the text of the one showing rather than
    // queuing another.
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast =
            Toast.makeText(this,
                "",
                Toast.LENGTH_SHORT);
      }

      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Updates the play and pause buttons.
   * @param isPlaying whether playback is occurring.
   */
  private void updatePlayPauseButtons(final boolean isPlaying) {
    // Example: the service plays another playlist with isPlaying true, so displayContinue is false
    // and play shows while pause hides; pause appears only while this playlist is playing.
    boolean displayContinue = isPlaying && isPlayingCurrentPlaylist();

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null) {
      if (displayContinue) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (pauseButton != null) {
      if (displayContinue) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Starts playing the audio file at the specified index.
   * @param i the index of the file in the playlist.
   */
  private void playTrack(final int i) {
    // The index is set on the activity playlist first, so the playlist handed to the service
    // already points at the chosen track.
    if (playlist != null) {
      playlist.setCurrentIndex(i);
    }

    // The adapter item at i must exist and the service be bound; otherwise only the playlist index
    // changes.
    if ((AudioItem) getListAdapter().getItem(i) != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      // Auto advance is switched off before the play intent is sent.
      audioService.setAutoAdvance(false);

      final Intent intent =
          new Intent(audioService.getPlayAction(),
              null, this, audioService.getClass());
      // The chosen index also travels as TRACK_INDEX in the play intent.
      intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", i);

      startService(intent);

      // Clear the track title view so it is looked up again.
      trackTitleView = null;

      // An unbound service is bound with the same play intent; a bound one gets the seek bar
      // refreshed now.
      if (!serviceBound) {
        bindRequested = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      } else {
        updateSeekBar();
      }
    }
  }

  /**
   * Sets the total time text.
   * @param text the time text.
   */
  private void setTotalTimeText(String text) {
    // Looked up once and then cached; nothing is shown when the layout lacks the view.
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  /**
   * Gets the sound type name corresponding to the ringtone type.
   * @param ringtoneType the ringtone type (i.e. RingtoneManager.TYPE_RINGTONE).
   * @return the ringtone type name.
   */
  private String getSoundTypeName(final int ringtoneType) {
    String ringtoneTypeName;

    // Only the three RingtoneManager types are accepted; any other value throws
    // IllegalArgumentException, which setItemAsSound does not catch.
    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
        ringtoneTypeName = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        ringtoneTypeName = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        ringtoneTypeName = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    return ringtoneTypeName;
  }

  /**
   * Sets the current time text.
   * @param text the text.
   */
  private void setCurrentTimeText(String text) {
    // Looked up once and then cached, like the total time view.
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  /**
   * Stores the status text and shows it as the track title.
   * @param newTrackTitle the text to set.
   */
  final void setTrackTitle(final String newTrackTitle) {
    // statusText is saved in onSaveInstanceState and shown again on recreation.
    statusText = newTrackTitle;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(newTrackTitle);
    }
  }

  /** Expands the playlist using the playlist manager service. */
  final void expandPlaylist() {
    // The manager is started with the application context rather than the activity.
    final Intent intent =
        new Intent("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Audio77145_PlaylistManager.class);

    // The playlist built here has a folder, defaults, modes and class name but no tracks; the
    // track arrays go to the manager as resource ids below.
    final Playlist clonedAudioFeed =
        new PlaylistExpander(this)
            .setFolder("Audio77145/playlist_510450_442089_77145")
            .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setClassName(getClass().getName())
            .build();

    if (clonedAudioFeed != null) {
      // The template is handed to the manager through its static setter before the EXPAND intent
      // is started.
      Audio77145_PlaylistManager.setLoadedPlaylist(clonedAudioFeed);

      intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
          com.lanrera.fullmp3.tatadev.R.array.Audio77145_track_files);
      intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
          com.lanrera.fullmp3.tatadev.R.array.Audio77145_track_titles);
      intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          com.lanrera.fullmp3.tatadev.R.array.Audio77145_track_descriptions);
      intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          com.lanrera.fullmp3.tatadev.R.array.Audio77145_track_types);
      intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
          PLAYLIST_FILENAME);
      // Asks the manager to save to PLAYLIST_FILENAME once expanded.
      intent.putExtra(
          "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
          true);
      startService(intent);

      // The spinner stays until hideRefreshProgress; if the menu isn't built yet, the request is
      // kept for onCreateOptionsMenu.
      showRefreshProgress();
    } else {
      // On failure the list is refreshed with whatever playlist the activity already holds.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshListAdapter(getListView());
    }
  }

  /**
   * Gets the repeat mode stored in the preferences.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;
    final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

    if (preferences != null) {
      // valueOf never returns null: a missing key yields OFF and an unknown stored name throws
      // IllegalArgumentException, so the fallbacks below run only when no preferences object is
      // returned.
      repeatMode = RepeatMode
          .valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.getRepeatMode();
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = RepeatMode.OFF;
      }
    }

    return repeatMode;
  }

  /**
   * Gets the play order stored in the preferences.
   */
  final PlayOrder getPlaylistMode() {
    PlayOrder playOrder = null;
    final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

    if (preferences != null) {
      // Same scheme as getRepeatMode, with SEQUENTIAL as the default name.
      playOrder = PlayOrder.valueOf(
          preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }

    if (playOrder == null) {
      if (playlist != null) {
        playOrder = playlist.getPlayOrder();
      } else if (audioService != null) {
        playOrder = audioService.getPlayOrder();
      } else {
        playOrder = PlayOrder.SEQUENTIAL;
      }
    }
    return playOrder;
  }

  /** Saves the list position and the playlist state. */
  private void saveListPosition() {
    // Example: if row 12 is first visible and scrolled up 30 pixels, its top is -30; listIndex 12
    // and listTop -30 are stored and setSelectionFromTop(12, -30) restores the same view.
    final int topIndex = getListView().getFirstVisiblePosition();
    final View topView = getListView().getChildAt(0);
    // An empty list has no child, so offset 0 is stored.
    final int topSpot = topView == null ? 0 : topView.getTop();

    // getPreferences is private to this activity and separate from the PREFS_NAME file that holds
    // the modes.
    final SharedPreferences preferences = getPreferences(MODE_PRIVATE);

    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();

      if (editor != null) {
        editor.putInt("listIndex", topIndex);
        editor.putInt("listTop", topSpot);

        // State and current index are stored only when a playlist exists; an index of -1 is stored
        // as is.
        if (playlist != null) {
          editor.putString("playerState", playlist.getState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  /** Checks whether the audio service is playing the currently loaded playlist. */
  final boolean isPlayingCurrentPlaylist() {
    // False until the service is bound and a playlist exists; it means the service's playlist
    // matches this one, not that audio is playing.
    return audioService != null
        && playlist != null
        && playlist.matches(audioService.getPlaylist());
  }

  /**
   * Gets whether the device has telephone service, as opposed to being a
   * Wi-Fi only device.
   */
  private boolean hasPhoneService() {
    final TelephonyManager telephonyManager =
        (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

    // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE means none.
    return telephonyManager == null
        || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Gets an intent to share what is being listened to.
   * @return the intent.
   */
  private Intent createShareIntent() {
    Intent result;
    String message = "";

    // Source order: the service's now-playing text when it has a track, else the activity
    // playlist's current item, else the activity title.
    if (audioService != null && audioService.hasCurrentTrack()) {
      String currentTrackTitle = audioService.getNowPlayingText();

      // The placeholder no_track text is not shared.
      if (currentTrackTitle != null && currentTrackTitle.length() > 0
          && !currentTrackTitle.equals(getString(R.string.no_track))) {
        message = getString(R.string.listening_to, currentTrackTitle);
      }

      final AudioItem item = audioService.getCurrentItem();
      // The uri is appended after a space only when the item allows sharing it.
      if (item != null && item.isUriShared()) {
        if (message.length() > 0) {
          message += " ";
        }
        message += item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      message = getNowPlayingText(playlist.getCurrentItem());
    }

    // Also covers a service branch that produced nothing, with no usable title and no shared uri.
    if (message.length() == 0) {
      message =
          getString(R.string.listening_to,
              ThemeHelper.getActivityTitle(this, themeId));
    }

    result = new Intent(Intent.ACTION_SEND);
    result.setType("text/plain");
    result.putExtra(Intent.EXTRA_TEXT, message);

    return result;
  }

  /**
   * Shows an indeterminate progress bar in the refresh action, or remembers
   * to show it once the action has been created.
   */
  private void showRefreshProgress() {
    // refreshing is true only while a spinner is requested before the refresh item exists;
    // onCreateOptionsMenu calls back here once it creates the item.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshing = false;
    } else {
      refreshing = true;
    }
  }

  /** Clears the indeterminate progress bar in the action bar. */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }

    refreshing = false;
  }

  /**
   * Updates the seek bar to reflect the audio service's current state.
   */
  final void updateSeekBar() {
    // Looked up on every call, since onStop nulls the field.
    seekBar = (SeekBar) findViewById(R.id.seekbar);

    if (seekBar != null) {
      // The bar is usable only while the service plays this playlist; otherwise it is disabled
      // with its progress left unchanged.
      if (audioService != null && isPlayingCurrentPlaylist()) {
        seekBar.setEnabled(true);

        if (audioService.hasCurrentTrack()) {
          // Max and progress both come from the service in the same units, so progress over max is
          // the played fraction.
          seekBar.setMax(audioService.getDuration());

          // The title is reloaded from the service only after the cached view was dropped, as
          // playTrack and onStop do.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }

          final int currentTime = audioService.getPosition();

          // A position of -1 means none is known; bar and text then show zero, and a duration of
          // -1 likewise shows 0:00.
          if (currentTime != -1) {
            seekBar.setProgress(currentTime);
            setCurrentTimeText(TimeFormatter.format(currentTime));
          } else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }

          final int totalTime = audioService.getDuration();

          if (totalTime != -1) {
            setTotalTimeText(TimeFormatter.format(totalTime));
          } else {
            setTotalTimeText("0:00");
          }

          // While playing, positionUpdater runs after 1000 ms; without playback no update is
          // scheduled.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(positionUpdater, 1000L);
          }
        } else {
          seekBar.setProgress(0);
        }

        // A new listener is attached on each update.
        seekBar.setOnSeekBarChangeListener(new Audio77145SeekListener(this));

        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
    }
  }

  /** Saves the current playlist using the playlist manager service. */
  final void savePlaylist() {
    // The playlist is handed over through the static setter before the SAVE intent is started; a
    // null playlist is passed on as is.
    final Intent intent =
        new Intent("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.action.SAVE", null,
            this,
            Audio77145_PlaylistManager.class);

    intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
        PLAYLIST_FILENAME);
    Audio77145_PlaylistManager.setLoadedPlaylist(playlist);

    startService(intent);
  }

  /**
   * Gets the now playing text for the specified item.
   * @param item the AudioItem.
   * @return the now playing text.
   */
  private String getNowPlayingText(final AudioItem item) {
    // Example: title Song, album A, year 1999, artist B gives Song (A, 1999, B); only year and
    // artist give Song (1999, B); a title alone gives Song. The result is wrapped in listening_to.
    String message;

    // A null item yields an empty text, not wrapped in listening_to.
    if (item == null) {
      message = "";
    } else {
      message = item.getTitle();

      // Without a title the uri stands in, with no details added and no second uri appended.
      if (message == null || message.length() <= 0) {
        message = item.getUri();
        if (message == null || message.length() <= 0) {
          message = "";
        } else {
          message = item.getUri();
        }
      } else {
        final String album = item.getAlbum();
        final String year = item.getYear();
        // Items carry no genre; the third detail is the artist.
        final String genre = item.getArtist();

        final boolean hasAlbum = album != null && album.length() > 0;
        final boolean hasYear = year != null && year.length() > 0;
        final boolean hasGenre = genre != null && genre.length() > 0;

        if (hasAlbum || hasYear || hasGenre) {
          // Append the available details in parentheses.
          message += " (";

          if (hasAlbum) {
            message += album;
            if (hasYear) {
              message += ", " + year;
            }
            if (hasGenre) {
              message += ", " + genre;
            }
          } else if (hasYear) {
            message += year;
            if (hasGenre) {
              message += ", " + genre;
            }
          } else if (hasGenre) {
            message += genre;
          }

          message += ")";
        }

        // A shareable uri follows the details after a space.
        if (item.isUriShared()) {
          if (message.length() > 0) {
            message += " ";
          }
          message += item.getUri();
        }
      }
    }

    return message.length() > 0 ? getString(R.string.listening_to, message) : "";
  }

  /**
   * Sets the item as the current ringtone, notification, or alarm sound.
   * @param position the position in the playlist of the selected item.
   * @param sound the sound type (i.e. RingtoneManager.TYPE_RINGTONE).
   */
  private void setItemAsSound(final int position, final int sound) {
    // Checks in order: mounted external storage, a playlist, a valid item, not a live stream, and
    // phone service for a ringtone; each failure shows its own toast instead of starting the
    // service.
    AudioItem item;

    if (Environment.MEDIA_MOUNTED
        .equals(Environment.getExternalStorageState())) {
      if (playlist != null) {
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        } else {
          item = null;
        }

        if (item != null) {
          if (item.getTrackType().isLiveStream()) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream,
                    getSoundTypeName(sound)),
                Toast.LENGTH_LONG).show();
          } else if (!hasPhoneService() && sound == RingtoneManager.TYPE_RINGTONE) {
            // Devices without phone service have no ringer.
            Toast.makeText(this,
                R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG).show();
          } else {
            // The service gets the item, the playlist folder and the sound type; the receiver
            // registered in onStart listens for its RINGTONE_SET and ERROR broadcasts.
            final Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
            intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", sound);

            startService(intent);
          }
        } else {
          Toast.makeText(this,
              R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this,
            com.lanrera.fullmp3.tatadev.R.string.error_no_playlist,
            Toast.LENGTH_LONG).show();
      }
    } else {
      // No external storage device, such as SD card, is available.
      Toast.makeText(
          this,
          getString(R.string.unable_to_set_no_external_storage,
              getSoundTypeName(sound)),
          Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onBackPressed() {
    // LifecycleHelper sees the back press before the superclass handles it.
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(final View view) {
    if (view != null) {
      final int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          // Play hands the activity playlist to the service and starts at its current index, or 0
          // without a playlist.
          audioService.setPlaylist(playlist);
          audioService.refresh();
          final Intent intent =
              new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
              playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      } else if (id == R.id.prev) {
        // Prev and next go to the service only while it plays this playlist; otherwise they just
        // move the activity playlist's cursor and redraw the rows, without starting playback.
        if (isPlayingCurrentPlaylist()) {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        } else if (playlist != null) {
          playlist.moveToPrevious();
          final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlayingCurrentPlaylist()) {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        } else if (playlist != null) {
          playlist.moveToNext(AdvanceReason.MANUAL);
          final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Toggles between SEQUENTIAL and SHUFFLE based on the stored mode, with a toast for the
        // new one.
        if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
          setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        final RepeatMode repeatMode = getRepeatMode();
        // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each.
        switch (repeatMode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Takes android.view.MenuItem because context menu callbacks use the platform menu type, not the
   * action bar library's.
   */
  @Override
  public boolean onContextItemSelected(final android.view.MenuItem item) {
    final int itemId = item.getItemId();
    boolean objectProcessed;

    // An id of -1 carries no list position, so the superclass handles it.
    if (itemId != -1) {
      // The item id holds the list position; offset it into the playlist.
      final int index = indexOffset + itemId;
      AudioItem audioItem;

      // The group id selects the action; each enabled flag is checked again here, not only when
      // the menu was built.
      switch (item.getGroupId()) {
        case 1: // Ringtone
          if (ringtoneEnabled) {
            setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2: // Notification sound
          if (notificationEnabled) {
            setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3: // Alarm sound
          if (alarmEnabled) {
            setItemAsSound(index, RingtoneManager.TYPE_ALARM);
          }
          break;
        case 4: // Share
          if (shareEnabled) {
            Intent intent;
            if (playlist != null) {
              audioItem = playlist.getItem(index);
              if (audioItem != null) {
                final String text = getNowPlayingText(audioItem);
                // An empty now-playing text falls back to the activity title.
                final String message = text.length() == 0
                    ? getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId))
                    : text;
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
              } else {
                Toast.makeText(this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
                intent = null;
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
              intent = null;
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        case 6: // Track info
          if (playlist != null) {
            audioItem = playlist.getItem(index);
            if (audioItem != null) {
              audioItem.getTrackType().isLiveStream();
              // pendingTrackInfoItem must be set before showDialog, because onPrepareDialog reads
              // it to choose and start the info task.
              pendingTrackInfoItem = audioItem;
              showDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
          break;
        // Case 11 passes true where case 12 passes false, both as the third download argument and
        // as the AUTOPLAY extra; a bound cache service is called directly, otherwise a DOWNLOAD
        // intent is sent.
        case 11: // Download and play
          if (playlist != null) {
            audioItem = playlist.getItem(index);
            // Live streams and items not marked downloadable are skipped.
            if (audioItem != null && audioItem.isDownloadable()
                && !audioItem.getTrackType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(audioItem.getUri(), false, true);
              } else {
                final Intent tempIntent =
                    new Intent(
                        "com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                        null, getApplicationContext(),
                        AudioCacheService.class);
                tempIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                    audioItem.getUri());
                tempIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                startService(tempIntent);
              }
            }
          }
          break;
        case 12: // Download
          if (playlist != null) {
            audioItem = playlist.getItem(index);
            if (audioItem != null && audioItem.isDownloadable()
                && !audioItem.getTrackType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(audioItem.getUri(), false, false);
              } else {
                final Intent tempIntent =
                    new Intent(
                        "com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                        null, getApplicationContext(),
                        AudioCacheService.class);
                tempIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                    audioItem.getUri());
                tempIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                startService(tempIntent);
              }
            }
          }
          break;
        case 13:
          // Cancelling needs a bound cache service; when unbound nothing is sent.
          if (playlist != null && audioCacheService != null) {
            audioItem = playlist.getItem(index);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        case 14:
          playTrack(index);
          break;
        case 15:
          playTrack(index);
          break;
        case 16: // Pause
          // Pause and stop act only when the row is the current track of the playlist the service
          // is playing.
          if (audioService != null && playlist != null
              && playlist.matches(audioService.getPlaylist())
              && playlist.isCurrentIndex(index)) {
            audioService.refresh();
            audioService.setAutoAdvance(false);
            startService(new Intent(audioService.getPauseAction(), null,
                this, audioService.getClass()));
          }
          break;
        case 17: // Stop
          if (audioService != null && playlist != null
              && playlist.matches(audioService.getPlaylist())
              && playlist.isCurrentIndex(index)) {
            audioService.refresh();
            audioService.setAutoAdvance(false);
            startService(new Intent(audioService.getStopAction(), null,
                this, audioService.getClass()));
          }
          break;
        case 18: // Rewind to the beginning
          if (audioService != null && playlist != null) {
            final boolean handled;
            // For the current track the service seeks to 0 and the cached progress is reset; for
            // another track only the cached progress is reset. The list is redrawn only when one
            // of these ran.
            if (playlist.matches(audioService.getPlaylist())
                && playlist.isCurrentIndex(index)) {
              audioService.refresh();
              audioService.setAutoAdvance(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUri(index), 0);
              }
              handled = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(index), 0);
              handled = true;
            } else {
              handled = false;
            }

            if (handled) {
              final BaseAdapter audioFeedAdapter = (BaseAdapter) getListAdapter();
              if (audioFeedAdapter != null) {
                audioFeedAdapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case 19: // Delete cached file
          if (playlist != null) {
            audioItem = playlist.getItem(index);
            if (audioItem != null) {
              // Deleting goes to a bound cache service directly, or as a DELETE intent when
              // unbound.
              if (audioCacheService != null) {
                audioCacheService.deleteCachedFile(audioItem.getUri());
              } else {
                final Intent tempIntent =
                    new Intent(
                        "com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
                        null, getApplicationContext(),
                        AudioCacheService.class);
                tempIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                    audioItem.getUri());
                startService(tempIntent);
              }
            }
          }
          break;
        default:
          // Unknown groups return the superclass result directly, skipping objectProcessed.
          return super.onContextItemSelected(item);
      }
      objectProcessed = true;
    } else {
      objectProcessed = super.onContextItemSelected(item);
    }

    return objectProcessed;
  }
}
