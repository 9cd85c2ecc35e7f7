/*
 * Shows a playlist of audio tracks as a list with a control bar and drives playback through a
 * bound audio service and a bound cache service, talking to both by method calls and by intents.
 * The playlist comes either from track resource arrays, built directly, or from a playlist manager
 * service that loads, expands and saves it and reports back by broadcast. Receivers registered in
 * onStart and removed in onStop feed service state back into the seek bar, title and buttons.
 * Shuffle and repeat modes are kept in shared preferences and pushed to both the activity's
 * playlist and the service's. Context menu actions set sounds, share, download, cache, reset or
 * delete per track.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

/*
 * Plays audio, from an online source or stored in the app's assets.
 */
public class Audio77090 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;

	/**
	 * Shared by every instance; onCreate asks it whether the action bar shows home as up.
	 */
	private static HomeUpHelper styleHelper = new HomeUpHelper();

	// Dialog ids
	private static final int MENU_ABOUT_ID = 0;
	/**
	 * Ids passed to showDialog and answered by onCreateDialog and onPrepareDialog; the progress
	 * dialog id starts a track info lookup, whose callbacks lead on to the info dialog id.
	 */
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int TAG_PROGRESS_DIALOG_ID = 3;

	// Context menu group ids
	private static final int RINGTONE = 1;
	/**
	 * Used as context menu group ids; the menu item id carries the list position, so the group
	 * alone selects the action in onContextItemSelected.
	 */
	private static final int NOTIFICATION_SOUND = 2;
	private static final int ALARM_SOUND = 3;
	private static final int SHARE = 4;
	private static final int TRACK_INFO = 6;
	private static final int CACHE_AND_PLAY = 11;
	private static final int DOWNLOAD = 12;
	private static final int DELETE = 13;
	private static final int PLAY = 14;
	private static final int REPLAY = 15;
	private static final int PAUSE = 16;
	private static final int STOP = 17;
	private static final int RESET = 18;
	private static final int REMOVE_FROM_FLASH = 19;

	/**
	 * Name of the shared preferences file holding the shuffle and repeat modes; the list position
	 * lives in the activity's own preferences from getPreferences instead.
	 */
	private static final String PREFS_ID = "com.lanrera.fullmp3.tatadev.AudioActivity";
	/**
	 * File name handed to the playlist manager for load, expand and save, so all three work on the
	 * same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio77090_playlist.json";
	/**
	 * Asset folder of the tracks; onPrepareDialog falls back to it when there is no playlist to
	 * give a folder.
	 */
	private static final String PLAYLIST_BASE = "Audio77090/playlist_510450_442089_77090";

	/**
	 * -1 means the theme is not resolved yet; onCreate fills it in once and it is then reused for
	 * the action bar and the share fallback title.
	 */
	int themeId = -1;

	/**
	 * Read from preferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;

	/**
	 * The playlist shown in the list; null until built in onCreate or delivered by the playlist
	 * manager, so most methods check it first.
	 */
	Playlist playlist;

	PlaylistLoader playlistTask;

	SeekBar seekBar;

	/**
	 * The running cache refresh pass, kept so a new pass or onStop can cancel it.
	 */
	private Audio77090CacheRefreshTask pendingLoadTask;

	private Audio77090AudioServiceReceiver audioServiceReceiver;

	private Audio77090SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Stays -1 if the default display is unavailable in onCreate.
	 */
	private int displayRotation = -1;

	// Blinks the current time while playback is paused
	ProgressTimer progressUpdater = new ProgressTimer(new AltToggleVisibilityTask(this));

	// Periodically moves the seek bar while playing
	Runnable seekBarUpdater = new AltProgressUpdater2(this);

	/**
	 * Displays the currently selected playlist item in a user-friendly way.
	 * If the item's title has been set, then the title is displayed; otherwise,
	 * the filename (or URL) is displayed.
	 *
	 * Track name includes album, artist and year, if those are set:
	 *
	 * <Title [(album, artist, year)]>
	 *
	 * <filename>
	 *
	 * @param item	Item to describe; may be null
	 *
	 * @return	Now listening text
	 */
	private String describeItem(AudioItem item) {
		// A null item gives an empty track name, which is not wrapped in listening_to.
		String track = "";

		// A null item leaves the track empty, which makes the method return an empty string.
		if (item != null) {
			track = item.getTitle();
			if ((track != null) && (track.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);

				// Joins only the parts that are set, comma separated; for example title "Song"
				// with album "A", no artist and year "1999" gives "Song (A, 1999)".
				if (hasAlbum || hasArtist || hasYear) {
					track = track + " (";
					if (hasAlbum) {
						track = track + album;
						if (hasArtist) {
							track = track + ", " + artist;
						}
						if (hasYear) {
							track = track + ", " + year;
						}
					} else if (hasArtist) {
						track = track + artist;
						if (hasYear) {
							track = track + ", " + year;
						}
					} else if (hasYear) {
						track = track + year;
					}
					track = track + ")";
				}

				// Items flagged as shared append their URI after a space, so the shared text
				// carries the link as well as the name.
				if (item.isUriShared()) {
					if (track.length() > 0) {
						track = track + " ";
					}

					track = track + item.getUri();
				}
			} else if (((track = item.getUri()) != null) && (track.length() > 0)) {
				track = item.getUri();
			} else {
				track = "";
			}
		}

		// Only a non-empty name is wrapped in the listening_to string, so callers can test for an
		// empty result and supply their own fallback.
		return track.length() > 0 ? getString(R.string.listening_to, track) : "";
	}

	/**
	 * Sets the selected track as a ringtone, alarm or notification sound.
	 *
	 * @param trackIndex	Index of the track in the playlist
	 * @param type			RingtoneManager sound type
	 */
	private void setAsSound(int trackIndex, int type) {
		// Checks run in order: storage mounted, playlist present, index valid, then track type;
		// each failure shows its own toast and nothing is started.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;

				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}

				if (item != null) {
					// Live streams have no file to store, so they are refused for every sound
					// type.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(Audio77090.this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!isNonGsmPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(Audio77090.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The service handles media storage and the ringtone manager
						Intent intent = new Intent(this, SetRingtoneService.class);
						// The service receives the item, the playlist's asset folder and the
						// RingtoneManager type. The result comes back as a broadcast to
						// Audio77090SetRingtoneReceiver.
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(Audio77090.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio77090.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Audio77090.this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Initiates loading of the stored playlist.
	 *
	 * @param ageLimit	Maximum age (in ms) of saved playlist; if saved playlist is older, do not load it
	 */
	private void loadPlaylist(long ageLimit) {
		// Start the service that will handle the load of our playlist
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.action.LOAD", null,
				Audio77090.this, Audio77090_PlaylistManager.class);
		// The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, handled by
		// Audio77090PlaylistManagerReceiver.
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The age limit in milliseconds lets the manager skip a saved playlist that is too old;
		// callers in this class pass a day, 86400000, or 0.
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
		startService(intent);
	}

	/**
	 * Prepares our activity's playlist display for playlist data.
	 *
	 * @param view	Playlist view that will be populated by data
	 */
	void updateListAdapter(ListView view) {
		// A null view leaves everything untouched, including the pending playlist sync.
		if (view != null) {
			// The adapter is created once; later calls only swap its playlist, so the list keeps
			// its adapter across reloads.
			if (getListAdapter() == null) {
				PlaylistAdapter listAdapter = new PlaylistAdapter(Audio77090.this, playlist,
						R.layout.audio_list_row_audio77090);

				setListAdapter(listAdapter);
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();

				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			// Position list at last displayed position
			SharedPreferences settings = getPreferences(MODE_PRIVATE);

			if (settings != null) {
				// Reads the first visible row and its top offset written by savePlaybackState;
				// with nothing saved both are 0 and the list opens at the top.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// After a new playlist arrives, track 0 is played when the service is idle, or paused
			// on a different playlist.
			if (needsPlaylistSync) {
				if ((playlist != null) && (audioService != null)) {
					boolean samePlaylist = playlist.matches(audioService.getPlaylist());

					if (audioService.isIdle() ||
						(audioService.isPaused() && !(samePlaylist))) {
						playTrack(0);
					}

					// The flag is cleared only when both the playlist and the service exist, so a
					// call made before the service connects leaves the sync for a later call.
					needsPlaylistSync = false;
				}
			}
		}
	}

	/**
	 * Updates shuffle/random mode indicator on player screen.
	 *
	 * @param mode
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			// Any mode other than SHUFFLE shows the shuffle-off icon.
			switch (mode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets shuffle/random mode manually.
	 * Causes control area of GUI to update to show altered mode.
	 * If toastText is non-null, text is displayed in toast.
	 *
	 * @param mode		Shuffle mode
	 * @param toastText	Text for toast, if desired; otherwise null or blank
	 */
	private void setShuffleMode(PlayOrder mode, String toastText) {
		// Save mode to playlist and service
		if (playlist != null) {
			// The activity's playlist is reshuffled each time shuffle is chosen, even when it was
			// already in shuffle mode.
			playlist.setPlayOrder(mode);

			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;

		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);

			if (mode == PlayOrder.SHUFFLE) {
				// The service's playlist is shuffled only when it does not already have the same
				// order as the activity's, so a playlist shared by both is not shuffled twice and
				// the two orders stay in step.
				if ((playlist == null) || !(servicePlaylist.hasSameOrder(playlist))) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// Save this setting so it is remembered next time we play
		SharedPreferences settings = getSharedPreferences(PREFS_ID, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stored by enum name; getShuffleMode reads it back with valueOf.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Menu callers pass null and get no toast; the on-screen toggle passes text.
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	/**
	 * Updates repeat mode indicator on player screen.
	 *
	 * @param mode
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets repeat mode manually.
	 * Causes control area of GUI to update to show altered mode.
	 * If toastText is non-null, text is displayed in toast.
	 *
	 * @param mode		Repeat mode
	 * @param toastText	Text for toast, if desired; otherwise null or blank
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		// The service gets the mode directly as well as through the playlist, since the service
		// may hold a different playlist object.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		// Save this setting so it is remembered next time we play
		SharedPreferences settings = getSharedPreferences(PREFS_ID, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stored by enum name for getRepeatMode to read back with valueOf.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	/**
	 * Shows a toast that gets updated but does not stack.
	 *
	 * @param text	Text to show
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			// One toast object is kept and its text replaced, so quick repeated taps update a
			// single toast instead of queueing several.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private boolean shareEnabled = true;
	private boolean shareVisible = true;

	/**
	 * Last title shown in the control area; saved in onSaveInstanceState and put back on the view
	 * in onCreate.
	 */
	String statusText;

	// AudioService instance used to play music.
	AudioService audioService;

	/**
	 * Set elsewhere when a new playlist must be matched to the service; updateListAdapter acts on
	 * it and clears it.
	 */
	boolean needsPlaylistSync;

	// Connects to the music service.
	private ServiceConnection playerConnection = new AltAudioServiceConnection(this);

	// AudioCacheService instance used to cache audio.
	AudioCacheService audioCacheService;

	// Connects to the caching service.
	private ServiceConnection cacheConnection = new AltAudioCacheServiceConnection(this);

	private MenuItem refresh;
	private boolean configChanging;
	private Parcelable savedListState;
	private boolean progressActive;
	private boolean needRefreshAction;
	private boolean playlistExpandable;

	private ImageView backgroundFrosting;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;

	/**
	 * Holds the result of binding the cache service in onStart; onStop unbinds only when it is
	 * true.
	 */
	boolean pendingFlag;

	/**
	 * Together with bindPending this tells onStart whether to bind the audio service and onStop
	 * whether to unbind; bindPending covers the time between bindService and the connection
	 * callback.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;

	boolean blinkVisible = false;

	private final Handler handler = new Handler();

	/**
	 * The item whose info is being fetched or shown; it is saved in the instance state so a lookup
	 * in progress survives a restart of the activity.
	 */
	AudioItem infoItem;
	InfoTask infoTask;

	/**
	 * True while the track info dialog is meant to be open; the dialog listeners clear it.
	 */
	boolean showingTrackInfo;

	private Audio77090PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Sets the displayed track title in the control area.
	 *
	 * @param title
	 */
	final void setTrackTitle(String title) {
		// The text is kept even when the view is not found, so it can still be saved and shown
		// later.
		statusText = title;
		// The view is looked up lazily and cached; playTrack and onStop null the cache so the next
		// call finds the current view.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Sets the total duration display in the control area.
	 */
	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	private TextView timeTotalView;

	/**
	 * Sets the current track position display in the control area.
	 * @param text
	 */
	void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	TextView timeCurrentView;

	/**
	 * Returns type name of sound
	 *
	 * @param type	RingtoneManager sound type
	 * @return	Display name of the sound type
	 */
	private String soundTypeName(int type) {
		String name;

		// Only the three RingtoneManager types used by the context menu are accepted; any other
		// value throws.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	/**
	 * Switch media playback to the next track.
	 */
	private void playNext() {
		// When the controls apply to the service, the service's own next action is sent; otherwise
		// only the activity's playlist cursor moves, with a manual reason, and the rows are
		// redrawn to show the new current track.
		if (isPlaylistPlaying()) {
			String action = audioService.getNextAction();

			Intent intent = new Intent(action, null, Audio77090.this, audioService.getClass());

			startService(intent);
		} else {
			if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);

				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(Audio77090.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Switch media playback to the previous track.
	 */
	private void playPrevious() {
		// Mirrors playNext: the service's previous action when it plays this playlist, otherwise a
		// local cursor move and a redraw.
		if (isPlaylistPlaying()) {
			String action = audioService.getPreviousAction();

			Intent intent = new Intent(action, null, Audio77090.this, audioService.getClass());

			startService(intent);
		} else {
			if (playlist != null) {
				playlist.moveToPrevious();

				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(Audio77090.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only when playing and the service plays this activity's playlist;
		// otherwise Play is shown, so the other playlist's playback never puts up a Pause button
		// here.
		boolean showPause = playing && isPlaylistPlaying();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Whether the given track has a cached copy on storage.
	 */
	boolean isCached(String uri) {
		// False whenever the cache service is not bound or the URI is null or empty; otherwise the
		// answer is whether the path the cache service gives for the URI exists on storage.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void clearCacheState() {
		// The task gets a back reference to this activity before it runs; onStop also cancels it
		// and drops the reference.
		if (pendingLoadTask != null) {
			pendingLoadTask.cancel(true);
		}
		pendingLoadTask = new Audio77090CacheRefreshTask();
		pendingLoadTask.audio = this;
		pendingLoadTask.execute();
	}

	/**
	 * Forgets the track information of the last dialog before new information is filled in.
	 */
	void clearTrackInfo() {
		trackInfoTitle = null;
		trackInfoArtist = null;
		trackInfoAlbum = null;
		trackInfoYear = null;
		trackInfoShoutcast = null;
		trackInfoDescription = null;
	}

	/**
	 * The track information lookup is over: drops its task and item.
	 */
	void resetTrackInfoState() {
		infoTask = null;
		infoItem = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	/**
	 * Switch media playback to the track at the given playlist index.
	 */
	void playTrack(int trackIndex) {
		// The cursor is moved first so the service, given this playlist just after, starts from
		// the chosen index.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// Needs the list adapter installed by updateListAdapter, since the item is read through
		// it.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();

			// Turned off before the play intent, which carries the index, is sent.
			audioService.setAutoAdvance(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);

			startService(intent);

			// Clear out the title, so if we need to reconnect it will show correct track name
			trackTitleView = null;

			// Binding is asynchronous; the seek bar is refreshed once connected
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	/**
	 * Makes the audio service use the given playlist, keeping its current track selected.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing when the service is not connected or no playlist is given.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.checkState();

				// When the service holds a playlist other than the activity's and it does not
				// match the new one either, the method returns and the service keeps its own
				// playlist.
				if (!(servicePlaylist.isEqualTo(playlist))) {
					if (!(servicePlaylist.matches(newPlaylist))) {
						return;
					}

					// Find the playing track by its audio item rather than just its index
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when its item is the service's current
					// item; otherwise the current item is searched in the new playlist, first as
					// an item and then by URI, and -1 means not found.
					if ((trackIndex == -1) || !(AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);

							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index not found is not applied, so the new playlist keeps its own current
					// index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				// The service's play state is copied onto the new playlist before the playlist is
				// handed over.
				newPlaylist.setState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Stops blinking and shows the current time.
	 */
	void showCurrentTime() {
		// Does nothing until the current time view has been looked up.
		if ((progressUpdater != null) && (timeCurrentView != null)) {
			progressUpdater.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Moves the seek bar and the current time back to the start.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The text is reset even when the seek bar is missing.
		setCurrentTime("0:00");
	}

	void startBlinking() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}

	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Starts the playlist manager expanding the playlist from the track resources.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio77090_PlaylistManager.class);

		// The playlist is built without tracks; the manager fills it from the resource arrays
		// passed below and saves it, since SAVE_AFTER_EXPANDING is true.
		Playlist newPlaylist = new PlaylistExpander(this).setFolder(PLAYLIST_BASE)
				.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setClassName(getClass().getName())
				.build();

		if (newPlaylist != null) {
			// The playlist object is handed to the manager through a static setter rather than the
			// intent.
			Audio77090_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio77090_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio77090_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio77090_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio77090_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// Progress stays up until hideExpandingProgress is called, which onStop does.
			showExpandingProgress();
		} else {
			// If building fails, the list is refreshed with whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			updateListAdapter(getListView());
		}
	}

	/**
	 * Returns the stored repeat mode, falling back to the playlist's or service's.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences settings = getSharedPreferences(PREFS_ID, MODE_PRIVATE);
		if (settings != null) {
			// The stored name defaults to OFF; valueOf throws IllegalArgumentException for a
			// stored name that is not a RepeatMode constant, so the fallbacks below are reached
			// only when no preferences object is returned.
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Returns the stored shuffle mode, falling back to the playlist's or service's.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;

		SharedPreferences settings = getSharedPreferences(PREFS_ID, MODE_PRIVATE);
		if (settings != null) {
			// Defaults to SEQUENTIAL; as with the repeat mode, valueOf throws on an unknown stored
			// name, and the fallbacks run only without preferences.
			mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Stores the list position and the playlist state.
	 */
	private void savePlaybackState() {
		// Saves the first visible row and how far its top is scrolled; for example row 12 scrolled
		// up by 30 pixels is saved as listIndex 12 and listTop -30, and setSelectionFromTop(12,
		// -30) in updateListAdapter puts it back.
		int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// With no rows on screen the offset is taken as 0.
		int listTop = (firstChild == null) ? 0 : firstChild.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				// The playlist state and current track are stored only when a playlist exists; the
				// list position is stored either way.
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Determines whether or not controls currently apply to the audio service
	 */
	final boolean isPlaylistPlaying() {
		// The controls apply to the service only when both exist and the service's playlist
		// matches this one; otherwise buttons act on the local playlist.
		return ((audioService != null) &&
				(playlist != null) &&
				playlist.matches(audioService.getPlaylist()));
	}

	private boolean isNonGsmPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Returns true when no telephony manager is found, or when the phone type is anything
		// other than PHONE_TYPE_NONE.
		return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	private Intent createShareIntent() {
		String name = "";

		// Prefer the service's now-playing text when it has a track
		if ((audioService != null) && (audioService.hasCurrentTrack())) {
			// The no_track string counts as no title, so the placeholder is never shared.
			String trackTitle = audioService.getNowPlayingText();

			if ((trackTitle != null) && (trackTitle.length() > 0) &&
					!(trackTitle.equals(getString(R.string.no_track)))) {
				name = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && (item.isUriShared())) {
				if (name.length() > 0) {
					name = name + " ";
				}

				name = name + item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			name = describeItem(playlist.getCurrentItem());
		}

		// The activity title is the last fallback, so the shared text is never empty.
		if (name.length() == 0) {
			name = getString(R.string.listening_to, (ThemeHelper.getActivityTitle(this, themeId)));
		}

		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, name);

		return sharingIntent;
	}

	private void showExpandingProgress() {
		// When the refresh item is not created yet, progressActive records the request;
		// onCreateOptionsMenu shows it later and the flag is saved across restarts.
		if (refresh != null) {
			refresh.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			// Shown once the refresh action exists
			progressActive = true;
		}
	}

	final void hideExpandingProgress() {
		if (refresh != null) {
			refresh.setActionView(null);
		}

		// Clearing the flag stops a pending request from showing progress when the menu is next
		// built.
		progressActive = false;
	}

	/**
	 * Updates the seek bar, times and buttons from the audio service.
	 */
	final void refreshSeekBar() {
		// The seek bar is looked up again on every call instead of using the cached field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar is disabled while the service is missing or playing another playlist.
			if ((audioService != null) && isPlaylistPlaying()) {
				seekBar.setEnabled(true);

				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					// A position or duration of -1 is shown as "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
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

					// The next update is scheduled a second later only while playing, so a paused
					// or stopped track does not keep the timer running.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is set on each refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio77090SeekListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.action.SAVE", null,
				this, Audio77090_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The playlist goes to the manager through the static setter before the save intent is
		// sent, so the manager can find it when the intent arrives.
		Audio77090_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Added to list positions to get playlist indices and subtracted to go back, in the context
	 * menu, list click and go-to-current-track code.
	 */
	private int listOffset;

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the default back handling, which finishes the activity.
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play
					audioService.setPlaylist(playlist);
					audioService.refresh();

					String action = audioService.getPlayAction();

					Class<?> owner = audioService.getClass();

					Intent intent = new Intent(action, null, this, owner);

					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;

					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);
					// PLAYER_TYPE is sent as 0 here and in onStart, not taken from the playerType
					// field.
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);

					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Pause
					String action = audioService.getPauseAction();

					Intent intent = new Intent(action, null, this, audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					String action = audioService.getStopAction();

					Intent intent = new Intent(action, null, this, audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.prev) {
				playPrevious();
			} else if (id == R.id.next) {
				playNext();
			} else if (id == R.id.indicator_shuffle_box) {
				// Flip between sequential and shuffle
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Get current repeat mode and advance to next one
				RepeatMode mode = getRepeatMode();

				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, one step per tap.
				switch (mode) {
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

	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The item id was set to the list position in onCreateContextMenu; listOffset turns it
		// into a playlist index.
		int trackIndex = item.getItemId(); // Will be -1 if invalid
		if (trackIndex != -1) {
			trackIndex += listOffset;

			// Any group not listed returns super's answer at once; every listed group reports
			// handled even when its checks do nothing.
			switch (item.getGroupId()) {
			case RINGTONE:
				if (ringtoneEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_SOUND:
				if (alarmEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE:
				if (shareEnabled) {
					// Only the share text comes from describeItem; with an empty description, the
					// activity title is used so the text is never blank.
					Intent sharingIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String name = describeItem(audioItem);

							if (name.length() == 0) {
								name = getString(R.string.listening_to, (ThemeHelper.getActivityTitle(this, themeId)));
							}

							sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
							sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, name);
						} else {
							Toast.makeText(Audio77090.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio77090.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (sharingIntent != null) {
						startActivity(sharingIntent);
					}
				}
				break;
			case TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();

						// The item is stored before the progress dialog opens, since
						// onPrepareDialog reads it to start the lookup.
						infoItem = audioItem;
						showDialog(TAG_PROGRESS_DIALOG_ID);
					}
				}
				break;
			case CACHE_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					// Live streams and items not downloadable are skipped without a message.
					if ((audioItem != null) && audioItem.isDownloadable() &&
							!(audioItem.getTrackType().isLiveStream())) {
						if (audioCacheService != null) {
							// When the cache service is bound it is called directly; otherwise a
							// DOWNLOAD intent starts it, with AUTOPLAY true so the track plays
							// once cached.
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if ((audioItem != null) && audioItem.isDownloadable() &&
							!(audioItem.getTrackType().isLiveStream())) {
						// Only download the file, don't play it
						if (audioCacheService != null) {
							// Same paths as cache-and-play, but with autoplay false in both, so
							// the file is only stored.
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case DELETE:
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// Needs the bound cache service; without it nothing happens.
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case PLAY:
				playTrack(trackIndex);
				break;
			case REPLAY:
				playTrack(trackIndex);
				break;
			case PAUSE:
				if ((audioService != null) && (playlist != null) &&
						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.refresh();
					audioService.setAutoAdvance(false);

					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

					startService(intent);
				}
				break;
			case STOP:
				if ((audioService != null) && (playlist != null) &&
						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.refresh();
					audioService.setAutoAdvance(false);

					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

					startService(intent);
				}
				break;
			case RESET:
				if ((audioService != null) && (playlist != null)) {
					boolean changed;

					// For the playing track the playback position is also moved to 0; for any
					// other track only the cached progress is reset, which needs the cache
					// service.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoAdvance(false);

						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
						}

						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
						changed = true;
					} else {
						changed = false;
					}

					// Rows are redrawn only when something was reset, so shown progress matches.
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case REMOVE_FROM_FLASH:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// Without a bound cache service, a DELETE intent starts the service
							// with the track URI.
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		{
			// The control bar is inflated from a stub; if inflation gives nothing, the stub is
			// hidden.
			ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
			if (stub != null) {
				stub.setLayoutResource(R.layout.music_controls);
				stub.setInflatedId(View.NO_ID);
				View inflated = stub.inflate();
				if (inflated == null) {
					stub.setVisibility(View.GONE);
				} else {
					TextView mainLabel = (TextView)inflated.findViewById(R.id.track_title);
					if (mainLabel != null) {
						try {
							// A colour string the parser rejects leaves the default text colour.
							mainLabel.setTextColor(ColorParser.parseColor("#bebebe")); // silver
						} catch (IllegalArgumentException iae) {
							// Keep the default colour
						}
					}
				}
			}
		}

		// Add button listeners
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

		// This local reuses the name of the field but holds the previous button, then the next
		// button.
		ImageButton playButton = (ImageButton) findViewById(R.id.prev);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		playButton = (ImageButton) findViewById(R.id.next);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		// Long-presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// ARGB colour: alpha 0x7F makes the dark grey roughly half transparent.
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoActive;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// A lookup still in progress, or a showing dialog, counts as active info, which lets a
			// stored playlist of any age be loaded below.
			infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info is still in progress if an item was being fetched
			trackInfoActive = (infoItem != null) ? true : showingTrackInfo;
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

			// Restores whether progress was requested before the refresh item existed.
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoActive = false;
		}

		needsPlaylistSync = false;

		// When the manager is not already loading or expanding, the playlist is either requested
		// from storage, for expandable track lists, or built right here from the resource arrays.
		if (!(Audio77090_PlaylistManager.isLoadingOrExpanding(this))) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio77090_track_types,
					R.array.Audio77090_track_files);

			if (playlistExpandable) {
				// Expandable playlists keep the refresh item so the user can expand them again.
				needRefreshAction = true;

				// Accept any stored playlist while track info is showing; otherwise a day at most
				loadPlaylist(!showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
			} else {
				playlist = new PlaylistExpander(this).setFolder(PLAYLIST_BASE)
						.setTracks(this, R.array.Audio77090_track_files, R.array.Audio77090_track_titles, R.array.Audio77090_track_descriptions, R.array.Audio77090_track_types)
						.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setClassName(getClass().getName())
						.build();

				updateListAdapter(listView);
			}
		} else {
			// While the manager is busy, its broadcast will supply the playlist; a fresh start
			// only needs the expandable flags, and a restart keeps the saved ones.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio77090_track_types,
						R.array.Audio77090_track_files);

				needRefreshAction = playlistExpandable;
			}

			// Progress is shown again if an expansion survives a restart of the activity.
			if (Audio77090_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		}

		// Volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ServiceHelper.initialize(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The list position is also used as the item id of every entry, so onContextItemSelected
		// can recover the track.
		int position = itemInfo.position + listOffset;
		if ((playlist != null) &&
				playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			// The track info entry is offered only for an existing item; the sound and share
			// entries are added for any valid index.
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				// Add info options
				menu.add(TRACK_INFO, itemInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is shown only when isNonGsmPhone returns true, matching the check
			// in setAsSound.
			if (ringtoneEnabled && isNonGsmPhone()) {
				menu.add(RINGTONE, itemInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(NOTIFICATION_SOUND, itemInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(ALARM_SOUND, itemInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(SHARE, itemInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Inflated with the info dialog and kept so onPrepareDialog and onSaveInstanceState can reach
	 * its fields and scroll view.
	 */
	private View trackInfoView;

	/**
	 * The fields filled by the last info lookup; saved in the instance state and shown by
	 * onPrepareDialog, with empty values hiding their section.
	 */
	String trackInfoAlbum;
	String trackInfoShoutcast;

	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoDescription;

	/**
	 * Scroll offset of the info dialog; saved while the dialog shows, and prepareTrackInfoDialog
	 * sets it to 0.
	 */
	int trackInfoScrollY;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case MENU_ABOUT_ID:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;

			case TRACK_INFO_DIALOG_ID:
				LayoutInflater inf = LayoutInflater.from(this);
				// Created once per dialog id; its fields are filled each time in onPrepareDialog.
				trackInfoView = inf.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							// OK closes the dialog and clears the shown item; cancelling also
							// stops any lookup still running.
							public void onClick(DialogInterface dialog, int whichButton) {
								showingTrackInfo = false;
								infoItem = null;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
								infoItem = null;
								if (infoTask != null) {
									infoTask.cancel(true);
									infoTask = null;
								}
							}
						})
						.create();
				break;

			case TAG_PROGRESS_DIALOG_ID:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;

				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog stops the lookup, so its callback does not open
				// the info dialog afterwards.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
						}
						infoItem = null;
						showingTrackInfo = false;
					}
				});

				break;

			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();

		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareVisible) {
			// Set up the action that will handle sharing
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share intent is built when the menu is created, so it reflects the track at
				// that moment.
				ShareActionProvider share = (ShareActionProvider)shareItem.getActionProvider();

				if (share != null) {
					share.setShareHistoryFileName("share_history.xml");

					Intent shareIntent = createShareIntent();

					share.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needed, and a progress request made before it existed
		// is shown now.
		if (needRefreshAction) {
			refresh = menu.findItem(R.id.refresh);

			if (progressActive) {
				showExpandingProgress();
			}
		} else {
			refresh = null;

			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		// A running lookup is cancelled so it does not call back into a destroyed activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		infoItem = null;
		progressUpdater.stop();
		audioService = null;

		// Drawables are released from the frosting view before it is dropped.
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;

		// Only non-negative indices start playback; the default handling runs either way.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				String action = audioService.getStopAction();

				Intent intent = new Intent(action, null, this, audioService.getClass());

				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The list position is saved before expansion replaces the playlist, so
			// updateListAdapter can put it back.
			savePlaybackState();

			expandPlaylist();

			handled = true;
			break;

		case R.id.share:
			Intent sharingIntent = createShareIntent();
			startActivity(sharingIntent);
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			// Shuffle choices report unhandled, so the item still goes on to ThemeHelper and then
			// super after the mode is set.
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:
			// Repeat choices need a playlist; without one they fall through to the other handlers.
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

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				// Jumps only when the service has a track, plays this playlist and its index is
				// valid; every other case shows the no_current_track toast.
				if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
						&& playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(Audio77090.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			handled = false;
		}

		if (!handled) {
			// Unhandled items go first to ThemeHelper, then to the default handling.
			handled = ThemeHelper.onOptionsItemSelected(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		// The list position and playlist state are saved on every pause.
		savePlaybackState();

		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// The info dialog shows only filled fields: each of artist, album, year, stream info and
		// description is shown with its heading and line when non-empty and hidden otherwise.
		if (id == TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					// Missing or empty titles show the track_has_no_title text instead.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll offset is restored in a posted runnable, after the
							// description has been laid out.
							scrollView.post(new Audio77090ScrollRestoreRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == TAG_PROGRESS_DIALOG_ID) {
			// The progress dialog starts the lookup: live streams read stream info from the URI,
			// assets read metadata from a file descriptor, other items read remote info.
			AudioItem item = infoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					infoItem = item;
					StreamMetadataCallback9 callback = new StreamMetadataCallback9(this, item);
					StreamInfoTask task = new StreamInfoTask(callback);
					infoTask = task;
					task.execute(item.getUri());
				} else {
					infoItem = item;
					AltTrackInfoCallback2 callback = new AltTrackInfoCallback2(this, item);

					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						infoTask = task;

						try {
							String filename = item.getUri();
							// The asset path is folder plus "/" plus the item URI; for example
							// folder "f" and file "t.mp3" give "f/t.mp3", and an empty folder
							// leaves the file name as it is.
							String folder = (playlist != null) ? playlist.getFolder() : PLAYLIST_BASE;

							String fullFilename = filename;

							if ((folder != null) && !("".equals(folder))) {
								fullFilename = folder + "/" + filename;
							}

							task.execute(getAssets().openFd(fullFilename));
						} catch (IOException ioe){
							ioe.printStackTrace();
							infoTask = null;
							infoItem = null;

							if (handler != null) {
								handler.post(new ShowItemInfoRunnable(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no item to look up, an error runnable is posted instead.
				if (handler != null) {
					handler.post(new UnableToLoadInfoRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
			if (shuffleSubMenu != null) {
				MenuItem shuffleItem = null;

				// Checks the submenu entry that matches the stored mode; any mode other than
				// SEQUENTIAL checks shuffle on.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					shuffleItem = shuffleSubMenu.findItem(R.id.shuffle_mode_off);
				} else {
					shuffleItem = shuffleSubMenu.findItem(R.id.shuffle_mode_on);
				}

				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatSubMenu = repeatMenu.getSubMenu();
			if (repeatSubMenu != null) {
				MenuItem repeatItem = null;

				RepeatMode mode = getRepeatMode();

				switch (mode) {
				case OFF:
					repeatItem = repeatSubMenu.findItem(R.id.repeat_mode_off);
					break;
				case ONE_TRACK:
					repeatItem = repeatSubMenu.findItem(R.id.repeat_mode_single);
					break;
				case ALL_TRACKS:
					repeatItem = repeatSubMenu.findItem(R.id.repeat_mode_all);
					break;
				// A mode not listed checks repeat off.
				default:
					repeatItem = repeatSubMenu.findItem(R.id.repeat_mode_off);
				}

				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on restart: an expanded status expands again, a
		// saved one reloads with a one-day age limit, and any other status changes nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus playlistStatus = Audio77090_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The list state is kept until onResume, where it is applied to the list view.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so later resumes do not jump back to it.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being torn down for a configuration change; onPause clears
		// the flag.
		configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		// A lookup in progress saves its item, and onCreate treats that as active info.
		if (infoItem != null) {
			outState.putParcelable("GettingTrackInfo", infoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read only while the info dialog shows; otherwise the last value is
		// not written.
		if (showingTrackInfo && (trackInfoView != null)) {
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

		outState.putBoolean("StartProgressWhenActionReady", progressActive);

		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ThemeHelper.setActionBarTheme(actionBar, themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// The audio service is bound with a START action; bindPending guards against binding twice
		// before the connection arrives.
		if (!serviceBound && !bindPending) {
			bindPending = true;

			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null,
					Audio77090.this, AudioService.class);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!pendingFlag) {
			// Keeps bindService's result, so a failed bind is retried on the next start and no
			// unbind is attempted in onStop.
			pendingFlag = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when not already held, and onStop unregisters it and
		// nulls it, so start and stop stay paired.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio77090AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio77090SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			// Load, save and expand results from the playlist manager come back through these
			// actions.
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77090.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio77090PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the control bar up to date with any connection that already exists.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Make sure the playlist is saved for next time
		if (playlistExpandable &&
			!(Audio77090_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}

		if (pendingLoadTask != null) {
			pendingLoadTask.cancel(true);
			pendingLoadTask = null;
		}

		// Unbinds even if the connection is still pending, then clears both flags so onStart binds
		// again.
		if (serviceBound || bindPending) {
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (pendingFlag) {
			unbindService(cacheConnection);
			pendingFlag = false;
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

		// Cached views are dropped so the next lookup finds the current ones.
		trackTitleView = null;

		seekBar = null;

		// Progress is hidden and any pending request to show it is dropped.
		hideExpandingProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
