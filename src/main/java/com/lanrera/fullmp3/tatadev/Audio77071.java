/*
 * Hosts a list screen for one fixed set of audio tracks, with a playback control bar and a context
 * menu for each row. The track list either comes straight from resource arrays or is loaded,
 * expanded and saved by Audio77071_PlaylistManager, which answers through a broadcast receiver
 * registered in onStart. Playback is handed to AudioService and downloads to AudioCacheService.
 * Both services are bound in onStart and unbound in onStop, so most actions check for a null
 * service and some fall back to sending an Intent instead. Shuffle and repeat modes are stored in
 * the PREFS_KEY preferences and copied onto both the activity's playlist and the service's
 * playlist, while the list scroll position goes to the activity's private preferences.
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

public class Audio77071 extends SherlockListActivity
	implements View.OnClickListener {
	private static boolean sFirstLaunch = true;
	/**
	 * Shared by all instances of this activity; onCreate asks it whether the action bar should
	 * show home-as-up for the "list" screen.
	 */
	private static HomeUpHelper homeAsUpPolicy = new HomeUpHelper();
	
	/**
	 * Name of the shared preferences file that holds the repeat and play-order modes. The list
	 * position is written with getPreferences instead, which is a separate file.
	 */
	private static final String PREFS_KEY = "com.lanrera.fullmp3.tatadev.AudioActivity";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	/**
	 * These four keys are written by saveListPosition into getPreferences(MODE_PRIVATE). Only
	 * LIST_INDEX_KEY and LIST_TOP_KEY are read back, by updateListView.
	 */
	private static final String PLAYER_STATE_KEY = "playerState"; 
	private static final String CURRENT_TRACK_KEY = "currentTrack"; 
	private static final String LIST_INDEX_KEY = "listIndex"; 
	private static final String LIST_TOP_KEY = "listTop";
	
	/**
	 * 86400000 ms is 24 hours. onCreate and onRestart pass it as the maximum age when they load
	 * the saved playlist. onCreate passes 0 instead while a track info dialog is being restored.
	 */
	private static final long PLAYLIST_MAX_AGE_MS = 86400000L;
	
	/**
	 * Ids for showDialog and onCreateDialog. A context menu choice shows
	 * TRACK_INFO_PROGRESS_DIALOG first, and its onPrepareDialog starts the fetch that later fills
	 * TRACK_INFO_DIALOG.
	 */
	private final static int ABOUT_DIALOG = 0;
	private final static int TRACK_INFO_DIALOG = 2;
	private final static int TRACK_INFO_PROGRESS_DIALOG = 3;
		
	/**
	 * The activity's own copy of the playlist. It can differ from the service's playlist, so the
	 * code compares the two with matches before acting on playback.
	 */
	Playlist playlist;
	PlaylistLoader playlistSource;
	private MenuItem refreshMenuItem;
	private Audio77071AudioServiceReceiver audioServiceReceiver;
	private Audio77071SetRingtoneReceiver setRingtoneReceiver;
	private Audio77071PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * -1 means no theme has been read yet. onCreate replaces it once from ThemeHelper.
	 */
	int themeId = -1;
	/**
	 * Replaced on each onServiceReady call, after the previous task is cancelled, and cancelled
	 * and cleared in onStop.
	 */
	private CacheSyncTask18 playlistLoadTask;
 	/**
 	 * True when the resource arrays describe a playlist that must be expanded by the playlist
 	 * manager. It gates saving in onStop and reloading in onRestart, and it survives recreation
 	 * through the instance state.
 	 */
 	private boolean playlistExpandable;
 	/**
 	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu or is removed.
 	 */
 	private boolean needsActionRefresh;
 	/**
 	 * Means a refresh progress indicator was requested before the refresh menu item existed.
 	 * showRefreshProgress clears it as soon as it can apply the indicator.
 	 */
 	private boolean refreshInProgress;
 	private PlayerType playerType = PlayerType.STREAM;
 	
	/**
	 * onCreate clears this flag. updateListView consumes it once, when both a playlist and a
	 * service exist, to restart playback from track 0.
	 */
	boolean needsPlaylistRefresh;
	
	/**
	 * A single Toast is kept so that quick successive messages replace each other's text instead
	 * of queueing.
	 */
	private Toast toast = null;
	
	/**
	 * Holds the ListView state between onRestoreInstanceState and onResume, where it is applied
	 * once and then cleared.
	 */
	private Parcelable savedListState;
	/**
	 * Added to a list row position to get a playlist index, and subtracted to go from a playlist
	 * index back to a row.
	 */
	private int listOffset;
		
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageView frostingImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	private TextView trackTitleView;
	private View trackInfoView;
		
	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing so
	 * onSaveInstanceState can store it.
	 */
	String statusText;
	private int lastRotation = -1;
	
	/**
	 * True while TRACK_INFO_DIALOG should show the trackInfo* fields. It is saved and restored
	 * with the instance state.
	 */
	boolean showingTrackInfo;
	/**
	 * The track whose information is being fetched. It is saved under "GettingTrackInfo" and, when
	 * present on restore, makes onCreate load the playlist with a maximum age of 0.
	 */
	AudioItem pendingTrackItem;
	InfoTask infoLoadTask;
	/**
	 * The six trackInfo* strings feed the track info dialog. clearTrackInfo nulls them before a
	 * new fetch, and onSaveInstanceState and onCreate carry them across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * serviceBinding is set when this activity calls bindService on the audio service. onStop
	 * unbinds if either it or serviceBindRequested is set, then clears both.
	 */
	private boolean serviceBinding = false;
	boolean serviceBindRequested = false;
	/**
	 * These flags decide which context menu entries and menu actions are offered. All start
	 * enabled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
  /*
   * Seekbar and time text
   */
	private static final int SEEK_UPDATE_INTERVAL = 1000;
	/**
	 * Looked up lazily, always looked up again by updateSeekBar, and cleared in onStop.
	 */
	SeekBar seekBar;
	boolean blinkVisible = false;

	/**
	 * Carries the results of a failed or finished track info fetch back to the main thread as
	 * posted runnables.
	 */
	private final Handler uiHandler = new Handler();
	
  /*
   * ProgressTimer
   */
	ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnable27(this));
	
	/*
     * Audio Service
     */
    AudioService audioService;
    /**
     * The same connection object must be passed to both bindService calls and to unbindService in
     * onStop.
     */
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection17(this);

  /*
   * AudioCacheService
   */
    boolean cacheServiceBound;
    /**
     * Null whenever the cache service is not bound. Download and delete then fall back to
     * startService with an action Intent, while cancel and reset do nothing.
     */
    AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection44(this);
	
  /*
   * Runnable that updates seek position and time
   */
    Runnable seekUpdateRunnable = new ProgressUpdater12(this);

	// **************************************
  // **************************************
  // UI Helper Routines
  // **************************************
  // **************************************
    private String buildTrackLabel(AudioItem audioItem) {
		// Builds the text shared for one row. Title with artist "A" and year "1999" but no album
		// gives "Title (A, 1999)". With no title the URI is used, and with neither the label is
		// empty. A null item also yields an empty label, which is not wrapped in listening_to.
		String trackLabel = "";
    	if (audioItem != null) {
			trackLabel = audioItem.getTitle();
			if (trackLabel == null || trackLabel.length() <= 0) {
				String uri = audioItem.getUri();
				if (uri == null || uri.length() <= 0) {
					//no title was found
					trackLabel = "";
				} else {
					trackLabel = audioItem.getUri();
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					trackLabel += " (";
					if (hasArtist) {
						trackLabel += artist;
						if (hasAlbum) {
							trackLabel += ", " + album;
						}
						if (hasYear) {
							trackLabel += ", " + year;
						}
					} else if (hasAlbum) {
						trackLabel += album;
						if (hasYear) {
							trackLabel += ", " + year;
						}
					} else if (hasYear) {
						trackLabel += year;
					}
					trackLabel += ")";
				}
				// A shared URI is appended after the title and metadata with one space. For
				// example, "Song (A)" with URI "u" becomes "Song (A) u".
				if (audioItem.isUriShared()) {
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}
					trackLabel += audioItem.getUri();
				}
			}
		}
		// A non-empty label is wrapped in the listening_to format string. An empty label stays
		// empty, so callers can test its length and use their own fallback.
		return trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : "";
	}
    
    /**
     * Checks run in order: external storage mounted, playlist present, item found, not a live
     * stream, and telephony available. The first check that fails shows a toast. Only when all
     * pass does SetRingtoneService start, with the item, the playlist folder and the type. type
     * must be one of the three RingtoneManager types, or getRingtoneTypeName throws on the error
     * paths.
     */
    private void setAsRingtone(int position, int type) {
		// Check whether the SD card is mounted
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				// An out-of-range position leaves audioItem null, which gives the "could not get
				// selected item" toast instead of an exception.
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent setRingtoneIntent = new Intent(this,
								SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", audioItem);
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneIntent);
					} else { // device without telephony
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
     * Asks the playlist manager to load the saved JSON playlist, giving the same file name that
     * savePlaylist and expandPlaylist use. The result comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast to playlistManagerReceiver, which is only registered between
     * onStart and onStop.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
    	// Ask the playlist manager to load the saved playlist
		Intent launchIntent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77071.PlaylistManager.action.LOAD",
				null, this, Audio77071_PlaylistManager.class);
		launchIntent.putExtra(
				"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
				"Audio77071_playlist.json");
		launchIntent
				.putExtra(
						"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMilliSecs);
		startService(launchIntent);
	}
    
    /**
     * The first call creates the adapter; later calls only swap in the current playlist. The
     * scroll position saved by saveListPosition is then restored, defaulting to row 0 at offset 0.
     * When a refresh is pending, playback restarts at track 0 if the service is playing anything,
     * or is paused on a different playlist. A service paused on a matching playlist is left alone.
     */
    void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77071));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt(LIST_INDEX_KEY, 0);
				int top = preferences.getInt(LIST_TOP_KEY, 0);
				((SherlockListActivity) this).getListView().setSelectionFromTop(index, top);
			}
			// The flag stays set, and the check is retried on a later call, until both the
			// playlist and the service are available.
			if (needsPlaylistRefresh && playlist != null && audioService != null) {
				boolean matchesPlaylist = playlist
						.matches(audioService.getPlaylist());
				if (audioService.isPlaying()
						|| (audioService.isPaused() && !matchesPlaylist)) {
					playTrack(0);
				}
				needsPlaylistRefresh = false;
			}
		}
	}
    
    private void setShuffleIndicator(PlayOrder mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			// Any play order other than SEQUENTIAL or SHUFFLE shows the "off" icon.
			switch (mode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
    
    /**
     * The mode goes to the activity's playlist first, which is reshuffled when SHUFFLE is chosen.
     * It then goes to the service's playlist, which is reshuffled only if there is no activity
     * playlist or its order differs from the activity's just-shuffled order. The mode name is
     * persisted and read back by getShuffleMode through PlayOrder.valueOf, so stored values must
     * stay enum constant names.
     */
    private void setShuffleMode(PlayOrder mode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
	    if (audioService != null) {
	    	servicePlaylist = audioService.getPlaylist();
	    }
	    if (servicePlaylist != null) {
	    	servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// When both playlists already report the same order, the service playlist is not
				// shuffled a second time, so the two keep the same order.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
	    }
		setShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PLAYLIST_MODE_KEY, mode.name());
				// commit writes synchronously, so a getShuffleMode call right after this sees the
				// new value.
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
    
    private void updateRepeatIndicator(RepeatMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (mode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
    
    /**
     * The mode is applied to the service and the activity playlist, each only if present, then
     * shown and persisted under REPEAT_MODE_KEY as the enum name for getRepeatMode to parse.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(REPEAT_MODE_KEY, repeatMode.name());
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

    /**
     * Null or empty text is ignored. Otherwise the one cached Toast has its text replaced and is
     * shown again.
     */
    private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// only show one toast at a time
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
    /**
     * Pause shows only when playing is true and the service is on this playlist; in every other
     * case play shows. Exactly one of the two buttons is visible whenever both are found.
     */
    void updatePlayPauseButtons(boolean playing) {
		boolean thisPlaylistPlaying = (playing && isPlayingThisPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (thisPlaylistPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (thisPlaylistPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
    
    // Whether the given track has already been downloaded to the cache
    boolean isCachedFile(String uri) {
    	// True only when the cache service is bound, the URI is non-empty, and a file exists at
    	// the path the cache service maps that URI to.
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * index is a playlist index and is also used as the adapter position, so the two must line up.
     * The playlist's current index moves even when no service is bound; playback starts only with
     * a service. The service gets this playlist, auto-advance off, and a play Intent carrying
     * TRACK_INDEX.
     */
    private void playTrack(int index) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
    	}
		AudioItem audioItem = (AudioItem) getListAdapter()
				.getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoAdvance(false);
				Intent playerServiceIntent = new Intent(
						audioService.getPlayAction(), null, this,
						audioService.getClass());
				playerServiceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
				startService(playerServiceIntent);
				// Clearing the cached title view makes the next updateSeekBar fill the title again
				// from the service's now-playing text.
				trackTitleView = null;
				
				// If no bind was requested yet, a bind is started. Otherwise the seek bar is
				// refreshed straight away from the already connected service.
				if (serviceBindRequested == false) {
					serviceBinding = true;
					bindService(playerServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
    
    /**
     * Hands a newly loaded playlist to the service without losing the track it is on. When the
     * service playlist is not the activity's own playlist and does not match the new one, nothing
     * changes. When it matches, the new playlist's current index is pointed at the service's
     * current item, and the service's state is copied before the swap. With no service playlist,
     * the new playlist is set directly.
     */
    void mergePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.checkState();
				if (oldPlaylist.isEqualTo(playlist) == false) {
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					int index = oldPlaylist.getCurrentIndex();
					// The old index is trusted only if it still names the service's current item.
					// Otherwise the item is searched in the new playlist, first as an item and
					// then by URI. For example, an item moved from 3 to 5 is found at 5, and an
					// item that is absent gives -1, which the isValidIndex check ignores.
					if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						//the old service playlist is no longer pointing at the current track,
						//so we need to find its position in the new playlist
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						//point the new playlist at the track that is playing
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// The new playlist takes over the service's state, such as playing or paused, so
				// the swap does not change what the player reports.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
    
    void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
    
    /**
     * Gives the user-facing name used in ringtone error toasts. Any value other than the three
     * RingtoneManager types throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}
    
    void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
    /**
     * statusText is stored even when the view is absent, so the title survives recreation and is
     * applied again in onCreate.
     */
    final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
    
    /**
     * Builds a fresh playlist with the folder, the current persisted play and repeat modes and
     * this class name. It is registered as the manager's current playlist, then an EXPAND request
     * goes out with the four track resource arrays, the JSON file name and save-after-expanding.
     * If the builder returns null, a toast is shown and the list is redrawn with the existing
     * playlist.
     */
    final void expandPlaylist() {
		// Ask the playlist manager to expand the playlist
		Intent launchIntent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77071.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio77071_PlaylistManager.class);
		PlaylistExpander builder = new PlaylistExpander(this);
		Playlist newPlaylist = builder.setFolder("Audio77071/playlist_510450_442089_77071")
			.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
			.setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName())
			.build();
		if (newPlaylist != null) {
			// The playlist is stored statically on the manager class before the Intent is sent, so
			// it is in place before the service handles EXPAND.
			Audio77071_PlaylistManager.setCurrentPlaylist(newPlaylist);
			launchIntent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio77071_track_files);
			launchIntent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio77071_track_titles);
			launchIntent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio77071_track_descriptions);
			launchIntent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio77071_track_types);
			launchIntent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
					"Audio77071_playlist.json");
			launchIntent
					.putExtra(
							"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(launchIntent);
			// Shows the spinner on the refresh item, or remembers to show it once the options menu
			// exists.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(((SherlockListActivity) this).getListView());
		}
	}
    
    /**
     * Reads the persisted repeat mode, defaulting to OFF when nothing is stored.
     * RepeatMode.valueOf throws IllegalArgumentException if the stored text is not a constant
     * name.
     */
    final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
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
     * Reads the persisted play order, defaulting to SEQUENTIAL. As with the repeat mode, the
     * stored text must be a PlayOrder constant name.
     */
    final PlayOrder getShuffleMode() {
		PlayOrder playlistMode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (settings != null) {
			playlistMode = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
    
    /**
     * Records the first visible row and the pixel top of its view, with top 0 when the list has no
     * children, for updateListView to restore. With a playlist present, its state name and current
     * index are also stored.
     */
    private void saveListPosition() {
		// Save current list position
        int index = ((SherlockListActivity) this).getListView().getFirstVisiblePosition();
		View v = ((SherlockListActivity) this).getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt(LIST_INDEX_KEY, index);
				ed.putInt(LIST_TOP_KEY, top);
				
				if (playlist != null) {
					ed.putString(PLAYER_STATE_KEY, playlist.getState().name()); 
					ed.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}
    
    /**
     * False whenever the service or the playlist is missing, so callers can use it as a guard
     * before touching audioService.
     */
    final boolean isPlayingThisPlaylist() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			result = (playlist.matches(audioService.getPlaylist()));
		}
		return result;
	}
    
    /**
     * Ends the blinking of the time and shows it. Does nothing until currentTimeView has been
     * looked up by setCurrentTimeText.
     */
    void startProgressTimer() {
		if (progressUpdater != null && currentTimeView != null) {
			progressUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Assumes telephony when no TelephonyManager is returned. Only an explicit PHONE_TYPE_NONE
     * counts as no telephony.
     */
    private boolean hasTelephony() {
		// A ringtone can only be set on devices with telephony
		boolean result = true;
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null && telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			result = false;
		}
		return result;
	}
    
    /**
     * Text is chosen in order. First comes the service's now-playing text, unless it is the
     * no_track placeholder, followed by the URI when it is shared. Next comes the label of the
     * activity playlist's current item. Last comes "listening to" with the activity title. For
     * example, a service on track "X" with an unshared URI gives listening_to("X").
     */
    private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0
					&& trackName.equals(getString(R.string.no_track)) == false) {
				text = getString(R.string.listening_to, trackName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShared()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += audioItem.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				text = buildTrackLabel(playlist.getCurrentItem());
			}
		}
		// Any path that produced nothing, such as a playing track whose text is the no_track
		// placeholder and whose URI is not shared, falls back to the activity title.
		if (text.length() == 0) {
			String showName = ThemeHelper.getActivityTitle(this, themeId);
			text = getString(R.string.listening_to, showName);
		}
		
		// Create the new Intent using the 'Send' action.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		// Set the MIME type
		shareIntent.setType("text/plain");

		// Add the relevant data to the Intent
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}
    
    /**
     * With a menu item present, the progress view is installed and the pending flag is cleared.
     * Without one, only the flag is set, and onCreateOptionsMenu calls this again once the item
     * exists.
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
	 * Returns the bar and the current time to zero without touching the total time.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Clears both the spinner and the pending flag, so a later onCreateOptionsMenu does not show
	 * it again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
    
    /**
     * The bar is enabled only while the service is on this playlist. Its max is the track
     * duration, and a position of -1 shows 0:00. While playing, seekUpdateRunnable is posted after
     * SEEK_UPDATE_INTERVAL, which is 1000 ms. A new SeekBarListener23 is attached on each call.
     * When another playlist is active, the bar is only disabled and keeps its old values.
     */
    final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}
		if (audioService != null && isPlayingThisPlaylist()) {
			seekBar.setEnabled(true);
			if (audioService.hasCurrentTrack()) {
				seekBar.setMax(audioService.getDuration());
								
				// The title is pulled from the service only after playTrack or onStop has dropped
				// the cached title view. This avoids overwriting a title that a broadcast already
				// set.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				if (currentPosition != -1) {
					seekBar.setProgress(currentPosition);
					setCurrentTimeText(TimeFormatter.format(currentPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				// A duration of -1 is shown as 0:00. Note that setMax above has already received
				// the raw duration.
				int duration = audioService.getDuration();
				if (duration != -1) {
					setTotalTimeText(TimeFormatter.format(duration));
				} else {
					setTotalTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(seekUpdateRunnable, SEEK_UPDATE_INTERVAL);
				}
			} else {
				seekBar.setProgress(0);
			}
			seekBar.setOnSeekBarChangeListener(new SeekBarListener23(this));
			updatePlayPauseButtons(audioService.isPlaying());
		} else {
			seekBar.setEnabled(false);
		}
	}
    
    /**
     * Registers the activity playlist on the manager and asks it to save to the same JSON file
     * that loadPlaylist reads. The manager reports back with a PLAYLIST_SAVED broadcast.
     */
    final void savePlaylist() {
		// Ask the playlist manager to save the playlist
		Intent launchIntent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77071.PlaylistManager.action.SAVE",
				null, this,
				Audio77071_PlaylistManager.class);
		launchIntent
				.putExtra(
						"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
						"Audio77071_playlist.json");
		Audio77071_PlaylistManager.setCurrentPlaylist(playlist);
		startService(launchIntent);
	}
    
    /**
     * Blinks the time while playback is paused.
     */
    void stopProgressTimer() {
		if (progressUpdater != null) {
			progressUpdater.start();

		}
	}
    
    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    void onServiceReady() {
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
		}
		playlistLoadTask = new CacheSyncTask18();
		playlistLoadTask.activity = this;
		playlistLoadTask.execute();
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
    void updateTrackInfoView() {
		infoLoadTask = null;
		pendingTrackItem = null;
	}

    /**
     * A new track information dialog opens scrolled to the top.
     */
    void prepareTrackInfo() {
		trackInfoScrollY = 0;
	}

    /**
     * Redraws both indicators from the persisted modes, not from the playlist objects.
     */
    void refreshIndicators() {
		setShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
    
    /**
     * Starts playback at playlist index 0 through playTrack, with the same service and bind
     * handling.
     */
    void playFirstTrack() {
		playTrack(0);
	}
    
  // **************************************
  // **************************************
  // Override Methods
  // **************************************
  // **************************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper sees the back press before the default handling finishes the
		// activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
  @Override
public void onClick(View src) {
		
		// Play hands this playlist to the service and starts at its current index, or at 0 without
		// a playlist. Pause and stop only forward an action Intent. Prev and next move the service
		// when it is on this playlist. Otherwise they only move the activity playlist's cursor and
		// redraw the rows, waiting for play.
		if (src != null) {
			switch (src.getId()) {
				case R.id.play: {
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
						
						Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						// PLAYER_TYPE 0 is sent with the play Intent, the same value onStart
						// passes when binding.
						playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
						playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
						startService(playIntent);
					}
					break;
				}
				case R.id.pause: {
					if (audioService != null) {
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
					break;
				}
				case R.id.stop: {
					if (audioService != null) {
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
					break;
				}
			case R.id.prev: {
				if (isPlayingThisPlaylist() == false) {
					//then we want to skip to the previous track and wait for the user
					//to click play before it starts playing
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				} else {
					// isPlayingThisPlaylist returned true here, so audioService is known to be
					// non-null.
					Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(previousIntent);
				}
				break;
			}				
			case R.id.next: {
				if (isPlayingThisPlaylist() == false) {
					//then we want to skip to the next track and wait for the user
					//to click play before it starts playing
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				} else {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				break;
			}
			// Only SEQUENTIAL turns shuffle on; any other stored order turns it off. The toast
			// confirms the new state.
			case R.id.indicator_shuffle_box: {
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			}
			// Each click advances the cycle OFF, then ONE_TRACK, then ALL_TRACKS, then back to
			// OFF, with a toast naming the new mode.
			case R.id.indicator_repeat_box: {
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
	    		break;
			}
			}
		}
	}
	
  /**
   * The item id carries the list row position, as added in onCreateContextMenu, and the group id
   * selects the action, so the group numbers here must match the ones used when items are added.
   * An id of -1 and unknown groups go to the superclass. Every known group returns true even when
   * its guard blocks the action.
   */
  @Override
public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean processed = false;
		int nonHeaderPosition = item.getItemId();
		if (nonHeaderPosition != -1) {
			// The row position is shifted by listOffset to get the playlist index used by every
			// branch below.
			int position = listOffset + nonHeaderPosition;
			switch (item.getGroupId()) {
			case 1: { //ringtone
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: { //notification sound
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: { //alarm sound
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case 4: { //share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String text = buildTrackLabel(audioItem);
							// An item without a title or URI gives an empty label, so the share
							// text falls back to "listening to" with the activity title.
							if (text.length() == 0) {
								text = ThemeHelper.getActivityTitle(this, themeId);
								text = getString(R.string.listening_to, text);
							}
							// Create the new Intent using the 'Send' action.
							shareIntent = new Intent(Intent.ACTION_SEND);

							// Set the MIME type
							shareIntent.setType("text/plain");

							// Add the relevant data to the Intent
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break; 
			}
			case 6: //Track Info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Only the item is remembered here. onPrepareDialog for
						// TRACK_INFO_PROGRESS_DIALOG starts the fetch.
						pendingTrackItem = audioItem;
						showDialog(TRACK_INFO_PROGRESS_DIALOG);
					}
				}
				break; 
			// Groups 11 and 12 differ only in the boolean given as download's last argument and in
			// the AUTOPLAY extra: true here, false in group 12. Live streams and non-downloadable
			// items are skipped.
			case 11: { //Select for download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && audioItem.getTrackType().isLiveStream() == false) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(),
										false, true);
							} else {
								Intent cacheIntent = new Intent(
										"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								cacheIntent
										.putExtra(
												"com.lanrera.fullmp3.tatadev.extra.FROM_URI",
												audioItem.getUri());
								cacheIntent
										.putExtra(
												"com.lanrera.fullmp3.tatadev.extra.AUTOPLAY",
												true);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			}
			case 12: { //Download in the background
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && audioItem.getTrackType().isLiveStream() == false) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent cacheIntent = new Intent(
										"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								cacheIntent
								.putExtra(
										"com.lanrera.fullmp3.tatadev.extra.FROM_URI", 
										audioItem.getUri()); 
								cacheIntent
								.putExtra(
										"com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", 
										false); 
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			}
			// Cancelling needs a bound cache service; without one the choice does nothing.
			case 13: { //Cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			}
			case 14: //Play
				playTrack(position);
				break; 
			case 15: //Play
				playTrack(position);
				break; 
			// Pause and stop act only when the chosen row is the current track of the playlist the
			// service is on. The service is refreshed and auto-advance is turned off before the
			// Intent goes out.
			case 16: //Pause
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 17: //Stop
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			// For the playing track, the player seeks to 0 and the stored progress for that URI is
			// reset. For any other track only the stored progress is reset, which needs the cache
			// service. The rows are redrawn only if something changed.
			case 18: { //Reset
				boolean changed = false;
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						changed = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							changed = true;
						}
					}
				}
				if (changed) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			// Deletes the cached file directly through the bound service, or through a DELETE
			// Intent to the cache service when it is not bound.
			case 19: { //Delete
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent cacheIntent = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheIntent
									.putExtra(
											"com.lanrera.fullmp3.tatadev.extra.FROM_URI",
											audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
			}
			processed = true;
		} else {
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}
	
  /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The control bar is inflated into the stub and the listeners are wired. The theme is read
		// once and the context menu is registered. Saved state is restored, then the playlist is
		// either loaded or built, unless the playlist manager is already busy. Finally the volume
		// keys are tied to the music stream.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				//color the track title in the controls bar
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// A color string the parser rejects is ignored, and the title keeps its
						// default color.
						int color = ColorParser.parseColor("#bebebe");
						trackTitleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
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

		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// themeId keeps any value already set and is read from ThemeHelper only while it is still
		// -1.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
    		ThemeHelper.setupActionBar(actionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
    		ThemeHelper.applyTheme(this, actionBar, themeId);
    	}
		
		ListView listView = ((SherlockListActivity) this).getListView();
		registerForContextMenu(listView);

		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			backgroundFrostingView.setBackgroundColor(0x7f333333);
		}
		
		// Read values from the "savedInstanceState"-object if the activity
		// is being re-created
		if (savedInstanceState != null) {
			// These keys mirror the ones written in onSaveInstanceState. Missing keys give false,
			// null or 0.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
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
			needsActionRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Cleared before any load starts. Something else must set it for updateListView to restart
		// playback.
		needsPlaylistRefresh = false;
		// When the manager is idle, an expandable playlist is loaded from the saved file, and a
		// fixed playlist is built directly from the four resource arrays and shown at once.
		if (Audio77071_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77071_track_types, R.array.Audio77071_track_files);
			if (playlistExpandable) {
				needsActionRefresh = true;
				
				if (showingTrackInfo == false && pendingTrackItem == null) {
					loadPlaylist(PLAYLIST_MAX_AGE_MS);
				} else {
					// A pending track info dialog makes the load use a maximum age of 0 instead of
					// 24 hours.
					loadPlaylist(0);
				}
			} else {
				playlist = new PlaylistExpander(this)
					.setFolder("Audio77071/playlist_510450_442089_77071")
					.setTracks(this,
						R.array.Audio77071_track_files,
						R.array.Audio77071_track_titles,
						R.array.Audio77071_track_descriptions,
						R.array.Audio77071_track_types)
					.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
	    			.setRepeatMode(getRepeatMode())
	    			.setClassName(getClass().getName())
					.build();
				updateListView(listView);
			}
		} else {
			// The manager is already loading or expanding, so nothing new is requested. On a fresh
			// start the expandable flag is recomputed; after recreation the restored one is kept.
			// The spinner is shown again only if expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio77071_track_types, R.array.Audio77071_track_files);
				needsActionRefresh = playlistExpandable;
			}
			if (Audio77071_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);
		
		ServiceHelper.initialize(this);
    	
    	// Records the display rotation at creation in lastRotation.
    	Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	if (defaultDisplay != null) {
			lastRotation = defaultDisplay.getRotation();
    	}
	}
	
	/**
	 * Each entry uses its action number as the group id and the raw list row as the item id, which
	 * onContextItemSelected decodes. Nothing is added for a position outside the playlist. The
	 * ringtone entry also needs telephony, matching the check in setAsRingtone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row position is shifted by listOffset to index the playlist. The un-shifted row is
		// what goes into each menu item.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				//this reports what the item is named and what ringtones can be set for it
				menu.setHeaderTitle(audioItem.getTitle());
				// The track info entry, group 6, is offered only when the item exists. The
				// ringtone, notification, alarm and share entries are added even for a missing
				// item.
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
	
  /**
   * The dialog framework calls this once per id and then reuses the dialog. The track info view is
   * therefore kept in a field, so onPrepareDialog can fill it and onSaveInstanceState can read its
   * scroll position.
   */
  @Override
protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListener5(this))
				.setOnCancelListener(new DialogCancelListener15(this))
				.create();
			break;
		case TRACK_INFO_PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to DialogCancelTaskListener2, given this
			// activity.
			progressDialog.setOnCancelListener(new DialogCancelTaskListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
  /**
   * The share provider gets its Intent once, when the menu is built, from buildShareIntent at that
   * moment. The default menu is inflated after the audio menu. The refresh item is kept only when
   * needsActionRefresh is set, and a spinner requested earlier is applied now that the item
   * exists.
   */
  @Override
public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = ((SherlockListActivity) this).getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
				        
        if (shareMenuEnabled) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needsActionRefresh) {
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
	
  @Override
protected void onDestroy() {
		// Any running track info fetch is cancelled and forgotten. The progress timer is stopped,
		// the service reference is dropped, and the frosting image's drawables are released.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
  		if (infoLoadTask != null) {
  			infoLoadTask.cancel(true);
  			infoLoadTask = null;
  		}
  		pendingTrackItem = null;
  		progressUpdater.stop();
  		audioService = null;
		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}

  @Override
protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only non-negative playlist indexes start playback. The superclass is still told about
		// every click.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
  @Override
public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = false;
		// Shuffle items leave handled false, so ThemeHelper and the superclass still receive
		// them. Repeat items count as handled only when a playlist exists.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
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
			// Scrolls to the current track only when the service has a current track on this
			// playlist and the index is valid. The break inside the if leaves the switch; every
			// other case falls through to the "no current track" toast.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
					if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
							&& playlist.isValidIndex(playlist.getCurrentIndex())) {
						// The playlist index is converted back to a list row by subtracting
						// listOffset.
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
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

  @Override
protected void onPause() {
		// The list position is saved on every pause so updateListView can restore it after the
		// activity returns or is recreated.
		LifecycleHelper.onPause(this);
		super.onPause();
		
		saveListPosition();
		
		retainingConfig = false;
	}
	
  /**
   * For TRACK_INFO_DIALOG, each of the five optional fields (artist, album, year, shoutcast,
   * description) shows its heading, separator line and text only when its value is non-empty, and
   * hides all three otherwise. The title is always shown, using a placeholder when it is empty.
   * Nothing is filled unless showingTrackInfo is set.
   */
  @Override
protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case TRACK_INFO_DIALOG:
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
						if (titleView != null) {
							if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
								titleView.setText(trackInfoTitle);
							} else {
								titleView.setText(getString(R.string.track_has_no_title));
							}
						}

						View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
						View artistLine = trackInfoView.findViewById(R.id.artist_line);
						TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
						if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
							if (artistHeading != null) {
								artistHeading.setVisibility(View.VISIBLE);
							}
							if (artistLine != null) {
								artistLine.setVisibility(View.VISIBLE);
							}
							if (artistText != null) {
								artistText.setText(trackInfoArtist);
								artistText.setVisibility(View.VISIBLE);
							}
						} else {
							if (artistHeading != null) {
								artistHeading.setVisibility(View.GONE);
							}
							if (artistLine != null) {
								artistLine.setVisibility(View.GONE);
							}
							if (artistText != null) {
								artistText.setVisibility(View.GONE);
							}
						}

						View albumHeading = trackInfoView.findViewById(R.id.album_heading);
						View albumLine = trackInfoView.findViewById(R.id.album_line);
						TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
						if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
							if (albumHeading != null) {
								albumHeading.setVisibility(View.VISIBLE);
							}
							if (albumLine != null) {
								albumLine.setVisibility(View.VISIBLE);
							}
							if (albumText != null) {
								albumText.setText(trackInfoAlbum);
								albumText.setVisibility(View.VISIBLE);
							}
						} else {
							if (albumHeading != null) {
								albumHeading.setVisibility(View.GONE);
							}
							if (albumLine != null) {
								albumLine.setVisibility(View.GONE);
							}
							if (albumText != null) {
								albumText.setVisibility(View.GONE);
							}
						}
						
						View yearHeading = trackInfoView.findViewById(R.id.year_heading);
						View yearLine = trackInfoView.findViewById(R.id.year_line);
						TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
						if (trackInfoYear != null && trackInfoYear.length() > 0) {
							if (yearHeading != null) {
								yearHeading.setVisibility(View.VISIBLE);
							}
							if (yearLine != null) {
								yearLine.setVisibility(View.VISIBLE);
							}
							if (yearText != null) {
								yearText.setText(trackInfoYear);
								yearText.setVisibility(View.VISIBLE);
							}
						} else {
							if (yearHeading != null) {
								yearHeading.setVisibility(View.GONE);
							}
							if (yearLine != null) {
								yearLine.setVisibility(View.GONE);
							}
							if (yearText != null) {
								yearText.setVisibility(View.GONE);
							}
						}

						View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
						View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
						TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
						if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
							if (shoutcastHeading != null) {
								shoutcastHeading.setVisibility(View.VISIBLE);
							}
							if (shoutcastLine != null) {
								shoutcastLine.setVisibility(View.VISIBLE);
							}
							if (shoutcastText != null) {
								shoutcastText.setText(trackInfoShoutcast);
								shoutcastText.setVisibility(View.VISIBLE);
							}
						} else {
							if (shoutcastHeading != null) {
								shoutcastHeading.setVisibility(View.GONE);
							}
							if (shoutcastLine != null) {
								shoutcastLine.setVisibility(View.GONE);
							}
							if (shoutcastText != null) {
								shoutcastText.setVisibility(View.GONE);
							}
						}

						View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
						View descriptionLine = trackInfoView.findViewById(R.id.description_line);
						TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
						if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
							if (descriptionHeading != null) {
								descriptionHeading.setVisibility(View.VISIBLE);
							}
							if (descriptionLine != null) {
								descriptionLine.setVisibility(View.VISIBLE);
							}
							if (descriptionText != null) {
								descriptionText.setText(trackInfoDescription);
								descriptionText.setVisibility(View.VISIBLE);
								
								ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null) {
									// Restoring the scroll is posted so that it runs after the
									// dialog has laid out its new text.
									scrollView.post(new ScrollRunnable9(this, scrollView));
								}
							}
						} else {
							if (descriptionHeading != null) {
								descriptionHeading.setVisibility(View.GONE);
							}
							if (descriptionLine != null) {
								descriptionLine.setVisibility(View.GONE);
							}
							if (descriptionText != null) {
								descriptionText.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			// The fetch depends on the item. A live stream uses StreamInfoTask on its URI. An
			// asset uses MetadataLoadTask on an asset file descriptor. Anything else uses
			// RemoteInfoTask on its URI. The task is kept in infoLoadTask so onDestroy can cancel
			// it. With no pending item, an error runnable is posted instead.
			case TRACK_INFO_PROGRESS_DIALOG: {
				AudioItem pendingTrackItem = this.pendingTrackItem;
				if (pendingTrackItem != null) {
					if (pendingTrackItem.getTrackType().isLiveStream()) {
						this.pendingTrackItem = pendingTrackItem;
						
						MetadataDialogCallback callback = new MetadataDialogCallback(this, pendingTrackItem);
						
						StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
						infoLoadTask = streamInfoTask;
						streamInfoTask.execute(pendingTrackItem.getUri());
					} else {
						this.pendingTrackItem = pendingTrackItem;
						TrackInfoCallback23 callback = new TrackInfoCallback23(this, pendingTrackItem);
						
						if (pendingTrackItem.isAsset()) {
							MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
							infoLoadTask = metadataLoadTask;
							try {
								String filename = pendingTrackItem.getUri();
								// Without a playlist the fixed folder is used. A null or empty
								// folder leaves the URI as the asset path. For example, folder "F"
								// and URI "a.mp3" give "F/a.mp3".
								String folder = playlist != null ? playlist.getFolder() : "Audio77071/playlist_510450_442089_77071";
								if (folder != null && !"".equals(folder)) { 
									filename = folder + "/" + filename;
								}
								AssetFileDescriptor afd = getAssets().openFd(filename);
								metadataLoadTask.execute(afd);
							} catch (IOException e) {
								e.printStackTrace();
								infoLoadTask = null;
								this.pendingTrackItem = null;
								if (uiHandler != null) {
									// The field was just cleared, so the local copy of the item is
									// what ShowTrackInfoRunnable11 receives.
									uiHandler.post(new ShowTrackInfoRunnable11(this, pendingTrackItem));
								}
							}
						} else {
							RemoteInfoTask infoTask = new RemoteInfoTask(callback);
							infoLoadTask = infoTask;
							infoTask.execute(pendingTrackItem.getUri());
						}
					}
				} else {
					if (uiHandler != null) {
						uiHandler.post(new TrackInfoErrorRunnable15(this));
					}
				}
				break;
			}
		}
	}
	
  /**
   * Checks the sub-menu entry that matches the persisted modes each time the menu is shown. Any
   * play order other than SEQUENTIAL checks "on", and an unexpected repeat mode checks "off".
   */
  @Override
public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();		
			if (shuffleSubMenu != null) {
		    	int modeItem = -1;
		    	PlayOrder mode = getShuffleMode();
		    	if (mode == PlayOrder.SEQUENTIAL) {
		    		modeItem = R.id.shuffle_mode_off;
		    	} else {
		    		modeItem = R.id.shuffle_mode_on;
		    	}
				MenuItem menuItem = shuffleSubMenu.findItem(modeItem);
	    		if (menuItem != null) {
	    			menuItem.setChecked(true);
	    		}
			}
		}
		
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();		
			if (subMenu != null) {
		    	int modeItem = -1;
		    	RepeatMode repeatMode = getRepeatMode();
		    	switch (repeatMode) {
				case OFF:
					modeItem = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					modeItem = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					modeItem = R.id.repeat_mode_all;
					break;
				default:
					modeItem = R.id.repeat_mode_off;
					break;
				}
				MenuItem menuItem = subMenu.findItem(modeItem);
	    		if (menuItem != null) {
	    			menuItem.setChecked(true);
	    		}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
  @Override
protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart. Depending on the manager's status,
		// EXPANDED expands again and SAVED reloads within 24 hours. Any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio77071_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE_MS);
			}
		}
	}
	
  @Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume rather than applied here.
		savedListState = savedInstanceState.getParcelable("listState");
	}
	
  @Override
