/*
 * A list screen for one fixed set of audio tracks, with play, pause, skip, shuffle and repeat
 * controls, a seek bar, a per-track context menu and a track information dialog. On create it
 * either asks a playlist manager service to load a saved playlist, when the track list is
 * expandable, or builds the playlist straight from resource arrays; the manager replies by
 * broadcast, and the receiver installs the playlist, hands it to the audio service and refreshes
 * the list. onStart binds the audio and cache services and registers three receivers, and onStop
 * saves the playlist, unbinds and unregisters them, so these steps stay paired. Playback commands
 * reach the audio service as intents through startService, while shuffle and repeat modes live in
 * shared preferences and are read back through getPlaylistMode and getRepeatMode.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
 * The activity is its own click listener, so the single onClick below dispatches on view id for
 * every control button that onCreate wires up.
 */
public class Audio77157 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The three receivers are non-null only between registration in onStart and unregistration in
	 * onStop; the null checks in onStart keep a receiver from being registered twice.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;

	private static boolean firstLaunch = true;
	
	/**
	 * Overwritten in onStart from PodcastPreferences.getPlayerType each time the activity becomes
	 * visible.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * A single toast reused by showToast, so quick repeated toggles replace the shown text instead
	 * of queueing several toasts.
	 */
	private Toast statusToast = null;

	/** The refresh menu item, swapped for a spinner while refreshing. */
	private MenuItem refreshMenuItem;	

	/**
	 * Set when the spinner should be shown as soon as the refresh menu item
	 * exists.
	 */
	private boolean refreshing;
	
	/** True if the playlist can be expanded and refreshed. */
	private boolean playlistExpandable;

	/** Set to true if playlist should be synced to match audio service. */
	boolean needsPlaylistSync;

	/** Controls visibility of refresh button. */
	private boolean needRefreshAction;

	/**
	 * Cleared in onStop together with serviceBinding; onStart and playTrack check it before
	 * calling bindService.
	 */
	boolean serviceConnected = false;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean retainingConfig;

	/**
	 * Static, so one helper is shared by every instance; onCreate asks it whether the action bar
	 * shows home as up for the "list" screen.
	 */
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();
	
	/**
	 * Context menu group IDs.
	 */
	private static final int CONTEXT_INDEX_PLUS_RINGTONE = 1;
	private static final int CONTEXT_INDEX_PLUS_NOTIFICATION = 2;
	private static final int CONTEXT_INDEX_PLUS_ALARM = 3;
	private static final int CONTEXT_INDEX_PLUS_SHARE = 4;
	/**
	 * These values are menu group ids; the item id of each context entry carries the list row
	 * position instead, which onContextItemSelected turns into a playlist index.
	 */
	private static final int CONTEXT_INDEX_PLUS_TRACK_INFO = 6;
	private static final int CONTEXT_INDEX_PLUS_FORCE_CACHE = 11;
	private static final int CONTEXT_INDEX_PLUS_FORCE_STREAM = 12;
	private static final int CONTEXT_INDEX_PLUS_REMOVE_FROM_CACHE = 13;
	private static final int CONTEXT_INDEX_PLUS_PLAY = 14;
	private static final int CONTEXT_INDEX_PLUS_PLAY_STREAM = 15;
	private static final int CONTEXT_INDEX_PLUS_PAUSE = 16;
	private static final int CONTEXT_INDEX_PLUS_STOP = 17;
	private static final int CONTEXT_INDEX_PLUS_RESTART = 18;
	private static final int CONTEXT_INDEX_PLUS_DELETE_FROM_CACHE = 19;
	
	/**
	 * Dialog ids for showDialog: 0 is the about dialog, this one is the finished track information
	 * dialog, and the next is the indeterminate progress dialog whose prepare step starts the
	 * loader.
	 */
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;

	/**
	 * Stays -1 until onCreate replaces it with ThemeHelper.getThemeId; it is then used as the
	 * theme index and to build the fallback share title.
	 */
	int currentItemIndex = -1;

	/**
	 * Null until onCreate builds it or a manager broadcast delivers it, which is why most methods
	 * below test it before use.
	 */
	Playlist playlist;
	
	PlaylistLoader playlistFolderSetter;

	/**
	 * Used to restore state.
	 */
	private Parcelable listState;

	// Track info state.
	private View trackInfoView;
	/**
	 * Started by resetCacheState and cancelled and dropped in onStop.
	 */
	private BackgroundTask trackInfoTask;
	/** Used to load the track_info. */
	InfoTask trackInfoLoader;
	/**
	 * Decides whether onPrepareDialog fills the information dialog and whether onSaveInstanceState
	 * records its scroll offset; restored from the bundle in onCreate.
	 */
	boolean showingTrackInfo;
	/**
	 * Set by the context menu before the progress dialog is shown, and cleared by
	 * resetTrackInfoState or on a load failure; it is saved to the bundle, and when present on
	 * create it forces a fresh playlist load with a max age of 0.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Saved from the dialog's scroll view in onSaveInstanceState, applied after layout in
	 * onPrepareDialog, and reset to 0 by prepareTrackInfoDialog.
	 */
	int trackInfoScrollY;
	
	// Background frosting.
	private ImageView frostingView;

	// Player controls.
	private ImageButton playButton;
	/**
	 * Both buttons are looked up again in updatePlayPauseButtons when null, because they live in
	 * the layout inflated from a view stub.
	 */
	private ImageButton pauseButton;
	
	/** Most recently shown status text. */
	String statusText;

	/**
	 * Created with the activity, so it posts to the looper of the thread that constructs it;
	 * onPrepareDialog uses it to defer the track info runnables.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Cleared in onDestroy; uses here test it for null or go through isPlayingThisPlaylist, which
	 * includes that test.
	 */
	AudioService audioService;
	/**
	 * Added to a list row position to get a playlist index, and subtracted again when scrolling
	 * the list to a playlist index.
	 */
	private int listOffset;
	/**
	 * Holds the result of bindService for the cache service, so onStop only unbinds a binding that
	 * succeeded.
	 */
	boolean serviceBound;
	/**
	 * When null, the cache actions in the context menu fall back to starting AudioCacheService
	 * with an intent.
	 */
	AudioCacheService audioCacheService;

	/**
	 * True from a bindService call until onStop unbinds. It keeps onStart from binding twice.
	 */
	private boolean serviceBinding = false;

	/**
	 * Each flag gates both whether its context or options menu entry is added and whether
	 * selecting it does anything.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;
	
	boolean blinkVisible = false;

	/**
	 * The display rotation captured at the end of onCreate.
	 */
	private int rotation = -1;

	/**
	 * Builds the "listening to" text for an item: the title, then album, artist and year in
	 * parentheses joined by commas, then the URI when the item shares it. For title "Song", no
	 * album, artist "Band" and year "1999", the inner text is "Song (Band, 1999)", which is then
	 * formatted into R.string.listening_to.
	 */
	private String buildTrackTitle(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			// Without a title the URI stands in. In that case no album, artist or year suffix and
			// no extra URI are added, and a null item gives an empty string.
			if (title == null || title.length() <= 0) {
				title = item.getUri();
				if (title == null || title.length() <= 0) {
					title = "";
				} else {
					title = item.getUri();
				}
			} else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The parentheses are added only when at least one of the three parts is present,
				// so a bare title stays unadorned.
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else {
						if (hasArtist) {
							title += artist;
							if (hasYear) {
								title += ", " + year;
							}
						} else {
							if (hasYear) {
								title += year;
							}
						}
					}
					title += ")";
				}
				// A shared URI is appended after a space; for title "Song" with no extra fields
				// and URI "u", the text becomes "Song u".
				if (item.isUriShared()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
		}
		// An empty result is returned unformatted so callers can test its length and fall back to
		// the activity title.
		return title.length() > 0 ? getString(R.string.listening_to, title) : "";
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones only, that the device has a phone service; then
	 * it hands the item, folder and type to SetRingtoneService. The type must be one of the three
	 * RingtoneManager constants that getSoundTypeName knows, since the live-stream and no-storage
	 * messages call it.
	 */
	private void setAsSound(int arrayIndex, int type) {
		// Show a toast warning telling the user to mount sdcard
		// and exit without trying anything if the external storage isn't
		// mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(arrayIndex)) {
					item = playlist.getItem(arrayIndex);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
										Toast.LENGTH_LONG).show();
					} else if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);

						startService(intent);
					} else {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the playlist saved in the JSON file, passing the
	 * caller's max age in milliseconds; the answer comes back as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast handled by PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeInMillis) {
		Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.action.LOAD",
				null, this, Audio77157_PlaylistManager.class);
		intent.putExtra(
				"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
				"Audio77157_playlist.json");
		intent.putExtra(
				"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeInMillis);
		startService(intent);
	}

	/**
	 * The first call creates the adapter and later calls only swap in the current playlist. It
	 * then restores the scroll position that savePlaylistPosition wrote to the activity's own
	 * preferences, and, when a sync was requested, starts track 0 if the audio service is idle or
	 * busy with a different playlist.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77157));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				// Index and top offset come from savePlaylistPosition; with nothing stored both
				// default to 0, which scrolls to the first row.
				getListView().setSelectionFromTop(index, top);
			}

			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean audioServiceIsPlayingOurPlaylist = playlist
						.matches(audioService.getPlaylist());
				// For example, an idle service, or an active service whose playlist does not match
				// this one, starts this playlist at track 0; an active service already playing
				// this playlist is left alone.
				if (audioService.isIdle()
						|| (audioService.isActive() && !audioServiceIsPlayingOurPlaylist)) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder type) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (type) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the local playlist and to the service's playlist, updates the
	 * indicator, optionally toasts, and stores the order in the shared preferences file that
	 * getPlaylistMode reads. Choosing SHUFFLE always reshuffles the local list.
	 */
	private void setPlaylistMode(PlayOrder type, String messageText) {
		if (playlist != null) {
			playlist.setPlayOrder(type);
			if (type == PlayOrder.SHUFFLE) {
				// Always re-shuffle when the user asks for it.
				playlist.shuffle();
			}
		}

		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}

		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(type);
			if (type == PlayOrder.SHUFFLE) {
				// The service's playlist is shuffled only when its order differs from the local
				// one just shuffled, or when there is no local playlist.
				if (playlist == null || !(audioServicePlaylist.hasSameOrder(playlist))) {
					audioServicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(type);

		// If a toast message has been passed in, display it to the user.
		if (messageText != null && messageText.length() > 0) {
			showToast(messageText);
		}
		
		// This preferences file is shared by both mode setters and both mode getters; it is
		// separate from the activity's own preferences that hold the list scroll position.
		SharedPreferences settings = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", type.name());
				// commit writes synchronously, so getPlaylistMode called right after sees the new
				// value.
				editor.commit();
			}
		}		
	}

	/**
	 * Any value other than the three listed shows the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode type) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (type) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Applies the repeat mode to the service and to the local playlist, updates the indicator,
	 * optionally toasts, and stores the mode under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode type, String messageText) {

		if (audioService != null) {
			audioService.setRepeatMode(type);
		}

		if (playlist != null) {
			playlist.setRepeatMode(type);
		}

		updateRepeatIndicator(type);

		// If a toast message has been passed in, display it to the user.
		if (messageText != null && messageText.length() > 0) {
			showToast(messageText);
		}
		
		SharedPreferences settings = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", type.name());
				editor.commit();
			}
		}		
	}

	/**
	 * Creates the shared toast lazily on first use; null or empty text shows nothing.
	 */
	private void showToast(String messageText) {
		if (messageText != null && messageText.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(messageText);
				statusToast.show();
			}
		}
	}

	/**
	 * Keeps exactly one of play and pause visible: pause only when playback is running and the
	 * service is playing this activity's playlist, so playback of another playlist still shows
	 * play here.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlayingThisPlaylist();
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

	/** True if the given item has a file in the audio cache. */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Makes the track current, hands this playlist to the service with auto advance off, and sends
	 * a play intent carrying the track index. The item is read through the list adapter, so the
	 * adapter must already be set; tapping row 3 with listOffset 0 sends TRACK_INDEX 3.
	 */
	private void playTrack(int trackNumber){
		if (playlist != null) {
			playlist.setCurrentIndex(trackNumber);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackNumber);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();

			audioService.setAutoAdvance(false);
			Intent playIntent = new Intent(audioService.getPlayAction(),
					null, this,
					audioService.getClass());
			playIntent
					.putExtra(
							"com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
							trackNumber);
			startService(playIntent);
			
			// Dropping the cached title view makes the next refreshSeekBar take its null branch
			// and rewrite the title from the service's now-playing text.
			trackTitleView = null;

			// Binds only when no playback connection exists yet; otherwise the seek bar is brought
			// up to date at once.
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(playIntent, playbackConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}
	
	/**
	 * The same connection object is used by both bind sites and by onStop, since unbindService
	 * needs the object that was bound.
	 */
	private ServiceConnection playbackConnection = new PlaybackServiceConnection157(this);

	/**
	 * Hands the given playlist to the audio service, carrying over the
	 * service's current track when it plays the same playlist.
	 */
	void applyPlaylist(Playlist playlist) {
		// When the service plays a different playlist that still matches the new one, the new
		// playlist takes over the service's current track, so switching playlists does not jump
		// position. A service playlist that does not match makes the method return without handing
		// anything over.
		if (audioService != null && playlist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.checkState();
				if (!audioServicePlaylist.isEqualTo(this.playlist)) {
					if (!audioServicePlaylist.matches(playlist)) {
						return;
					}
					// The service playlist's index is reused only when its item at that index is
					// the item the service is actually playing; otherwise the current item is
					// searched in the new list by object, then by URI. For example, the item found
					// at position 6 by URI gives index 6; not found gives -1, and the current
					// index is left unchanged.
					int index = audioServicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(
									audioServicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService
								.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}

				// The playback state is copied even when the service playlist equals the local
				// one, so the list shows the service's real state.
				playlist.setState(audioService.getState());
			}

			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}

	private ServiceConnection cacheConnection = new CacheServiceConnection157(this);

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState() {
		// Cancelling the previous task first keeps two passes from running at once.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new BackgroundTask();
		trackInfoTask.activity = this;
		trackInfoTask.execute();
	}

	/**
	 * Shows the stored shuffle and repeat modes.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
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
		trackInfoLoader = null;
		trackInfoItem = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	/**
	 * Started when playback pauses and stopped on the other states; stopProgressTimer makes the
	 * current time view visible again after stopping it.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new VisibilityToggleRunnable(this));
	/**
	 * Looked up again by refreshSeekBar and cleared in onStop; POSITION_CHANGED broadcasts are
	 * ignored while it is null.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	
    /**
     * Posted on the seek bar one second after refreshSeekBar finds the service playing.
     */
    Runnable positionRunnable = new ProgressRunnable(this);
	
	private TextView trackTitleView;
	
	/**
	 * Finds the time view on first use, so calls before the controls exist do nothing.
	 */
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
    	String name = "";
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
     * Shows the given status text as the track title.
     */
    final void setTrackTitle(String text) {
		// Stored so the text survives recreation through the "StatusText" bundle entry and is
		// reapplied in onCreate.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
    }

    /**
     * Builds an empty playlist shell with the folder, modes and class name, gives it to the
     * manager, then asks the manager to expand it from the resource arrays and save the result;
     * the spinner stays until a PLAYLIST_EXPANDED or ERROR broadcast hides it. setCurrentPlaylist
     * must run before startService so the manager expands this shell.
     */
    final void expandPlaylist() {
    	Intent expandIntent = new Intent(
    			"com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.action.EXPAND",
    			null,
    			getApplicationContext(),
    			Audio77157_PlaylistManager.class);
    	PlaylistExpander expander = new PlaylistExpander(this);
     	Playlist playlist = expander.setFolder(
     			"Audio77157/playlist_510450_442089_77157")
     			.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setClassName(getClass().getName()).build();
 		// When the shell cannot be built, the user is told and the list is redrawn from whatever
 		// playlist is already held.
 		if (playlist != null) {
 			Audio77157_PlaylistManager.setCurrentPlaylist(playlist);
 			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
 					R.array.Audio77157_track_files);
 			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
 					R.array.Audio77157_track_titles);
 			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
 					R.array.Audio77157_track_descriptions);
 			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
 					R.array.Audio77157_track_types);
 			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
 					"Audio77157_playlist.json");
 			expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
 			startService(expandIntent);
 			showRefreshProgress();
 		} else {
 			Toast.makeText(this,
 					R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
 					.show();
 			updateListAdapter(getListView());
 		}
    }
    

	/**
	 * Reads the repeat mode from the preferences, falling back to the
	 * playlist or the audio service.
	 */
	final RepeatMode getRepeatMode() {
		// With no stored value the default name "OFF" yields RepeatMode.OFF. valueOf either
		// returns a constant or throws, so the playlist and service fallbacks run only when the
		// preferences object is null.
		RepeatMode mode = null;
		SharedPreferences settings = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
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
	 * Reads the play order from the preferences, falling back to the
	 * playlist or the audio service.
	 */
	final PlayOrder getPlaylistMode() {
		// Same pattern as getRepeatMode: a missing key yields SEQUENTIAL, and the fallbacks run
		// only when the preferences object is null.
		PlayOrder type = null;
		SharedPreferences settings = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			type = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (type == null) {
			if (playlist != null) {
				type = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					type = audioService.getPlayOrder();
				} else {
					type = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return type;
	}
    
    /**
     * Saves the list's scroll position and the playlist's state.
     */
    private void savePlaylistPosition() {
        // Records the first visible row and the pixel offset of its top; a list scrolled so row 5
        // sits 12 pixels above the edge stores listIndex 5 and listTop -12, which
        // updateListAdapter restores. An empty list stores top 0.
        int currentPosition = getListView().getFirstVisiblePosition();
        
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
	        if (editor != null) {
	            editor.putInt("listIndex", currentPosition);
	            editor.putInt("listTop", top);
	            if (playlist != null) {
	            	editor.putString("playerState", playlist.getState().name());
	            	editor.putInt("currentTrack", playlist.getCurrentIndex());
	            }
	            editor.commit();
	        }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id holds the list row position set in onCreateContextMenu, and the group id
		// selects the action; an id of -1 goes straight to the superclass.
		boolean handled = true;

		int arrayIndex = item.getItemId();
		if (arrayIndex != -1) {
			// With listOffset 0, row 2 maps to playlist index 2.
			arrayIndex = listOffset + arrayIndex;

			switch (item.getGroupId()) {
			case CONTEXT_INDEX_PLUS_RINGTONE:
				if (ringtoneEnabled) {
					setAsSound(arrayIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_INDEX_PLUS_NOTIFICATION:
				if (notificationEnabled) {
					setAsSound(arrayIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_INDEX_PLUS_ALARM:
				if (alarmEnabled) {
					setAsSound(arrayIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_INDEX_PLUS_PLAY:
				playTrack(arrayIndex);
				break;
			case CONTEXT_INDEX_PLUS_PLAY_STREAM:
				playTrack(arrayIndex);
				break;
			case CONTEXT_INDEX_PLUS_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(arrayIndex);
						if (item2 != null) {
							String titleText = buildTrackTitle(item2);
							if (titleText.length() == 0) {
								// An item with neither title nor URI falls back to the activity
								// title for the share text.
								titleText = getString(R.string.listening_to,
										ThemeHelper.getActivityTitle(
												Audio77157.this,
												currentItemIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, titleText);
						} else {
							Toast.makeText(
									Audio77157.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio77157.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case CONTEXT_INDEX_PLUS_TRACK_INFO:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(arrayIndex);
					if (item2 != null) {
						item2.getTrackType().isLiveStream();
						// The item is stored before showDialog because onPrepareDialog for the
						// progress dialog reads it to pick and start a loader.
						trackInfoItem = item2;
						showDialog(GETTING_TRACK_INFO_DIALOG_ID);
					}
				}
				break;
			case CONTEXT_INDEX_PLUS_PAUSE:
				// Pause and stop act only when the service is playing this playlist and the chosen
				// row is its current track.
				if (isPlayingThisPlaylist() && playlist.isCurrentIndex(arrayIndex)) {
					audioService.refresh();
					audioService.setAutoAdvance(false);
					Intent pauseIntent = new Intent(audioService.getPauseAction(),
							null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case CONTEXT_INDEX_PLUS_STOP:
				if (isPlayingThisPlaylist() && playlist.isCurrentIndex(arrayIndex)) {
					audioService.refresh();
					audioService.setAutoAdvance(false);
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this,
							audioService.getClass());
					startService(stopIntent);
				}
				break;
			// Resets stored progress to 0 for the chosen track and, when it is the one playing,
			// also seeks to 0; the adapter is refreshed only if something changed.
			case CONTEXT_INDEX_PLUS_RESTART:
				if (audioService != null && playlist != null) {
					boolean changed;
					if (isPlayingThisPlaylist() && playlist.isCurrentIndex(arrayIndex)) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(arrayIndex), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(arrayIndex), 0);
						changed = true;
					} else {
						changed = false;
					}

					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// With the cache service bound the download starts directly with true as its third
			// argument; otherwise an intent with AUTOPLAY true does it. FORCE_STREAM below passes
			// false in both places. Live streams and items that are not downloadable are skipped.
			case CONTEXT_INDEX_PLUS_FORCE_CACHE:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(arrayIndex);
					if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheIntent
									.putExtra(
											"com.lanrera.fullmp3.tatadev.extra.FROM_URI",
											item2.getUri());
							cacheIntent
									.putExtra(
											"com.lanrera.fullmp3.tatadev.extra.AUTOPLAY",
											true);
							startService(cacheIntent);
						}
					}
				}
				break;
			case CONTEXT_INDEX_PLUS_FORCE_STREAM:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(arrayIndex);
					if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false ,false);
						} else {
							Intent cacheIntent = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheIntent
									.putExtra(
											"com.lanrera.fullmp3.tatadev.extra.FROM_URI",
											item2.getUri());
							cacheIntent
									.putExtra(
											"com.lanrera.fullmp3.tatadev.extra.AUTOPLAY",
											false);
							startService(cacheIntent);
						}
					}
				}
				break;
			case CONTEXT_INDEX_PLUS_REMOVE_FROM_CACHE:
				// Cancelling a download needs the bound cache service; there is no intent path
				// here.
				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(arrayIndex);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				break;
			// Deletion works directly through the bound cache service or by a DELETE intent when
			// it is not bound.
			case CONTEXT_INDEX_PLUS_DELETE_FROM_CACHE:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(arrayIndex);
					if (item2 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(item2.getUri());
						} else {
							Intent cacheIntent = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheIntent
									.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
											item2.getUri());
							startService(cacheIntent);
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
    
    /**
     * True if the audio service is playing this activity's playlist.
     */
    final boolean isPlayingThisPlaylist() {
    	// Uses Playlist.matches rather than reference equality, so a reloaded copy of the same
    	// playlist still counts as this one.
    	return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /** Stops the progress timer and shows the current time. */
    private void stopProgressTimer() {
    	// Does nothing until setCurrentTime has found the time view.
    	if (progressUpdater != null && currentTimeView != null) {
    		progressUpdater.stop();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }

    void startProgressTimer() {
    	if (progressUpdater != null) {
    		progressUpdater.start();
    	}
    }
    
    /**
     * Returns true if this device supports a phone service. This
     * is used to hide the ringtone option.
     */
    private boolean hasPhoneService() {
    	// Assumes a phone when the TelephonyManager is unavailable; only PHONE_TYPE_NONE counts as
    	// no phone service.
    	boolean hasPhoneService = true;
    	TelephonyManager telephonyService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyService != null) {
        	int devicePhoneType = telephonyService.getPhoneType();
        	if (devicePhoneType == TelephonyManager.PHONE_TYPE_NONE) {
    		    hasPhoneService = false;
    	    }
        }
        return hasPhoneService;
    }

    /**
     * Share text is chosen in order: the service's now-playing text unless it is the no-track
     * placeholder, plus a shared URI; otherwise the local playlist's current item; otherwise the
     * activity title.
     */
    private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShared()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				shareText = buildTrackTitle(playlist.getCurrentItem());
			}
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
					ThemeHelper.getActivityTitle(Audio77157.this,
							currentItemIndex));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

		return shareIntent;
    }
	
    /**
     * Shows the progress spinner in place of the refresh menu item, or
     * remembers to do so once the item exists.
     */
    private void showRefreshProgress() {
    	// Before the options menu exists the request is kept in refreshing, which
    	// onCreateOptionsMenu honours and which is saved as StartProgressWhenActionReady.
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshing = false;
    	} else {
    		refreshing = true;
    	}
    }

    /**
     * Swaps the ActionBar menu item back to the refresh icon to enable the user
     * to perform another refresh.
     */
    final void hideRefreshProgress() {
    	// Clearing refreshing even without a menu item keeps a pending spinner from appearing once
    	// the menu is created.
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
		refreshing = false;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
    }
    
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		} 
		int id = v.getId();
		// Play sends the local current index, or 0 without a playlist, after handing the playlist
		// to the service.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent playIntent = new Intent(audioService.getPlayAction(),
						null, this,
						audioService.getClass());
				playIntent.putExtra(
						"com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra(
						"com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE",
						0);
				startService(playIntent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getPauseAction(),
						null, this,
						audioService.getClass());
				startService(pauseIntent);
			}
		}  else if (id == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(),
						null, this,
						audioService.getClass());
				startService(stopIntent);
			}
		} else if (id == R.id.prev) {
			// Skipping goes through the service only when it plays this playlist; otherwise only
			// the local playlist moves and the list is redrawn.
			if (isPlayingThisPlaylist()) {
				Intent backIntent = new Intent(audioService.getPreviousAction(),
						null, this,
						audioService.getClass());
				startService(backIntent);				
			} else if (playlist != null) {
				// If the service isn't running, at least change the playlist
				// so that when it does run it does what the user wants.
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				Intent skipIntent = new Intent(audioService.getNextAction(),
						null, this,
						audioService.getClass());
				startService(skipIntent);
			} else if (playlist != null) {
				// If the service isn't running, at least change the playlist
				// so that when it does run it does what the user wants.
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Toggles between the two orders based on the stored value, not on the local playlist.
			if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
				setPlaylistMode(PlayOrder.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlayOrder.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode repeatMode = getRepeatMode();
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
			switch (repeatMode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(
						RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF,
						getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}

	}

    @Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// The content view must be set before any findViewById below.
		setContentView(R.layout.audio_list);
		
        // Inflate the music controls.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
        	controlsStub.setLayoutResource(R.layout.music_controls);
        	// NO_ID keeps the inflated layout's own root id instead of replacing it with the
        	// stub's id.
        	controlsStub.setInflatedId(View.NO_ID);
        	View controlsView = controlsStub.inflate();
            TextView trackTitleView;
        	if (controlsView != null) {
                trackTitleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                	    // A colour string the parser rejects leaves the title's default colour.
                	    trackTitleView.setTextColor(com.lanrera.fullmp3.tatadev.ColorParser.parseColor("#bebebe"));
                	} catch (IllegalArgumentException e) {}
                }
        	} else {
        		controlsStub.setVisibility(View.GONE);
        	}
        }
        
        // Add button click handler
		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

        ImageButton skipPrev = (ImageButton)findViewById(R.id.prev);
        if (skipPrev != null) {
	        skipPrev.setOnClickListener(this);
        }            

        ImageButton skipNext = (ImageButton)findViewById(R.id.next);
        if (skipNext != null) {
	        skipNext.setOnClickListener(this);
        }                
        
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
        	shuffleBox.setOnClickListener(this);
        }        
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }        

        if (currentItemIndex == -1) {
    		currentItemIndex = ThemeHelper.getThemeId(this);
    	}

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
    		ThemeHelper.setupActionBar(ab, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
    		ThemeHelper.applyTheme(this, ab, currentItemIndex);
        }
        
		final ListView listView = getListView();

		registerForContextMenu(listView);
        
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// The frosting is a dark grey at alpha 0x7F, about half of full opacity, over the
			// background.
			frosting.setBackgroundColor(0x7F333333);
		}
		
		// Restores the track info dialog fields, status text and refresh flags that
		// onSaveInstanceState wrote under the same keys.
		if (state != null) {
			// Handle track info state.
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			trackInfoItem = state.getParcelable("GettingTrackInfo");
			trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
			
			// Handle other state.
			statusText = state.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
            refreshing = state.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}

		// Sync is off by default on every create; only updateListAdapter acts on it.
		needsPlaylistSync = false;
        // When the manager is not already loading, an expandable track list is loaded from the
        // saved file and a fixed one is built here from the resource arrays. The max age is 0
        // while a track info dialog is being restored, and otherwise 86400000 ms, that is 24 × 60
        // × 60 × 1000, one day.
        if (!Audio77157_PlaylistManager.isLoading(this)) {
        	playlistExpandable = Playlist.isExpandable(this,
            		R.array.Audio77157_track_types,
            		R.array.Audio77157_track_files);
			if (playlistExpandable ) {
				needRefreshAction = true;
				long maxAgeInMillis = 0;
				if (!showingTrackInfo && trackInfoItem == null) {
					maxAgeInMillis = 86400000L;
				}
				loadPlaylist(maxAgeInMillis);
			} else {
				// Not expandable, so build the playlist here.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
						.setFolder("Audio77157/playlist_510450_442089_77157")
						.setTracks(
								this,
								R.array.Audio77157_track_files,
								R.array.Audio77157_track_titles,
								R.array.Audio77157_track_descriptions,
								R.array.Audio77157_track_types)
						.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setClassName(getClass().getName())
						.build();

				updateListAdapter(listView);
			}
        } else {
        	// A load already in progress, for example across a rotation, is not restarted; the
        	// expandable flag is computed only when no saved state supplied it, and the spinner is
        	// shown if the manager is expanding.
        	if (state == null) {
				playlistExpandable = Playlist.isExpandable(this,
        			R.array.Audio77157_track_types,
        			R.array.Audio77157_track_files);
				needRefreshAction = playlistExpandable;
        	}
        	if (Audio77157_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }

		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ServiceHelper.initialize(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);            
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
    }

    /**
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Entries are added only for a valid playlist index. Each item id is the raw row position
		// without listOffset, which onContextItemSelected adds back; the ringtone entry also needs
		// a phone service.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int arrayIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(arrayIndex)) {
			AudioItem item = playlist.getItem(arrayIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(CONTEXT_INDEX_PLUS_TRACK_INFO,
						info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasPhoneService()) {
			    menu.add(CONTEXT_INDEX_PLUS_RINGTONE, info.position, 0,
					    R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
			    menu.add(CONTEXT_INDEX_PLUS_NOTIFICATION, info.position, 0,
			         R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
			    menu.add(CONTEXT_INDEX_PLUS_ALARM, info.position, 0,
			         R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
			    menu.add(CONTEXT_INDEX_PLUS_SHARE, info.position, 0,
			         R.string.audio_context_menu_share);
			}
		}
    }
    
    /**
		 * @see android.app.Activity#onCreateDialog(int)
		 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Both dialogs are removed rather than dismissed, so the next showDialog builds fresh
		// views that onPrepareDialog fills.
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG_ID:
			trackInfoView = LayoutInflater.from(this)
					.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(TRACK_INFO_DIALOG_ID);
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							removeDialog(TRACK_INFO_DIALOG_ID);
						}

					}).create();
			break;
			case GETTING_TRACK_INFO_DIALOG_ID:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
					}
				});
				break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	 
    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
    	// Inflate the menu.
                
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.audio_list_options_menu, optionsMenu);
        
        // Give the share provider its history file and share intent.
		if (shareProviderEnabled) {
			// The share intent is built once when the menu is created, so it reflects the track
			// playing at that moment.
			MenuItem shareItem = optionsMenu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			optionsMenu.removeItem(R.id.share);
		}
		
        inflater.inflate(R.menu.default_options_menu, optionsMenu);

        // Without a refresh action the item is removed and the reference dropped, so show and hide
        // progress fall back to the flag only.
        if (needRefreshAction) {
			refreshMenuItem = optionsMenu.findItem(R.id.refresh);
			// Show the spinner if a refresh started before the menu existed.
			if (refreshing) {
				showRefreshProgress();
			}
        } else {
        	refreshMenuItem = null;
        	optionsMenu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(optionsMenu);
    }    
	
	@Override
	protected void onDestroy() {
		// Cancels a running track info loader, stops the progress timer and drops the service
		// reference so callbacks after destruction see no service.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
        
		AudioService audioService = this.audioService;

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}		
		
		trackInfoItem = null;
		if (progressUpdater != null) {
			progressUpdater.stop();
		}
		this.audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The row position plus listOffset gives the playlist index to play.
    	int arrayIndex = listOffset + position;
        // Play the clicked track.
    	if (arrayIndex >= 0) {
			playTrack(arrayIndex);
    	}
        super.onListItemClick(l, v, position, id);
    }
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		// The shuffle items apply the mode but leave handled false, so ThemeHelper and the
		// superclass also see the item; the repeat items count as handled only when a playlist
		// exists.
		switch (item.getItemId()) {
        	case R.id.stop:
		        if (audioService != null) {
			        Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this,
							audioService.getClass());
			        startService(stopIntent);
		        }
        	    break;
        	case R.id.refresh:
        		savePlaylistPosition();
        		expandPlaylist();
	    		break;
        	case R.id.share:
        		Intent shareIntent = buildShareIntent();
        		startActivity(shareIntent);
        		break;
        	case R.id.shuffle_mode_on:
        		setPlaylistMode(PlayOrder.SHUFFLE, null);
        		handled = false;
        		break;
        	case R.id.shuffle_mode_off:
        		setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        		handled = false;
        		break;
        	case R.id.repeat_mode_off:
        		if (playlist != null) {
        		    setRepeatMode(RepeatMode.OFF, null);
        		} else {
        			handled = false;
        		}
        		break;
        	case R.id.repeat_mode_single:
        		if (playlist != null) {
        		    setRepeatMode(RepeatMode.ONE_TRACK, null);
        		} else {
        			handled = false;
        		}
        		break;
        	case R.id.repeat_mode_all:
        		if (playlist != null) {
        		    setRepeatMode(RepeatMode.ALL_TRACKS, null);
        		} else {
        			handled = false;
        		}
        		break;
        	case R.id.goto_current_track:
    			if (playlist != null) {
    				AudioService currentService = audioService;
    				// Scrolls to the current track only when the service has one and plays this
    				// playlist at a valid index; every other case shows the no-current-track
    				// toast.
    				if (currentService != null && currentService.hasCurrentTrack() && playlist.matches(currentService.getPlaylist())
    						&& playlist.isValidIndex(playlist.getCurrentIndex())) {
    					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
    					break;
    				}
    			}
    			Toast.makeText(this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
    			break;
            default:
        		handled = false;
        		break;
        }

		// Items not handled above are offered to ThemeHelper first and then to the superclass.
		if (!handled && !ThemeHelper.onOptionsItemSelected(this, item)) {
			if (!super.onOptionsItemSelected(item)) {
			} else {
				handled = true;
			}
		} else {
			handled = true;
		}

		return handled;
	}
    
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saving on every pause keeps the stored scroll position current for the next
		// updateListAdapter.
		savePlaylistPosition();
		retainingConfig = false;
	}

	/**
	 * @see android.app.Activity#onPrepareDialog(int,
	 *      android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case TRACK_INFO_DIALOG_ID:
			// Each field shows its heading, divider and text when non-empty and hides all three
			// otherwise, so missing metadata leaves no empty rows.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleTextView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleTextView != null) {
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						} else {
							titleTextView
									.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView
							.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null
							&& trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = trackInfoView
							.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = trackInfoView
							.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView
							.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							final ScrollView scrollView  = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posting defers the scroll until after layout, when the scroll
								// view has a height to scroll within.
								scrollView.post(new Runnable() {
						            @Override
						            public void run() {
						                scrollView.scrollTo(0, trackInfoScrollY);
						            }
						        });
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		case GETTING_TRACK_INFO_DIALOG_ID:
			// Chooses a loader by track type: a live stream is read from its URI by
			// StreamInfoTask, an asset through a file descriptor by MetadataLoadTask, and anything
			// else by RemoteInfoTask; the task is kept in trackInfoLoader so onDestroy can cancel
			// it.
			if (trackInfoItem != null) {
				AudioItem item = trackInfoItem;
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					TrackMetadataListener streamListener = new TrackMetadataListener(this, item);
					StreamInfoTask streamTask = new StreamInfoTask(
							streamListener);
					trackInfoLoader = streamTask;
					streamTask.execute(item.getUri());
				} else if (item.isAsset()) {
					trackInfoItem = item;
					TrackInfoUpdateListener metadataListener = new TrackInfoUpdateListener(this, item);
					MetadataLoadTask metadataTask = new MetadataLoadTask(
							metadataListener);
					trackInfoLoader = metadataTask;
					String uri;
					try {
						uri = item.getUri();
						// For folder "Audio77157/playlist_510450_442089_77157" and URI "a.mp3" the
						// asset path becomes that folder, a slash and "a.mp3"; an empty folder
						// leaves the URI unchanged.
						String folder = playlist != null ? playlist.getFolder() : "Audio77157/playlist_510450_442089_77157";
						if (folder != null && !"".equals(folder)) {
							uri = folder + "/" + uri;
						}
						AssetFileDescriptor assetFileDescriptor = getAssets()
								.openFd(uri);
						metadataTask.execute(assetFileDescriptor);
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoLoader = null;
						trackInfoItem = null;
						// The result runnable is posted rather than run inline, since this method
						// is still preparing the dialog.
						if (uiHandler != null) {
							uiHandler.post(new ShowTrackInfoRunnable157(this, item));
						}
					}
				} else {
					trackInfoItem = item;
					TrackInfoUpdateListener remoteListener = new TrackInfoUpdateListener(this, item);
					RemoteInfoTask remoteTask = new RemoteInfoTask(
							remoteListener);
					trackInfoLoader = remoteTask;
					remoteTask.execute(item.getUri());
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable157(this));
				}
			}
			break;
		default:
			break;
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the radio entry that matches the stored mode each time the menu opens.
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeMenu != null) {
				MenuItem modeItem = shuffleModeMenu.findItem(
						getPlaylistMode() == PlayOrder.SEQUENTIAL
								? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
			if (repeatModeMenu != null) {
				RepeatMode type = getRepeatMode();
				int itemId;
				
				switch (type) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				
				MenuItem modeItem = repeatModeMenu.findItem(itemId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
    
	/**
	 * @see android.app.Activity#onRestart()
	 * 
	 * Re-expands or reloads the playlist when this activity comes back
	 * into view.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists react: an EXPANDED status expands again, SAVED reloads with a
		// one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
				
			// Ask the playlist manager for its status.
			PlaylistStatus status = Audio77157_PlaylistManager
					.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else 	if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore ListActivity selection.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
    	super.onResume();
 
    	// Applied once and cleared, so later resumes keep the user's current scroll.
    	if (listState != null) {
            getListView().onRestoreInstanceState(listState);                
            listState = null;
    	}
   	
		LifecycleHelper.onResume(this);
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
        // Save ListActivity selection.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the dialog is showing; otherwise the previous
		// trackInfoScrollY is kept.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
		        View scrollView  = trackInfoView.findViewById(R.id.scrollview);
		        if (scrollView != null) {
		        	trackInfoScrollY = scrollView.getScrollY();
		        	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
		        }
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
		
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
		outState.putString("StatusText", statusText);
	}
    
	/**
	 * @see android.app.Activity#onStart()
	 *
	 * Binds to the audio service and registers the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ThemeHelper.setActionBarTheme(getSupportActionBar(), currentItemIndex);
		streamType = PodcastPreferences.getPlayerType(this);

        // serviceBinding blocks a second bind while the first is still pending; the START intent
        // carries player type 0.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent playIntent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
        	playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!serviceBound) {
        	serviceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
		if (audioServiceReceiver == null) {
            // Create broadcast receiver to get events back from the service.
        	IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
        	filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
        	filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
        	filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new AudioServiceReceiver();
        	if (audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, filter);
        	}
        }
        
        if (setRingtoneReceiver == null) {
            // Create broadcast receiver to get events back from the service.
        	IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new SetRingtoneReceiver();
        	if (setRingtoneReceiver != null) {
        		registerReceiver(setRingtoneReceiver, filter);
        	}
        }

        if (playlistManagerReceiver == null) {
            // Create broadcast receiver to get events back from the playlist manager service.
        	IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new PlaylistManagerReceiver();
        	if (playlistManagerReceiver != null) {
        		registerReceiver(playlistManagerReceiver, filter);
        	}
        }
        
        // Runs last so the seek bar reflects a service that was already connected.
        refreshSeekBar();
	}

	/**
	 * @see android.app.Activity#onStop()
	 *
	 * Save playlist if it's been expanded.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Saving is skipped while the manager is already saving.
		if (playlistExpandable && !Audio77157_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		// Unbinds an established connection or a bind still pending, and clears both flags.
		if (serviceConnected || serviceBinding) {
			unbindService(playbackConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (serviceBound) {
			unbindService(cacheConnection);
			serviceBound = false;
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
		
		// Dropping the cached views makes the next refreshSeekBar and setTrackTitle look them up
		// again.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

    /**
     * Switches the seek bar to the currently-playing item.
     */
    final void refreshSeekBar() {
		// Looks the seek bar up on every call. It is enabled only while the service plays this
		// playlist; its maximum is the duration, and a position or duration of -1 shows "0:00".
		// The listener is installed again on each call.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
			        
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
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
					
					// The position runnable is scheduled only while playing, one second ahead.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener157(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
    }
    
    final void savePlaylist() {
		// The playlist must be handed to the manager before the SAVE intent starts, because the
		// manager saves its current playlist.
		Intent saveIntent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.action.SAVE",
				null, this,
				Audio77157_PlaylistManager.class);
		saveIntent
				.putExtra(
						"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
						"Audio77157_playlist.json");

		// Hand the playlist to the manager before saving.
		Audio77157_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
    }
    
    /**
     * Receives state, position, text and error broadcasts from the audio service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        
		@Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	// Broadcasts are ignored unless the service's playlist matches this one, so events
        	// from other playlists leave this screen alone.
        	if (isPlayingThisPlaylist()) {
                if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                	String stateString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                	intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                	PlaybackState state = PlaybackState.valueOf(stateString);
                	
                	switch (state) {
						// Stopped resets the seek bar and time, shows play and blanks the title
						// unless it already shows the no-track placeholder.
						case Stopped: {
							if (seekBar == null) {
								seekBar = (SeekBar) findViewById(R.id.seekbar);
							}
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTime("0:00");
							updatePlayPauseButtons(false);
							stopProgressTimer();
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								setTrackTitle("");
							}
							break;
						}
						// Preparing shows pause and the new title at once, before playback starts.
						case Preparing: {
							if (audioService != null) {
								setTrackTitle(audioService.getNowPlayingText());
							}
							updatePlayPauseButtons(true);
							stopProgressTimer();
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTime("0:00");
							break;
						}
						case Playing: {
							refreshSeekBar();
							updatePlayPauseButtons(true);
							stopProgressTimer();
							break;
						}
						// Paused shows play and starts the progress timer.
						case Paused:
		   					updatePlayPauseButtons(false);
		   					startProgressTimer();
		   					break;
						default:
							break;
                	}
    				// The list is redrawn after every state change so rows reflect the new
    				// playback state.
    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    			if (adapter != null) {
	    				adapter.notifyDataSetChanged();
	    			}
                } else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                	if (seekBar != null) {
                		int seekPosition = intent
        						.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                		seekBar.setProgress(seekPosition);
                		setCurrentTime(TimeFormatter
        						.format(seekPosition));
                	} else {
                		// Ignore when seek bar not initialized.
                	}
                } else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                	String nowPlayingText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                	// An empty text becomes the no-track placeholder; while the service is stopped
                	// any other text is blanked unless the placeholder is already shown.
                	if (nowPlayingText == null || nowPlayingText.length() == 0) {
                		nowPlayingText = getString(R.string.no_track);
                	} else {
                		if (audioService != null && audioService.getState() == PlaybackState.Stopped) {
                			if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
        						nowPlayingText = "";
                			}
                		}
                	}
            		setTrackTitle(nowPlayingText);
                } else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                	String errorText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                	if (errorText != null) {
                		setTrackTitle(errorText);
                	}
                }
        	} else {
        		// Ignore. It's from some other playlist.
        	}
        }
    }

    /**
     * Receives broadcasts from the audio cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    
    /**
     * Receives load, expand, save and error broadcasts from the playlist
     * manager.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if ("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            	// Worked out before the local playlist is replaced, so it compares the service's
            	// playlist with the old one; a service with no playlist counts as ours.
            	boolean audioServiceHasOurPlaylist = audioService != null
            			&& (audioService.getPlaylist() == null
            			|| audioService.getPlaylist().matches(playlist));
            	RepeatMode mode = getRepeatMode();
            	PlayOrder playlistMode = getPlaylistMode();
        		Playlist currentPlaylist = Audio77157_PlaylistManager.getCurrentPlaylist();
        		if (currentPlaylist != null) {
        			playlist = currentPlaylist;
        			// The modes stored in preferences override those carried in the loaded
        			// playlist.
        			playlist.setRepeatMode(mode);
        			playlist.setPlayOrder(playlistMode);
        			applyPlaylist(playlist);
        			updateListAdapter(getListView());
        			
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());

        			savePlaylist();
                    
                    if (audioServiceHasOurPlaylist) {
                    	audioService.setPlaylist(playlist);
                    	audioService.refresh();
                    }
                    refreshSeekBar();
                    
					// A paused service playing this playlist restarts the progress timer after the
					// reload.
					if (audioService != null && isPlayingThisPlaylist()
							&& audioService.getState() == PlaybackState.Paused) {
						startProgressTimer();
					}
        		}
        	} else if ("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        		// The playlist needs expanding, so do that now.
        		expandPlaylist();
        	} else if ("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            	boolean audioServiceHasOurPlaylist = audioService != null
            			&& (audioService.getPlaylist() == null
            			|| audioService.getPlaylist().matches(playlist));
            	RepeatMode mode = getRepeatMode();
            	PlayOrder playlistMode = getPlaylistMode();
        		Playlist currentPlaylist = Audio77157_PlaylistManager.getCurrentPlaylist();
        		if (currentPlaylist != null) {
        			playlist = currentPlaylist;
        			playlist.setRepeatMode(mode);
        			playlist.setPlayOrder(playlistMode);
        			applyPlaylist(playlist);
        			updateListAdapter(getListView());
        			
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());
                    
                    if (audioServiceHasOurPlaylist) {
                    	audioService.setPlaylist(playlist);
                    	audioService.refresh();
                    }
        		}
        		// The spinner is hidden even when the manager supplies no playlist.
        		hideRefreshProgress();
        	} else if ("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	        } else if ("com.lanrera.fullmp3.tatadev.Audio77157.PlaylistManager.broadcast.ERROR".equals(action)) {
	   			String statusString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
                if (statusString != null) {
	        		PlaylistStatus status = PlaylistStatus.valueOf(statusString);
	        		switch (status) {
	        			// Only an expansion failure hides the spinner; other error statuses change
	        			// nothing here.
	        			case ERROR_EXPANDING:
			        		hideRefreshProgress();
	        		        break;
	        		     default:
	        		    	 break;
	        		}
	        	}
	        }
		}
	}

    /**
     * Fires when we receive the results of using this as a ringtone,
     * notification, or alarm.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	} else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
	        }
		}
	}
}
