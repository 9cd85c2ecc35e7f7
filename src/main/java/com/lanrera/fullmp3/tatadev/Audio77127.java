/*
 * Shows one fixed playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives playback through a bound AudioService and downloads through a bound
 * AudioCacheService. When the playlist is expandable, Audio77127_PlaylistManager loads, expands
 * and saves it as a JSON file and answers by broadcast; otherwise onCreate builds it straight from
 * resource arrays. Shuffle and repeat modes live in the shared preferences
 * "com.lanrera.fullmp3.tatadev.AudioActivity" and are copied onto both the activity's playlist and
 * the service's playlist. onStart binds the services and registers the receivers, and onStop
 * undoes both. The seek bar, times and title follow the service. Long-pressing a row gives track
 * actions, and track information goes through dialog 3, which fetches it, and dialog 2, which
 * shows it.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio77127 extends SherlockListActivity implements
		View.OnClickListener {
	private static boolean sAudioFeatureEnabled;
	/**
	 * Shared helper whose shouldUseHomeAsUp(this, "list") decides in onCreate whether the action
	 * bar gets the home-as-up setting.
	 */
	private static HomeUpHelper sThemeHelper;

	static {
		sAudioFeatureEnabled = true;
		sThemeHelper = new HomeUpHelper();
	}

	/**
	 * Non-null only between its registration in onStart and its removal in onStop, which keeps the
	 * receiver from being registered twice.
	 */
	private Audio77127PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cache sync pass started by resetCacheState; cancelled with interruption there before a new
	 * one starts, and again in onStop.
	 */
	private CacheSyncTaskAlt2 playlistExpandTask;
	/**
	 * Inflated once when dialog 2 is first created. onPrepareDialog fills its rows, and
	 * onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog. It is saved as "TrackInfoScrollY" and restored in
	 * onCreate, with 0 when missing, and prepareTrackInfoDialog sets it back to 0.
	 */
	int trackInfoScrollY;
	/**
	 * These strings fill dialog 2 in onPrepareDialog, where a null or empty value hides that row's
	 * heading, divider and text. They go through the saved instance state under matching
	 * "TrackInfo..." keys.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose information is being fetched. Context group 6 sets it before showDialog(3). It is
	 * saved as "GettingTrackInfo", and when it comes back in onCreate the playlist load is asked
	 * for with max age 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running fetch started in onPrepareDialog for dialog 3; onDestroy cancels it with
	 * interruption.
	 */
	InfoTask trackInfoTask;
	/**
	 * Result of Playlist.isExpandable on the track type and file arrays. When true the playlist
	 * goes through Audio77127_PlaylistManager (load, expand, save on stop, reload on restart);
	 * when false onCreate builds it directly.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateListAdapter that sees both a playlist and a service may start
	 * track 0, then clears it. onCreate sets it false.
	 */
	boolean playlistNeedsReload;
	/**
	 * Set in onRetainNonConfigurationInstance, which the platform calls during a configuration
	 * change, and cleared again in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * The action bar refresh item, or null when needRefreshAction removed it or before the menu
	 * exists.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * A refresh spinner was asked for while refreshMenuItem was still null. onCreateOptionsMenu
	 * shows it once the item exists, and it is saved as "StartProgressWhenActionReady".
	 */
	private boolean refreshInProgress;
	/**
	 * Keeps the refresh item in the options menu. onCreate sets it for expandable playlists, and
	 * it is saved as "NeedRefreshAction".
	 */
	private boolean needRefreshAction;
	/**
	 * True while dialog 2 is on screen; in onCreate a restored true forces the playlist load to
	 * use max age 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to each list position to get a playlist index, in list clicks and the context menu,
	 * and subtracted again when scrolling to the current track.
	 */
	private int listOffset;
	/**
	 * -1 means not read yet. onCreate fills it once from ThemeHelper.getThemeId and nothing here
	 * reassigns it afterwards.
	 */
	int ringtoneTypeOrigin = -1;
	/**
	 * Playlist this screen shows and plays. It can be null, for example while the manager is still
	 * loading, so nearly every method checks it first.
	 */
	Playlist playlist;
	PlaylistLoader playlistLoadTask;
	/**
	 * Looked up again on each updateSeekBar and cleared in onStop.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text given to setTrackTitle. It is saved as "StatusText" so a recreated screen shows
	 * the same title before the service answers.
	 */
	String statusText;
	/**
	 * Null whenever no playback service is attached; onDestroy clears it, and most uses here test
	 * it or go through isPlayingThisPlaylist first.
	 */
	AudioService audioService;
	private Audio77127AudioServiceReceiver audioServiceReceiver;
	/**
	 * Result of bindService for AudioCacheService. onStop unbinds only when it is true, then
	 * clears it so the next onStart binds again.
	 */
	boolean serviceBound;
	/**
	 * When null, download and delete fall back to sending an intent that starts AudioCacheService;
	 * cancel and progress reset are skipped instead.
	 */
	AudioCacheService audioCacheService;
	private Audio77127SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created on first use and then reused: each new message replaces the text of this one toast.
	 */
	private Toast statusToast = null;
	/**
	 * Together with serviceBindRequested this keeps bindService for the audio service to one call
	 * per start; onStop unbinds when either is set.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	/**
	 * These flags gate both the context menu entries and their handlers. shareActionEnabled
	 * chooses between the share provider and removing the share item from the options menu.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Posts the track info result and error runnables from onPrepareDialog, so they run after the
	 * current dialog preparation finishes.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Screen rotation recorded in onCreate.
	 */
	private int displayRotation = -1;
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);
	/**
	 * Timer stopped in onDestroy.
	 */
	ProgressTimer controlsHelper = new ProgressTimer(new BlinkRunnable2(this));
	/**
	 * updateSeekBar posts this one second later while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable2(this);
	/**
	 * List view state taken in onSaveInstanceState, read back in onRestoreInstanceState, and
	 * applied once in onResume before being cleared.
	 */
	private Parcelable savedListState;

	/**
	 * Builds the share text for one item, wrapped in the listening_to string unless empty. The title
	 * comes first, then artist, album and year in parentheses, skipping empty parts. Remote items
	 * also get their URI. Example: title "Track 1", no artist, album "A", year "2001", local file
	 * gives "Track 1 (A, 2001)". A null item yields an empty string.
	 */
	private String describeItem(final AudioItem item) {
		String description = "";
		if (item != null) {
			description = item.getTitle();
			// With no title the URI alone is the description. Artist, album, year and the shared
			// URI are then skipped, so the URI never appears twice.
			if ((description == null) || (description.length() <= 0)) {
				final String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					description = item.getUri();
				} else {
					description = "";
				}
			} else {
				final String artist = item.getArtist();
				final String article = item.getAlbum();
				final String year = item.getYear();
				final boolean hasArtist = (artist != null)
						&& (artist.length() > 0);
				final boolean hasAlbum = (article != null)
						&& (article.length() > 0);
				final boolean hasYear = (year != null) && (year.length() > 0);
				// The parentheses appear only if at least one part is present, and the parts are
				// joined with ", " in the order artist, album, year.
				if (hasArtist || hasAlbum || hasYear) {
					description += " (";
					if (hasArtist) {
						description += artist;
						if (hasAlbum) {
							description += ", " + article;
						}
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasAlbum) {
						description += article;
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasYear) {
						description += year;
					}
					description += ")";
				}
				// A shared URI is added after a space. For example "Track 1 (A, 2001)" becomes
				// "Track 1 (A, 2001) uri".
				if (item.isUriShared()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			}
		}
		// An empty result stays empty, without the listening_to wrapper, so callers can tell that
		// nothing was found and put in the activity title instead.
		return description.length() > 0 ? getString(R.string.listening_to, new Object[] { description }) : "";
	}

	/**
	 * Hands the item at position to SetRingtoneService as ringtone type
	 * RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. Each refusal ends in a long
	 * toast: no mounted external storage, no playlist, no item at that index, a live stream, or
	 * TYPE_RINGTONE on a device without telephony. The outcome comes back as a broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setRingtone(final int position, final int ringtoneType) {
		// "mounted" is the Environment.MEDIA_MOUNTED state; read-only or missing storage takes the
		// no-storage toast at the end.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An index outside the playlist leaves item null, which gives the
				// could-not-get-selected-item toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										new Object[] { ringtoneTypeName(ringtoneType) }),
								Toast.LENGTH_LONG).show();
					} else if (!isGsmPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The service receives the item, the playlist folder and the ringtone type
						// as extras.
						final Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							new Object[] { ringtoneTypeName(ringtoneType) }),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the manager's LOAD action for the file "Audio77127_playlist.json" along with an age
	 * limit in milliseconds. onCreate passes 86,400,000 ms, one day, or 0 when track info is being
	 * restored, and onRestart passes one day.
	 */
	private void requestPlaylistLoad(final long maxAge) {
		final Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.action.LOAD",
				null, this, Audio77127_PlaylistManager.class);
		intent.putExtra(
				"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
				"Audio77127_playlist.json");
		intent.putExtra(
				"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		this.startService(intent);
	}

	/**
	 * The first call creates the adapter with the row layout, and later calls only swap in the
	 * current playlist, so the list keeps its adapter. A null view does nothing at all.
	 */
	void updateListAdapter(final ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio77127));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll saved by saveListPosition; with nothing saved both values
			// default to 0, the top of the list.
			final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				final int index = preferences.getInt("listIndex", 0);
				final int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Playback starts at track 0 only when the service is idle, or paused on another
			// playlist; a paused track of this list is left alone. The flag stays set while the
			// playlist or service is missing, so a later call can still act.
			if (playlistNeedsReload && (playlist != null)
					&& (audioService != null)) {
				final boolean isThisList = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isPaused() && !isThisList)) {
					playTrack(0);
				}
				playlistNeedsReload = false;
			}
		}
	}

	/**
	 * SHUFFLE shows the on icon, and SEQUENTIAL or any other mode shows the off icon. Nothing
	 * happens when the indicator view is missing from the layout.
	 */
	void updateShuffleIndicator(final PlayOrder mode) {
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL: {
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
			case SHUFFLE: {
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			}
			default: {
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
			}
			}
		}
	}

	/**
	 * Applies the order to the local playlist, shuffling it anew whenever SHUFFLE is chosen, and
	 * then to the service's playlist. It stores the mode under "PLAYLIST_MODE" and shows msg if it
	 * is not empty; the options menu passes null, so it gives no toast.
	 */
	private void setPlaylistMode(final PlayOrder mode, final String msg) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist activityPlaylist = null;
		if (audioService != null) {
			activityPlaylist = audioService.getPlaylist();
		}
		if (activityPlaylist != null) {
			activityPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service list is shuffled only when hasSameOrder says its order differs from
				// the local list; with no local playlist it is always shuffled.
				boolean canShuffle = false;
				if (playlist != null) {
					canShuffle = !activityPlaylist.hasSameOrder(playlist);
				} else {
					canShuffle = true;
				}
				if (canShuffle) {
					activityPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		final SharedPreferences preferences = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((msg != null) && (msg.length() > 0)) {
			showStatusToast(msg);
		}
	}

	void updateRepeatIndicator(final RepeatMode mode) {
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF: {
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
			case ONE_TRACK: {
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			}
			case ALL_TRACKS: {
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			}
			default: {
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
			}
			}
		}
	}

	/**
	 * Sets the mode on the service and on the local playlist, updates the indicator, stores the
	 * name under "REPEAT_MODE" and shows msg if it is not empty. getRepeatMode reads the stored
	 * value back later.
	 */
	private void setRepeatMode(final RepeatMode mode, final String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		final SharedPreferences preferences = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((msg != null) && (msg.length() > 0)) {
			showStatusToast(msg);
		}
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showStatusToast(final String text) {
		if ((text != null) && (text.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Shows exactly one of play and pause. When showingPlay is true, which needs isPlaying and the
	 * service holding this playlist, play is hidden and pause shown. Hidden is View.GONE and shown
	 * is View.VISIBLE.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		boolean showingPlay = false;
		if (isPlaying && isPlayingThisPlaylist()) {
			showingPlay = true;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showingPlay) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showingPlay) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False while the cache service is unbound or the URI is empty; otherwise true only if a file
	 * exists at the cache path the service gives for that URI.
	 */
	boolean isTrackCached(final String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once the
	 * audio service connects. A pass still running is cancelled.
	 */
	void resetCacheState() {
		if (playlistExpandTask != null) {
			playlistExpandTask.cancel(true);
		}
		playlistExpandTask = new CacheSyncTaskAlt2();
		playlistExpandTask.host = this;
		playlistExpandTask.execute();
	}

	/**
	 * Shows the stored shuffle and repeat modes and the play or pause button.
	 */
	void updateViews() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
		updatePlayPauseButtons(audioService != null && audioService.isPlaying());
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
	 * The track information fetch is over: drops its task and item.
	 */
	void resetTrackInfoState() {
		trackInfoTask = null;
		trackInfoItem = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	/**
	 * Makes index the current track, gives this playlist to the service with auto-advance off, and
	 * starts playback with the index in TRACK_INDEX. With no service connected only the local
	 * index changes.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		final AudioItem item = (AudioItem) getListAdapter()
				.getItem(index);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoAdvance(false);
			final Intent intent = new Intent(
					audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra(
					"com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes updateSeekBar look it up again and write the
			// service's now-playing text into it.
			trackTitleView = null;
			// With a live connection the seek bar refreshes at once instead.
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Looks up the total time view lazily and keeps it; a layout without it leaves the call doing
	 * nothing.
	 */
	private void setTotalTime(final String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Maps a ringtone type to its display name: TYPE_RINGTONE ringtone, TYPE_NOTIFICATION
	 * notification sound, TYPE_ALARM alarm sound. Any other value throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(final int type) {
		String typeName = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE: {
			typeName = getString(R.string.ringtone);
			break;
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			typeName = getString(R.string.notification_sound);
			break;
		}
		case RingtoneManager.TYPE_ALARM: {
			typeName = getString(R.string.alarm_sound);
			break;
		}
		default: {
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		}
		return typeName;
	}

	void setCurrentTime(final String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Records the text in statusText before showing it, so the title survives recreation through
	 * the saved instance state even when the view is missing.
	 */
	final void setTrackTitle(final String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds an empty playlist with the folder, the current modes and this class name, and hands
	 * it to the manager through the static setCurrentPlaylist. It then sends EXPAND with the four
	 * track resource arrays and SAVE_AFTER_EXPANDING, so the result is saved to the same JSON
	 * file.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio77127_PlaylistManager.class);
		final PlaylistExpander expander = new PlaylistExpander(this);
		final Playlist testPlaylist = expander
				.setFolder("Audio77127/playlist_510450_442089_77127")
				.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setClassName(getClass().getName())
				.build();
		// If the builder returns null, the user gets a toast and the list is rebound to whatever
		// playlist is already held, with no spinner shown.
		if (testPlaylist != null) {
			Audio77127_PlaylistManager.setCurrentPlaylist(testPlaylist);
			intent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio77127_track_files);
			intent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio77127_track_titles);
			intent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio77127_track_descriptions);
			intent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio77127_track_types);
			intent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
					"Audio77127_playlist.json");
			intent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * The stored name wins, with OFF as the default. valueOf never returns null, so the fallback
	 * to playlist, service or OFF is reached only when getSharedPreferences gives null. A stored
	 * name that is not a RepeatMode makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		final SharedPreferences preferences = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same rules as getRepeatMode, using the key "PLAYLIST_MODE" and the default SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		final SharedPreferences preferences = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			mode = PlayOrder.valueOf(preferences.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * Saves the first visible row and the pixel offset of its top edge. For example index 12 and
	 * top -30 bring row 12 back scrolled 30 px up when updateListAdapter restores them.
	 */
	private void saveListPosition() {
		final int index = getListView().getFirstVisiblePosition();
		final View firstView = getListView().getChildAt(0);
		int top = 0;
		if (firstView != null) {
			top = firstView.getTop();
		}
		final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Player state and current track are written only when a playlist exists; the list
				// scroll is written either way.
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both the service and the local playlist exist and the local one matches the
	 * list the service holds.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null) && (playlist != null)
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as a phone, so the ringtone option stays available then.
	 */
	private boolean isGsmPhone() {
		// "phone" is the name of the telephony system service.
		final TelephonyManager tm = ((TelephonyManager) getSystemService("phone"));
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Picks the text in this order: the service's now-playing text, unless it is the no_track
	 * placeholder, plus a shared URI; then the local current item through describeItem; then
	 * "listening to" plus the activity title.
	 */
	private Intent createShareIntent() {
		String description = "";
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			final String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0)
					&& !trackTitle.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, new Object[] { trackTitle });
			}
			final AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isUriShared()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUri();
			}
		} else if ((playlist != null)
				&& (playlist.getCurrentIndex() != -1)) {
			description = describeItem(playlist.getCurrentItem());
		}
		if (description.length() == 0) {
			description = getString(R.string.listening_to,
					new Object[] { ThemeHelper.getActivityTitle(this, ringtoneTypeOrigin) });
		}
		final Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", description);
		return intent;
	}

	/**
	 * With the menu item present the spinner appears at once and the pending flag is cleared.
	 * Without it the flag stays set, and onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * The seek bar is enabled only while the service holds this playlist. Its maximum is the
	 * duration, and a position or duration of -1 shows "0:00". A new change listener is set on
	 * every call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					final int dur = audioService.getDuration();
					if (dur != -1) {
						setTotalTime(TimeFormatter.format(dur));
					} else {
						setTotalTime("0:00");
					}
					// While playing, progressUpdater is posted one second later so the bar keeps
					// moving after this single refresh.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener2(
						this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist goes to the manager through the static setCurrentPlaylist before the SAVE
	 * intent, so the save sees this list when it runs.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.action.SAVE",
				null, this, Audio77127_PlaylistManager.class);
		intent.putExtra(
				"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
				"Audio77127_playlist.json");
		Audio77127_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Hands a freshly loaded playlist to the audio service, keeping the
	// service's current track and player state where the lists match.
	void syncPlaylist(final Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service already holds a list equal to the local one, no index mapping
				// is needed and only the player state is copied.
				if (!servicePlaylist.isEqualTo(playlist)) {
					// A service list that does not match the new one is left in place: the method
					// returns without handing anything over.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only if the item at that index is the one
					// playing. Otherwise the playing item is looked up in the new list, first as
					// an item and then by its URI, and -1 means it was not found.
					if ((index == -1)
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						final AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that is not valid in the new list leaves its current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's player state onto the new list, so a list already playing
				// keeps that state after the hand-over.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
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
	 * Each control id handles its case and returns. Play, pause and stop need a service; previous
	 * and next work on the local list when the service is not playing it.
	 */
	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					// Play resumes at the playlist's current index, or at 0 without a playlist,
					// and always sends player type 0.
					int index = 0;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}
					intent.putExtra(
							"com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
					intent.putExtra(
							"com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					this.startService(intent);
				}
				return;
			}
			if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				return;
			}
			if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				return;
			}
			if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
				return;
			}
			if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
				return;
			}
			if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, based on the stored mode.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				return;
			}
			if (id == R.id.indicator_repeat_box) {
				final RepeatMode mode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
				// step.
				switch (mode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
				}
			}
		}
	}

	/**
	 * The menu item id is the adapter position and the group id selects the action. The playlist
	 * index is listOffset plus the id, and an id of -1 goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;
		final int id = item.getItemId();
		if (id != -1) {
			final int index = listOffset + id;
			switch (item.getGroupId()) {
			// Group 18 resets the track's saved cache progress to 0. If that track is the one the
			// service is playing, playback also seeks to 0 with auto-advance off.
			case 18: {
				if (audioService != null) {
					boolean refreshList = false;
					if (playlist != null) {
						boolean isPlayingSong = false;
						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index)) {
							isPlayingSong = true;
						}
						if (isPlayingSong) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getUri(index),
										0);
							}
							refreshList = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUri(index),
									0);
							refreshList = true;
						}
					}
					if (refreshList) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			}
			// Groups 11 and 12 download a downloadable track that is not a live stream. The third
			// argument to download, true here and false in 12, matches the AUTOPLAY extra sent
			// when no cache service is bound.
			case 11: {
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if ((audioItem != null) && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(
									audioItem.getUri(), false, true);
						} else {
							final Intent intent = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.lanrera.fullmp3.tatadev.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
			case 12: {
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if ((audioItem != null) && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(
									audioItem.getUri(), false, false);
						} else {
							final Intent intent = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.lanrera.fullmp3.tatadev.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
			// Cancelling needs a bound cache service; without one the group is still reported as
			// handled.
			case 13: {
				if ((playlist != null) && (audioCacheService != null)) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
			}
			// Deletes the track's cached file, directly through the bound service or by sending an
			// intent that starts AudioCacheService.
			case 19: {
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							final Intent intent = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.lanrera.fullmp3.tatadev.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
			case 14: {
				playTrack(index);
				handled = true;
				break;
			}
			case 15: {
				handled = true;
				playTrack(index);
				break;
			}
			// Groups 16 and 17 pause or stop only when the row is the service's current track in
			// this same playlist; other rows are ignored.
			case 16: {
				if (audioService != null) {
					if (playlist != null) {
						boolean isPlayingSong = false;
						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index)) {
							isPlayingSong = true;
						}
						if (isPlayingSong) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
							startService(new Intent(
									audioService.getPauseAction(), null,
									this, audioService.getClass()));
						}
					}
				}
				handled = true;
				break;
			}
			case 17: {
				if (audioService != null) {
					if (playlist != null) {
						boolean isPlayingSong = false;
						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index)) {
							isPlayingSong = true;
						}
						if (isPlayingSong) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
							startService(new Intent(
									audioService.getStopAction(), null,
									this, audioService.getClass()));
						}
					}
				}
				handled = true;
				break;
			}
			// Groups 1, 2 and 3 set ringtone, notification and alarm sound; group 3 maps to
			// ringtone type TYPE_ALARM.
			case 1: {
				if (ringtoneMenuEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			}
			case 2: {
				if (notificationMenuEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			}
			case 3: {
				if (alarmMenuEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			}
			// Shares the row's description, or "listening to" plus the activity title when
			// describeItem returns empty.
			case 4: {
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String description = describeItem(audioItem);
							if (description.length() == 0) {
								description = getString(R.string.listening_to,
										new Object[] { ThemeHelper.getActivityTitle(
                                                this, ringtoneTypeOrigin) });
							}
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT",
									description);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(
								this,
								R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			}
			// Keeps the item for onPrepareDialog, which starts the fetch for dialog 3.
			case 6: {
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				handled = true;
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Inflates the music controls into the stub, and hides the stub when inflation returns
		// nothing.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			final View inflated = stub.inflate();
			if (inflated != null) {
				final TextView trackTitleView = (TextView) inflated
						.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// A color the parser rejects leaves the title with its default color.
					try {
						trackTitleView.setTextColor(
								ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}
		// Every control registers this activity as its click listener; controls missing from the
		// layout are skipped.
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
		final View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		final View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		if (ringtoneTypeOrigin == -1) {
			ringtoneTypeOrigin = ThemeHelper.getThemeId(this);
		}
		// The action bar is themed with the id read from ThemeHelper.getThemeId.
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, Audio77127.sThemeHelper
					.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, ringtoneTypeOrigin);
		}
		final ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		final View frostingBackground = findViewById(R.id.background_frosting);
		if (frostingBackground != null) {
			frostingBackground.setBackgroundColor(2134061875);
		}
		boolean gettingTrackInfo = false;
		// Restores the track info fields, the title and the refresh flags under the keys written
		// in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		playlistNeedsReload = false;
		// When the manager is not busy, an expandable playlist is asked for through a LOAD, and
		// the refresh action is turned on; otherwise the playlist is built here from the resource
		// arrays and shown at once.
		if (!Audio77127_PlaylistManager
				.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio77127_track_types, R.array.Audio77127_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86,400,000 ms is one day. A showing or pending track info dialog asks for 0
				// instead.
				long maxAge = 86400000L;
				if (showingTrackInfo || gettingTrackInfo) {
					maxAge = 0L;
				}
				requestPlaylistLoad(maxAge);
			} else {
				final PlaylistExpander expander = new PlaylistExpander(
						this);
				playlist = expander
						.setFolder("Audio77127/playlist_510450_442089_77127")
						.setTracks(this, R.array.Audio77127_track_files,
								R.array.Audio77127_track_titles,
								R.array.Audio77127_track_descriptions,
								R.array.Audio77127_track_types)
						.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setClassName(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// While the manager is busy no playlist is built here. Only a fresh start works out
			// expandability, and an expansion in progress shows the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio77127_track_types, R.array.Audio77127_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio77127_PlaylistManager
					.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// With STREAM_MUSIC hardware volume keys change media volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Passes the content layout to LifecycleHelper.onCreate after the views and playlist are
		// set up.
		LifecycleHelper.onCreate(
				this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ServiceHelper.initialize(this);
		// "window" is the window manager service name.
		final Display screen = ((WindowManager) getSystemService("window"))
				.getDefaultDisplay();
		if (screen != null) {
			displayRotation = screen.getRotation();
		}
	}

	/**
	 * Entries use the adapter position as item id and the action as group id, which is the pair
	 * onContextItemSelected decodes. An invalid index adds no entries.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu,
			final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = adapterInfo.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem audioItem = null;
			audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterInfo.position,
						0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry appears only when isGsmPhone is true.
			if (ringtoneMenuEnabled && isGsmPhone()) {
				menu.add(1, adapterInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, adapterInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, adapterInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, adapterInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 3 is an indeterminate progress dialog whose cancel listener handles the fetch. Dialog
	 * 2 shows the fetched fields, with listeners on OK and on cancel, and dialog 0 is the about
	 * box.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 0: {
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		}
		case 3: {
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			dialog.setOnCancelListener(new CancelTaskDialogListener(
					this));
			break;
		}
		case 2: {
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this)).setOnCancelListener(new DismissFlagListener(this)).create();
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
		}
		}
		return dialog;
	}

	/**
	 * The share provider gets its intent once, when the menu is built, and keeps its history in
	 * "share_history.xml".
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only if the playlist can be expanded; a spinner asked for
		// earlier is shown now.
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

	/**
	 * Cancels any track info fetch, stops the timer, drops the service reference and clears the
	 * frosting view's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		controlsHelper.stop();
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view,
			final int position, final long id) {
		// The clicked row plays its playlist index; a negative index does nothing.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		}
		// Saves the scroll position so the expanded list can return to it, then starts the
		// expansion.
		case R.id.refresh: {
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		}
		case R.id.share: {
			startActivity(createShareIntent());
			handled = true;
			break;
		}
		// The shuffle items call setPlaylistMode with no message and leave handled false, so the
		// item is also offered to ThemeHelper and the superclass.
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlayOrder.SHUFFLE,
					null);
			break;
		}
		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlayOrder.SEQUENTIAL,
					null);
			break;
		}
		// The repeat items change nothing and report not handled when no playlist exists.
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}
		// Scrolls to the current track only when the service has a track from this playlist at a
		// valid index; otherwise a toast says there is none.
		case R.id.goto_current_track: {
			if (playlist != null) {
				final AudioService service = audioService;
				if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
						&& playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		}
		// Items not handled here go to ThemeHelper, then to the superclass.
		return (handled || ThemeHelper.onOptionsItemSelected(this,
				item)) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the list position on every pause, so updateListAdapter can restore it.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 fills the title, using the no-title text when empty. Artist, album, year,
		// shoutcast and description rows are shown only when their value is not empty, and each
		// hides its heading, divider and text together.
		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (view != null) {
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0)) {
						view.setText(trackInfoTitle);
					} else {
						view.setText(getString(R.string.track_has_no_title));
					}
				}
				final View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				view = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null)
						&& (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				final View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView
						.findViewById(R.id.album_line);
				view = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null)
						&& (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				final View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView
						.findViewById(R.id.year_line);
				view = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if ((trackInfoYear != null)
						&& (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				final View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				view = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				final View descHeading = trackInfoView
						.findViewById(R.id.description_heading);
				final View descLine = trackInfoView
						.findViewById(R.id.description_line);
				view = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (descHeading != null) {
						descHeading.setVisibility(View.VISIBLE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackInfoDescription);
						view.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posting waits until the dialog has laid out before the scroll view
							// is scrolled.
							scroller.post(new ScrollRunnableAlt(
									this, scroller));
						}
					}
				} else {
					if (descHeading != null) {
						descHeading.setVisibility(View.GONE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				final boolean isStream = item.getTrackType().isLiveStream();
				if (isStream) {
					trackInfoItem = item;
					final StreamInfoCallback2 callback = new StreamInfoCallback2(
							this, item);
					final StreamInfoTask task = new StreamInfoTask(
							callback);
					trackInfoTask = task;
					task.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					final TrackInfoCallback4 callback2 = new TrackInfoCallback4(
							this, item);
					if (item.isAsset()) {
						final MetadataLoadTask task2 = new MetadataLoadTask(
								callback2);
						trackInfoTask = task2;
						try {
							String filename = item.getUri();
							// The asset path is the folder, a slash, and the item's URI, without
							// the folder when it is empty. For example folder
							// "Audio77127/playlist_510450_442089_77127" and URI "a.mp3" open
							// "Audio77127/playlist_510450_442089_77127/a.mp3".
							final String folder = (playlist != null) ? playlist
									.getFolder() : "Audio77127/playlist_510450_442089_77127";
							if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
							task2.execute(new AssetFileDescriptor[] { this
									.getAssets().openFd(filename) });
						} catch (IOException ioe) {
							// A missing asset clears the fetch state and posts
							// ShowTrackInfoRunnable for the item, so the dialog still moves on.
							ioe.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler
										.post(new ShowTrackInfoRunnable(
												this, item));
							}
						}
					} else {
						final RemoteInfoTask task3 = new RemoteInfoTask(
								callback2);
						trackInfoTask = task3;
						task3.execute(new String[] { item.getUri() });
					}
				}
			} else if (uiHandler != null) {
				uiHandler.post(new TrackInfoErrorRunnable2(
						this));
			}
		}
	}

	/**
	 * Checks the shuffle and repeat submenu entries that match the stored modes, with repeat off
	 * for an unknown mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem shuffleItem = menu
				.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			final SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				final MenuItem subShuffleItem = shuffleMenu
						.findItem((getShuffleMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (subShuffleItem != null) {
					subShuffleItem.setChecked(true);
				}
			}
		}
		final MenuItem repeatItem = menu
				.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			final SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				int itemId = 0;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF: {
					itemId = R.id.repeat_mode_off;
					break;
				}
				case ONE_TRACK: {
					itemId = R.id.repeat_mode_single;
					break;
				}
				case ALL_TRACKS: {
					itemId = R.id.repeat_mode_all;
					break;
				}
				default: {
					itemId = R.id.repeat_mode_off;
					break;
				}
				}
				final MenuItem subRepeatItem = repeatMenu
						.findItem(itemId);
				if (subRepeatItem != null) {
					subRepeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist it expands again when the manager status is EXPANDED, and loads
	 * with a one-day age limit when it is SAVED; any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Audio77127_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable(
				"listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied only once, then cleared.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys onCreate and onRestoreInstanceState read back. The dialog's scroll position
	 * is taken from the live view only while dialog 2 is showing; otherwise the last stored value
	 * is not written.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo",
					trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			final View scroller = trackInfoView
					.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY",
						trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast",
				trackInfoShoutcast);
		outState.putString("TrackInfoDescription",
				trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with the START action and player type 0, binds the cache service,
	 * and registers the three receivers when they are not already registered. It then refreshes
	 * the seek bar, which stays disabled until a service is attached.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ThemeHelper.setActionBarTheme(this.getSupportActionBar(), ringtoneTypeOrigin);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			final Intent intent = new Intent(
					"com.lanrera.fullmp3.tatadev.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (!serviceBound) {
			serviceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio77127AudioServiceReceiver(
					this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Audio77127SetRingtoneReceiver(
					this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77127.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio77127PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding.
		if (playlistExpandable
				&& !Audio77127_PlaylistManager
						.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (playlistExpandTask != null) {
			playlistExpandTask.cancel(true);
			playlistExpandTask = null;
		}
		// A completed or still pending connection is unbound here; both flags reset so the next
		// onStart binds again.
		if (serviceBound) {
			unbindService(cacheServiceConnection);
			serviceBound = false;
		}
		if (serviceConnected || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBindRequested = false;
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
		// Cached views are dropped so the next start looks them up again, and the refresh spinner
		// is taken down.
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
