/*
 * Shows a list of audio tracks and drives playback through a bound AudioService, with downloads
 * and cached files handled by a bound AudioCacheService. When the track resources are expandable,
 * the playlist is loaded, expanded and saved by intents to Audio77108_PlaylistManager, and the
 * results come back through a broadcast receiver. Otherwise the playlist is built directly from
 * resource arrays. onStart binds both services and registers three receivers, and onStop unbinds
 * and unregisters them, so service fields are checked for null before use. Shuffle and repeat
 * modes are stored in the "AudioActivity" shared preferences and mirrored into both the activity's
 * and the service's playlist. Track info uses dialog 3 to start a metadata task and dialog 2 to
 * show the trackInfo fields, and those fields are carried across recreation in the saved-state
 * bundle.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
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

public class Audio77108 extends SherlockListActivity implements View.OnClickListener {
	private static boolean initialFlag = true;

	/**
	 * Static, so one helper serves every instance; onCreate asks it whether the action bar shows
	 * home-as-up for the "list" screen.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	/**
	 * Looked up lazily by setCurrentTime. It is package-visible so stopTimeBlinking can make it
	 * visible again after the blink timer stops.
	 */
	TextView timeCurrentView;

	private TextView timeTotalView;

	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper, and the share text and
	 * action-bar theme read it.
	 */
	int themeIndex = -1;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * True only while the bindService call for AudioCacheService has succeeded; onStop unbinds the
	 * cache connection only when it is set, then clears it.
	 */
	boolean extraFlag;

	/**
	 * One Toast is reused by showToast, so each new message updates the same toast instead of
	 * building another.
	 */
	private Toast toast = null;

	/**
	 * serviceBound and serviceBinding together stop onStart and playTrack from binding twice;
	 * onStop unbinds when either is set and clears both.
	 */
	boolean serviceBound = false;

	private boolean serviceBinding = false;

	/**
	 * These flags gate the context-menu entries for groups 1 to 4 and the share action. They are
	 * checked both when the menu is built and when a choice is handled.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Created on the main thread with the activity, so runnables posted from onPrepareDialog run
	 * there after the current callback returns.
	 */
	private final Handler uiHandler = new Handler();

	private TextView trackTitleView;

	private ImageView backgroundImage;

	private ImageButton playButton;

	private ImageButton pauseButton;

	SeekBar seekBar;

	/**
	 * The activity's own playlist, null until it is built or a PlaylistManager load delivers one.
	 * It is compared with the service's playlist through matches, never by identity alone.
	 */
	Playlist playlist;

	/**
	 * Decided in onCreate by Playlist.isExpandable and kept in the bundle. It selects the
	 * manager-based path: load in onCreate, reload in onRestart and save in onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * When set, the next updateListAdapter that finds both a playlist and a bound service may
	 * start track 0, then clears it; onCreate resets it to false.
	 */
	boolean playlistNeedsSync;

	// Track info dialog
	private View trackInfoView;

	/**
	 * Scroll offset of the track-info dialog's scroll view. It is captured in onSaveInstanceState,
	 * restored in onCreate and zeroed by resetTrackInfoScroll.
	 */
	int trackInfoScrollY;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * onPrepareDialog fills dialog 2 only while this is true; it survives recreation through the
	 * "ShowingTrackInfo" key.
	 */
	boolean showingTrackInfo;

	/**
	 * The item whose metadata is being fetched for dialog 3. It is saved as "GettingTrackInfo"
	 * only when non-null, and onCreate treats its presence as a pending fetch.
	 */
	AudioItem trackInfoItem;

	/**
	 * The running metadata task started in onPrepareDialog; onDestroy cancels it, and
	 * clearInfoTask drops the reference.
	 */
	InfoTask infoTask;

	/**
	 * Scroll state of the list view, captured in onSaveInstanceState, picked up in
	 * onRestoreInstanceState and applied once in onResume, then cleared.
	 */
	private Parcelable listState;

	/**
	 * Non-null only when onCreateOptionsMenu kept the refresh item. The spinner is shown by
	 * setting its action view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * The last title passed to setTrackTitle, kept even when the view is missing so it can be
	 * saved and re-shown after recreation.
	 */
	String statusText;

	private int lastRotation = -1;

	/**
	 * Set when a spinner is requested before the options menu exists; onCreateOptionsMenu checks
	 * it and starts the spinner.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Whether the options menu keeps its refresh item. It is set for expandable playlists and kept
	 * in the bundle.
	 */
	private boolean needRefreshAction;

	/**
	 * Added to adapter positions to get playlist indices and subtracted for setSelection. Nothing
	 * in this class assigns it, so it stays 0 and the two coincide.
	 */
	private int listOffset;

	/**
	 * Each use here checks for null first, directly or through isServicePlayingPlaylist. onDestroy
	 * clears it.
	 */
	AudioService audioService;

	private ServiceConnection audioServiceConnection = new PlayerServiceConnection26(
			this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection60(
			this);

	AudioCacheService audioCacheService;

	/**
	 * The three receivers are created and registered in onStart only when null, and unregistered
	 * and nulled in onStop, so each is registered at most once per start.
	 */
	private Audio77108AudioServiceReceiver audioServiceReceiver;

	private Audio77108SetRingtoneReceiver setRingtoneReceiver;

	private Audio77108PlaylistManagerReceiver playlistManagerReceiver;

	PlaylistLoader playlistLoader;

	/**
	 * The current cache-state pass. clearCacheState cancels any previous pass before starting a
	 * new one, and onStop cancels it.
	 */
	private PlaylistCacheTask3 loadTask;

	/**
	 * Set when the system asks to retain a non-configuration instance, and cleared again in
	 * onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Drives the current-time blink through BlinkTask7; startTimeBlinking and stopTimeBlinking
	 * start and stop it, and onDestroy stops it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkTask7(this));

	/**
	 * Posted on the seek bar one second after updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTaskAlt2(this);

	static String formatTime(final int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds the share text for one item, wrapped in the listening_to string. For example, title
	 * "Song", year "1999", empty album and artist "Band" gives "Song (1999, Band)" before
	 * wrapping. A null item gives an empty string.
	 */
	private String getItemDescription(final AudioItem item) {
		String s = "";
		if (item != null) {
			final String itemTitle = item.getTitle();
			if ((itemTitle != null) && (itemTitle.length() > 0)) {
				final String trackTitle = item.getYear();
				final String trackAlbum = item.getAlbum();
				final String trackArtist = item.getArtist();
				// The parenthesised parts come in the order year (read into trackTitle), album,
				// artist, joined with ", ". Empty or null parts are skipped, and no parentheses
				// appear when all three are missing.
				final boolean useTrackTitle = (trackTitle != null)
						&& (trackTitle.length() > 0);
				final boolean useTrackAlbum = (trackAlbum != null)
						&& (trackAlbum.length() > 0);
				final boolean useTrackArtist = (trackArtist != null)
						&& (trackArtist.length() > 0);
				if (useTrackTitle || useTrackAlbum || useTrackArtist) {
					s = itemTitle + " (";
					if (useTrackTitle) {
						s += trackTitle;
						if (useTrackAlbum) {
							s += ", " + trackAlbum;
						}
						if (useTrackArtist) {
							s += ", " + trackArtist;
						}
					} else if (useTrackAlbum) {
						s += trackAlbum;
						if (useTrackArtist) {
							s += ", " + trackArtist;
						}
					} else if (useTrackArtist) {
						s += trackArtist;
					}
					s += ")";
				} else {
					s = itemTitle;
				}
				// A shareable URI is appended after a space, e.g. "Song (1999) " followed by the
				// URI.
				if (item.isUriShared()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += item.getUri();
				}
			} else {
				// Without a title only the URI is used, and isUriShared is not consulted, so the
				// URI is not added twice.
				final String fileName = item.getUri();
				if ((fileName != null) && (fileName.length() > 0)) {
					s = item.getUri();
				}
			}
		}
		// An empty text, as for a null item, stays empty; any other is wrapped in listening_to.
		s = s.length() > 0 ? getString(R.string.listening_to, s) : "";
		return s;
	}

	/**
	 * type is RingtoneManager.TYPE_RINGTONE for ringtone, TYPE_NOTIFICATION for notification and TYPE_ALARM for alarm. Only the message paths that call
	 * getRingtoneTypeName reject other values. External storage must be mounted.
	 */
	private void setRingtone(final int position, final int type) {
		// External storage is checked before the playlist. Without it the type name goes into the
		// error text, which makes getRingtoneTypeName throw for an unknown type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				// An out-of-range position leaves item null and ends in the
				// could-not-get-selected-item toast, not an exception.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					// Live streams are refused, and so is a ringtone (RingtoneManager.TYPE_RINGTONE) on devices without
					// telephony.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The work is handed to SetRingtoneService with the item, the playlist
						// folder and the type. The receiver registered in onStart listens for its
						// RINGTONE_SET and ERROR actions.
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load Audio77108_playlist.json. maxAgeMillis goes with it;
	 * onCreate and onRestart pass one day, and onCreate passes 0 when restoring track info. The
	 * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		final Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.action.LOAD",
				null, this, Audio77108_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
				"Audio77108_playlist.json");
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Binds playlist to the list and restores the scroll position. A null view makes the call a
	 * no-op.
	 */
	private void updateListAdapter(final ListView view) {
		if (view != null) {
			// The adapter is created once; later calls only swap in the new playlist, so the list
			// keeps its adapter instance.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio77108));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// getPreferences is the per-activity file, separate from the named "AudioActivity"
			// preferences. savePlaybackPosition writes listIndex and listTop here.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// The condition reads as isIdle() || (isActive() && !samePlaylist): an idle service,
			// or an active one playing another playlist, starts track 0 of this one. The flag is
			// cleared even when nothing plays.
			if (playlistNeedsSync && playlist != null && audioService != null) {
				final boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isActive() && !samePlaylist) {
					playTrack(0);
				}
				playlistNeedsSync = false;
			}
		}
	}

	static void refreshListAdapter(final Audio77108 activity, final ListView view) {
		activity.updateListAdapter(view);
	}

	/**
	 * Any order other than SHUFFLE, including future constants, shows the off icon.
	 */
	private void showShuffleIndicator(final PlayOrder order) {
		final ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			switch (order) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies a play order to the activity's playlist, then to the service's, then updates the
	 * icon, persists the choice and optionally toasts. A null or empty message, as from the
	 * options menu, shows nothing.
	 */
	private void setPlaylistMode(final PlayOrder order, final String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			// The activity's playlist is shuffled first, so hasSameOrder below can see that the
			// service already holds this order.
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			// Avoid shuffling the same playlist twice
			if (order == PlayOrder.SHUFFLE
					&& (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		showShuffleIndicator(order);
		// Stored under PLAYLIST_MODE as the enum name, which getPlaylistMode reads back with
		// valueOf. commit writes synchronously before returning.
		final SharedPreferences prefs = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showRepeatIndicator(final RepeatMode mode) {
		final ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (mode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Pushes the repeat mode to the service and the activity's playlist, updates the icon and
	 * persists it under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		showRepeatIndicator(mode);
		final SharedPreferences prefs = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(final String message) {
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
	 * Exactly one of play and pause is visible. Pause shows only when playing is true and the
	 * service holds this activity's playlist. For example, playing true with another playlist in
	 * the service still shows play.
	 */
	private void updatePlayPauseButtons(final boolean playing) {
		final boolean showPause = playing && isServicePlayingPlaylist();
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

	static boolean isStateLoggingEnabled() {
		return true;
	}

	/**
	 * True only when the cache service is bound, the name is non-empty and the file at the
	 * service's path for it exists on disk.
	 */
	static boolean isCached(final Audio77108 activity, final String fileName) {
		return activity.audioCacheService != null && fileName != null
				&& fileName.length() > 0
				&& new File(activity.audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void clearCacheState() {
		// cancel(true) may interrupt a pass still running, and the new task reads the activity
		// through its audio field.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new PlaylistCacheTask3();
		loadTask.audio = this;
		loadTask.execute();
	}

	/**
	 * Starts playback of one playlist index in the service and binds to it if needed.
	 */
	private void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// A null item at position, or no bound service, does nothing beyond the index change
		// above.
		if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-advance is turned off before the play intent, and the index is passed as
			// TRACK_INDEX.
			audioService.setAutoAdvance(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing trackTitleView makes the next updateSeekBar re-read the now-playing text,
			// since it only sets the title when this view is null.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				// The play intent is also used for binding; serviceBinding keeps onStart from
				// binding again until onStop clears it.
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Moves the service's current track into the given playlist, keeping the
	// same track selected even if its index changed.
	static void syncServicePlaylist(final Audio77108 activity, final Playlist newPlaylist) {
		if (activity.audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service playlist equals the activity's, no index is remapped; only the
				// state is copied across.
				Playlist.checkState();
				if (!servicePlaylist.isEqualTo(activity.playlist)) {
					// A service playlist that does not match newPlaylist is left alone, and the
					// method returns without handing newPlaylist to the service.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is kept while it still points at its current item.
					// Otherwise the item is looked up in newPlaylist, first with indexOf and then
					// by URI. For example, index -1 and a current item whose URI sits at 4 in
					// newPlaylist gives 4.
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									activity.audioService.getCurrentItem())) {
						final AudioItem currentTrack = activity.audioService.getCurrentItem();
						if (currentTrack != null) {
							index = newPlaylist.indexOf(currentTrack);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							index = -1;
						}
					}
					// A -1 or out-of-range index leaves newPlaylist's current index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setState(activity.audioService.getState());
			}
			// Reached even when the service had no playlist, so a service without one is given
			// newPlaylist directly.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	static void showPlayPauseButtons(final Audio77108 activity, final boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	private void setTotalTime(final String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}

	static boolean isPositionLoggingEnabled() {
		return false;
	}

	/**
	 * Accepts RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, the values that onContextItemSelected passes for groups 1, 2 and 3.
	 * Anything else throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int type) {
		String name;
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

	private void setCurrentTime(final String currentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}

	static boolean isTextLoggingEnabled() {
		return true;
	}

	static AudioItem clearTrackInfoItem(final Audio77108 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	/**
	 * statusText is set before the view lookup, so the title survives recreation even if the view
	 * is missing.
	 */
	final void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static boolean isCacheLoggingEnabled() {
		return false;
	}

	static int resetTrackInfoScroll(final Audio77108 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Builds an empty-shelled playlist with this folder, the persisted modes and the class name,
	 * but without the setTracks call used in onCreate. The track arrays go to the manager as
	 * resource ids instead.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio77108_PlaylistManager.class);
		final Playlist expandedPlaylist = new PlaylistExpander(this)
				.setFolder("Audio77108/playlist_510450_442089_77108")
				.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setClassName(getClass().getName()).build();
		if (expandedPlaylist != null) {
			// The playlist goes through a static setter, so the manager can read it when it
			// handles the EXPAND intent.
			Audio77108_PlaylistManager.setPlaylist(expandedPlaylist);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio77108_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio77108_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio77108_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio77108_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
					"Audio77108_playlist.json");
			// The expanded result is also saved to Audio77108_playlist.json. The spinner stays
			// until hideRefreshProgress runs.
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the builder fails, the list is rebound to the current playlist so it still shows
			// something.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	static InfoTask clearInfoTask(final Audio77108 activity) {
		activity.infoTask = null;
		return null;
	}

	/**
	 * valueOf either returns a constant or throws IllegalArgumentException for an unknown stored
	 * name. The fallback chain below therefore runs only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		final SharedPreferences prefs = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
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
	 * Same scheme as getRepeatMode: the stored PLAYLIST_MODE name, defaulting to SEQUENTIAL, with
	 * the playlist and service used only when there are no preferences.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder order = null;
		final SharedPreferences prefs = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Stores the first visible row and its top offset in pixels, so updateListAdapter can call
	 * setSelectionFromTop. For example, row 12 scrolled 30 px up stores 12 and -30. Player state
	 * and current index are stored too when a playlist exists.
	 */
	private void savePlaybackPosition() {
		final int firstVisiblePosition = getListView().getFirstVisiblePosition();
		final View firstChild = getListView().getChildAt(0);
		// With no child rows, as for an empty list, the offset is 0.
		final int top = firstChild == null ? 0 : firstChild.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	static void showCurrentTime(final Audio77108 activity, final String currentTime) {
		activity.setCurrentTime(currentTime);
	}

	/**
	 * Gate for most UI updates. It is true only when a service is bound and holds a playlist that
	 * matches this one.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * After stopping the timer the current-time label is made visible, whatever state the blink
	 * left it in. Nothing happens until the label has been looked up.
	 */
	static void stopTimeBlinking(final Audio77108 activity) {
		if (activity.progressTimer != null && activity.timeCurrentView != null) {
			activity.progressTimer.stop();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none.
	 */
	private boolean hasTelephony() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null)
				|| (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Share text priority: the service's now-playing text (unless it equals the no_track string)
	 * plus a shareable URI. Next comes the activity's current item description, and last
	 * "listening to" with the activity title.
	 */
	private Intent createShareIntent() {
		String text = "";
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			final String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0)
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			final AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isUriShared()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			final AudioItem item = playlist.getCurrentItem();
			text = getItemDescription(item);
		}
		// Also covers a service with a track whose text is empty or no_track and whose URI is not
		// shared.
		if (text.length() == 0) {
			final String title = ThemeHelper.getActivityTitle(this, themeIndex);
			text = getString(R.string.listening_to, title);
		}
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		return sendIntent;
	}

	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			// The menu is not ready yet; start the progress once it is created
			startProgressWhenReady = true;
		}
	}

	/**
	 * Resets the seek bar and label to 0:00, looking up the bar if onStop dropped it.
	 */
	static void resetSeekBar(final Audio77108 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	/**
	 * Also clears the deferred flag, so a spinner requested before the menu existed is not started
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * The bar is looked up again on every call because onStop nulls it. It is enabled only while
	 * the service holds this playlist.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					// The maximum is the duration; a position of -1 is shown as 0 and 0:00, and a
					// duration of -1 as a total of 0:00.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					final int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// The periodic update is scheduled only while playing, through the view's
						// handler one second later.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener and the play/pause buttons are refreshed each call, from the
				// service's current playing flag.
				seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Parks the current playlist in the manager's static slot, then sends SAVE for
	 * Audio77108_playlist.json.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.action.SAVE",
				null, this, Audio77108_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
				"Audio77108_playlist.json");
		Audio77108_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	static void startTimeBlinking(final Audio77108 activity) {
		if (activity.progressTimer != null) {
			activity.progressTimer.start();
		}
	}

	/**
	 * Both icons come from the persisted preferences, not from either playlist.
	 */
	static void updateModeIndicators(final Audio77108 activity) {
		activity.showShuffleIndicator(activity.getPlaylistMode());
		activity.showRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(final Audio77108 activity) {
		activity.playTrack(0);
	}

	static boolean clearPlaylistNeedsSync(final Audio77108 activity) {
		activity.playlistNeedsSync = false;
		return false;
	}

	static PlaylistLoader clearPlaylistLoader(final Audio77108 activity) {
		activity.playlistLoader = null;
		return null;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the player controls, the prev and next buttons and the two mode boxes by view id.
	 */
	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands the activity's playlist to the service and starts its current
					// index, or 0 when there is no playlist, with PLAYER_TYPE 0.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist, prev and next go to the service.
				// Otherwise only the local index moves and the rows are redrawn.
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE based on the persisted order, not the
				// playlist's.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its
				// own toast.
				final RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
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
	 * Item ids are adapter positions set in onCreateContextMenu, shifted by listOffset to playlist
	 * indices. The group id selects the action, and groups 1 to 3 map to ringtone types RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and
	 * TYPE_ALARM. Id -1 and unknown groups fall through to super.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		final int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			// For example, a long-press on row 2 with listOffset 0 acts on playlist index 2.
			final int position = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent;
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							final String description = getItemDescription(selectedItem);
							final String text = description.length() == 0
									? getString(R.string.listening_to,
											ThemeHelper.getActivityTitle(this, themeIndex))
									: description;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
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
			// Group 6 records the item and shows dialog 3, whose onPrepareDialog starts the
			// metadata fetch.
			case 6:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						trackInfoItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 download a downloadable, non-live item, with autoplay true and
			// false. The direct call is used when the cache service is bound; break then leaves
			// the switch and the item counts as handled. Otherwise the DOWNLOAD intent starts the
			// service.
			case 11:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isDownloadable()
							&& !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, true);
							break;
						}
						final Intent intent = new Intent(
								"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
								selectedItem.getUri());
						intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isDownloadable()
							&& !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, false);
							break;
						}
						final Intent intent = new Intent(
								"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
								selectedItem.getUri());
						intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				break;
			// Cancelling needs the bound cache service; without it nothing happens but the item
			// still counts as handled.
			case 13:
				if (playlist != null && audioCacheService != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			// Pause and stop (groups 16 and 17) act only when the row is the current track of the
			// playlist the service holds.
			case 16:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoAdvance(false);
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoAdvance(false);
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				break;
			// Group 18 rewinds. The current track in the service seeks to 0 and its cached
			// progress is reset; any other row only has cached progress reset, which needs the
			// cache service. Rows are redrawn only when something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Group 19 deletes the cached file directly when bound, or through a DELETE intent to
			// AudioCacheService.
			case 19:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(selectedItem.getUri());
							break;
						}
						final Intent intent = new Intent(
								"com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
								selectedItem.getUri());
						startService(intent);
					}
				}
				break;
			default:
				// Unknown groups return super's result directly, skipping handled = true.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		// Cancels any metadata task, stops the blink timer and drops the service reference. It
		// also removes the background image's drawables so the view no longer holds them.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		progressTimer.stop();
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// Adapter positions become playlist indices; a negative result, possible only with a
		// negative offset, plays nothing.
		final int listPosition = position + listOffset;
		if (listPosition >= 0) {
			playTrack(listPosition);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The music controls are inflated from a stub; if inflation returns null the stub is
		// hidden.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID as the inflated id, the inflated controls keep the id given in their own
			// layout.
			stub.setInflatedId(View.NO_ID);
			final View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView text = (TextView) view
						.findViewById(R.id.track_title);
				if (text != null) {
					try {
						final String trackTitleColor = "#bebebe";
						// ColorParser may throw IllegalArgumentException for the color string, and
						// the default color is then kept.
						text.setTextColor(ColorParser.parseColor(trackTitleColor));
					} catch (final IllegalArgumentException e) {
						// Keep the default text color
					}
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

		final ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		final View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}
		final View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false,
					homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}

		final ListView lv = getListView();
		// Registers the list for long-press context menus built by onCreateContextMenu.
		registerForContextMenu(lv);

		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			final int frostingColor = 0x7f333333;
			frostingView.setBackgroundColor(frostingColor);
		}

		boolean track_info = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as pending when a fetch item was saved or the dialog was showing.
			// Either case makes the playlist load below pass 0.
			track_info = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		playlistNeedsSync = false;

		// If the manager is not already loading or expanding, this start decides the source. An
		// expandable playlist is loaded through the manager; otherwise it is built here from the
		// four resource arrays and bound at once.
		if (!Audio77108_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio77108_track_types,
					R.array.Audio77108_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				if (!showingTrackInfo && !track_info) {
					// Reuse a saved playlist that is at most one day old
					final long period = 24 * 60 * 60 * 1000;
					loadPlaylist(period);
				} else {
					loadPlaylist(0);
				}
			} else {
				playlist = new PlaylistExpander(this)
						.setFolder("Audio77108/playlist_510450_442089_77108")
						.setTracks(this, R.array.Audio77108_track_files,
								R.array.Audio77108_track_titles,
								R.array.Audio77108_track_descriptions,
								R.array.Audio77108_track_types)
						.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setClassName(getClass().getName()).build();
				updateListAdapter(lv);
			}
		} else {
			// While the manager is busy, no second request is sent. Expandability is recomputed
			// only on a fresh start (no bundle), and the spinner is shown if an expansion is
			// running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio77108_track_types,
						R.array.Audio77108_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio77108_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ServiceHelper.initialize(this);

		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			// The display rotation at creation is kept for later comparison.
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for one row. Item ids are adapter positions, which
	 * onContextItemSelected shifts by listOffset. An invalid index gives an empty menu.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, matching the refusal in setRingtone.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider receives an intent built now, so its text reflects the state when the
		// menu was created.
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					final Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needed. A spinner requested before the menu existed
		// is started here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				final Intent intent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Refresh first saves the list and playback position, so the reloaded list can restore
			// them.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			final Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;
		// The shuffle items leave handled false, so they also pass through ThemeHelper and super
		// after the mode is set.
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
		// Scrolls to the current track only when the service has one, holds this playlist and the
		// index is valid. Otherwise it shows no_current_track.
		case R.id.goto_current_track:
			if (playlist != null) {
				final AudioService service = audioService;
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
		}
		if (!handled) {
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
		// Saved on each pause, so updateListAdapter can restore the list after any return.
		savePlaybackPosition();
		retainingInstance = false;
	}

	/**
	 * Dialog 0 is the about box and dialog 3 an indeterminate progress for fetching track info.
	 * Dialog 2 shows the track details in a view inflated from audio_track_info.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		final Activity activity = this;
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(activity);
			break;
		case 3:
			final ProgressDialog progressDialog = new ProgressDialog(activity);
			dialog = progressDialog;
			final String gettingInfo = getString(R.string.getting_track_info);
			progressDialog.setMessage(gettingInfo);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelListenerAlt(
					this));
			break;
		case 2:
			final LayoutInflater factory = LayoutInflater.from(activity);
			// Kept in a field, so onPrepareDialog and onSaveInstanceState can reach the dialog's
			// views.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			final AlertDialog.Builder builder
			= new AlertDialog.Builder(activity)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
					new ResetFlagOnClickListenerAlt2(this))
					.setOnCancelListener(
							new ResetFlagOnCancelListenerAlt2(this));
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For dialog 2 the title is always shown, with track_has_no_title when empty. Each other
		// field shows its heading, line and text together when non-empty and hides all three
		// otherwise.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View labelView;
				View lineView;
				labelView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				labelView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				labelView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				labelView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The saved scroll offset is applied in a runnable posted to the
							// scroll view, which runs after the current layout pass.
							scrollView.post(new ScrollToPositionTaskAlt4(this,
									scrollView));
						}
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch matching the item. Live streams use StreamInfoTask on the
			// URI, assets use MetadataLoadTask on an asset descriptor, and anything else uses
			// RemoteInfoTask on the URI.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					final MetadataCallback15 callback
					= new MetadataCallback15(this, item);
					final StreamInfoTask infoTask
					= new StreamInfoTask(callback);
					this.infoTask = infoTask;
					infoTask.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					final TrackInfoCallbackAlt4 callback
					= new TrackInfoCallbackAlt4(this, item);
					if (item.isAsset()) {
						final MetadataLoadTask infoTask = new MetadataLoadTask(callback);
						this.infoTask = infoTask;
						try {
							final String fileName = item.getUri();
							String fileSpec;
							// The asset path is folder + "/" + file, e.g.
							// "Audio77108/playlist_510450_442089_77108/a.mp3". The literal folder
							// is used when there is no playlist, and the bare file name when the
							// folder is empty.
							final String folderName = playlist != null ? playlist.getFolder()
									: "Audio77108/playlist_510450_442089_77108";
							if ((folderName != null) && !"".equals(folderName)) {
								fileSpec = folderName + "/" + fileName;
							} else {
								fileSpec = fileName;
							}
							infoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fileSpec) });
						} catch (final IOException e) {
							// If the asset cannot be opened, the task and item are cleared and
							// ShowTrackInfoTaskAlt2 is posted with the item.
							e.printStackTrace();
							this.infoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoTaskAlt2(this,
										item));
							}
						}
					} else {
						final RemoteInfoTask infoTask = new RemoteInfoTask(callback);
						this.infoTask = infoTask;
						infoTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no item to fetch, an error runnable is posted instead.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorTaskAlt2(this));
				}
			}
		}
	}

	/**
	 * Checks the radio item that matches the persisted shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem item = null;
		SubMenu submenu = null;

		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				int id;
				final PlayOrder order = getPlaylistMode();
				if (order == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}
				item = submenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				int id;
				final RepeatMode mode = getRepeatMode();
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
				item = submenu.findItem(id);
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
		// Only expandable playlists are refreshed on restart. An EXPANDED status expands again,
		// SAVED reloads with the one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Audio77108_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				final long period = 24 * 60 * 60 * 1000;
				loadPlaylist(period);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only picked up here; onResume applies it after the list exists.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Absent keys read back as null or false in onCreate, so an unset item is simply not
		// saved.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while it is showing; otherwise the last
		// stored value is not written.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollview = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
		// The player type is read again on every start.
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds AudioService with the START action and PLAYER_TYPE 0 unless a binding exists or is
		// in progress.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!extraFlag) {
			// extraFlag records whether the cache binding succeeded, which onStop needs before
			// unbinding.
			extraFlag = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77108AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio77108SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77108.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio77108PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// If the service is not yet connected, this disables the seek bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Audio77108_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinding uses the same connection objects as binding, and the flags are cleared so the
		// next onStart binds again.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (extraFlag) {
			unbindService(cacheServiceConnection);
			extraFlag = false;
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
		// Cached view references are dropped, so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

}