public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being kept across a configuration change. onPause clears the
		// mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
  @Override
protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			((SherlockListActivity) this).getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
public void onSaveInstanceState(Bundle outState) {
		// Keys must match the reads in onCreate and onRestoreInstanceState. The pending item is
		// written only when present. The dialog scroll offset is written only while the dialog is
		// showing and its scroll view is found; otherwise onCreate reads 0.
		super.onSaveInstanceState(outState);
		savedListState = ((SherlockListActivity) this).getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
  		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
  		}
  		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
  		if (showingTrackInfo) {
  			if (trackInfoView != null) {
  				View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
  		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needsActionRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
  @Override
protected void onStart() {
		
		super.onStart();
		LifecycleHelper.onStart(this);
		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// The audio service is bound with a START action and PLAYER_TYPE 0 only if no bind is
		// requested or pending. This keeps a second onStart, or an earlier playTrack bind, from
		// binding twice.
		if (serviceBindRequested == false && serviceBinding == false) {
			serviceBinding = true;
			Intent playerServiceIntent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
			playerServiceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(playerServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			// The cache bind result is stored, so onStop only unbinds a bind that succeeded.
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only while its field is null. onStop unregisters
		// them and nulls the fields, so each start registers exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77071AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio77071SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77071.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77071.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77071.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77071.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77071.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio77071PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// The service may not be connected yet; in that case updateSeekBar just disables the bar.
		updateSeekBar();
	}
	
  @Override
protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistExpandable && !Audio77071_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		
		// Unbinding clears both bind flags, so the next onStart binds again.
		if (serviceBindRequested || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBindRequested = false;
			serviceBinding = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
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
		
		// Dropping the cached views makes the next updateSeekBar and setTrackTitle look them up
		// again. The refresh spinner and its pending flag are cleared before the lifecycle helper
		// is told last.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}
	
  @Override
protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
  }
