/*
 * A track list screen for one fixed playlist, with play, pause, previous and next buttons, a seek
 * bar, shuffle and repeat indicators, and a per-track context menu for ringtone, share and track
 * info. In onStart it binds to AudioService and AudioCacheService and registers receivers for
 * player, ringtone and playlist-manager broadcasts; onStop unbinds and unregisters them. The
 * playlist is either built at once from resource arrays or, when expandable, loaded or expanded by
 * Audio77125_PlaylistManager through service intents, and updateList then shows it. Shuffle and
 * repeat modes are stored in the "AudioActivity" shared preferences, and the list scroll position
 * in this activity's own preferences. Playback commands reach the service as startService intents
 * whose actions come from the service's getters.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio77125 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by every instance; onCreate asks it whether the action bar should show home-as-up.
	 */
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();
	private static boolean startupFlag = true;
	/**
	 * The three receivers are created and registered in onStart only while null, and unregistered
	 * and nulled in onStop, so each is registered at most once per start.
	 */
	private Audio77125AudioServiceReceiver audioServiceReceiver;
	private Audio77125PlaylistManagerReceiver playlistReceiver;
	private Audio77125SetRingtoneReceiver ringtoneReceiver;
	/**
	 * The activity's own copy of the tracks. It is null until it is built or loaded. Comparing it
	 * with the service's list through matches decides whether the controls drive the service or
	 * only move this list's cursor.
	 */
	Playlist playlist;
	/**
	 * At most one cache pass is kept here; resetCacheState cancels it before replacing it, and
	 * onStop cancels it.
	 */
	private CacheCleanupTaskAlt loadTask;
	/**
	 * -1 means no theme has been resolved yet; onCreate fills it in from ThemeHelper.
	 */
	int actionBarTheme = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Reused by showToast, so a new message replaces the text of the one toast instead of stacking
	 * a second one.
	 */
	private Toast toast = null;
	/**
	 * onStop unbinds serviceConnection when either this flag or bindRequested is set, then clears
	 * both. bindRequested stops onStart and playTrack from binding twice while a connection is
	 * pending.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These switches gate both which context menu entries are added and whether the matching
	 * action runs.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	/**
	 * When a refresh starts before the options menu exists, refreshInProgress records the request
	 * and onCreateOptionsMenu replays it once refreshMenuItem is found.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;
	/**
	 * When true, the next updateList may start track 0 in the service, then clears the flag.
	 */
	boolean needsPlaylistSync;
	/**
	 * List view state captured in onSaveInstanceState; onResume applies it once and then drops it.
	 */
	private Parcelable listState;
	/**
	 * Added to a list position to get a playlist index, and subtracted to turn a playlist index
	 * back into a list position.
	 */
	private int listOffset;
	/**
	 * Whether the track arrays need the playlist manager to expand them. It is saved across
	 * recreation and decides whether onRestart and onStop talk to the manager.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh action in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	private boolean retainingConfig;
	boolean blinkVisible = false;
	AudioService audioService;
	/**
	 * Result of bindService for the cache service; onStop unbinds secondaryConnection only when it
	 * is true.
	 */
	boolean serviceReady;
    AudioCacheService audioCacheService;
	/**
	 * Used by onPrepareDialog to run info-dialog follow-ups after the dialog preparation has
	 * returned.
	 */
	private final Handler handler = new Handler();
	// States for handling track info dialog.
	InfoTask infoTask;
	/**
	 * Item whose information is being fetched; non-null means a fetch is pending. It is saved in
	 * instance state so onCreate can treat the info dialog as open.
	 */
	AudioItem trackInfoItem;
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog's text, taken from its scroll view in onSaveInstanceState
	 * and restored in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Last text passed to setTrackTitle; it is saved and reapplied in onCreate after recreation.
	 */
	String statusText;
	PlaylistLoader pendingLoad;
	/**
	 * Both runnables get this activity. refreshSeekBar posts progressUpdater on the seek bar 1000
	 * ms ahead while playing, and onDestroy stops progressTimer.
	 */
	ProgressTimer progressTimer;
	Runnable progressUpdater;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView artworkView;
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * serviceConnection is bound to AudioService and secondaryConnection to AudioCacheService,
	 * each in onStart.
	 */
	private ServiceConnection serviceConnection = new PlaylistServiceConnectionAlt(this);
	private ServiceConnection secondaryConnection = new CacheServiceConnectionAlt2(this);

	public Audio77125() {
		progressTimer = new ProgressTimer(new BlinkVisibilityRunnable(this));
		progressUpdater = new PlaybackProgressRunnable(this);
	}
	
	/**
	 * Builds the title, then the non-empty album, artist and year in parentheses, then the URI if
	 * it is shareable. Example: title "T", album "A", year "Y" gives "T (A, Y)". Without a title
	 * only the URI is used, shareable or not. A null item gives empty text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String trackText = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				trackText = title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Example with no album, artist "B" and year "Y": the else branch gives "T (B,
				// Y)"; with only a year it gives "T (Y)".
				if (hasAlbum || hasArtist || hasYear) {
					trackText += " (";
					if (hasAlbum) {
						trackText += album;
						if (hasArtist) {
							trackText += ", " + artist;
						}
						if (hasYear) {
							trackText += ", " + year;
						}
					} else {
						if (hasArtist) {
							trackText += artist;
							if (hasYear) {
								trackText += ", " + year;
							}
						} else if (hasYear) {
							trackText += year;
						}
					}
					trackText += ")";
				}
				// A shared URI u is appended after a space, so "T (A, Y)" becomes "T (A, Y) u".
				if (item.isUriShared()) {
					if (trackText.length() > 0) {
						trackText += " ";
					}
					trackText += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					trackText = item.getUri();
				}
			}
		}
		// The text is wrapped in the listening_to string resource; an empty result lets callers
		// fall back to the activity title.
		return trackText.length() > 0 ? getString(R.string.listening_to, trackText) : "";
	}
	
	/**
	 * Checks in turn for mounted external storage, a playlist, a valid index, an item and a type
	 * the item and device can serve, with a long toast for each failure. On success the item, the
	 * playlist folder and the RingtoneManager type go to SetRingtoneService, whose RINGTONE_SET or
	 * ERROR broadcast reaches ringtoneReceiver. type must be one of the three RingtoneManager
	 * types, because getRingtoneTypeLabel throws for anything else.
	 */
	private void setRingtone(int listIndex, int type) {
		// Check whether external storage is even available (i.e. is mounted).
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(listIndex)) {
					item = playlist.getItem(listIndex);
				}
				if (item != null) {
					// Live streams are refused for every ringtone type; a plain ringtone is also
					// refused when hasTelephony reports no phone radio.
					if (item.getTrackType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type));
						Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
						toast.show();
					} else if (type == RingtoneManager.TYPE_RINGTONE && !hasTelephony()) {
						String message = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
						toast.show();
					} else {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type));
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Asks the playlist manager service to load the JSON playlist file, passing along the largest
	 * age it will accept. The result comes back later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast to playlistReceiver. onCreate passes one day, or 0 while a track info dialog is
	 * open or pending.
	 */
	private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77125.PlaylistManager.action.LOAD", null, this, Audio77125_PlaylistManager.class);
        loadIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77125_playlist.json");
        loadIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
	}
	
	/**
	 * The first call creates the PlaylistAdapter; later calls put the new playlist into the
	 * existing adapter so the ListView keeps one adapter. The argument is only null-checked;
	 * getListView() is what gets scrolled.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				ListAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77125);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)(getListAdapter());
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position written by saveListPosition, falling back to the top of
			// the list (index 0, offset 0) on first use.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean sameAsService = playlist.matches(audioService.getPlaylist());
				// Track 0 starts when the service is idle, or when it is active on a different
				// playlist. The flag is cleared either way, so one request causes at most one
				// start.
				if (audioService.isIdle() || (audioService.isActive() && !sameAsService)) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}
	
	/**
	 * SHUFFLE shows the "on" icon; every other order, including unknown ones, shows "off".
	 */
	void updateShuffleIcon(PlayOrder order) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			switch (order) {
			case SEQUENTIAL:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the order to this activity's list and to the service's list, shuffling on SHUFFLE,
	 * then updates the icon. The mode is then stored, because getPlaylistMode reads it back from
	 * preferences and not from either list.
	 */
	private void setPlaylistMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					// The service list is reshuffled only when hasSameOrder reports that it differs
					// from the activity list. With no activity list it is always reshuffled.
					if (!serviceList.hasSameOrder(playlist)) {
						serviceList.shuffle();
					}
				} else {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIcon(order);
		// Same preferences file and key that getPlaylistMode reads; commit writes synchronously
		// before the toast.
		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}		
	}
	
	void updateRepeatIcon(RepeatMode mode) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
		if (icon != null) {
			switch (mode) {
			case OFF:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Repeat mode goes to the service itself and to this activity's list, and is then stored under
	 * the key getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * The toast is created once with empty text and then reused; a null or empty message shows
	 * nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * isPlaying is true only when the caller passes true and isPlaylistPlaying agrees, so exactly
	 * one of Play and Pause is visible. Example: the service is playing another playlist, the
	 * caller passes true, isPlaylistPlaying is false, and so Play shows while Pause is hidden.
	 * Both buttons are looked up on first use and cached.
	 */
	void updatePlayPauseButtons(boolean wantStop) {
		boolean isPlaying = wantStop ? isPlaylistPlaying() : false;
		// Hide the Play button if we're playing.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		// And hide the Pause button if we're stopped.
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	// Whether the cache service holds a local file for the given uri.
	boolean isCached(String uri) {
		// False whenever the cache service is not bound or the uri is null or empty; otherwise it
		// checks for the file at the path the cache service gives.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState() {
		// cancel(true) may interrupt a running pass, so at most one pass is active.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new CacheCleanupTaskAlt();
		// The task is given this activity before it runs.
		loadTask.activity = this;
		loadTask.execute();
	}

	/**
	 * Shows the stored shuffle and repeat modes and the play or pause button.
	 */
	void updateControls() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
		updatePlayPauseButtons(audioService != null && audioService.isPlaying());
	}

	/**
	 * The track information fetch is over: its item is no longer pending.
	 */
	void stopInfoProgress() {
		trackInfoItem = null;
	}

	/**
	 * The track information fetch is over: its task is dropped.
	 */
	void clearInfoTask() {
		infoTask = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void updateTrackInfoView() {
		trackInfoScrollY = 0;
	}
	
	/**
	 * index is a playlist index. It becomes the list's current index and is used to read the item
	 * from the list adapter, so updateList must have installed an adapter first. The service gets
	 * this playlist, a refresh and auto-advance switched off before the play intent carries
	 * TRACK_INDEX.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			// Pass selected index to playlist.
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoAdvance(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Audio77125.this, audioService.getClass());
			serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			// Clearing the cached view makes refreshSeekBar set the title again from the service,
			// because it sets the title only while this field is null.
			trackTitleView = null;
			// If the service is not bound yet, it is bound with the same play intent; once bound,
			// the seek bar is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}
	
	// Carries the service's current track and state over to a newly loaded playlist.
	void syncServicePlaylist(Playlist newList) {
		// Nothing happens without a service or a new list. With no service playlist, newList is
		// handed over directly.
		if (audioService != null && newList != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service's list is not the current one, newList is adopted only if
				// matches says it holds the same tracks; otherwise the service is left alone.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newList)) {
						return;
					}
					int serviceIndex = servicePlaylist.getCurrentIndex();
					// The service index is trusted only if its item is the one the service reports
					// as current. If not, the current item is looked up in newList first as an
					// item and then by URI, and it is -1 when the service has no current item.
					if (serviceIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(serviceIndex), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							serviceIndex = newList.indexOf(serviceItem);
							if (serviceIndex == -1) {
								serviceIndex = newList.indexOfUri(serviceItem.getUri());
							}
						} else {
							serviceIndex = -1;
						}
					}
					// An index of -1, or one outside newList, leaves newList's current index
					// unchanged.
					if (newList.isValidIndex(serviceIndex)) {
						newList.setCurrentIndex(serviceIndex);
					}
				}
				// Copies the service's player state into the new list before the service switches
				// to it.
				newList.setState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}
	
	/**
	 * The view is looked up on first use and then cached; onStop does not clear this cache.
	 */
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)(findViewById(R.id.time_total));
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to their display names for the toasts in setRingtone;
	 * every other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	
	/**
	 * The view is looked up lazily and cached; playback progress code outside this method can also
	 * reach this package-visible method.
	 */
	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)(findViewById(R.id.time_current));
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * statusText is recorded even when the view cannot be found, so saved instance state still
	 * carries the latest text.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Builds an empty playlist shell (folder, modes, class name, no tracks) and hands it to the
	 * manager, then sends EXPAND with the four track resource arrays. SAVE_AFTER_EXPANDING asks
	 * the manager to also write the JSON file. The spinner stays until hideRefreshProgress is
	 * called.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77125.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio77125_PlaylistManager.class);
		String xmlFile = "Audio77125/playlist_510450_442089_77125";
	    // This local variable hides the playlist field, so the field stays unchanged until the
	    // manager reports back.
	    Playlist playlist = new PlaylistExpander(this)
	    	.setFolder(xmlFile)
	    	.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
	    	.setPlayOrder(getPlaylistMode())
	    	.setRepeatMode(getRepeatMode())
	    	.setClassName(getClass().getName())
	    	.build();
	    if (playlist != null) {
	    	Audio77125_PlaylistManager.setCurrentPlaylist(playlist);
	    	expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77125_track_files);
			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77125_track_titles);
			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77125_track_descriptions);
			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77125_track_types);
			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77125_playlist.json");
			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
	    } else {
	    	Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			toast.show();
			// Yes, we still need to refresh the list.
			ListView listView = getListView();
			updateList(listView);
	    }
	}
	
	/**
	 * Reads the stored mode, OFF by default. getString with a non-null default does not give null
	 * here, and valueOf either returns a constant or throws for a stored name that is not a
	 * RepeatMode. So the fallback chain (playlist, then service, then OFF) runs only when
	 * getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					mode = audioService.getRepeatMode();
				} else {
					mode = RepeatMode.OFF;
				}
			}
		}
		return mode;
	}
	
	/**
	 * Same scheme as getRepeatMode: the stored PLAYLIST_MODE, SEQUENTIAL by default, with the
	 * playlist and service fallbacks used only when no preferences object is returned.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					mode = audioService.getPlayOrder();
				} else {
					mode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return mode;
	}
	
	/**
	 * Records the first visible row and its pixel offset for updateList's setSelectionFromTop.
	 * Example: with row 7 scrolled 12 px above the top edge, listIndex is 7 and listTop is -12.
	 * The playlist's state name and current index are stored alongside.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True when this list matches the service's list, whether or not the service is playing right
	 * now.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Returns true when no TelephonyManager is available, so the ringtone option stays in that
	 * case.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephony != null) {
			// Setting ringtone on WiFi-only device is meaningless.
			hasTelephony = (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return hasTelephony;
	}
	
	/**
	 * Share text is chosen in order: the service's now-playing text (unless it is the "no track"
	 * string) plus a shared URI; otherwise this list's current item through buildNowPlayingText;
	 * otherwise "listening to" plus the activity title. If the service text is empty but the URI
	 * is shared, the URI is sent on its own.
	 */
	private Intent createShareIntent() {
		String listeningTo = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShared()) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
				listeningTo += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listeningTo = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (listeningTo.length() == 0) {
			listeningTo = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, actionBarTheme));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);		
		return shareIntent;
	}
	
	/**
	 * With the menu item present, the spinner replaces its icon and any pending request is
	 * cleared. Without it, the request is recorded for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}		
	}
	
	/**
	 * Restores the refresh icon and drops any pending spinner request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;		
	}
	
	/**
	 * The seek bar is looked up again on each call. It is enabled only when this list is the
	 * service's list; its maximum is the service duration, and a position or duration of -1 shows
	 * "0:00".
	 */
	final void refreshSeekBar() {
		// Get a reference to the seekbar and refresh its contents based on the current service state.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Turn it on or off depending on service state.
			if (audioService != null && isPlaylistPlaying()) {
		  		seekBar.setEnabled(true);
		  		if (audioService.hasCurrentTrack()) {
		  			seekBar.setMax(audioService.getDuration());
		  			if (trackTitleView == null) {
		  				setTrackTitle(audioService.getNowPlayingText());
		  			}
		  			int seekPosition = audioService.getPosition();
		  			if (seekPosition != -1) {
		  				seekBar.setProgress(seekPosition);
		  				setCurrentTime(TimeFormatter.format(seekPosition));
		  			} else {
		  				seekBar.setProgress(0);
		  				setCurrentTime("0:00");
		  			}
		  			int duration = audioService.getDuration();
		  			if (duration != -1) {
		  				setTotalTime(TimeFormatter.format(duration));
		  			} else {
		  				setTotalTime("0:00");
		  			}
		  			// While playing, progressUpdater is posted one second ahead to move the bar.
		  			if (audioService.isPlaying()) {
		  				seekBar.postDelayed(progressUpdater, 1000);
		  			}
		  		} else {
		  			seekBar.setProgress(0);
		  		}
				// Let user change position.
		    	seekBar.setOnSeekBarChangeListener(new ProgressBarChangeListener(this));
		    	updatePlayPauseButtons(audioService.isPlaying());
			} else {
		    	// This playlist isn't playing in the service, so disable the seekbar.
		  		seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The intent carries only the file name; the playlist itself goes to the manager through the
	 * static setter before the service is started.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77125.PlaylistManager.action.SAVE", null, this, Audio77125_PlaylistManager.class);
		saveIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77125_playlist.json");
		Audio77125_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override public void onBackPressed() {
    	// The lifecycle helper runs before the default back handling finishes the activity.
    	LifecycleHelper.onBackPressed(this);    	
    	super.onBackPressed();
    }
	
	@Override public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// A local copy of the service field is taken once for all branches.
			AudioService service = audioService;
			if (id == R.id.play) {
				if (service != null) {
					service.setPlaylist(playlist);
					service.refresh();
					Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
					// Play resumes at this list's current index, or at 0 when there is no list.
					// PLAYER_TYPE 0 matches the value onStart binds with.
					int position = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", position);
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (service != null) {
					startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
				}
			} else if (id == R.id.stop) {
				if (service != null) {
					startService(new Intent(service.getStopAction(), null, this, service.getClass()));
				}
			} else if (id == R.id.prev) {
				// When this list is the service's list, the service moves the track. Otherwise
				// only this list's cursor moves and the rows are redrawn. isPlaylistPlaying being
				// true means service is non-null here.
				if (isPlaylistPlaying()) {
					startService(new Intent(service.getPreviousAction(), null, this, service.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();						
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(service.getNextAction(), null, this, service.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();						
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between two states; repeat cycles OFF to ONE_TRACK to ALL_TRACKS
				// and back to OFF.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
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

	@Override public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item id is the list position given in onCreateContextMenu; adding listOffset turns
		// it into a playlist index. The group id selects the action, and id -1 goes to the default
		// handling.
		int index = item.getItemId();
		if (index != -1) {
		  handled = true;
		  index += listOffset;
		  int group = item.getGroupId();
		  switch(group) {
		  	case 1: {
		  		if (ringtoneEnabled) {
			  		setRingtone(index, RingtoneManager.TYPE_RINGTONE);
		  		}
		  		break;
		  	}
		  	case 2: {
		  		if (notificationEnabled) {
			  		setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
		  		}
		  		break;
		  	}
		  	case 3: {
		  		if (alarmEnabled) {
		  			setRingtone(index, RingtoneManager.TYPE_ALARM);
		  		}
		  		break;
		  	}
		  	case 4: {
		  		// Builds a share intent for the long-pressed track, not the playing one, with the
		  		// same activity-title fallback as createShareIntent.
		  		if (shareEnabled) {
		  			Intent shareIntent = null;
		  			if (playlist != null) {
		  				AudioItem audioItem = playlist.getItem(index);
		  				if (audioItem != null) {
		  					String listeningTo = buildNowPlayingText(audioItem);
		  					if (listeningTo.length() == 0) {
		  						listeningTo = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, actionBarTheme));
		  					}
		  					shareIntent = new Intent(Intent.ACTION_SEND);
		  					shareIntent.setType("text/plain");
		  					shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		  				} else {
		  					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
		  					toast.show();
		  				}
		  			} else {
		  				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
		  				toast.show();
		  			}
			  		if (shareIntent != null) {
			  			startActivity(shareIntent);
			  		}
		  		}
		  		break;
		  	}
		  	case 6: {
		  		if (playlist != null) {
			  		// Find this in the playlist.
			  		AudioItem audioItem = null;
			  		audioItem = playlist.getItem(index);
			  		if (audioItem != null) {
				  		// The info dialog (id 3) is a progress dialog; onPrepareDialog starts the
				  		// fetch for trackInfoItem.
				  		audioItem.getTrackType().isLiveStream();
				  		trackInfoItem = audioItem;
				  		showDialog(3);
			  		}
		  		}
		  		break;
		  	}
		  	case 11: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Only downloadable, non-live items are cached. A bound cache service
					// downloads directly; otherwise the DOWNLOAD intent starts the service. The
					// last argument and the AUTOPLAY extra are true here and false in group 12.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
	        				Intent startCacheService = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        				startCacheService.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
	        				startCacheService.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
	        				startService(startCacheService);
						}
					}
				}
				break;
	  		}
		  	case 12: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
	        				Intent startCacheService = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        				startCacheService.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
	        				startCacheService.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
	        				startService(startCacheService);
						}
					}
				}
				break;
	  		}
		  	case 13: {
		  		if (playlist != null) {
		  			// A download can be cancelled only through a bound cache service; without one
		  			// nothing happens.
		  			if (audioCacheService != null) {
			  			AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
		  			}
		  		}
		  		break;
		  	}
		  	case 14: {
		  		playTrack(index);
		  		break;
		  	}
		  	case 15: {
		  		playTrack(index);
		  		break;
		  	}
		  	case 16: {
		  		if (audioService != null && playlist != null) {
	  				// Pause (and stop in group 17) is sent only when the long-pressed row is the
	  				// current track of the list the service is using.
	  				boolean clickedTrackIsPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	  				if (clickedTrackIsPlaying) {
	  					audioService.refresh();
			  			audioService.setAutoAdvance(false);
			  			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	  				}
		  		}
		  		break;
		  	}
		  	case 17: {
		  		if (audioService != null && playlist != null) {
	  				boolean clickedTrackIsPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	  				if (clickedTrackIsPlaying) {
	  					audioService.refresh();
			  			audioService.setAutoAdvance(false);
			  			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	  				}
		  		}
		  		break;
		  	}
		  	case 18: {
		  		if (audioService != null && playlist != null) {
	  				boolean clickedTrackIsPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	  				boolean updatedProgress = false;
	  				// Rewinds the current track to 0 and resets its cached progress; for any other
	  				// track only the cached progress is reset, and only while the cache service is
	  				// bound. The list is redrawn only if something changed.
	  				if (clickedTrackIsPlaying) {
	  					audioService.refresh();
		  				audioService.setAutoAdvance(false);
		  				audioService.seekTo(0);
		  				updatedProgress = true;
		  				if (audioCacheService != null) {
		  					audioCacheService.setProgress(playlist.getUri(index), 0);
		  				}
		  			} else {
		  				if (audioCacheService != null) {
		  					audioCacheService.setProgress(playlist.getUri(index), 0);
		  					updatedProgress = true;
		  				}
		  			}
		  			if (updatedProgress) {
		  				BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
		  			}
		  		}
		  		break;
		  	}
		  	case 19: {
		  		if (playlist != null) {
		  			AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// Deletion goes to the bound cache service directly, or else through a
							// DELETE intent that starts it.
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
	        				Intent startCacheService = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        				startCacheService.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
	        				startService(startCacheService);
						}
					}
		  		}
		  		break;
		  	}
		    default:
		    		handled = super.onContextItemSelected(item);
		    		break;
		  }
		} else {
		    handled = super.onContextItemSelected(item);
		}
		return handled;
	}
    
	/**
	 * Inflates the controls, connects the buttons, applies the theme, restores saved state and
	 * then obtains the playlist. It also sets the volume keys to the music stream and records the
	 * display rotation.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
	        stub.setLayoutResource(R.layout.music_controls);
	        // NO_ID keeps the ids from the music_controls layout, so the later findViewById calls
	        // for the buttons and track title can find them.
	        stub.setInflatedId(View.NO_ID);
	        View controls = stub.inflate();
	        if (controls == null) {
	        	stub.setVisibility(View.GONE);
	        } else {
	        	TextView titleView = (TextView)(controls.findViewById(R.id.track_title));
	        	if (titleView != null) {
	        		// A color string the parser rejects leaves the title color unchanged.
	        		try {
	        			int blackColor = ColorParser.parseColor("#bebebe");
	        			titleView.setTextColor(blackColor);
	        		} catch (IllegalArgumentException iae) {}
	        	}
	        }
        }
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
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
        	prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
        	next.setOnClickListener(this);
        }
        View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffle != null) {
        	indicatorShuffle.setOnClickListener(this);
        }
        View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeat != null) {
        	indicatorRepeat.setOnClickListener(this);
        }
        if (actionBarTheme == -1) {
        	actionBarTheme = ThemeHelper.getThemeId(this);
        }        
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ThemeHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
    		ThemeHelper.applyTheme(this, actionBar, actionBarTheme);
        }
        ListView listView = getListView();       
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(0x7f333333);
        }
        boolean showingInfo = false;
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	showingInfo = showingTrackInfo;
        	// A pending info fetch counts as an open info dialog, which forces the reload below to
        	// ignore cached data.
        	trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	if (trackInfoItem != null) {
        		showingInfo = true;
        	}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}
        	refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsPlaylistSync = false;
        // If the manager is not busy, an expandable playlist is loaded asynchronously with a
        // one-day maximum age (0 while an info dialog is involved). A plain one is built here from
        // the four resource arrays and shown at once. If the manager is busy, only a fresh start
        // recomputes expandability, and a running expansion shows the spinner.
        if (!Audio77125_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio77125_track_types, R.array.Audio77125_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;
				long maxAge = 86400000; // 1000 * 60 * 60 * 24	
				if (showingTrackInfo || showingInfo) {
					maxAge = 0;
				}
    			loadPlaylist(maxAge);
        	} else {
        		playlist = new PlaylistExpander(this)
		    		.setFolder("Audio77125/playlist_510450_442089_77125")
		    		.setTracks(this, R.array.Audio77125_track_files, R.array.Audio77125_track_titles, R.array.Audio77125_track_descriptions, R.array.Audio77125_track_types)
		    		.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
		    		.setPlayOrder(getPlaylistMode())
		    		.setRepeatMode(getRepeatMode())
		    		.setClassName(getClass().getName())
		    		.build();
        		updateList(listView);
        	}
        } else {
        	if (savedInstanceState == null) {
        		playlistExpandable =  Playlist.isExpandable(this, R.array.Audio77125_track_types, R.array.Audio77125_track_files);
        		needRefreshAction = playlistExpandable;
        	}
        	if (Audio77125_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ServiceHelper.initialize(this);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	lastRotation = display.getRotation();
        }
	}
	
	@Override public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Adds menu entries only for a valid playlist index. Each entry's item id is the list
		// position, not the playlist index, and onContextItemSelected adds listOffset back. The
		// track info entry appears only when the item exists, and the ringtone entry only on a
		// device with telephony.
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Dialog ids: 0 is the about box, 2 shows the fetched track info, and 3 is the progress dialog
	 * shown while the info is fetched.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
	    switch(id) {
	    case 0:
	        dialog = AboutDialogFactory.createAboutDialog(this);
	        break;
	    case 2:
	    	// The inflated view is kept so that onPrepareDialog can fill it and
	    	// onSaveInstanceState can read its scroll position.
	    	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	        dialog = new AlertDialog.Builder(this)
	            	.setTitle(R.string.track_info_dialog_title)
	            	.setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
	            	.setOnCancelListener(new DialogCancelListener2(this))
	            	.create();
	        break;
	    case 3:
	    	ProgressDialog progress = new ProgressDialog(this);
	    	dialog = progress;
	    	progress.setMessage(getString(R.string.getting_track_info));
	    	progress.setIndeterminate(true);
	    	progress.setOnCancelListener(new DialogCancelTaskListener(this));
	        break;
	    default:
	        dialog = super.onCreateDialog(id);
	    }
	    return dialog;		
	}

	@Override public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuItem item = null;
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built when the menu is created, so it reflects the track playing at
		// that moment.
		if (showShareAction) {
			item = menu.findItem(R.id.share);
			if (item != null) {
	    		ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
		    		actionProvider.setShareHistoryFileName("share_history.xml");
		    		Intent shareIntent = createShareIntent();
		    		actionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists; a spinner requested earlier is
		// shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override protected void onDestroy() {
    	LifecycleHelper.onDestroy(this);    	
		super.onDestroy();
		// Cancels a running info fetch and clears its pending item, stops the blink timer, drops
		// the service reference and releases the artwork drawables.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		progressTimer.stop();
		audioService = null;
		if (artworkView != null) {
			artworkView.setImageDrawable(null);
			artworkView.setBackgroundDrawable(null);
			artworkView = null;
		}
	}

	@Override protected void onListItemClick(ListView l, View v, int position, long id) {
		// Converts the list position to a playlist index; a negative result is ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.refresh:
			// The scroll position is saved first so that updateList can restore it after the
			// expanded list arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		// The shuffle items leave handled false, so ThemeHelper and the superclass still see the
		// selection.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				// Scrolls only when the service has a current track from this same list and the
				// index is valid; the index is changed into a list position by subtracting
				// listOffset. Any other case shows "no current track".
				if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
						&& playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		default:
			break;
		}
		return (handled || ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item));
	}

	@Override protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position each time the activity leaves the foreground.
		saveListPosition();
		retainingConfig = false;
	}

	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For dialog 2, each optional field controls a heading, a divider line and a text view
		// together: all are shown with the text, or all are hidden when it is empty. A missing
		// title shows the "no title" string.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				View parent = null;
				TextView textView = null;
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}				
				}
				parent = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (parent != null) {
						parent.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (parent != null) {
						parent.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				parent = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (parent != null) {
						parent.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (parent != null) {
						parent.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				parent = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (parent != null) {
						parent.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (parent != null) {
						parent.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				parent = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (parent != null) {
						parent.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (parent != null) {
						parent.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				parent = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (parent != null) {
						parent.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll position is applied after the dialog has laid
							// out its text.
							scrollView.post(new ScrollPositionRunnableAlt(this, scrollView));
						}
					}
				} else {
					if (parent != null) {
						parent.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// For dialog 3, the fetch depends on the item: a live stream is read from its URI by
			// StreamInfoTask; an asset is opened from the assets and read by MetadataLoadTask;
			// anything else goes to RemoteInfoTask. infoTask holds whichever task runs so
			// onDestroy can cancel it.
			if (trackInfoItem != null) {
				AudioItem audioItem = trackInfoItem;
				if (audioItem.getTrackType().isLiveStream()) {
					trackInfoItem = audioItem;
					MetadataLoadCallbackAlt callback = new MetadataLoadCallbackAlt(this, audioItem);
			    	StreamInfoTask streamTask = new StreamInfoTask(callback);
			    	infoTask = streamTask;
			    	streamTask.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
			    	TrackInfoCallback3 callback = new TrackInfoCallback3(this, audioItem);
			    	if (audioItem.isAsset()) {
			    		MetadataLoadTask fileTask = new MetadataLoadTask(callback);
			    		infoTask = fileTask;
			    		AssetFileDescriptor assetDescript = null;
			    		try {
			    			String fileName = audioItem.getUri();
			        		// The asset path is the playlist folder plus the item URI, e.g. folder
			        		// "F" and uri "a.mp3" give "F/a.mp3"; an empty folder leaves the URI
			        		// as it is.
			        		String folder = (playlist != null) ? playlist.getFolder() : "Audio77125/playlist_510450_442089_77125";
			        		if (folder != null && !"".equals(folder)) {
			                    fileName = folder + "/" + fileName;
			        		}
			        		assetDescript = getAssets().openFd(fileName);
							fileTask.execute(assetDescript);
						} catch (IOException e) {
							e.printStackTrace();
				    		infoTask = null;
				    		trackInfoItem = null;
				    		if (handler != null) {
				    			handler.post(new TrackInfoUiRunnable(this, audioItem));
				    		}
						}
			    	} else {
			    		RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
			    		infoTask = remoteTask;
			    		remoteTask.execute(audioItem.getUri());
			    	}
				}
			} else {
				// With no pending item, the handling is posted rather than run inside the dialog
				// preparation.
				if (handler != null) {
					handler.post(new NullInfoRunnable(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries for the stored shuffle and repeat modes; any order other than
	 * SEQUENTIAL checks "shuffle on".
	 */
	@Override public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			com.actionbarsherlock.view.SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int id = R.id.shuffle_mode_off;
				PlayOrder mode = getPlaylistMode();
				if (mode != PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_on;
				}
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			com.actionbarsherlock.view.SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int id = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;		
				}
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override protected void onRestart() {
		super.onRestart();
		// For expandable playlists, the manager's saved status decides what happens on return:
		// EXPANDED expands again, SAVED reloads with a one-day maximum age, and any other status
		// does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio77125_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once and then dropped, so later resumes keep the user's current scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
    	LifecycleHelper.onResume(this);
	}

	@Override public Object onRetainNonConfigurationInstance() {
		// Set to true when the activity is kept across a configuration change; onPause resets it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here are the ones onCreate reads back. GettingTrackInfo is written only
	 * while a fetch is pending, and the scroll offset only while the info dialog is showing.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

    @Override protected void onStart() {
    	super.onStart();
    	LifecycleHelper.onStart(this);
    	ThemeHelper.setActionBarTheme(getSupportActionBar(), actionBarTheme);
    	playerType = PodcastPreferences.getPlayerType(this);
	    // Binds the player service only once per start; the START intent creates it if needed.
	    if (!serviceBound && !bindRequested) {
	        bindRequested = true;
			Intent serviceIntent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		}
		if (!serviceReady) {
			// The cache service bind result is kept so that onStop unbinds only a successful
			// binding.
			serviceReady = bindService(new Intent(this, AudioCacheService.class), secondaryConnection, BIND_AUTO_CREATE);
		}
	    if (audioServiceReceiver == null) {
	    	IntentFilter audioServiceFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
	    	audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
	    	audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
	    	audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Audio77125AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, audioServiceFilter);
	    	}
		}
	    if (ringtoneReceiver == null) {
	    	IntentFilter ringtoneFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
	    	ringtoneFilter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	ringtoneReceiver = new Audio77125SetRingtoneReceiver(this);
	    	if (ringtoneReceiver != null) {
	    		registerReceiver(ringtoneReceiver, ringtoneFilter);
	    	}
		}
	    if (playlistReceiver == null) {
	    	IntentFilter playlistFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77125.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77125.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77125.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77125.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77125.PlaylistManager.broadcast.ERROR");
	    	playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistReceiver = new Audio77125PlaylistManagerReceiver(this);
	    	if (playlistReceiver != null) {
	    		registerReceiver(playlistReceiver, playlistFilter);
	    	}
		}
	    // Brings the seek bar, times and buttons up to date with the service before any broadcast
	    // arrives.
	    refreshSeekBar();
    }

	@Override protected void onStop() {
		super.onStop();
	    // An expandable playlist is saved on stop unless the manager is already saving or
	    // expanding.
	    if (playlistExpandable && !Audio77125_PlaylistManager.isSavingOrExpanding(this)) {
	    	savePlaylist();
	    }
	    if (loadTask != null) {
	    	loadTask.cancel(true);
	    	loadTask = null;
	    }
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (serviceReady) {
			unbindService(secondaryConnection);
			serviceReady = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
	    // Cached views are dropped so they are looked up again after restart, and any refresh
	    // spinner is removed.
	    trackTitleView = null;
	    seekBar = null;
	    hideRefreshProgress();
	    LifecycleHelper.onStop(this);
	}

	@Override protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
