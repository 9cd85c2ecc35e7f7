/*
 * Shows a bundled audio playlist as a list with player controls, drives playback through a bound
 * AudioService and handles downloads through AudioCacheService. The playlist is either built
 * straight from resource arrays or, when expandable, loaded, expanded and saved by
 * Audio77156_PlaylistManager. That manager reports back through broadcasts caught by receivers
 * registered in onStart and removed in onStop. Row taps, context menu items and options menu items
 * act on playlist indices (list position plus listOffset) and send action intents to the service,
 * while shuffle and repeat choices are kept both in the playlist objects and in a named
 * preferences file. updateSeekBar refreshes the seek bar, title and play/pause buttons from the
 * service, and track information dialogs are filled by background tasks started in onPrepareDialog
 * and carried across recreation in the saved instance state.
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
import android.graphics.drawable.Drawable;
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
 * Acts as the click listener for the control buttons wired in onCreate; onClick tells them apart
 * by view id.
 */
public class Audio77156 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; preparing
	 * the getting-info dialog is where the track information fetch starts.
	 */
	static final int DIALOG_ABOUT_ID = 0;
	static final int DIALOG_TRACKINFO_ID = 2;
	static final int DIALOG_GETTING_TRACKINFO_ID = 3;
	
	private static boolean firstLaunch = true;
	/**
	 * Static, so one helper is shared by all instances of this activity; onCreate asks it whether
	 * the action bar home button acts as up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	
	/**
	 * Shuffle and repeat modes live in this named preferences file. The list scroll position and
	 * player state go to getPreferences(MODE_PRIVATE) instead.
	 */
	private static final String PREFS_NAME = "com.lanrera.fullmp3.tatadev.AudioActivity";
	/**
	 * Preference keys whose values are PlayOrder and RepeatMode enum names, written by
	 * setPlaylistMode and setRepeatMode and parsed back with valueOf.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	/**
	 * File name the playlist manager loads from and saves to; it is passed with the LOAD, EXPAND
	 * and SAVE intents.
	 */
	private static final String PLAYLIST_FILENAME = "Audio77156_playlist.json";
	/**
	 * Asset folder given to each playlist built here; onPrepareDialog also falls back to it to
	 * prefix asset track URIs when no playlist exists.
	 */
	private static final String PLAYLIST_PATH = "Audio77156/playlist_510450_442089_77156";
	// One day
	private static final long MAX_PLAYLIST_AGE = 86400000L;

	
	/**
	 * Registered in onStart and unregistered in onStop; null means not registered, which keeps the
	 * register and unregister calls paired.
	 */
	private Audio77156PlaylistManagerReceiver playlistReceiver;
	/**
	 * The cache sync task started by resetCacheState; it is cancelled before a new one starts and
	 * in onStop.
	 */
	private CacheSyncTaskTwo loadTask;
	/**
	 * showingTrackInfo records that the track info dialog is up so its contents and scroll are
	 * saved; trackInfoItem is the track whose information is being fetched, saved as
	 * GettingTrackInfo; infoTask is the running fetch, cancelled in onDestroy.
	 */
	View trackInfoView;
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	InfoTask infoTask;
	/**
	 * True when the track arrays describe a playlist the playlist manager must expand; decides
	 * whether the playlist is loaded, saved and refreshed through that service.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next refreshList starts track 0 if the service is idle or playing another
	 * playlist, then clears the flag.
	 */
	boolean needsPlaylistSync;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause, so it is true only while a
	 * configuration change is being handled.
	 */
	private boolean displayRotation;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * A spinner was requested before the refresh menu item existed, so onCreateOptionsMenu must
	 * show it; saved as StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists in onCreate.
	 */
	private boolean needRefreshAction;
	private TextView titleView;
	boolean blinkVisible;
	AudioService audioService;
	private Audio77156AudioServiceReceiver serviceReceiver;
	/**
	 * Holds the result of bindService for the cache service; onStop unbinds only when it is true.
	 */
	boolean isCacheBound;
	AudioCacheService cacheService;
	private Audio77156SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Last title text shown, saved as StatusText so onCreate can put it back after recreation.
	 */
	String statusText;

	
	/*
	 * Change title text at the top of the screen.
	 */
	final void setCustomTitle(String title) {
		statusText = title;
		// The title view is looked up once and cached; a layout without it is skipped, and
		// playTrackAt and onStop clear the cache so it is found again.
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}
			
	/**
	 * Track information shown by the track info dialog; cleared by clearTrackInfo, saved in
	 * onSaveInstanceState and restored in onCreate. trackInfoScrollY is the dialog's scroll offset
	 * to restore.
	 */
	String trackInfoTitle;
	String trackInfoDescription;
	int trackInfoScrollY;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	

	
	   @Override
	   public boolean onContextItemSelected(android.view.MenuItem item) {
	      boolean handled;
	      // Item ids carry the row position set in onCreateContextMenu; adding listOffset gives
	      // the playlist index, e.g. offset 0 and row 3 give index 3. An id of -1 is left to the
	      // superclass.
	      int itemId = item.getItemId();
	      if (itemId != -1) {
	         int index = listOffset + itemId;
	         // The group id selects the action; the ringtone, notification, alarm and share groups
	         // recheck the matching enable flag before acting.
	         switch (item.getGroupId()) {
	         case 1:
	            if (ringtoneEnabled) {
	               setSoundAs(index, RingtoneManager.TYPE_RINGTONE);
	            }
	            break;
	         case 2:
	            if (notificationEnabled) {
	               setSoundAs(index, RingtoneManager.TYPE_NOTIFICATION);
	            }
	            break;
	         case 3:
	            if (alarmEnabled) {
	               setSoundAs(index, RingtoneManager.TYPE_ALARM);
	            }
	            break;
	         case 4:
	            if (shareEnabled) {
	               Intent intent;
	               if (playlist != null) {
	                  AudioItem selected = playlist.getItem(index);
	                  if (selected != null) {
	                     String displayText = describeTrack(selected);
	                     if (displayText.length() == 0) {
	                        // An empty description falls back to the activity title, as
	                        // createShareIntent does.
	                        displayText = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeStyle));
	                     }
	                     intent = new Intent(Intent.ACTION_SEND);
	                     intent.setType("text/plain");
	                     intent.putExtra(Intent.EXTRA_TEXT, displayText);
	                  } else {
	                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
	         case 6:
	            if (playlist != null) {
	               AudioItem selected = playlist.getItem(index);
	               if (selected != null) {
	                  selected.getTrackType().isLiveStream();
	                  // Remembers the track and opens the progress dialog; onPrepareDialog starts
	                  // the fetch for trackInfoItem.
	                  trackInfoItem = selected;
	                  showDialog(DIALOG_GETTING_TRACKINFO_ID);
	               }
	            }
	            break;
	         case 11:
	            if (playlist != null) {
	               AudioItem selected = playlist.getItem(index);
	               if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream()) {
	                  // Starts a download with autoplay on, through the bound cache service when
	                  // connected, else by starting AudioCacheService with a DOWNLOAD intent
	                  // carrying the URI and the autoplay flag. Live streams and tracks that are
	                  // not downloadable are skipped.
	                  if (cacheService != null) {
	                     cacheService.download(selected.getUri(), false, true);
	                  } else {
	                     Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
	                           getApplicationContext(), AudioCacheService.class);
	                     intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", selected.getUri());
	                     intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
	                     startService(intent);
	                  }
	               }
	            }
	            break;
	         // Same as group 11 but with autoplay off.
	         case 12:
	            if (playlist != null) {
	               AudioItem selected = playlist.getItem(index);
	               if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream()) {
	                  if (cacheService != null) {
	                     cacheService.download(selected.getUri(), false, false);
	                  } else {
	                     Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
	                           getApplicationContext(), AudioCacheService.class);
	                     intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", selected.getUri());
	                     intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
	                     startService(intent);
	                  }
	               }
	            }
	            break;
	         case 13:
	            // Cancelling needs the bound cache service; with no connection nothing happens.
	            if (playlist != null && cacheService != null) {
	               AudioItem selected = playlist.getItem(index);
	               if (selected != null) {
	                  cacheService.cancelDownload(selected.getUri());
	               }
	            }
	            break;
	         // Both groups start playback at the chosen index.
	         case 14:
	            playTrackAt(index);
	            break;
	         case 15:
	            playTrackAt(index);
	            break;
	         case 16:
	            // Pause and stop act only when the service is playing this playlist and the chosen
	            // row is its current track; auto advance is turned off first, then the action
	            // intent goes to the service.
	            if (audioService != null && playlist != null
	                  && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
	               audioService.refresh();
	               audioService.setAutoAdvance(false);
	               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	            }
	            break;
	         case 17:
	            if (audioService != null && playlist != null
	                  && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
	               audioService.refresh();
	               audioService.setAutoAdvance(false);
	               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	            }
	            break;
	         case 18:
	            // Restarts the track from 0: seeks the service when it is the playing track and
	            // zeroes the cached progress when the cache service is bound. The list is redrawn
	            // only if something was reset, so rows showing progress update.
	            if (audioService != null && playlist != null) {
	               boolean positionReset;
	               if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
	                  audioService.refresh();
	                  audioService.setAutoAdvance(false);
	                  audioService.seekTo(0);
	                  if (cacheService != null) {
	                     cacheService.setProgress(playlist.getUri(index), 0);
	                  }
	                  positionReset = true;
	               } else if (cacheService != null) {
	                  cacheService.setProgress(playlist.getUri(index), 0);
	                  positionReset = true;
	               } else {
	                  positionReset = false;
	               }
	               if (positionReset) {
	                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                  if (adapter != null) {
	                     adapter.notifyDataSetChanged();
	                  }
	               }
	            }
	            break;
	         // Deletes the cached file, through the cache service or through a DELETE intent when
	         // it is not bound.
	         case 19:
	            if (playlist != null) {
	               AudioItem selected = playlist.getItem(index);
	               if (selected != null) {
	                  if (cacheService != null) {
	                     cacheService.deleteCachedFile(selected.getUri());
	                  } else {
	                     Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null,
	                           getApplicationContext(), AudioCacheService.class);
	                     intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", selected.getUri());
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
	protected void onDestroy() {
		// Lifecycle helper first, then the framework; after that any running info fetch is
		// cancelled, the blink timer stopped, and the service and album art references dropped so
		// the destroyed activity holds no drawables.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		progressTimer.stop();
		this.audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	/**
	 * -1 means no theme resolved yet; onCreate reads it from ThemeHelper only then.
	 */
	int themeStyle = -1;
	private PlayerType streamType = PlayerType.STREAM;
	private Toast toast = null;
	
	/**
	 * isBound marks a live audio service connection; bindPending is set as soon as bindService is
	 * called, so onStart and playTrackAt do not bind twice and onStop still unbinds a connection
	 * that has not completed.
	 */
	boolean isBound = false;
	private boolean bindPending = false;
	private ImageView albumArtView;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Flags checked both when the context menu is built and when an item is picked.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Posts work to the main thread from onPrepareDialog when a fetch cannot start.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotationValue = -1;
	
	boolean musicFilesThrewErrors = false;
	SeekBar seekBar;
	
	/*
	 * Shuffle indicator in the music controls
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		// Looked up on each call, so a layout without the indicator is skipped; any mode other
		// than SHUFFLE shows the off icon.
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				Drawable shuffleOffDrawable_ = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				shuffleIndicator.setImageDrawable(shuffleOffDrawable_);
				break;
			case SHUFFLE:
				Drawable shuffleOnDrawable_ = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
				shuffleIndicator.setImageDrawable(shuffleOnDrawable_);
				break;
			default:
				Drawable shuffleOffDrawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				shuffleIndicator.setImageDrawable(shuffleOffDrawable);
				break;
				
			}
		}
	}
	
	/**
	 * Connection passed to the bindService and unbindService calls for AudioService; the same
	 * object must be used for both.
	 */
	private ServiceConnection serviceConnection_ = new AudioServiceConnection5(this);

	private void setPlaylistMode(PlayOrder mode, String toastText) {
		// The activity's playlist gets the new order first and is reshuffled when shuffle is
		// chosen.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		} else {
			currentPlaylist = null;
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service's playlist is shuffled only when there is no activity playlist or
				// its order differs from it, so a service already playing this playlist keeps the
				// order just made instead of getting a second, different shuffle.
				if (playlist == null || !currentPlaylist.hasSameOrder(playlist)) {
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		
		// Stored as the enum name for getPlaylistMode to read back, so the mode survives restarts
		// even with no playlist or service.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString(PLAYLIST_MODE, mode.name());
				prefsEdit.commit();
			}
		}
		// Menu choices pass null and show no toast; taps on the indicator pass a message.
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Three icons for the three repeat modes; any other value shows the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				Drawable repeatOff = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				repeatIndicator.setImageDrawable(repeatOff);
				break;
			case ONE_TRACK:
				Drawable repeatOne = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
				repeatIndicator.setImageDrawable(repeatOne);
				break;
			case ALL_TRACKS:
				Drawable repeatAll = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
				repeatIndicator.setImageDrawable(repeatAll);
				break;
			default:
				Drawable repeatOff_ = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				repeatIndicator.setImageDrawable(repeatOff_);
				break;
				
			}
		}
	}
	
	/**
	 * Repeat is copied to the service and the playlist with no order check, then shown on the
	 * indicator and persisted under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString(REPEAT_MODE, repeatMode.name());
				prefsEdit.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			// One Toast is reused, so rapid mode changes replace the text instead of queuing
			// several toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}
	
	private ImageButton play;
	private ImageButton pause;
	
	/* Show the correct play/pause state */
	void updatePlayPauseButtons(boolean showPause) {
		// Pause is shown only when asked for and the service is playing this activity's playlist;
		// otherwise play is shown. When both buttons exist, exactly one is visible after each
		// call.
		showPause = showPause && isPlayingPlaylist();
		
		if (play == null) {
			play = (ImageButton)findViewById(R.id.play);
		}
		if (play != null) {
			if (showPause) {
				play.setVisibility(View.GONE);
			} else {
				play.setVisibility(View.VISIBLE);
			}
		}
		if (pause == null) {
			pause = (ImageButton)findViewById(R.id.pause);
		}
		if (pause != null) {
			if (showPause) {
				pause.setVisibility(View.VISIBLE);
			} else {
				pause.setVisibility(View.GONE);
			}
		}
	}
	
	/*
	 * True when the service is playing this activity's playlist
	 */
	final boolean isPlayingPlaylist() {
		// matches compares this playlist with the service's; false when either side is missing.
		return (audioService != null && playlist != null)
				&& playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Connection for AudioCacheService, bound in onStart only when isCacheBound is false.
	 */
	private ServiceConnection playerConnection_ = new CacheServiceConnection20(this);
	
	/**
	 * The timer drives the blinking of the current time; seekUpdater_ is the runnable
	 * updateSeekBar posts one second ahead while playing.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkTask2(this));
	Runnable seekUpdater_ = new ProgressUpdateTask5(this);
	
	
	/*
	 * Shuffle mode from the preferences, else from the playlist or service.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// The stored name is parsed back with valueOf; with nothing stored, SEQUENTIAL is the
			// default.
			playlistMode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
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
	
	/*
	 * Repeat mode from the preferences, else from the playlist or service.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// As in getPlaylistMode, the stored name is parsed back and OFF is the default.
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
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
	 * Added to list positions to get playlist indices, and subtracted when scrolling to a playlist
	 * index.
	 */
	private int listOffset;

	Playlist playlist;
	
	final void expandPlaylist() {
		// Expansion runs in the playlist manager service: a playlist shell with folder, modes and
		// class name is built here and handed over statically, while the intent names the resource
		// arrays to expand from, the file to save to, and asks for a save afterwards. The result
		// comes back as a broadcast to playlistReceiver.
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77156.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio77156_PlaylistManager.class);
		Playlist playlist_ = 
			new PlaylistExpander(this)
				.setFolder(PLAYLIST_PATH)
				.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setClassName(this.getClass().getName())
				.build();
		
		// When the shell cannot be built, a toast is shown and the list is redrawn with whatever
		// playlist is held.
		if (playlist_ != null) {
			Audio77156_PlaylistManager.setCurrentPlaylist(playlist_);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77156_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77156_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77156_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77156_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	private void savePlaylistPosition() {
		// Stores the first visible row and the pixel offset of its top, which refreshList passes
		// to setSelectionFromTop; e.g. row 12 scrolled 30 pixels off the top stores 12 and -30. An
		// empty list stores top 0.
		int currentPosition = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor prefsEdit = prefs.edit();
				if (prefsEdit != null) {
					prefsEdit.putInt("listIndex", currentPosition);
					prefsEdit.putInt("listTop", top);
					// Player state and current index are stored only when a playlist exists.
					if (playlist != null) {
						prefsEdit.putString("playerState", playlist.getState().name());
						prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
					}
					prefsEdit.commit();
				}
			}
	}
	
	private boolean hasTelephony() {
		boolean hasTelephony_ = true;
		// Only an explicit PHONE_TYPE_NONE counts as no telephony; a missing TelephonyManager
		// counts as having it.
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int phoneType = tm.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony_ = false;
			}
		}
		return hasTelephony_;
	}
	
	/*
	 * Builds the "listening to" text for a track
	 */
	private String describeTrack(AudioItem item) {
		// Builds title, then "(album, artist, year)" with only the non-empty parts, then the URI
		// if it is public. Title "T", album "A", year "Y" and no artist give "T (A, Y)". With no
		// title, the URI alone is used and the extras are skipped. A non-empty result is wrapped in
		// listening_to; when empty or when item is null it is "".
		String trackDescription = "";
		
		if (item != null) {
			trackDescription = item.getTitle();
			if (trackDescription == null || trackDescription.length() <= 0) {
				
				trackDescription = item.getUri();
				if (trackDescription != null && trackDescription.length() > 0) {
					trackDescription = item.getUri();
				} else {
					trackDescription = "";
				}
			}
			else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				if (hasAlbum || hasArtist || hasYear) {
					trackDescription += " (";
					if (hasAlbum) {
						trackDescription += album;
						if (hasArtist) {
							trackDescription += ", " + artist;
						}
						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasArtist) {
						trackDescription += artist;
						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasYear) {
						trackDescription += year;
					}
	    	   		
	    	   		trackDescription += ")";
	    	   		
				}
				if (item.isUriShared()) {
					if (trackDescription.length() > 0) {
						trackDescription += " ";
					}
					trackDescription += item.getUri();
				}
			}
		}
		
		return trackDescription.length() > 0 ? getString(R.string.listening_to, trackDescription) : "";
	}
	
	/**
	 * Label for the sound type used in error toasts; types other than the three RingtoneManager
	 * ones throw IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String typeLabel;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeLabel;
	}
	
	private void loadPlaylist(long maxStalenessMillis) {
		// Asks the playlist manager to load the saved playlist file no older than the given
		// milliseconds; onCreate passes 0 while restoring track info state and MAX_PLAYLIST_AGE
		// otherwise. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77156.PlaylistManager.action.LOAD", null, this,
				Audio77156_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxStalenessMillis);
		startService(intent);
	}
	
	void refreshList(ListView list) {
		if (list != null) {
			// The first call creates the adapter; later calls give the existing adapter the
			// current playlist, which may be null.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77156));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restores the scroll position saved by savePlaylistPosition; with nothing saved it
			// goes to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// One-time sync after a new playlist: track 0 starts when the service is idle, or
			// active on a different playlist. The flag is cleared even when nothing starts.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean rc = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !rc)) {
					playTrackAt(0);
				}
				needsPlaylistSync = false;
			}
		}
	}
	
	void playTrackAt(int index) {
		if (playlist != null) {
			// The playlist's cursor moves first, so the service receives it already on the chosen
			// track.
			playlist.setCurrentIndex(index);
		}
		// The track comes from the list adapter, so the index must be a valid adapter position; a
		// null item skips playback.
		AudioItem track = (AudioItem)getListAdapter().getItem(index);
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Auto advance is turned off, and the track index travels in the intent extra.
				audioService.setAutoAdvance(false);
				
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
				startService(intent);
				
				// Clearing the cached title view makes the next updateSeekBar take the title from
				// the service. With no live connection the same play intent is used to bind;
				// otherwise the seek bar is synced now.
				titleView = null;
				if (!isBound) {
					bindPending = true;
					bindService(intent, serviceConnection_, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	/*
	 * Syncs the seek bar, times and title with the service.
	 */
	final void updateSeekBar() {
		// Looked up on each call; the seek bar is enabled only while the service is playing this
		// playlist.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				// The bar's maximum is the service's duration; a -1 from getPosition or
				// getDuration shows 0:00.
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (titleView == null) {
						setCustomTitle(audioService.getNowPlayingText());
					}
					
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					
					// While playing, the next update is posted one second later on the seek bar's
					// queue.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater_, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is set on each call, then the play/pause buttons follow the
				// service state.
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerTwo(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	void setCurrentTimeText(String ct) {
		// Looked up once and kept; stopTimeBlink acts only once this field is set.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(ct);
		}
	}
	
	private void setTotalTimeText(String ct) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(ct);
		}
	}
	
	private void setSoundAs(int which, int type) {
		// Checks run in order: external storage mounted, a playlist present, a valid index, not a
		// live stream, and telephony for a ringtone. Each failure shows its own toast, naming the
		// sound type where the message takes one.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast toast = Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
					Toast.LENGTH_LONG);
			toast.show();
		} else if (playlist != null) {
			AudioItem track = null;
			if (playlist.isValidIndex(which)) {
				track = playlist.getItem(which);
			}
			
			if (track != null) {
				if (track.getTrackType().isLiveStream()) {
					Toast toast = Toast.makeText(this, 
							getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
							Toast.LENGTH_LONG);
					toast.show();
				} else {
					boolean hasTelephony = hasTelephony();
					// Notification and alarm sounds are allowed without telephony; only the
					// ringtone needs a phone.
					if (hasTelephony || type != RingtoneManager.TYPE_RINGTONE) {
						Context context = this;
						// The work runs in SetRingtoneService, given the track, the playlist
						// folder and the type; its RINGTONE_SET or ERROR broadcast reaches
						// ringtoneReceiver.
						Intent intent = new Intent(context, SetRingtoneService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", track);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
						context.startService(intent);
					} else {
						Toast toast = Toast.makeText(this, 
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else {
				Toast toast = Toast.makeText(this, 
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this, 
					R.string.error_no_playlist,
					Toast.LENGTH_LONG);
			toast.show();
		}				
	}
	
	private Intent createShareIntent() {
		String trackDescription = "";
		// With a current service track, the share text is the now playing text unless it equals
		// the no_track string, plus the URI when the track allows sharing it.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				trackDescription = getString(R.string.listening_to, trackTitle);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null) {
				if (track.isUriShared()) {
					if (trackDescription.length() > 0) {
						trackDescription += " ";
					}
					trackDescription += track.getUri();
				}
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				AudioItem track = playlist.getCurrentItem();
				trackDescription = describeTrack(track);
			}
		}
		// Empty text falls back to listening_to with the activity title.
		if (trackDescription.length() == 0) {
			trackDescription = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeStyle));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
		return intent;
	}
	
	private void showRefreshProgress() {
		// Before onCreateOptionsMenu has found the refresh item, the request is kept in
		// refreshInProgress and applied when the menu is built.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also clears any pending request, so a spinner asked for before the menu existed is
		// dropped.
		refreshInProgress = false;
	}
	
	final void savePlaylist() {
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77156.PlaylistManager.action.SAVE", null, this,
				Audio77156_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The playlist is handed to the manager through a static setter before the SAVE intent, as
		// in expandPlaylist.
		Audio77156_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/*
	 * True when the given track has a file in the audio cache
	 */
	boolean isCached(String uri) {
		// False without a bound cache service or a URI; otherwise whether a file exists at the
		// cache service's path for that URI.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		// The activity reference is set before execute, so the task has it when it runs.
		loadTask = new CacheSyncTaskTwo();
		loadTask.activity = this;
		loadTask.execute();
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
		infoTask = null;
		trackInfoItem = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	/*
	 * Hands a newly loaded playlist to the service, keeping the service's current track.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a service or a new playlist. When the service already has a
		// playlist that differs from the one this activity held, the new one is taken only if it
		// matches the service's; otherwise the service keeps its own.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// checkState is called before matches().
				Playlist.checkState();
				if (!currentPlaylist.isEqualTo(playlist)) {
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					// The current track is the service playlist's index when that item is the one
					// the service is playing; otherwise the playing item is looked up in the new
					// playlist, first as an item, then by URI. E.g. index 4 with the same item
					// gives 4; if the items differ and the playing item sits at 7 in the new
					// playlist, 7 is used.
					int currentTrack = currentPlaylist.getCurrentIndex();
					if (currentTrack == -1 || !AudioItem.isSame(currentPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem currentTrackItem = audioService.getCurrentItem();
						if (currentTrackItem != null) {
							currentTrack = newPlaylist.indexOf(currentTrackItem);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(currentTrackItem.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					// An index not in the new playlist, such as -1, leaves the new playlist's own
					// cursor unchanged.
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// The service's play state is copied so the new playlist reports the same state
				// once it replaces the service's playlist.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	void stopTimeBlink() {
		// Stops the blink and forces the current time visible, since the blink may have left it
		// hidden; nothing happens before the time view is found.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void startTimeBlink() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}
	
	void resetSeekBar() {
		// Puts the bar and time back to the start without asking the service.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	void updateIndicators() {
		// Both indicators follow the stored modes.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper sees the back press before the framework finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands this playlist to the service and starts from its current index,
					// or 0 without a playlist; player type 0 matches the one used when binding in
					// onStart.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} 
			
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} 
			
			else if (id == R.id.prev) {
				// Previous and next go through the service only when it is playing this playlist;
				// otherwise they just move this playlist's cursor and redraw the list, without
				// starting playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} 
			
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders and announces the new one in a toast.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The music controls are inflated from a stub, with NO_ID leaving the inflated root its
		// own id from the layout. If inflating yields nothing, the stub is hidden.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controls = controlsStub.inflate();
			if (controls == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView)controls.findViewById(R.id.track_title);
				if (titleText != null) {
					// A parse failure is ignored and the default text color stays.
					try {
						titleText.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			}
		}
		
		// Buttons are looked up once, and this activity handles their clicks in onClick.
		if (play == null) {
			play = (ImageButton)findViewById(R.id.play);
		}
		if (play != null) {
			play.setOnClickListener(this);
		}
		
		if (pause == null) {
			pause = (ImageButton)findViewById(R.id.pause);
		}
		if (pause != null) {
			pause.setOnClickListener(this);
		}
		
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}		 
		
		View shuffledBtn = findViewById(R.id.indicator_shuffle_box);
		if(shuffledBtn != null) {
			shuffledBtn.setOnClickListener(this);
		}		 
			
		View repeatedBtn = findViewById(R.id.indicator_repeat_box);
		if(repeatedBtn != null) {
			repeatedBtn.setOnClickListener(this);
		}
	
		// The theme is resolved only once per instance.
		if (themeStyle == -1) {
			themeStyle = ThemeHelper.getThemeId(this);
		}
		
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ThemeHelper.setupActionBar(ab, 
					false,
					homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, ab, themeStyle);
		}
		
		ListView listView = getListView();
		// Long presses on rows open the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
					
		// noTrackFound is set when a track info fetch was pending at save time; together with
		// showingTrackInfo it makes the load below use a maximum age of 0.
		boolean noTrackFound = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				noTrackFound = true;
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
				setCustomTitle(statusText);
			}
			// The spinner request, the refresh item and the expandable flag are restored so the
			// menu matches the state before recreation.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsPlaylistSync = false;
		// If the playlist manager is already loading, the playlist stays null here and arrives by
		// broadcast. Otherwise expandable playlists are loaded from the saved file, and others are
		// built straight from the resource arrays and shown.
		if (!Audio77156_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio77156_track_types,
					R.array.Audio77156_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || noTrackFound ?
						0L :
							MAX_PLAYLIST_AGE);
			} else {
				playlist = new PlaylistExpander(this)
				.setFolder(PLAYLIST_PATH)
					.setTracks(this, 
						R.array.Audio77156_track_files,
						R.array.Audio77156_track_titles,
						R.array.Audio77156_track_descriptions,
						R.array.Audio77156_track_types)
					.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setClassName(this.getClass().getName())
					.build();
				refreshList(listView);
			}
		} else {
			// On a fresh start the expandable flag is worked out here; after recreation the saved
			// values are kept. A running expansion shows the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio77156_track_types,
						R.array.Audio77156_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio77156_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys adjust the music stream while this activity is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		
		ServiceHelper.initialize(this);
		
		// The display rotation is recorded at creation.
		Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (disp != null) {
			displayRotationValue = disp.getRotation();
		}
	}

	   @Override
	   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	      super.onCreateContextMenu(menu, v, menuInfo);
	      // menuInfo is cast to AdapterContextMenuInfo, as produced for list rows registered in
	      // onCreate.
	      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	      // The row position is stored as each item id, and onContextItemSelected adds listOffset
	      // again.
	      int position = info.position + listOffset;
	      if (playlist != null && playlist.isValidIndex(position)) {
	         AudioItem item = playlist.getItem(position);
	         if (item != null) {
	            menu.setHeaderTitle(item.getTitle());
	            // Track info is offered only when the playlist has an item at that index; the
	            // sound and share items are added for any valid index when enabled, the ringtone
	            // one only on devices with telephony.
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

	   @Override
	   protected Dialog onCreateDialog(int id) {
	      // Managed dialogs are created once per id and reused; their content is filled in
	      // onPrepareDialog.
	      Dialog dialog = null;
	      switch (id) {
	      case DIALOG_ABOUT_ID:
	         dialog = AboutDialogFactory.createAboutDialog(this);
	         break;
	      case DIALOG_TRACKINFO_ID:
	         LayoutInflater inflater = LayoutInflater.from(this);
	         // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
	         // fields and scroll view.
	         trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	         dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new DialogDismissFlagTwo(this))
	            .setOnCancelListener(new DialogCancelFlagTwo(this))
	            .create();
	         break;
	      case DIALOG_GETTING_TRACKINFO_ID:
	         // Shown while the fetch started in onPrepareDialog runs; its cancel listener is given
	         // this activity.
	         ProgressDialog pd = new ProgressDialog(this);
	         dialog = pd;
	         pd.setMessage(getString(R.string.getting_track_info));
	         pd.setIndeterminate(true);
	         pd.setOnCancelListener(new CancelTaskOnCancelTwo(this));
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
	      // The share provider gets an intent built now, so its text describes the track current
	      // when the menu was created.
	      if (shareMenuEnabled) {
	         MenuItem shareItem = menu.findItem(R.id.share);
	         if (shareItem != null) {
	            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
	            if (shareActionProvider != null) {
	               shareActionProvider.setShareHistoryFileName("share_history.xml");
	               shareActionProvider.setShareIntent(createShareIntent());
	            }
	         }
	      } else {
	         menu.removeItem(R.id.share);
	      }
	      // The default menu is inflated after the audio menu; the refresh item is kept only when
	      // needRefreshAction is set, and a spinner requested earlier is applied now that the item
	      // exists.
	      inflater.inflate(R.menu.default_options_menu, menu);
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

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row position plus listOffset is the playlist index; negative indices are ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items left unhandled here are offered to ThemeHelper and then to the superclass.
		boolean handled = false;
	      int itemId = item.getItemId();
	      switch(itemId) {
	      case R.id.stop:
	         if (audioService != null) {
	            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	         }
	         handled = true;
	         break;
	      case R.id.refresh:
	         savePlaylistPosition();
	         expandPlaylist();
	         handled = true;
	         break;
	      case R.id.share:
	         startActivity(createShareIntent());
	         handled = true;
	         break;
	      // The shuffle items leave handled false, so ThemeHelper and the superclass also see
	      // them.
	      case R.id.shuffle_mode_on:
	         setPlaylistMode(PlayOrder.SHUFFLE, null);
	         break;
	      case R.id.shuffle_mode_off:
	         setPlaylistMode(PlayOrder.SEQUENTIAL, null);
	         break;
	      // Repeat items are handled only when a playlist exists.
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
	      // Scrolls to the playing track when the service has one from this playlist and its index
	      // is valid; the break inside skips the toast. Otherwise a no_current_track toast is
	      // shown.
	      case R.id.goto_current_track:
	         if (playlist != null) {
	            AudioService audioService = this.audioService;
	            if (audioService != null && audioService.hasCurrentTrack() && playlist.matches(audioService.getPlaylist())
	                  && playlist.isValidIndex(playlist.getCurrentIndex())) {
	               getListView().setSelection(playlist.getCurrentIndex() - listOffset);
	               handled = true;
	               break;
	            }
	         }
	         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	         handled = true;
	         break;
	      default:
	         break;
	      }
		return handled || ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the stored modes each time the menu opens.
		MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenu != null) {
			SubMenu shuffleSubMenu = shuffleModeMenu.getSubMenu();
			if (shuffleSubMenu != null) {
				int checkedMenuItemId;
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					checkedMenuItemId = R.id.shuffle_mode_off;
				} else {
					checkedMenuItemId = R.id.shuffle_mode_on; 
				}
				MenuItem checkedItem = shuffleSubMenu.findItem(checkedMenuItemId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenu != null) {
			SubMenu repeatSubMenu = repeatModeMenu.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int checkedMenuItemId;
				switch (repeatMode) {
				case OFF:
					checkedMenuItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedMenuItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedMenuItemId = R.id.repeat_mode_all;
					break;
				default:
					checkedMenuItemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = repeatSubMenu.findItem(checkedMenuItemId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position and player state are saved on each pause, and the rotation flag is
		// cleared.
		savePlaylistPosition();
		displayRotation = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACKINFO_ID) {
			// Fields are filled only while showingTrackInfo is set and the view exists. Each
			// field's heading, divider and text are shown together when its value is non-empty and
			// hidden together otherwise; a missing title shows track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
						// The scroll is posted rather than done now, so it runs after the new text
						// is laid out.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToOffsetTaskTwo(this, scrollView));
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
		} else if (id == DIALOG_GETTING_TRACKINFO_ID) {
			// The fetch follows the track kind: live streams go to StreamInfoTask with the URI,
			// bundled assets to MetadataLoadTask with an asset file descriptor, and other tracks
			// to RemoteInfoTask with the URI. The task is kept in infoTask so it can be cancelled.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					StreamInfoTask infoTaskT = new StreamInfoTask(new StreamMetadataCallback5(this, item));
					infoTask = infoTaskT;
					infoTaskT.execute(new String[] { item.getUri() } );
				} else {
					trackInfoItem = item;
					TrackInfoCallbackTwo callback = new TrackInfoCallbackTwo(this, item);
					if (item.isAsset()) {
						MetadataLoadTask infoTaskT = new MetadataLoadTask(callback);
						infoTask = infoTaskT;
						try {
							String filename = item.getUri();
							// Folder "f" and URI "a.mp3" open the asset "f/a.mp3".
							final String playlistFolder2 = playlist != null ? playlist.getFolder() : PLAYLIST_PATH;
							
							if (playlistFolder2 != null && !"".equals(playlistFolder2)) {
								filename = playlistFolder2 + "/" + filename;
							}
							infoTaskT.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoTaskTwo(this, item));
							}
						}
					} else {
						RemoteInfoTask toExecute = new RemoteInfoTask(callback);
						infoTask = toExecute;
						toExecute.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no item to fetch, UnableTrackInfoToastTwo is posted instead.
				if (uiHandler != null) {
					uiHandler.post(new UnableTrackInfoToastTwo(this));
				}
			}
		}
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reloaded on restart: a manager status of EXPANDED runs
		// expansion again, SAVED loads the saved file if not older than MAX_PLAYLIST_AGE, and any
		// other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			
			PlaylistStatus playlistStatus = Audio77156_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (playlistStatus == PlaylistStatus.SAVED) {
					loadPlaylist(MAX_PLAYLIST_AGE);
				}
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, after the adapter has been set.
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
		// Marks a configuration change; onPause clears it.
		displayRotation = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is saved both in the bundle and in the field.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll offset is read only while the dialog is showing; otherwise no offset
		// is written.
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
		// These keys match the ones read back in onCreate.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeStyle);
		// The player type preference is read each time the activity starts.
		streamType = PodcastPreferences.getPlayerType(this);
		
		// Binding to AudioService uses a START intent and is skipped while bound or while a bind
		// is pending.
		if (!isBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection_, Context.BIND_AUTO_CREATE);
		}
		if (!isCacheBound) {
			// The flag takes bindService's return, so a failed bind leaves it false and it is
			// tried again on the next start.
			isCacheBound = bindService(new Intent(this, AudioCacheService.class), playerConnection_, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered once per start and nulled in onStop, so the register and
		// unregister calls pair up.
		if (serviceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			serviceReceiver = new Audio77156AudioServiceReceiver(this);
			if (serviceReceiver != null) {
				registerReceiver(serviceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio77156SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77156.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77156.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77156.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77156.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77156.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio77156PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// The seek bar is synced last, after the bindings were requested; before the service
		// connects it shows as disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless a save is already running.
		if (playlistExpandable && !Audio77156_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// A pending bind is unbound too, since bindService was already called with this
		// connection.
		if (isBound || bindPending) {
			unbindService(serviceConnection_);
			isBound = false;
			bindPending = false;
		}
		if (isCacheBound) {
			unbindService(playerConnection_);
			isCacheBound = false;
		}
		if (serviceReceiver != null) {
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so the next start looks them up again, and any refresh spinner
		// or pending request is cleared.
		titleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
