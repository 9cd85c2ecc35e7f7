/*
 * Shows a list of audio tracks with play, pause, previous, next, shuffle and repeat controls, and
 * drives playback by sending intents to AudioService. In onStart it binds to AudioService and to
 * AudioCacheService. The playlist is built directly from resource arrays, or, when it is
 * expandable, by Audio77070_PlaylistManager, which loads, expands and saves it in the background.
 * The manager's broadcasts reach receivers that are registered in onStart and removed in onStop.
 * Shuffle and repeat modes are kept in a named SharedPreferences file and applied to both the
 * local playlist and the service's playlist. Long-pressing a row opens a context menu for
 * ringtones, sharing, caching and a track information dialog, and that dialog's contents survive
 * recreation through the saved instance bundle.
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
 * The activity is its own click listener; onCreate attaches it to the transport buttons and mode
 * boxes, and onClick dispatches on the view id.
 */
public class Audio77070 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sEnabled = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show home-as-up for
	 * the "list" screen.
	 */
	private static HomeUpHelper sActionBarHelper = new HomeUpHelper();

	/**
	 * Created on the thread that constructs the activity; onPrepareDialog posts its fallback
	 * runnables through it when track information cannot be read.
	 */
	private final Handler handler = new Handler();

	/**
	 * Connection for the AudioService binding made in onStart, or in playTrackAt when nothing is
	 * bound yet; onStop unbinds it while serviceBound or bindingPending is set.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection16(this);
	/**
	 * Connection for the AudioCacheService binding; playerReady records whether that bindService
	 * call succeeded, and onStop unbinds only in that case.
	 */
	private ServiceConnection playerConnection = new CacheServiceConnection43(this);

	/**
	 * -1 means the theme is not resolved yet; onCreate then asks ThemeHelper, and a value set
	 * before onCreate is kept.
	 */
	int themeId = -1;

	/**
	 * Views like this are looked up lazily by their setters on first use and cached afterwards.
	 */
	private TextView totalTimeView;
	TextView currentTimeView;

	private ImageView artView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Found again on each updateSeekBar call and cleared in onStop.
	 */
	SeekBar progressBar;
	/**
	 * Stopped in onDestroy.
	 */
	ProgressTimer progressSpinner = new ProgressTimer(new BlinkRunnable26(this));
	/**
	 * Posted by updateSeekBar to run 1000 ms later while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable20(this);

	private TextView trackTitleView;

	/**
	 * Last title given to setTrackTitle; it is saved under BUNDLE_STATUS_TEXT and put back on
	 * screen in onCreate.
	 */
	String statusText;

	private int rotation = -1;

	/**
	 * bindingPending is raised before bindService, so a second onStart during a pending connection
	 * does not bind again. onStop clears both flags together, when bound or binding.
	 */
	boolean serviceBound = false;
	private boolean bindingPending = false;

	/**
	 * True while AudioCacheService is bound through playerConnection; set from the bindService
	 * result in onStart and cleared in onStop.
	 */
	boolean playerReady;

	/**
	 * Null until a binding delivers the service; most uses check it first, and onDestroy clears
	 * it.
	 */
	AudioService audioService;

	/**
	 * Null when no cache service is bound; cache actions then fall back to starting
	 * AudioCacheService with an intent.
	 */
	AudioCacheService cacheService;

	/**
	 * Playlist shown in the list; it can differ from the service's playlist, and matches() is used
	 * to tell whether both are the same.
	 */
	Playlist playlist;

	/**
	 * Whether the track arrays need expanding by the playlist manager; this decides loading in
	 * onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * When false, onCreateOptionsMenu removes the refresh item.
	 */
	private boolean needRefreshAction;

	/**
	 * Set when showProgressSpinner runs before the options menu exists, so onCreateOptionsMenu can
	 * show the spinner later; it is also kept across recreation.
	 */
	private boolean progressPending;

	/**
	 * Refresh menu item; its action view becomes the indeterminate progress layout while the
	 * spinner is shown.
	 */
	private MenuItem refreshItem;

	/**
	 * These flags gate both the context menu items and their handlers; the ringtone item also
	 * needs a phone radio.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * When set, the next refreshList call that has both a playlist and a service starts track 0 if
	 * the service is idle or active on another playlist, and then clears the flag.
	 */
	boolean pendingSelectionSync;

	private boolean retainingConfig;
	/**
	 * List scroll state taken in onSaveInstanceState and read in onRestoreInstanceState; onResume
	 * applies it once and nulls it.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to get playlist indices; goto_current_track subtracts it to turn a
	 * playlist index back into a list position.
	 */
	private int listOffset;

	boolean blinkVisible = false;

	/**
	 * Each receiver is registered once in onStart, guarded by its null check, and is unregistered
	 * and nulled in onStop.
	 */
	private Audio77070AudioServiceReceiver audioServiceReceiver;
	private Audio77070SetRingtoneReceiver ringtoneReceiver;
	private Audio77070PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Read again from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One Toast is reused by showToast, so each new status text replaces the one already shown.
	 */
	private Toast toast = null;

	/**
	 * Builds the share text for one track. Example: title "T", album "A", no year, artist "R"
	 * gives "T (A, R)". A remote track then gets a space and its URI appended. Without a title
	 * only the URI is used. The result passes through R.string.listening_to, unless
	 * nothing was found; then it is empty.
	 */
	private String describeTrack(AudioItem track) {
		String description = "";

		if (track != null) {
			String title = track.getTitle();
			if (title != null && title.length() > 0) {
				String album = track.getAlbum();
				String year = track.getYear();
				String artist = track.getArtist();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;

				description = title;
				if (hasAlbum || hasYear || hasArtist) {
					description += " (";

					if (hasAlbum) {
						description += album;
						if (hasYear) {
							description += ", " + year;
						}
						if (hasArtist) {
							description += ", " + artist;
						}
					} else if (hasYear) {
						// With no album, the year leads: year "2001" and artist "R" give "T (2001,
						// R)".
						description += year;
						if (hasArtist) {
							description += ", " + artist;
						}
					} else if (hasArtist) {
						description += artist;
					}

					description += ")";
				}

				if (track.isUriShared()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += track.getUri();
				}
			} else {
				String filename = track.getUri();
				if (filename != null && filename.length() > 0) {
					description = track.getUri();
				}
			}
		}

		// An empty result stays empty, so callers can test length() and supply their own fallback,
		// as the share context menu does with the activity title.
		description = description.length() > 0 ? getString(R.string.listening_to, description) : "";

		return description;
	}

	/**
	 * The checks run in order: external storage mounted, a playlist present, a valid index, not a
	 * live stream, and a phone radio when the type is the ringtone. The first check that fails
	 * shows a long toast. Otherwise SetRingtoneService gets the item, the playlist folder and the
	 * type, and ringtoneReceiver listens for its RINGTONE_SET and ERROR actions.
	 */
	private void setRingtone(int itemPos, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;

				// An out-of-range index leaves item null, which ends in the could-not-get-item
				// toast.
				if (playlist.isValidIndex(itemPos)) {
					item = playlist.getItem(itemPos);
				}

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast toast = Toast.makeText(Audio77070.this,
								getString(R.string.unable_to_set_live_stream, getTypeName(type)),
								Toast.LENGTH_LONG);
						toast.show();
					} else if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast toast = Toast.makeText(Audio77070.this,
								R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
						toast.show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast toast = Toast.makeText(Audio77070.this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(Audio77070.this,
						R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(Audio77070.this,
					getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Asks Audio77070_PlaylistManager to load the saved JSON playlist and passes maxAgeMillis as
	 * MAX_AGE_MILLISECS; playlistManagerReceiver listens for the PLAYLIST_LOADED and
	 * PLAYLIST_NOT_LOADED actions.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.action.LOAD", null, this,
				Audio77070_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77070_playlist.json");
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The adapter is created on the first call; later calls only swap its playlist, so the
	 * ListView keeps the same adapter instance.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio77070));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the row and pixel offset written by saveListPosition; the defaults 0 and 0
			// put the first row at the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// The automatic play happens here, after the adapter holds the playlist, because
			// playTrackAt reads the item from the adapter.
			if (pendingSelectionSync && playlist != null && audioService != null) {
				boolean playlistIsCurrent = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isActive() && !playlistIsCurrent)) {
					playTrackAt(0);
				}
				pendingSelectionSync = false;
			}
		}
	}

	void updateShuffleIndicator(PlayOrder mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			switch (mode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			// Any mode other than SHUFFLE shows the off icon.
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, updates the indicator,
	 * stores the mode under PLAYLIST_MODE, and toasts statusText when it is given.
	 */
	private void setShuffleMode(PlayOrder mode, String statusText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service playlist is reshuffled only when its order differs from the local
				// one, or when there is no local playlist. When both already share the order just
				// shuffled, that order is kept, so the list and the service play the same
				// sequence.
				if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// Modes go to this named preferences file, while the list position goes to the activity's
		// own getPreferences store; commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (statusText != null && statusText.length() > 0) {
			showToast(statusText);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (mode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			// Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Unlike setShuffleMode, this gives the mode to the service directly, not through its
	 * playlist, and does not reorder anything.
	 */
	private void setRepeatMode(RepeatMode mode, String statusText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (statusText != null && statusText.length() > 0) {
			showToast(statusText);
		}
	}

	private void showToast(String statusText) {
		if (statusText != null && statusText.length() > 0) {
			// The toast is created once with empty text and only retargeted afterwards.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(statusText);
				toast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean started) {
		// Pause shows only when started is true and the service is on this playlist; a service
		// busy with another playlist still shows play here.
		boolean isShowingPause = (started && isPlayingCurrentPlaylist());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isShowingPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isShowingPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Tells whether the given media URI has a cached file on storage. */
	boolean isCached(String uri) {
		// Returns false with no bound cache service or an empty URI; otherwise it checks whether a
		// file exists at the path the cache service maps the URI to.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheLoading() {
		if (trackInfoTask != null) {
			// Cancelling first leaves only the newest pass referenced by trackInfoTask; onStop
			// cancels it as well.
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new CacheSyncTaskBase();
		// The activity is handed over before execute so the task can reach it while it works.
		trackInfoTask.activity = this;
		trackInfoTask.execute();
	}

	/**
	 * Shows the stored shuffle and repeat modes and the play or pause button.
	 */
	void refreshControls() {
		updateShuffleIndicator(loadShuffleMode());
		updateRepeatIndicator(loadRepeatMode());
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
	 * The track information fetch is over: drops its task and track.
	 */
	void prepareTrackInfoDialog() {
		pendingTask = null;
		pendingTrack = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void populateTrackInfo() {
		trackInfoScrollY = 0;
	}

	final boolean isPlayingCurrentPlaylist() {
		// True only when a service is bound, a local playlist exists, and that playlist matches
		// the service's playlist.
		boolean playingCurrentPlaylist =
				(audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist()));
		return playingCurrentPlaylist;
	}

	/**
	 * Marks index as current, hands the playlist to the service, and asks the service to play that
	 * index with auto-advance off.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item comes from the list adapter, so the adapter must already be set; a null item
		// sends nothing to the service.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoAdvance(false);
				Intent intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
				startService(intent);

				// Dropping the cached title view makes the next updateSeekBar reload the title
				// from the service, because it sets the title only while trackTitleView is null.
				trackTitleView = null;

				// When nothing is bound, the play intent is also used to bind, and bindingPending
				// stops onStart from binding again; when already bound, the seek bar is refreshed
				// at once.
				if (!serviceBound) {
					bindingPending = true;
					bindService(intent, serviceConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the service, keeping the track the
	 * service is on when both playlists hold the same tracks.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// If the service already plays the local playlist, index mapping is skipped and
				// only the state is copied. A service playlist whose tracks differ from
				// newPlaylist makes the method return without handing the new playlist over.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept while it still points at the item the service
					// plays. Otherwise the played item is looked up in newPlaylist, first as an
					// item and then by URI. Example: index -1 and current item X, with X at 5 in
					// newPlaylist, gives 5; X not found as an item but its URI at 2 gives 2;
					// nothing found gives -1.
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					if (currentTrackIndex == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(currentTrackIndex),
									audioService.getCurrentItem())) {
						AudioItem track = audioService.getCurrentItem();
						if (track != null) {
							currentTrackIndex = newPlaylist.indexOf(track);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(track.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index that is not valid for newPlaylist, such as -1, leaves that
					// playlist's current index unchanged.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// The service's playback state is copied onto the new playlist before it replaces
				// the old one in the service.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void setTotalTimeText(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	/**
	 * Only the three RingtoneManager types are mapped, and any other value throws
	 * IllegalArgumentException; setRingtone, its only caller here, passes one of the three.
	 */
	private String getTypeName(int type) {
		String typeName;

		switch (type) {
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

	final void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	final void setTrackTitle(String title) {
		// statusText keeps the title even when the view is missing, so it can still be saved and
		// restored.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a playlist with the folder, background defaults and stored modes but no tracks, and
	 * publishes it through the static setCurrentPlaylist. It then asks the manager to fill it from
	 * the four track resource arrays and save it afterwards, and shows the spinner. If the builder
	 * returns null, a toast is shown and the list is refreshed with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio77070_PlaylistManager.class);

		Playlist playlist =
			new PlaylistExpander(this).
			setFolder("Audio77070/playlist_510450_442089_77070").
			setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).
			setPlayOrder(loadShuffleMode()).
			setRepeatMode(loadRepeatMode()).
			setClassName(getClass().getName()).
			build();
		if (playlist != null) {
			// The playlist is published before startService so that it is in place when the
			// manager handles the intent.
			Audio77070_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77070_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77070_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77070_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77070_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77070_playlist.json");
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressSpinner();
		} else {
			Toast toast = Toast.makeText(Audio77070.this,
					R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			toast.show();

			refreshList(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE with OFF as the default; a stored name that is not a RepeatMode constant
	 * makes valueOf throw IllegalArgumentException. The playlist, service and OFF fallbacks apply
	 * only when no preferences object is returned.
	 */
	final RepeatMode loadRepeatMode() {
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
	 * Same chain as loadRepeatMode, but for PLAYLIST_MODE, with SEQUENTIAL as the default.
	 */
	final PlayOrder loadShuffleMode() {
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
	 * Stores the first visible row and the top offset of the first child in pixels. For example,
	 * row 4 scrolled up by 30 pixels saves 4 and -30, which refreshList restores with
	 * setSelectionFromTop. The top is 0 when the list has no children, and the playlist state and
	 * current index are saved as well.
	 */
	private void saveListPosition() {
		final int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		final int top = (topView == null) ? 0 : topView.getTop();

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

	private boolean hasPhoneRadio() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE means there is
		// none.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Picks the share text in this order: the service's now-playing text, unless it equals
	 * R.string.no_track, followed by the item URI when it is shared. Next comes the local
	 * playlist's current item through describeTrack, and last the activity title. The title
	 * fallback also covers a service track that has neither usable text nor a shared URI.
	 */
	private Intent createShareIntent() {
		String description = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String statusText = audioService.getNowPlayingText();
			if (statusText != null && statusText.length() > 0 && !statusText.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, statusText);
			}

			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.isUriShared()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += currentItem.getUri();
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				description = describeTrack(playlist.getCurrentItem());
			}
		}

		if (description.length() == 0) {
			description = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, description);

		return intent;
	}

	/**
	 * If the menu is not built yet, the request is kept in progressPending and onCreateOptionsMenu
	 * replays it.
	 */
	private void showProgressSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also clears the pending flag, so a spinner requested before the menu existed is not shown
	 * later.
	 */
	final void hideProgressSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * The bar is enabled only while the service is on this playlist. Its max and progress are the
	 * service's duration and position, passed through unchanged, and -1 for either one is shown as
	 * 0:00.
	 */
	final void updateSeekBar() {
		progressBar = (SeekBar) findViewById(R.id.seekbar);

		if (progressBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				progressBar.setEnabled(true);

				if (audioService.hasCurrentTrack()) {
					progressBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						progressBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						progressBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}

					// While the service is playing, seekUpdater is posted to run 1000 ms later.
					if (audioService.isPlaying()) {
						progressBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					progressBar.setProgress(0);
				}

				// A new listener is installed on each call.
				progressBar.setOnSeekBarChangeListener(new PositionSeekListener2(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				progressBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.action.SAVE", null, this,
				Audio77070_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77070_playlist.json");
		// The playlist is published through the static setCurrentPlaylist before startService;
		// playlistManagerReceiver listens for PLAYLIST_SAVED.
		Audio77070_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int buttonId = view.getId();
			// Play, pause and stop do nothing without a bound service; prev and next still move
			// the local selection.
			if (buttonId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent svcIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					// Resumes at the local playlist's current index, or at 0 when there is no
					// playlist.
					svcIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					svcIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					startService(svcIntent);
				}
			} else if (buttonId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (buttonId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (buttonId == R.id.prev) {
				// When the service is on this playlist, it moves to the other track itself.
				// Otherwise only the local current index moves and the list is redrawn to show it,
				// without starting playback.
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(Audio77070.this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (buttonId == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(Audio77070.this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (buttonId == R.id.indicator_shuffle_box) {
				// Toggles between the two orders based on the stored mode, not on the playlist's
				// own order.
				if (loadShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (buttonId == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; for example, a stored
				// ONE_TRACK becomes ALL_TRACKS with the repeating-all toast.
				RepeatMode mode = loadRepeatMode();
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
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Items carry the action in their group id and the list row in their item id, as
		// onCreateContextMenu adds them, and listOffset turns the row into a playlist index. An
		// item id of -1 goes to the superclass.
		boolean handled = false;

		int index = item.getItemId();
		if (index != -1) {
			handled = true;

			int groupId = item.getGroupId();
			int pos = listOffset + index;
			switch (groupId) {
			case LIST_CONTEXT_MENU_SET_RINGTONE:
				if (ringtoneEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case LIST_CONTEXT_MENU_SET_NOTIFICATION:
				if (notificationEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case LIST_CONTEXT_MENU_SET_ALARM:
				if (alarmEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				break;

			case LIST_CONTEXT_MENU_SHARE:
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(pos);
						if (playlistItem != null) {
							String description = describeTrack(playlistItem);
							// Same fallback to the activity title as createShareIntent uses when
							// describeTrack finds nothing.
							if (description.length() == 0) {
								description = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast toast = Toast.makeText(Audio77070.this,
									R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(Audio77070.this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case LIST_CONTEXT_MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(pos);
					if (playlistItem != null) {
						playlistItem.getTrackType().isLiveStream();
						// The track is stored before showDialog so that onPrepareDialog, for
						// DIALOG_GETTING_TRACK_INFO, can start the matching fetch.
						pendingTrack = playlistItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			case LIST_CONTEXT_MENU_ADD_TO_CACHE_AND_PLAY:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(pos);
					// Live streams and items not marked downloadable are skipped. A bound cache
					// service downloads directly; otherwise AudioCacheService is started with a
					// DOWNLOAD intent whose AUTOPLAY extra is true.
					if (playlistItem != null && playlistItem.isDownloadable()) {
						if (!playlistItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(playlistItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", playlistItem.getUri());
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;

			case LIST_CONTEXT_MENU_ADD_TO_CACHE:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(pos);
					// Same as the case above, except that the fallback intent sets AUTOPLAY to
					// false.
					if (playlistItem != null && playlistItem.isDownloadable()) {
						if (!playlistItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(playlistItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", playlistItem.getUri());
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;

			case LIST_CONTEXT_MENU_CANCEL_CACHE:
				// Cancelling needs a bound cache service; without one nothing happens.
				if (playlist != null && cacheService != null) {
					AudioItem playlistItem = playlist.getItem(pos);
					if (playlistItem != null) {
						cacheService.cancelDownload(playlistItem.getUri());
					}
				}
				break;

			case LIST_CONTEXT_MENU_REMOVE_FROM_CACHE:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(pos);
					if (playlistItem != null) {
						// Uses the bound cache service, or sends a DELETE intent to
						// AudioCacheService when none is bound.
						if (cacheService != null) {
							cacheService.deleteCachedFile(playlistItem.getUri());
						} else {
							Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", playlistItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			case LIST_CONTEXT_MENU_PLAY:
				// Play and resume both go through playTrackAt, which starts the service at that
				// index.
				playTrackAt(pos);
				break;

			case LIST_CONTEXT_MENU_RESUME:
				playTrackAt(pos);
				break;

			case LIST_CONTEXT_MENU_PAUSE:
				// Pause and stop act only when the row is the current track of the playlist the
				// service plays.
				if (audioService != null && playlist != null) {
					boolean playlistIsCurrent =
						(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos));
					if (playlistIsCurrent) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case LIST_CONTEXT_MENU_STOP:
				if (audioService != null && playlist != null) {
					boolean playlistIsCurrent =
						(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos));
					if (playlistIsCurrent) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case LIST_CONTEXT_MENU_RESET:
				// For the current track, the service seeks to 0 and the cached progress is reset.
				// For any other track only the cached progress is reset, which needs the cache
				// service. The list is redrawn only when something changed.
				if (audioService != null && playlist != null) {
					boolean playlistIsCurrent =
						(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos));
					boolean updateList = false;
					if (playlistIsCurrent) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(pos), 0);
						}
						updateList = true;
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(pos), 0);
							updateList = true;
						}
					}
					if (updateList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; if inflation returns null, the stub is
		// hidden instead.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated root's own id instead of replacing it.
			controlsStub.setInflatedId(View.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text colour.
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

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// Resolved only once; a value already set is kept.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, sActionBarHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView list = getListView();

		// Makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(list);

		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7f333333);
		}

		boolean haveTrackInfoTask = false;
		// Restores the track info dialog fields, the pending fetch and the status text; a non-null
		// pending track means a fetch was running when the old instance went away.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);

			pendingTrack = (AudioItem) savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
			haveTrackInfoTask = (pendingTrack != null);

			trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(
					BUNDLE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(
					BUNDLE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(
					BUNDLE_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY);

			needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);

			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE);
		}

		pendingSelectionSync = false;

		// When the manager is idle, an expandable playlist is loaded in the background. Its
		// maximum age is 0 when track info was showing or being fetched, and 86400000 ms (24
		// hours) otherwise. A plain playlist is built from the resource arrays at once and shown.
		if (!Audio77070_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable =
					Playlist.isExpandable(this, R.array.Audio77070_track_types, R.array.Audio77070_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(((showingTrackInfo || haveTrackInfoTask) ? 0L
						: 86400000L));
			} else {
				playlist =
					new PlaylistExpander(this).
					setFolder("Audio77070/playlist_510450_442089_77070").
					setTracks(this,
							R.array.Audio77070_track_files,
							R.array.Audio77070_track_titles,
							R.array.Audio77070_track_descriptions,
							R.array.Audio77070_track_types).
							setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).
							setPlayOrder(loadShuffleMode()).
							setRepeatMode(loadRepeatMode()).
							setClassName(getClass().getName()).
							build();
				refreshList(list);
			}
		} else {
			// While the manager is busy, only a fresh start recomputes expandability, because a
			// restored bundle already carries it; a running expansion shows the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio77070_track_types,
						R.array.Audio77070_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio77070_PlaylistManager.isExpanding(this)) {
				showProgressSpinner();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ServiceHelper.initialize(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Each item added below keeps info.position as its item id and the action as its group id,
		// and onContextItemSelected reads both back.
		int pos = info.position + listOffset;
		// Rows outside the playlist get no header and no items.
		boolean validItem = (playlist != null && playlist.isValidIndex(pos));
		if (validItem) {
			AudioItem track = playlist.getItem(pos);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(LIST_CONTEXT_MENU_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item also requires a phone radio, which matches the check in
			// setRingtone.
			if (ringtoneEnabled && hasPhoneRadio()) {
				menu.add(LIST_CONTEXT_MENU_SET_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(LIST_CONTEXT_MENU_SET_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(LIST_CONTEXT_MENU_SET_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(LIST_CONTEXT_MENU_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	public static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Keys for the instance state written in onSaveInstanceState and read in onCreate; the list
	 * state uses its own literal key, "listState".
	 */
	private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String BUNDLE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String BUNDLE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String BUNDLE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String BUNDLE_STATUS_TEXT = "StatusText";

	/**
	 * Context menu group ids; each one selects a case in onContextItemSelected.
	 */
	private static final int LIST_CONTEXT_MENU_SET_RINGTONE = 1;
	private static final int LIST_CONTEXT_MENU_SET_NOTIFICATION = 2;
	private static final int LIST_CONTEXT_MENU_SET_ALARM = 3;
	private static final int LIST_CONTEXT_MENU_SHARE = 4;
	private static final int LIST_CONTEXT_MENU_TRACK_INFO = 6;
	private static final int LIST_CONTEXT_MENU_ADD_TO_CACHE_AND_PLAY = 11;
	private static final int LIST_CONTEXT_MENU_ADD_TO_CACHE = 12;
	private static final int LIST_CONTEXT_MENU_CANCEL_CACHE = 13;
	private static final int LIST_CONTEXT_MENU_PLAY = 14;
	private static final int LIST_CONTEXT_MENU_RESUME = 15;
	private static final int LIST_CONTEXT_MENU_PAUSE = 16;
	private static final int LIST_CONTEXT_MENU_STOP = 17;
	private static final int LIST_CONTEXT_MENU_RESET = 18;
	private static final int LIST_CONTEXT_MENU_REMOVE_FROM_CACHE = 19;

	/**
	 * Content view of the track info dialog; it is inflated in onCreateDialog and filled in
	 * onPrepareDialog.
	 */
	private View trackInfoView;

	/**
	 * Cache sync pass started by resetCacheLoading and cancelled in onStop.
	 */
	private CacheSyncTaskBase trackInfoTask;

	/**
	 * The track whose information is being fetched survives recreation through the bundle;
	 * onDestroy cancels the task that fetches it.
	 */
	AudioItem pendingTrack;
	InfoTask pendingTask;
	PlaylistLoader job;

	/**
	 * Scroll offset of the dialog content, captured in onSaveInstanceState while the dialog shows
	 * and restored in onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * Values shown by DIALOG_TRACK_INFO; a null or empty value hides that field's heading, line
	 * and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The track info fields are filled in onPrepareDialog only while this is true.
	 */
	boolean showingTrackInfo;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The about dialog comes from AboutDialogFactory.
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		// The view is kept in trackInfoView so that onPrepareDialog and onSaveInstanceState can
		// reach its children.
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).
					setTitle(R.string.track_info_dialog_title).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok,
							new DialogDismissListener3(
									this
							)).
							setOnCancelListener(
									new DialogCancelListener14(
											this
									)).create();
			break;

		// Cancelling the progress dialog is handled by GettingTrackInfoCancelListener.
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(
					new GettingTrackInfoCancelListener(
							this
					));
			dialog = progressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share provider gets fresh share text each time the menu is built, and its
				// history goes in share_history.xml.
				ShareActionProvider shareProvider =
						(ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set; a spinner requested earlier
		// is shown now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showProgressSpinner();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		// Cancels a running fetch, stops progressSpinner, and drops the service and artwork
		// references.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingTrack = null;
		progressSpinner.stop();
		audioService = null;

		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v,
			int position, long id) {
		// A tap plays the row's playlist index; negative indices are ignored.
		int pos = listOffset + position;
		if (pos >= 0) {
			playTrackAt(pos);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, Audio77070.this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The list position is saved before expanding so it can be restored once the expanded
			// playlist is shown.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;

		// Shuffle items leave handled false, so they also reach ThemeHelper and the superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// The repeat items act, and count as handled, only when a playlist exists.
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
				AudioService svc = audioService;
				// Scrolls to the current row only when the service has a track from this playlist
				// and the index is valid; the inner break then skips the toast.
				if (svc != null && svc.hasCurrentTrack() && playlist.matches(svc.getPlaylist())
						&& playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast toast = Toast.makeText(Audio77070.this,
					R.string.no_current_track, Toast.LENGTH_LONG);
			toast.show();
			handled = true;
			break;

		default:
			break;
		}

		// Unhandled items go to ThemeHelper first, then to the superclass.
		return (handled || ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		// Saved on each pause so that refreshList can restore the position.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DIALOG_TRACK_INFO:
			// Each field's heading, line and text are shown together when the field has text and
			// hidden together otherwise, so empty fields leave no gaps.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					// An empty title shows the no-title string instead of being hidden.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView =
						trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView =
						trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView =
						(TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						final ScrollView scroller =
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// The scroll is posted to the scroller so it runs after the new text
							// has been laid out.
							scroller.post(
									new ScrollToPositionRunnable13(
											this,
											scroller
									));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
			break;

			case DIALOG_GETTING_TRACK_INFO:
				// Chooses a fetcher by the kind of track: live streams use StreamInfoTask, assets
				// use MetadataLoadTask on an asset file descriptor, and other tracks use
				// RemoteInfoTask on the URI. The task is kept in pendingTask so onDestroy can
				// cancel it.
				if (pendingTrack != null) {
					final AudioItem track = pendingTrack;

					if (track.getTrackType().isLiveStream()) {
						pendingTrack = track;

						ListenerStatsUpdater onTrackInfoLoadedCallback =
								new ListenerStatsUpdater(
										this, track);

						StreamInfoTask streamTask =
								new StreamInfoTask(onTrackInfoLoadedCallback);
						pendingTask = streamTask;
						streamTask.execute(track.getUri());
					} else {
						pendingTrack = track;

						StreamInfoUpdater onTrackInfoLoadedCallback =
								new StreamInfoUpdater(
										this, track);

						if (track.isAsset()) {
							MetadataLoadTask assetTask =
									new MetadataLoadTask(onTrackInfoLoadedCallback);
							pendingTask = assetTask;
							try {
								String filename = track.getUri();
								// Example: folder "audio" and URI "001.mp3" open "audio/001.mp3";
								// with no folder, the URI is opened as is.
								String folder = playlist != null ? playlist.getFolder() : "Audio77070/playlist_510450_442089_77070";
								if (folder != null && !"".equals(folder)) {
									filename = folder + "/" + filename;
								}
								AssetFileDescriptor afd = getAssets().openFd(filename);
								assetTask.execute(afd);

							} catch (IOException e) {
								// If the asset cannot be opened, the pending fetch is dropped and
								// ShowTrackInfoRunnable10 is posted with the track.
								e.printStackTrace();
								pendingTask = null;
								pendingTrack = null;
								if (handler != null) {
									handler.post(new ShowTrackInfoRunnable10(this, track));
								}
							}
						} else {
							RemoteInfoTask fileTask =
									new RemoteInfoTask(onTrackInfoLoadedCallback);
							pendingTask = fileTask;
							fileTask.execute(track.getUri());
						}
					}
				} else {
					// With no pending track, UnableToGetInfoRunnable2 is posted.
					if (handler != null) {
						handler.post(new UnableToGetInfoRunnable2(this));
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the items that match the stored modes each time the menu is about to show.
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleOptionsMenu = shuffleMenuItem.getSubMenu();
			if (shuffleOptionsMenu != null) {
				MenuItem item =
						shuffleOptionsMenu.findItem(loadShuffleMode() == PlayOrder.SEQUENTIAL ?
								R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			int id = R.id.repeat_mode_off;
			SubMenu repeatOptionsMenu = repeatMenuItem.getSubMenu();
			if (repeatOptionsMenu != null) {
				RepeatMode mode = loadRepeatMode();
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

				MenuItem item = repeatOptionsMenu.findItem(id);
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

		// For an expandable playlist, an EXPANDED status runs the expansion again and a SAVED
		// status reloads the file with a 24-hour maximum age; any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio77070_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Only stored here; onResume applies it once the list has its adapter.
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
		// Marks a configuration change in progress; onPause clears the mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Kept in listState as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrack != null) {
			outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, pendingTrack);
		}
		outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);

		// The dialog's scroll offset is read, and written to the bundle, only while the dialog is
		// showing.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollViewContent =
					trackInfoView.findViewById(R.id.scrollview);
			if (scrollViewContent != null) {
				trackInfoScrollY = scrollViewContent.getScrollY();
				outState.putInt(BUNDLE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

		outState.putBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY, progressPending);

		outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needRefreshAction);

		outState.putBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

		outState.putString(BUNDLE_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// The START intent is used only to bind, and BIND_AUTO_CREATE creates AudioService when
		// needed.
		if (!serviceBound && !bindingPending) {
			bindingPending = true;
			Intent startIntent =
					new Intent("com.lanrera.fullmp3.tatadev.audio.action.START",
							null, Audio77070.this, AudioService.class);
			startIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);

		}
		if (!playerReady) {
			// A false result from bindService leaves playerReady false, so the next onStart tries
			// again.
			playerReady = bindService(new Intent(this, AudioCacheService.class), playerConnection, BIND_AUTO_CREATE);
		}

		// Three receivers take the audio state, ringtone and playlist manager actions; the null
		// checks keep each one registered only once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77070AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio77070SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77070.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio77070PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Refreshes the seek bar and buttons from the service if it is already bound.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio77070_PlaylistManager.isSavingOrExpanding(this)) {

			savePlaylist();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		if (serviceBound || bindingPending) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindingPending = false;
		}
		if (playerReady) {
			unbindService(playerConnection);
			playerReady = false;
		}

		if (audioServiceReceiver != null) {

			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached views are dropped so that the next start looks them up again.
		trackTitleView = null;
		progressBar = null;

		// Hides the spinner and clears any pending request for it.
		hideProgressSpinner();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;

	}
}
