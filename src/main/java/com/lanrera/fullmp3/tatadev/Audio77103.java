/*
 * Shows a playlist of audio tracks as a list and drives playback through a bound AudioService,
 * with a second bound AudioCacheService for downloads and cached files. At start the activity
 * either builds the playlist straight from resource arrays or asks Audio77103_PlaylistManager to
 * load or expand a saved one; PlaylistManagerReceiver then installs the result, merges it with the
 * service's playlist and saves it back. Control buttons, list taps and context menu entries become
 * intents to the service, while AudioServiceReceiver mirrors the service's broadcasts in the seek
 * bar, time labels, title and play/pause buttons, but only while the service plays this activity's
 * playlist. Shuffle and repeat modes are kept in shared preferences and pushed to both the local
 * and the service playlist. Service bindings and receivers are set up in onStart and torn down in
 * onStop, so they exist only while the activity is started.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * One onClick handles every control button that onCreate finds and registers, dispatching on the
 * view id.
 */
public class Audio77103 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * File name the playlist manager saves to and loads from; expandPlaylist, savePlaylist and
	 * loadPlaylist all pass it as the FILENAME extra, so they must use the same value.
	 */
	private static final String PLAYLIST_FILENAME = "Audio77103_playlist.json";

	
	// Constants for identifying dialogs in showDialog()
	static final int DIALOG_ABOUT_ID = 0;
	/**
	 * Built once in onCreateDialog and refilled from the trackInfo fields by onPrepareDialog each
	 * time it is shown.
	 */
	static final int DIALOG_TRACK_INFO_ID = 2;
	/**
	 * Progress dialog whose onPrepareDialog starts the metadata lookup for trackInfoItem.
	 */
	static final int DIALOG_GETTING_TRACK_INFO_ID = 3;
	
	// The various context menu item groups
	static final int CM_GROUP_RINGTONE_ID = 1;
	static final int CM_GROUP_NOTIFICATION_SOUND_ID = 2;
	static final int CM_GROUP_ALARM_SOUND_ID = 3;
	static final int CM_GROUP_SHARE_ID = 4;
	/**
	 * In the context menu the group id selects the action, while the item id carries the list row;
	 * onContextItemSelected adds indexOffset to that row to reach the playlist index.
	 */
	static final int CM_GROUP_GET_TRACK_INFO = 6;
	static final int CM_GROUP_DOWNLOAD_AND_PLAY = 11;
	static final int CM_GROUP_DOWNLOAD = 12;
	static final int CM_GROUP_CANCEL_DOWNLOAD = 13;
	static final int CM_GROUP_PLAY_NOW = 14;
	static final int CM_GROUP_PLAY_NEXT = 15;
	static final int CM_GROUP_PAUSE_AFTER_CURRENT = 16;
	static final int CM_GROUP_STOP_AFTER_CURRENT = 17;
	static final int CM_GROUP_PLAY_NEXT_FROM_START = 18;
	static final int CM_GROUP_DELETE_CACHED_FILE = 19;

	// Values to use in the intent for requesting a ringtone to be set
	static final int RINGTONE_TYPE_PHONE_NOTIFICATION =
			RingtoneManager.TYPE_RINGTONE;
	/**
	 * ringtoneTypeName switches on these three values and setAsSound passes one of them to
	 * SetRingtoneService in the RINGTONE_TYPE extra.
	 */
	static final int RINGTONE_TYPE_SMS_NOTIFICATION = 
			RingtoneManager.TYPE_NOTIFICATION;
	static final int RINGTONE_TYPE_ALARM = 
			RingtoneManager.TYPE_ALARM;
	

	// The playlist we're currently using. It is passed to the service whenever
	// we play the media player
	Playlist playlist;

	// To manage the different home up and back button behaviors for each activity
	private static final HomeUpHelper uiHelper = new HomeUpHelper();

	// Timer for updating the seekbar and the time display showing the current
	// position in the track
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable36(this));

	// Runnable for updating the position when the service and activity are both
	// running
	Runnable positionUpdater = new SecondPlayerProgressTicker(this);

	// Theme we're currently using
	int themeId = -1;

	// Text we're showing as the current status
	String statusText;

	private static boolean debugEnabled = true;

	// For use with the creating and updating a custom toast
	private Toast toast = null;

	// Menu item used for showing a progress spinner while the playlist is
	// being expanded
	private MenuItem refreshMenuItem;

	private PlayerType streamingMode = PlayerType.STREAM;

	// The service that does the playing
	AudioService audioService;
	
	// Used to show that we're in the process of binding to the service
	private boolean bindRequested = false;
	
	/**
	 * Holds the result of bindService for the cache service; onStart binds only while it is false
	 * and onStop unbinds and clears it.
	 */
	boolean serviceStarted;
	
	/**
	 * Set when a refresh spinner is requested before the refresh menu item exists;
	 * onCreateOptionsMenu then shows the spinner. It is saved as StartProgressWhenActionReady
	 * across recreation.
	 */
	private boolean progressVisible = false;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only on the
	 * expandable-playlist paths in onCreate and restored from saved state.
	 */
	private boolean refreshNeeded = false;
	/**
	 * True when the track arrays describe a playlist the manager must expand; it steers onCreate,
	 * onRestart and onStop between the manager path and the locally built playlist.
	 */
	private boolean playlistExpandable = false;
	
	// Used for jumping back to the right location in the list
	private Parcelable listState;

	// Offset added to list positions to get playlist indices
	private int indexOffset;
	
	// Fetches the metadata for a track
	InfoTask pendingTask;

	// Extra headings for the stream metadata
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	// Handler for posting updates to the UI
	private final Handler uiHandler = new Handler();

	/**
	 * Saved as ShowingTrackInfo; onPrepareDialog fills the info dialog only while it is true, and
	 * onSaveInstanceState reads the dialog's scroll offset only then.
	 */
	boolean showingTrackInfo;
	/**
	 * Track whose metadata is wanted; the context menu sets it before opening the progress dialog,
	 * and it is saved as GettingTrackInfo so a recreated activity still has it.
	 */
	AudioItem trackInfoItem;
	/**
	 * Scroll offset of the info dialog's scroll view, saved in onSaveInstanceState and set back to
	 * 0 by prepareTrackInfoDialog.
	 */
	int trackInfoScrollY;
	
	/**
	 * Content view inflated once in onCreateDialog; onPrepareDialog and onSaveInstanceState look
	 * up its child views.
	 */
	private View trackInfoView;
	
	// Connection to the cache service
	AudioCacheService cacheService;
	
	/**
	 * Cache-state pass started by resetCacheState; a new pass cancels the old one, and onStop
	 * cancels and drops it.
	 */
	private PlaylistCacheTask2 infoTask;
	
	PlaylistLoader pendingAction;
	
	private int screenRotation = -1;

	// Used to determine when we're actually changing orientation
	private boolean configChanging;
	
	boolean blinkVisible = false;

	// Which context and options menu entries are offered
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * shareMenuEnabled governs the share action in the options menu, while shareEnabled governs
	 * the share entry in the row context menu.
	 */
	private boolean shareMenuEnabled = true;
	
	// Receiver for intents from the SetRingtoneService
	private SetRingtoneReceiver ringtoneReceiver;

	// Receiver for intents from the PlaylistManagerService
	private PlaylistManagerReceiver playlistReceiver;
	
	// True once the AudioService has been bound
	boolean serviceBound = false;

	// Receiver for intents from the AudioService
	private AudioServiceReceiver audioReceiver;

	/**
	 * These views are looked up lazily with findViewById and cached; onStop clears trackTitleView
	 * and seekBar, so the next use finds the views again.
	 */
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	SeekBar seekBar;
	/**
	 * When true, the next refreshList with a bound service may start track 0 and then always
	 * clears it; onCreate resets it to false.
	 */
	boolean playlistNeedsSync;
	private ImageView albumArt;
	private ImageButton playButton;
	private ImageButton pauseButton;

	// Handles managing the connection to the AudioService
	private ServiceConnection serviceConnection =
			new PlayerServiceConnection24(this);

	// Handles managing the connection to the AudioCacheService
	private ServiceConnection cacheServiceConnection =
		new CacheServiceConnection58(this);

	
	//////////////////////////////////////////////////////////////////////////
	// BroadcastReceiver for intents from the AudioCacheService
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio77103 activity;
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Cache broadcasts need no handling here
        }
	}
	

	// BroadcastReceiver for intents from the AudioService
	public static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Each receiver keeps the activity so its handlers can reach the activity's fields and
		 * views; all three are registered in onStart and unregistered in onStop.
		 */
		final Audio77103 activity;
		
		public AudioServiceReceiver(Audio77103 activity) {
			this.activity = activity;
		}
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The filter registered in onStart lets through five actions; each branch below
        	// handles one, and nothing runs unless the service plays this activity's playlist.
        	String action = intent.getAction();
        	
        	// Only react while this activity's playlist is the one being played
        	if (activity.isPlayingThisPlaylist()) {
            	
            	// Handle changes from the AudioService
	        	if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
	            	
	        		// Get the new media player state
	        		String newState = intent.getStringExtra(
	        				"com.lanrera.fullmp3.tatadev.extra.STATE");
	        		intent.getIntExtra(
	        				"com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
	        		
	        		// Enum.valueOf throws IllegalArgumentException when the extra names no
	        		// PlaybackState constant and NullPointerException when the extra is absent.
	        		switch (PlaybackState.valueOf(newState)) {
	        		
	        			// A new track is starting: show the service's now-playing text, show the
	        			// pause button, start the ticker and show 0:00 before any position is
	        			// known.
	        			case Preparing: {
	        				if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
	        				}
	        				activity.updatePlayPauseButtons(true);
	        				// The ticker starts only once the time label has been found, because
	        				// the label is made visible together with it.
	        				if (activity.progressTicker != null && activity.currentTimeView != null) {
	        					activity.progressTicker.start();
	        					activity.currentTimeView.setVisibility(View.VISIBLE);
	        				}
	        				
	        				if (activity.seekBar != null) {
	        					activity.seekBar.setProgress(0);
	        				}

			            	activity.setCurrentTime("0:00");

	        				break;
	        			}

	        			// updateSeekBar reads the duration and position from the service, so it
	        			// runs before the ticker is started.
	        			case Playing: {
	        				activity.updateSeekBar();
	        				activity.updatePlayPauseButtons(true);
	        				if (activity.progressTicker != null && activity.currentTimeView != null) {
	        					activity.progressTicker.start();
	        					activity.currentTimeView.setVisibility(View.VISIBLE);
	        				}
	        				break;
	        			}

	        			// The ticker stops but the last position and time stay on screen.
	        			case Paused: {
	        				activity.updatePlayPauseButtons(false);
	        				if (activity.progressTicker != null) {
	        					activity.progressTicker.stop();
	        				}
	        				break;
	        			}

	        			// onStop clears seekBar, so it is looked up again before being reset to 0.
	        			case Stopped: {
	        				if (activity.seekBar == null) {
	        					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
	        				}

	        				if (activity.seekBar != null) {
	        					activity.seekBar.setProgress(0);
	        				}
	        				
			            	activity.setCurrentTime("0:00");
	        				activity.updatePlayPauseButtons(false);

	        				if (activity.progressTicker != null && activity.currentTimeView != null) {
	        					activity.progressTicker.stop();
	        					activity.currentTimeView.setVisibility(View.VISIBLE);
	        				}
	        				
	        				// The title is blanked only when it shows something other than the
	        				// no-track text, so a no-track message survives the stop.
	        				if (activity.statusText != null && 
	        						!activity.statusText.equals(activity.getString(R.string.no_track))) {
	        					activity.setTrackTitle("");
	        				}
	        				break;
	        			}

	        			default:
	        				break;
	        		}
	        		
	        		// Force the list to update itself
	        		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	        		// Rows show per-track state, so every state change redraws the list.
	        		if (adapter != null) {
	        			adapter.notifyDataSetChanged();
	        		}
	        		
				} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
					// The extra goes straight into the seek bar, whose maximum updateSeekBar takes
					// from audioService.getDuration(), and is also formatted for the time label; a
					// missing extra reads as 0.
					if (activity.seekBar != null) {
						int position = intent.getIntExtra(
								"com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTime(TimeFormatter.format(position));
					}

		        } else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String message = intent.getStringExtra(
							"com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
					// Missing or empty text falls back to the no-track string; non-empty text is
					// replaced by an empty title while the service is stopped and the title is not
					// already the no-track string, matching the Stopped branch.
					if (message == null || message.length() == 0) {
						message = activity.getString(R.string.no_track);
					} else if (activity.audioService != null && 
							activity.audioService.getState() == PlaybackState.Stopped &&
							activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						message = "";
					}
					activity.setTrackTitle(message);

		        } else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
		        	// no op
	        		
		        } else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
		        	String errorMessage = intent.getStringExtra(
		        			"com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
		        	// An error broadcast without a message leaves the title as it was.
		        	if (errorMessage != null) {
		        		activity.setTrackTitle(errorMessage);
		        	}
		        }
        	}
        }
	}

	// BroadcastReceiver for intents from the SetRingtoneService
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio77103 activity;
		
		public SetRingtoneReceiver(Audio77103 activity) {
			this.activity = activity;
		}
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Ringtone results are not reported to the user
        }
	}

	// BroadcastReceiver for intents from the PlaylistManagerService
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio77103 activity;
		
		public PlaylistManagerReceiver(Audio77103 activity) {
			this.activity = activity;
		}
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();

        	// The loaded playlist is read from the manager's static current playlist, not from the
        	// intent; it gets the stored modes, is merged with the service, shown, and saved back.
        	if ("com.lanrera.fullmp3.tatadev.Audio77103.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    			// Hand the new playlist to the service only if the service has no
    			// playlist yet or is playing this one
    			boolean isPlaying = activity.audioService != null &&
    					(activity.audioService.getPlaylist() == null ||
    					activity.audioService.getPlaylist().matches(activity.playlist));
    			// The modes are read before activity.playlist is replaced; both getters read
    			// preferences first, so the stored choice overrides whatever the loaded playlist
    			// carried.
    			RepeatMode repeatMode = activity.getRepeatMode();
    			PlayOrder playlistMode = activity.getPlaylistMode();
        		Playlist loadedPlaylist = Audio77103_PlaylistManager.getCurrentPlaylist();
        		if (loadedPlaylist != null) {
        			activity.playlist = loadedPlaylist;
        			activity.playlist.setRepeatMode(repeatMode);
        			activity.playlist.setPlayOrder(playlistMode);
        			
        			// mergePlaylist receives the activity's own playlist, so inside it the
        			// argument and this.playlist are the same loaded playlist.
        			activity.mergePlaylist(activity.playlist);
        			
        			activity.refreshList(activity.getListView());

        			activity.updateShuffleIcon(activity.getPlaylistMode());
        			activity.updateRepeatIcon(activity.getRepeatMode());
        			// Only this branch saves here; expandPlaylist instead passes
        			// SAVE_AFTER_EXPANDING to the manager.
        			activity.savePlaylist();
        			
        			// isPlaying was worked out against the playlist the activity held before the
        			// swap, so a service that had no playlist or played the old one is moved onto
        			// the new one.
        			if (isPlaying) {
			        	activity.audioService.setPlaylist(activity.playlist);
			        	activity.audioService.refresh();
        			}

        			activity.updateSeekBar();

        			// Make sure the progress timer isn't still running
        			if (activity.audioService != null && 
        					activity.isPlayingThisPlaylist() &&
                			activity.audioService.getState() == PlaybackState.Paused) {
        				if (activity.progressTicker != null) {
	        				activity.progressTicker.stop();
        				}
        			}
        		}
        	} else if ("com.lanrera.fullmp3.tatadev.Audio77103.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    	    	// Tell the PlaylistManager to expand the list of
    	    	// songs and then load them in when PlaylistExpanded 
    	    	// message is broadcast
    			activity.expandPlaylist();

        	} else if ("com.lanrera.fullmp3.tatadev.Audio77103.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    			// Hand the new playlist to the service only if the service has no
    			// playlist yet or is playing this one
    			boolean isPlaying = activity.audioService != null &&
    					(activity.audioService.getPlaylist() == null ||
    					activity.audioService.getPlaylist().matches(activity.playlist));

    			RepeatMode repeatMode = activity.getRepeatMode();
    			PlayOrder playlistMode = activity.getPlaylistMode();
        		Playlist loadedPlaylist = Audio77103_PlaylistManager.getCurrentPlaylist();
        		if (loadedPlaylist != null) {
        			activity.playlist = loadedPlaylist;
        			activity.playlist.setRepeatMode(repeatMode);
        			activity.playlist.setPlayOrder(playlistMode);

        			activity.mergePlaylist(activity.playlist);
        			
        			activity.refreshList(activity.getListView());
        			
        			activity.updateShuffleIcon(activity.getPlaylistMode());
        			activity.updateRepeatIcon(activity.getRepeatMode());

        			if (isPlaying) {
			        	activity.audioService.setPlaylist(activity.playlist);
			        	activity.audioService.refresh();
        			}
        		}
        		// The spinner is hidden even when the manager has no current playlist, so an
        		// expansion that produced nothing does not leave it spinning.
        		activity.hideRefreshSpinner();
        	} else if ("com.lanrera.fullmp3.tatadev.Audio77103.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        		// Nothing to do once the playlist is saved
        	} else if ("com.lanrera.fullmp3.tatadev.Audio77103.PlaylistManager.broadcast.ERROR".equals(action)) {
        		
        		// The status name must match a PlaylistStatus constant or valueOf throws; only
        		// ERROR_EXPANDING acts, hiding the spinner that expandPlaylist showed.
        		String statusName = intent.getStringExtra(
        				"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");

        		if (statusName != null) {
        			PlaylistStatus playlistStatus = 
        					PlaylistStatus.valueOf(statusName);

        			switch (playlistStatus) {
		        		case ERROR_EXPANDING: {
		        	        activity.hideRefreshSpinner();
		        			break;
		        		}
		        			
		        		default:
		        			break;
        			}
        			
				}
        	}
        }
	}

	
	//////////////////////////////////////////////////////////////////////////
	// Private Support Methods
	//////////////////////////////////////////////////////////////////////////

	private String describeTrack(AudioItem item) {
		// Builds share text for one item: the title followed by a bracketed list of whichever of
		// artist, album and year are non-empty, e.g. title Song, no artist, album Hits, year 1999
		// gives Song (Hits, 1999). With no title the URI stands alone; a null item gives an empty
		// result.
		String trackTitle = "";
		
		if (item != null) {
			
			trackTitle = item.getTitle();
			// No title: use the URI, or an empty string when that is missing too; the bracket and
			// shared-URI parts are skipped in this case.
			if (trackTitle == null || trackTitle.length() <= 0) {
				trackTitle = item.getUri();
				if (trackTitle == null || trackTitle.length() <= 0) {
					trackTitle = "";
				} else {
					trackTitle = item.getUri();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				
				// Commas go only between parts that exist, e.g. all three present gives Song
				// (Artist, Album, 1999), year alone gives Song (1999).
				if (haveArtist || haveAlbum || haveYear) {
					trackTitle += " (";
					
					if (haveArtist) {
						trackTitle += artist;
						if (haveAlbum) {
							trackTitle += ", " + album;
						}
						if (haveYear) {
							trackTitle += ", " + year;
						}
					} else if (haveAlbum) {
						trackTitle += album;
						if (haveYear) {
							trackTitle += ", " + year;
						}
					} else if (haveYear) {
						trackTitle += year;
					}
					trackTitle += ')';
				}
				
				// A shareable URI is appended after a space, e.g. Song (Hits) followed by the URI.
				if (item.isUriShared()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += item.getUri();
				}
			}
			
		}

		// Wrapped in the listening_to text, unless the description is empty.
		return trackTitle.length() > 0 ? getString(R.string.listening_to, trackTitle) : "";
	}

	
	/**
	 * Defaults to true when no TelephonyManager is returned; otherwise false only for
	 * PHONE_TYPE_NONE. It hides the ringtone menu entry and makes setAsSound refuse phone
	 * ringtones.
	 */
	private boolean hasPhoneService() {
		boolean result = true;
		
		TelephonyManager mgr = (TelephonyManager)
			getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			result = mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		
		return result;
	}

	
	/**
	 * False while the service is unbound or there is no playlist; otherwise Playlist.matches
	 * decides against the service's playlist, which may be null. Most receiver and control work is
	 * gated by this check.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			result = playlist.matches(servicePlaylist);
		}
		return result;
	}

	
	// True if the cache service has a cached file for the given URI
	boolean isCached(String uri) {
		// The && order checks the bound cache service and a non-empty URI before getFilePath is
		// called; the answer is whether that file exists at the moment of the call.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState() {
		// cancel(true) allows the running pass to be interrupted, and the new task gets the
		// activity before execute so its callbacks can reach it.
		if (infoTask != null) {
			infoTask.cancel(true);
		}
		infoTask = new PlaylistCacheTask2();
		infoTask.activity = this;
		infoTask.execute();
	}

	/**
	 * Shows the stored shuffle and repeat modes and the play or pause button.
	 */
	void refreshControls() {
		// The icons come from the stored modes; the pause button appears only when the service is
		// playing and is playing this playlist, as updatePlayPauseButtons decides.
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
		updatePlayPauseButtons(audioService != null && audioService.isPlaying());
	}

	/**
	 * Forgets the track information of the last dialog before new information is filled in.
	 */
	void clearTrackInfo() {
		// A null field makes onPrepareDialog hide that row, and a null title shows the no-title
		// text.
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
	void resetDialogState() {
		// Clearing trackInfoItem also stops onSaveInstanceState from writing GettingTrackInfo, so
		// a recreated activity does not see a pending lookup.
		pendingTask = null;
		trackInfoItem = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	
	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then scrolls
	 * to the position savePosition stored; a null listView makes the whole method do nothing.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio77103));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Jump back to the saved list position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Defaults of 0 put a list with no saved position at its top.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Runs once per sync request: the flag is cleared whether or not a track was started.
			if (playlistNeedsSync && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// Precedence makes this isIdle() || (isIdle() && !samePlaylist), so an idle service
				// starts at track 0.
				if (audioService.isIdle() || audioService.isIdle() && !samePlaylist) {
					// playTrackAt(0) also moves the playlist's current index to 0 before asking
					// the service to play.
					playTrackAt(0);
				}
				playlistNeedsSync = false;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper runs before the default back handling, which finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the view id; only views given this listener in onCreate arrive here.
		if (view != null) {
			int id = view.getId();
			// The service receives this playlist before the play intent, so TRACK_INDEX refers to
			// it; with no playlist the index sent is 0. Nothing happens while the service is
			// unbound.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(
							audioService.getPlayAction(), 
							null, 
							this, 
							audioService.getClass());
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous goes through the service only when it plays this playlist; otherwise
				// only the local playlist's current index moves and the rows are redrawn to show
				// it.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), 
							null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				// Same split as previous, with the local move tagged AdvanceReason.MANUAL.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
					
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL turns shuffle off, so a tap always toggles
				// between the two.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					applyPlaylistMode(PlayOrder.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlayOrder.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming the new mode.
				switch (mode) {
					case OFF : {
						applyRepeatMode(RepeatMode.ONE_TRACK, 
								getString(R.string.repeating_current_song));
						break;
					}
	
					case ONE_TRACK : {
						applyRepeatMode(RepeatMode.ALL_TRACKS, 
								getString(R.string.repeating_all_songs));
						break;
					}
	
					case ALL_TRACKS : {
						applyRepeatMode(RepeatMode.OFF, 
								getString(R.string.repeat_is_off));
						break;
					}
						
					default:
						break;
				}
			}
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The managed-dialog framework calls this once per id; what changes between showings is
		// filled in onPrepareDialog instead.
		Dialog result = null;

		switch (id) {
			case DIALOG_ABOUT_ID: {
				result = AboutDialogFactory.createAboutDialog(this);
				break;
			}

			case DIALOG_TRACK_INFO_ID : {
	    		// The inflated view is kept in trackInfoView so onPrepareDialog can refill the
	    		// same widgets on every show.
	    		trackInfoView = LayoutInflater.from(this)
	    				.inflate(R.layout.audio_track_info, null);
	    		result = new AlertDialog.Builder(this)
		            .setTitle(R.string.track_info_dialog_title)
		            .setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok, 
		            		new SecondDialogClickFlagListener(this))
		            .setOnCancelListener(new SecondDialogCancelFlagListener(this))
		            .create();
	    		break;
			}
			
			case DIALOG_GETTING_TRACK_INFO_ID: {
				// Indeterminate spinner; cancelling it is handled by SecondLoadCancelListener.
				result = new ProgressDialog(this);
				ProgressDialog progressDialog = (ProgressDialog) result;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new SecondLoadCancelListener(this));

				break;
			}

			default:
				result = super.onCreateDialog(id);
				break;
		}

		
		return result;
	}


	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Runs on every show: for the info dialog it fills the rows from the trackInfo fields, for
		// the progress dialog it starts the lookup whose results later fill those fields.
		if (id == DIALOG_TRACK_INFO_ID) {
	    	
			// Nothing is filled unless showingTrackInfo is set, so a dialog shown with it false
			// keeps whatever the widgets held before.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)
						trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

	    		// Each optional field follows one pattern: heading, divider line and text are
	    		// shown together when the value is non-empty, and all set to GONE, taking no
	    		// space, otherwise; any view not found is skipped.
	    		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	    		View artistLine = trackInfoView.findViewById(R.id.artist_line);
	    		TextView artistText = (TextView) 
	        			trackInfoView.findViewById(R.id.artist_text);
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
	    		TextView albumText = (TextView) 
	    				trackInfoView.findViewById(R.id.album_text);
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
	    		TextView yearText = (TextView) 
	    				trackInfoView.findViewById(R.id.year_text);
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

	    		View shoutcastHeading = 
	    				trackInfoView.findViewById(R.id.shoutcast_heading);
	    		View shoutcastLine = 
	    				trackInfoView.findViewById(R.id.shoutcast_line);
	    		TextView shoutcastText = (TextView) 
	    				trackInfoView.findViewById(R.id.shoutcast_text);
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

	    		View descriptionHeading = 
	    				trackInfoView.findViewById(R.id.description_heading);
	    		View descriptionLine = 
	    				trackInfoView.findViewById(R.id.description_line);
	        	TextView descriptionText = (TextView)
	        			trackInfoView.findViewById(R.id.description_text);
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
	            		
	            		ScrollView scrollView = (ScrollView)
	            				trackInfoView.findViewById(R.id.scrollview);
	            		if (scrollView != null) {
	            			// Posting runs SecondScrollRunnable on the UI thread after this method
	            			// returns, once the new description text has been set; only the
	            			// description row does this.
	            			scrollView.post(new SecondScrollRunnable(this, scrollView));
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

	    	
		} else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			// The lookup uses trackInfoItem, set by the context menu or restored in onCreate; with
			// no item, SecondTrackInfoErrorRunnable is posted instead.
			AudioItem item = trackInfoItem;

			if (item != null) {
				// Live streams use StreamInfoTask on the URI; other tracks use MetadataLoadTask on
				// a bundled asset or RemoteInfoTask on the URI. Each is stored in pendingTask so
				// onDestroy can cancel it.
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					MetadataCallback14 callback = new MetadataCallback14(this, item);
					StreamInfoTask streamTask = new StreamInfoTask(callback);
					pendingTask = streamTask;
					streamTask.execute(item.getUri());
				} else {
					trackInfoItem = item;
		    		SecondTrackInfoCallback infoCallback = new SecondTrackInfoCallback(this, item);

		    		if (item.isAsset()) {
		    			MetadataLoadTask metadataTask = new MetadataLoadTask(infoCallback);

		    			pendingTask = metadataTask;
		    			try {
		    				String from = item.getUri();
		    				// The asset path is the playlist folder, a slash and the item URI,
		    				// e.g. folder F and URI a.mp3 give F/a.mp3; without a playlist the
		    				// same fixed folder used in onCreate and expandPlaylist is used, and
		    				// an empty folder leaves the URI as is.
		    				String assetFileName = playlist != null ? playlist.getFolder()
		    						: "Audio77103/playlist_510450_442089_77103";
		    				if (assetFileName != null && !"".equals(assetFileName)) {
		    					from = assetFileName + '/' + from;
		    				}
							metadataTask.execute(getAssets().openFd(from));
						} catch (IOException e) {
				            e.printStackTrace();
							pendingTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new SecondTrackInfoRunnable(this, item));
							}
						}
		    		} else {
		    			RemoteInfoTask remoteTask = new RemoteInfoTask(infoCallback);
		    			pendingTask = remoteTask;
		    			remoteTask.execute(item.getUri());
		    		}
				}

			} else {
                if (uiHandler != null) {
                	uiHandler.post(new SecondTrackInfoErrorRunnable(this));
                }
			}
        }
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: the layout and controls must exist before listeners are attached,
		// and saved state is read before the playlist path is chosen because it changes the age
		// limit passed to loadPlaylist.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		// Use the music controls stub to inflate the music controls at runtime
		View controlsView;
		// setInflatedId(NO_ID) lets the inflated controls keep the id from their own layout rather
		// than taking one from the stub.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(View.NO_ID);
			controlsView = controlsStub.inflate();
			if (controlsView == null) {
				// A stub that yields no view is hidden.
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)
						controlsView.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// If parsing the color fails, the title keeps its layout color.
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						/* No-Op */
					}
				}
			}
		}

		//  Get control buttons and register callbacks
		if (playButton == null) {
			// Play and pause are cached in fields because updatePlayPauseButtons toggles their
			// visibility later; the other controls only need the click listener.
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
		
	    // -1 means the theme has not been read yet, so a value set earlier is kept.
	    if (themeId == -1) { 
	    	themeId = ThemeHelper.getThemeId(this);
	    }
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(
					actionBar, 
					false, 
					uiHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
        // Tint the frosting behind the list
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
		}

		// True if track info was being shown or fetched before a restart
		boolean isPlaying = false;
	    // Restores the track info and status fields written by onSaveInstanceState; isPlaying ends
	    // true when the info dialog was showing or a lookup was pending, which changes the age
	    // limit passed to loadPlaylist from one day to 0.
	    if (savedInstanceState != null) {
	    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
		    if (showingTrackInfo) {
	    		isPlaying = true;
			}
	    	
	    	trackInfoItem = savedInstanceState.
	    			getParcelable("GettingTrackInfo");
    		if (trackInfoItem != null) {
	    		isPlaying = true;
    		}

		    trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	
	    	statusText = savedInstanceState.getString("StatusText");
	    	if (statusText != null) {
				// setTrackTitle stores statusText again, so the restored title is saved on the
				// next recreation too.
				setTrackTitle(statusText);
	    	}
	    	
	    	// The keys match those written in onSaveInstanceState, not the field names.
	    	progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }
	    
	    // Set the playlist based on whether or not the PlaylistManagerService
	    // already holds a playlist
	    playlistNeedsSync = false;
	    // When the manager is idle the playlist is either requested from it (expandable) or built
	    // here from the track arrays; when it is busy, its later broadcast supplies the playlist
	    // to the receiver.
	    if (!Audio77103_PlaylistManager.isLoadingOrExpanding(this)) {

	    	int typeArrayResId = R.array.Audio77103_track_types;
	    	int assetArrayResId = R.array.Audio77103_track_files;
    		playlistExpandable = Playlist.isExpandable(
    				this, typeArrayResId, assetArrayResId);

    		if (playlistExpandable) {
	    		// Ask the PlaylistManager to load the saved playlist; the
	    		// receiver continues once it has been broadcast
	    		this.refreshNeeded = true;
    			// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
    			// receiver carries on from there.
    			loadPlaylist(isPlaying ? 0 : DateUtils.DAY_IN_MILLIS);
    			
    		} else {
    			
    			// Local build from the folder, the four parallel track arrays and the stored
    			// modes; refreshList then shows it at once.
    			playlist = new PlaylistExpander(this)
	    			.setFolder("Audio77103/playlist_510450_442089_77103")
    				.setTracks(this, 
	    				R.array.Audio77103_track_files,
	    				R.array.Audio77103_track_titles,
	    				R.array.Audio77103_track_descriptions,
	    				R.array.Audio77103_track_types)
    				.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
    				.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
    				.setClassName(getClass().getName())
    				.build();
	    	    refreshList(listView);
    		}
    		
    		
	    } else {
	    	// Only a fresh start recomputes expandability; after recreation both flags were
	    	// already restored above. The chained assignment gives both the same value.
	    	if (savedInstanceState == null) {
	        	int typeArrayResId = R.array.Audio77103_track_types;
	        	int assetArrayResId = R.array.Audio77103_track_files;
	    		this.playlistExpandable = refreshNeeded = Playlist.isExpandable(
	    				this, typeArrayResId, assetArrayResId);
	    	}

	    	// An expansion already in progress gets its spinner back; PLAYLIST_EXPANDED or an
	    	// ERROR_EXPANDING status hides it.
	    	if (Audio77103_PlaylistManager.isExpanding(this)) {
		    	showRefreshSpinner();
		    }
	    }

		// Make sure sound is set to media stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		
		ServiceHelper.initialize(this);
		
	    // Remember the current screen rotation
		Display display = 
				((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// The rotation at creation time is kept in screenRotation; it stays -1 when no display
			// is returned.
			this.screenRotation = display.getRotation();
		}
		 
	}


	@Override
	public void onCreateContextMenu(
			ContextMenu menu, 
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Each item's id is the adapter position; onContextItemSelected adds indexOffset back, so
		// both must use the same offset. No entries are added unless the offset index is valid in
		// the playlist.
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = 
				(AdapterView.AdapterContextMenuInfo) menuInfo;

		// Example: row 3 with indexOffset 2 addresses playlist index 5.
		int trueIndex = info.position + indexOffset;

		if (playlist != null && playlist.isValidIndex(trueIndex)) {

			AudioItem item = playlist.getItem(trueIndex);

			// Track info is offered only when an item exists, while the sound and share entries
			// follow their flags either way.
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CM_GROUP_GET_TRACK_INFO, info.position, 
						0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Devices without telephony get no phone ringtone entry.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(CM_GROUP_RINGTONE_ID, info.position, 
						0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(CM_GROUP_NOTIFICATION_SOUND_ID, info.position, 
						0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(CM_GROUP_ALARM_SOUND_ID, info.position, 
						0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(CM_GROUP_SHARE_ID, info.position, 
						0, R.string.audio_context_menu_share);
			}
		}
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored; playTrackAt sets the current index and starts playback
		// through the service.
		int trueIndex = position + indexOffset;
		if (trueIndex >= 0) {
			playTrackAt(trueIndex);
		}	
		super.onListItemClick(l, v, position, id);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is built now from the current track, so the action provider shares what
		// was current when the menu was created.
		if (shareMenuEnabled) {

			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = 
						(ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
					// ShareActionProvider keeps its record of chosen share targets in this file.
					actionProvider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					actionProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default items are added after the share item is handled, and the refresh item among
		// them is then kept or removed.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept in refreshMenuItem for the spinner; a spinner requested before
		// the menu existed is shown now.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	private Intent createShareIntent() {
		// Prefers the service's now-playing text, adding a shareable URI; without a current
		// service track it describes the playlist's current item; if all that is empty it falls
		// back to the listening-to text with the activity title.
		String title = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			// The no-track text is never used as the shared title.
			if (nowPlaying != null && 
					nowPlaying.length() > 0 &&
					!nowPlaying.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, nowPlaying);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShared()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
			}

		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// -1 means the playlist has no current track, so this branch is skipped.
			title = describeTrack(playlist.getCurrentItem());
		}
		
		if (title.length() == 0) {
			title = getString(R.string.listening_to, 
					ThemeHelper.getActivityTitle(this, themeId));
		}
		
		Intent intent = 
				new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
		
		return intent;
	}
	
	private void showRefreshSpinner() {
		// Without a menu item yet, only progressVisible is set so onCreateOptionsMenu can show the
		// spinner later; once shown, the flag is cleared.
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
            		R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}

	
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
		}
		// Clearing the flag also cancels a deferred request, so a later menu creation does not
		// show the spinner again.
		progressVisible = false;
	}

	/**
	 * The stored name decides, defaulting to SEQUENTIAL when none is stored; valueOf throws if the
	 * stored name matches no constant. The playlist and then the service are consulted only if no
	 * preferences object is returned.
	 */
	final PlayOrder getPlaylistMode() {
	    PlayOrder mode = null;
	    
	    SharedPreferences preferences = getSharedPreferences(
	    		"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			String modeName = preferences.getString(
					"PLAYLIST_MODE", 
					PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(modeName);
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

        
	final void updateSeekBar() {
		// Looked up on every call because onStop clears seekBar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service plays this playlist; then its maximum is
			// the duration and its progress the position, and -1 from the service shows as 0 and
			// 0:00.
			if (audioService != null && isPlayingThisPlaylist()) {
        		seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					
					// The title is taken from the service only when the title view has not been
					// looked up yet, as after onStop or playTrackAt clear it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int playPosition = audioService.getPosition();
					if (playPosition != -1) {
			        	seekBar.setProgress(playPosition);
		            	setCurrentTime(TimeFormatter.format(playPosition));
					} else {
		            	seekBar.setProgress(0);
		            	setCurrentTime("0:00");
					}

					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}

					// positionUpdater is posted once, a second later, and only while the service
					// is playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
					
					
				} else {
		            seekBar.setProgress(0);
				}
				// A new listener object is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SecondSeekListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());

				
        	} else {
        		seekBar.setEnabled(false);
         	}
		}

	}

	
	final void setTrackTitle(String message) {
		// Remember this for when we need to restore it 
		statusText = message;

		// Looked up lazily; onStop and playTrackAt set it to null so the next call finds the
		// current view, while statusText is kept even if no view is found.
		if (trackTitleView == null) {
			// Get the TextView for showing the track title
			trackTitleView = 
					(TextView) findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(message);
		}
	}

	
	void setCurrentTime(String message) {
		if (currentTimeView == null) {
			currentTimeView = 
					(TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(message);
		}
	}

	private void setTotalTime(String message) {
		if (totalTimeView == null) {
			totalTimeView = 
					(TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(message);
		}
	}

	/**
	 * Returns the display name of the given ringtone type
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String result = null;
		
		// Any other value throws IllegalArgumentException, so callers must pass one of the three
		// RINGTONE_TYPE constants.
		switch (ringtoneType) {
			case RINGTONE_TYPE_PHONE_NOTIFICATION : {
				result = getString(
						R.string.ringtone); 
				break;
			}
			
			case RINGTONE_TYPE_SMS_NOTIFICATION : {
				result = getString(
						R.string.notification_sound); 
				break;
			}
			
			case RINGTONE_TYPE_ALARM : {
				result = getString(
						R.string.alarm_sound); 
				break;
			}
			
			default: {
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		}
		
		return result;
	}

	private void setAsSound(int index, int ringtoneType) {
		// Checks run in order: external storage mounted, playlist present, valid index with an
		// item, not a live stream, and phone ringtones only with telephony. Each failure shows a
		// toast; success hands item, folder and type to SetRingtoneService.
		String checkState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(checkState)) {
			if (playlist != null) {
				AudioItem item = null;

				// An invalid index leaves item null, which is reported as the could-not-get-item
				// error.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, 
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService()
							&& ringtoneType == RINGTONE_TYPE_PHONE_NOTIFICATION) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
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
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * Same scheme as getPlaylistMode, with OFF as the stored default and the final fallback.
	 */
	final RepeatMode getRepeatMode() {
	    RepeatMode mode = null;
	    
	    SharedPreferences preferences = getSharedPreferences(
	    		"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			String modeName = preferences.getString(
					"REPEAT_MODE", 
					RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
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

         
	//////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The group picks the action and the item id is the row position, offset by indexOffset.
		// Handled groups return true; unknown groups return whatever super reports.
		boolean result = false;

		int id = item.getItemId();

		// An item id of -1 goes straight to super.
		if (id != -1) {
			int groupId = item.getGroupId();
			int itemId = id;

			int trueIndex = indexOffset + itemId;

			switch (groupId) {
				case CM_GROUP_RINGTONE_ID : {
					// Each enabled flag is checked again here, so an entry whose flag was turned
					// off does nothing.
					if (ringtoneEnabled) {
						setAsSound(trueIndex, RINGTONE_TYPE_PHONE_NOTIFICATION);
					}
					break;
				}
				
				case CM_GROUP_NOTIFICATION_SOUND_ID : {
					if (notificationEnabled) {
						setAsSound(trueIndex, RINGTONE_TYPE_SMS_NOTIFICATION);
					}
					break;
				}
				
				case CM_GROUP_ALARM_SOUND_ID : {
					if (alarmEnabled) {
						setAsSound(trueIndex, RINGTONE_TYPE_ALARM);
					}
					break;
				}
				
				case CM_GROUP_SHARE_ID : {
					if (shareEnabled) {
						// Shares the description of the chosen row, not of the playing track,
						// falling back to the listening-to text with the activity title.
						Intent intent = null;

						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trueIndex);
							if (audioItem != null) {
			            		String trackTitle = 
			            				describeTrack(audioItem);
		
			            		if (trackTitle == null || trackTitle.length() == 0) {
			            			trackTitle = getString(R.string.listening_to, 
			            					ThemeHelper.getActivityTitle(this, themeId));
			            		}
		
								intent = 
										new Intent(android.content.Intent.ACTION_SEND);
		
								intent.setType("text/plain");
		
				                intent.putExtra(android.content.Intent.EXTRA_TEXT, 
				                		trackTitle);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										android.widget.Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									android.widget.Toast.LENGTH_LONG).show();
						}
						
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
				
				case CM_GROUP_GET_TRACK_INFO : {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trueIndex);
						if (audioItem != null) {
		            		audioItem.getTrackType().isLiveStream();
		            		trackInfoItem = audioItem;

							// showDialog leads to onPrepareDialog for the progress dialog, which
							// starts the lookup for trackInfoItem.
							showDialog(DIALOG_GETTING_TRACK_INFO_ID);
						}
					}
					break;
				}
				
				case CM_GROUP_DOWNLOAD_AND_PLAY : {
					if (playlist != null) {
						AudioItem audioFile = playlist.getItem(trueIndex);
						if (audioFile != null) {
							// Live streams and non-downloadable items are ignored. With the cache
							// service bound it is called directly; otherwise it is started with a
							// DOWNLOAD intent carrying the URI and AUTOPLAY true.
							if (audioFile.isDownloadable() && !audioFile.getTrackType().isLiveStream()) {
					    		
					    		if (cacheService != null) {
						    		cacheService.download(audioFile.getUri(), false, true);
					    		} else {
						    		Intent intent = new Intent(
						    				"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", 
						    				null,
						    				getApplicationContext(), 
						    				AudioCacheService.class);
						    		intent.putExtra(
						    				"com.lanrera.fullmp3.tatadev.extra.FROM_URI",
						    				audioFile.getUri());
						    		intent.putExtra(
						    				"com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
			
						    		startService(intent);
					    		}
							}
						}
					}
					break;
				}
				
				case CM_GROUP_DOWNLOAD : {
					if (playlist != null) {
						AudioItem audioFile = playlist.getItem(trueIndex);
						if (audioFile != null) {
							// Same as download-and-play, with autoplay false on both paths.
							if (audioFile.isDownloadable() && !audioFile.getTrackType().isLiveStream()) {
					    		
					    		if (cacheService != null) {
						    		cacheService.download(audioFile.getUri(), false, false);
					    		} else {
						    		Intent intent = new Intent(
						    				"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", 
						    				null,
						    				getApplicationContext(), 
						    				AudioCacheService.class);
						    		intent.putExtra(
						    				"com.lanrera.fullmp3.tatadev.extra.FROM_URI",
						    				audioFile.getUri());
						    		intent.putExtra(
						    				"com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
			
						    		startService(intent);
					    		}
							}
						}
					}
					break;
				}
				
				case CM_GROUP_CANCEL_DOWNLOAD : {
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && cacheService != null) {
						AudioItem audioFile = playlist.getItem(trueIndex);
						if (audioFile != null) {
				    		cacheService.cancelDownload(audioFile.getUri());
						}
					}
					break;
				}
				
				case CM_GROUP_PLAY_NOW : {
					playTrackAt(trueIndex);
					break;
				}
				
				case CM_GROUP_PLAY_NEXT : {
					playTrackAt(trueIndex);
					break;
				}
				
				case CM_GROUP_PAUSE_AFTER_CURRENT : {

					// Acts only when the service plays this playlist and the row is its current
					// track: auto-advance is turned off and a pause intent is sent.
					if (audioService != null && playlist != null) {
						boolean isCurrentSongInList = 
								playlist.matches(audioService.getPlaylist());
						
						boolean isOKTrack = playlist.isCurrentIndex(trueIndex);
						if (isCurrentSongInList && isOKTrack) {
					    	audioService.refresh();
							audioService.setAutoAdvance(false);
							
							Intent pauseIntent =  
									new Intent(audioService.getPauseAction(),
											null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}

					break;
				}
				
				case CM_GROUP_STOP_AFTER_CURRENT : {

					if (audioService != null && playlist != null) {
						boolean isCurrentSongInList = 
								playlist.matches(audioService.getPlaylist());
						
						boolean isOKTrack = playlist.isCurrentIndex(trueIndex);
						if (isCurrentSongInList && isOKTrack) {
					    	audioService.refresh();
							audioService.setAutoAdvance(false);

							Intent pauseIntent =  
									new Intent(audioService.getStopAction(),
											null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}

					break;
				}
				
				case CM_GROUP_PLAY_NEXT_FROM_START : {

					// The row's cached progress is reset to 0 whenever the cache service is bound;
					// if the row is also the service's current track, playback jumps to 0 with
					// auto-advance off. The list redraws only when one of these happened.
					boolean resetList = false;
					if (audioService != null && playlist != null) {
						boolean isCurrentSongInList = 
								playlist.matches(audioService.getPlaylist());
						
						boolean isOKTrack = playlist.isCurrentIndex(trueIndex);
						if (isCurrentSongInList && isOKTrack) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
							audioService.seekTo(0);
							
							if (cacheService != null) {
					    		cacheService.setProgress(
					    				playlist.getUri(trueIndex), 
					    				0);
							}
							resetList = true;
							
						} else {
							// Even when the row isn't current, its cached position is still reset if
							// the cache service is bound, and the list redraws.
							if (cacheService != null) {
					    		cacheService.setProgress(playlist.getUri(trueIndex), 0);
								resetList = true;
							}
						}
					}
					if (resetList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				
				case CM_GROUP_DELETE_CACHED_FILE : {
					if (playlist != null) {
						AudioItem audioFile = playlist.getItem(trueIndex);
						if (audioFile != null) {
							
				    		// Bound cache service: delete directly; otherwise start it with a
				    		// DELETE intent carrying the URI.
				    		if (cacheService != null) {
					    		cacheService.deleteCachedFile(audioFile.getUri());
				    		} else {
					    		Intent intent = new Intent(
					    				"com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", 
					    				null,
					    				getApplicationContext(), 
					    				AudioCacheService.class);
					    		intent.putExtra(
					    				"com.lanrera.fullmp3.tatadev.extra.FROM_URI",
					    				audioFile.getUri());
		
					    		startService(intent);
				    		}
						}
					}
					break;
				}
				
				default : {
					return super.onContextItemSelected(item);
				}
			}
			
			// Every handled group reports the item as consumed, even when its checks did nothing.
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not consumed here go to ThemeHelper and then to super; the shuffle items leave
		// result false, so they also reach ThemeHelper.
		boolean result = false;

		switch (item.getItemId()) {
		
			case R.id.refresh : {
				// The scroll position is saved first so refreshList can restore it when the
				// expanded playlist arrives.
				savePosition();
				expandPlaylist();

				result = true;
				break;
			}
			
			
			case R.id.stop : {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				result = true;
				break;
			}
			
			case R.id.share : {
				startActivity(createShareIntent());
				result = true;
				break;
			}
			
			case R.id.shuffle_mode_on : {
				applyPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			}
			
			case R.id.shuffle_mode_off : {
				applyPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			}
			
			case R.id.repeat_mode_off : {
				// The repeat items need a playlist; without one they fall through to ThemeHelper
				// and super.
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			}
			
			case R.id.repeat_mode_single : {
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			}
			
			case R.id.repeat_mode_all : {
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			}
			
			case R.id.goto_current_track : {
				// The selection is the playlist index minus indexOffset, the reverse of the
				// context menu mapping; any failed check shows the no-current-track toast instead.
				if (playlist != null && audioService != null && audioService.hasCurrentTrack()
						&& playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - indexOffset);
					result = true;
					break;
				}
				Toast.makeText(this, R.string.no_current_track, 
						Toast.LENGTH_LONG).show();

				result = true;
				break;
			}
			
			default:
				break;
		}

		if (!result) {
			result = ThemeHelper.onOptionsItemSelected(this, item);
		}

		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Each time the menu is shown, the submenu entries matching the stored shuffle and repeat
		// modes are checked; an unknown repeat mode checks the off entry.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				MenuItem subitem;

				int id;
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}
				subitem = submenu.findItem(id);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				MenuItem subitem;

				int id;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF : {
						id = R.id.repeat_mode_off;
						break;
					}
	
					case ONE_TRACK : {
						id = R.id.repeat_mode_single;
						break;
					}
	
					case ALL_TRACKS : {
						id = R.id.repeat_mode_all;
						break;
					}
						
					default: {
						id = R.id.repeat_mode_off;
						break;
					}
				}
				

				subitem = submenu.findItem(id);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves the activity
	}

	
	@Override
	protected void onStart() {

		super.onStart();

		LifecycleHelper.onStart(this);
		
		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);

	    streamingMode = PodcastPreferences.getPlayerType(this);
	
		// bindRequested marks a bind in flight, so another onStart before the connection callback
		// does not bind again; onStop unbinds if either flag is set.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			Intent intent = new Intent(
					"com.lanrera.fullmp3.tatadev.audio.action.START", 
					null, 
					this, 
					AudioService.class);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 
					0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!serviceStarted) {
			// bindService's result is kept; false means no binding was made, so onStop will not
			// unbind.
			serviceStarted = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			// Create and register a receiver for the ringtone setting broadcasts
			IntentFilter filter = 
					new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			// Register a receiver for playlist loading completions
			IntentFilter filter = new IntentFilter(
					"com.lanrera.fullmp3.tatadev.Audio77103.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77103.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77103.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77103.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77103.PlaylistManager.broadcast.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// The seek bar is synced last, once bindings and receivers have been set up.
		updateSeekBar();

	}
	
	
	final void expandPlaylist() {
		// Puts a folder-only default playlist in the manager's static slot, then starts the EXPAND
		// action with the four track array ids, the file name and SAVE_AFTER_EXPANDING; the answer
		// arrives as PLAYLIST_EXPANDED or ERROR, and the spinner shows until then.
		Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77103.PlaylistManager.action.EXPAND", 
				null,
				getApplicationContext(), 
				Audio77103_PlaylistManager.class);

		Playlist defaultPlaylist = new PlaylistExpander(this)
				.setFolder("Audio77103/playlist_510450_442089_77103")
				.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setClassName(getClass().getName())
				.build();
		// If no playlist is built, a toast is shown and the list is refreshed with the playlist
		// already held.
		if (defaultPlaylist != null) {
			Audio77103_PlaylistManager.setCurrentPlaylist(defaultPlaylist);

			intent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio77103_track_files);
			intent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio77103_track_titles);
			intent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio77103_track_descriptions);
			intent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio77103_track_types);
			intent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", 
					PLAYLIST_FILENAME);
			intent.putExtra(
					"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			startService(intent);
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}

	}
	
	final void savePlaylist() {
    	// The playlist reaches the manager through its static current playlist, set just before
    	// the SAVE intent starts; the intent itself only names the file.
    	Intent intent =  new Intent(
    			"com.lanrera.fullmp3.tatadev.Audio77103.PlaylistManager.action.SAVE", 
    			null, 
    			this,
    			Audio77103_PlaylistManager.class);
    	intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

    	
    	Audio77103_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
	}

	private void loadPlaylist(long maxAgeMillis) {
		// maxAgeMillis is passed through to the manager unchanged; onCreate passes one day or 0
		// and onRestart one day.
		Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77103.PlaylistManager.action.LOAD", 
				null,
				this, 
				Audio77103_PlaylistManager.class);
		intent.putExtra(
				"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", 
				PLAYLIST_FILENAME);
		intent.putExtra(
				"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAgeMillis);
		startService(intent);
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, the manager's last recorded status decides: EXPANDED expands
		// again, SAVED reloads with a one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
	
			PlaylistStatus status = Audio77103_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, which applies it to the list once and clears it.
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
	

	/**
	 * Hands the given playlist to the AudioService, carrying over the current
	 * track and playback state of the playlist the service is playing.
	 */
	void mergePlaylist(Playlist servicePlaylist) {

		// If the service already uses a playlist equal to ours, only its state is copied. If it
		// plays a playlist that does not match, the method returns without handing anything over.
		// Otherwise the service's current track is located in the new playlist and made current.
		if (audioService != null && servicePlaylist != null) {
			Playlist theirPlaylist = audioService.getPlaylist();

			if (theirPlaylist != null) {
				Playlist.checkState();
				
				// Nothing to carry over if the service already uses our playlist
				if (!theirPlaylist.isEqualTo(this.playlist)) {
					// Returning here leaves the service on its own playlist and skips setPlaylist
					// below.
					if (!theirPlaylist.matches(servicePlaylist)) {
						return;
					}

					int itemIndex = theirPlaylist.getCurrentIndex();
					// The service's index is used only if the item there is the service's current
					// item; otherwise the item is searched for by identity and then by URI, and -1
					// leaves the current index unchanged.
					if (itemIndex == -1 || !AudioItem.isSame(theirPlaylist.getItem(itemIndex), 
							audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							itemIndex = servicePlaylist.indexOf(serviceItem);
							if (itemIndex == -1) {
								itemIndex = servicePlaylist.indexOfUri(
										serviceItem.getUri());
							}
						} else {
							itemIndex = -1;
						}
					}
	
					if (servicePlaylist.isValidIndex(itemIndex)) {
						servicePlaylist.setCurrentIndex(itemIndex);
					}
				}
				// The playback state is copied whenever the service has a playlist, even when no
				// index moved.
				servicePlaylist.setState(audioService.getState());
				
			}
			
			// A service with no playlist simply takes the new one.
			audioService.setPlaylist(servicePlaylist);
			audioService.refresh();
		}

	}

	
	private void playTrackAt(int index) {
		// Sets the current index, gives the service the playlist with auto-advance off and starts
		// the play intent for that index; a null playlist skips only the index update.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// The item comes from the adapter at index; a null item skips playback altogether.
		AudioItem item = 
				(AudioItem) getListAdapter().getItem(index);
		
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoAdvance(false);
				Intent intent = new Intent(audioService.getPlayAction(), 
						null, this, audioService.getClass());
				intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
						index);
				startService(intent);
				
	        	trackTitleView = null;
	        	// If the service is not bound yet, the same play intent is used to bind; otherwise
	        	// the seek bar is refreshed now.
	        	if (!serviceBound) {
	        		bindRequested = true;
	    			bindService(intent, serviceConnection, 
	    					Context.BIND_AUTO_CREATE);
	        	} else {
    				updateSeekBar();
	        	}
			}
			
		}

	}

	
	private void applyPlaylistMode(PlayOrder newMode, String message) {
		// Updates the local playlist, then the service's copy, the icon and the stored preference
		// in that order, and shows a toast only for a non-empty message; the menu items pass null.
		if (playlist != null) {
			playlist.setPlayOrder(newMode);

			// Reshuffle when shuffle gets turned on
			if (newMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		// Turning shuffle on reshuffles the service's copy only when hasSameOrder reports a
		// different order from ours; a service copy with no local playlist to compare is always
		// reshuffled.
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(newMode);

			// Reshuffle the service playlist unless it already matches ours
			if (newMode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					// The service's copy is reshuffled only when hasSameOrder reports a
					// different order from ours. A service with no local playlist to compare is
					// always reshuffled.
					if (!servicePlaylist.hasSameOrder(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIcon(newMode);
		
		// Mode 0 is MODE_PRIVATE; commit writes synchronously, so getPlaylistMode reads the new
		// value straight away.
		SharedPreferences preferences = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	
	private void applyRepeatMode(RepeatMode newMode, String message) {
		// The service is given the mode directly, apart from the local playlist, and the choice is
		// stored under REPEAT_MODE for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		
		updateRepeatIcon(newMode);
		
		SharedPreferences preferences = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is created and reused, so a new message replaces the text of the shown
			// toast instead of queueing another.
			if (toast == null) {
				toast = Toast.makeText(this, "", 
					Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Determine if we're showing the play or the pause button
		boolean pausable = playing && isPlayingThisPlaylist();
		
		// Get the play button if we don't already have it
		if (playButton == null) {
			// Exactly one of the two buttons is visible: pause only when playing is true and the
			// service plays this playlist, e.g. a service playing another playlist leaves play
			// showing.
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (pausable) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		// Get the pause button if we don't already have it
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (pausable) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void updateShuffleIcon(PlayOrder mode) {
		// Get the shuffle indicator
		ImageView shuffleIndicator = 
				(ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// An unrecognised mode shows the shuffle-off icon.
			switch (mode) {
				case SEQUENTIAL: {
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}
				
				case SHUFFLE: {
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				}
					
				default:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
				
		}
	}
	
	private void updateRepeatIcon(RepeatMode mode) {
		// Get the image view for updating the repeat mode image
		ImageView repeatIndicator = 
				(ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// An unrecognised mode shows the repeat-off icon.
			switch (mode) {
				case OFF: {
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
				
				case ONE_TRACK: {
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				}
					
				case ALL_TRACKS: {
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				}
					
				default:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	
	@Override
	protected void onPause() {
		// The list position is stored on every pause so refreshList can restore it later.
		LifecycleHelper.onPause(this);

		super.onPause();

		savePosition();
		
		// Reset here; onRetainNonConfigurationInstance sets it again when the activity is being
		// recreated for a configuration change.
		configChanging = false;
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		// We're changing orientations if this is called.
		configChanging = true;
		
		// The framework calls this only when the activity is being recreated for a configuration
		// change.
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here are the ones onCreate and onRestoreInstanceState read back.
		super.onSaveInstanceState(outState);

		// Remember the list state across changes
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
    	// Written only while a lookup is pending, so onCreate can tell from its presence whether
    	// one was in progress.
    	if (trackInfoItem != null) {
    		outState.putParcelable("GettingTrackInfo", trackInfoItem);
    	}
    	
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read from the dialog only while it is shown; otherwise no
		// TrackInfoScrollY key is written and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = 
					trackInfoView.findViewById(R.id.scrollview);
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
  	
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		// Save the status label
		outState.putString("StatusText", statusText);
	}

	
	private void savePosition() {
		// Remember the list state across orientation changes
		int listIndex = getListView().getFirstVisiblePosition();
		// The first visible row and its pixel offset are kept, e.g. row 12 scrolled up 40 px gives
		// listIndex 12 and listTop -40, which setSelectionFromTop in refreshList restores.
		View firstItem = getListView().getChildAt(0);
		// An empty list has no child, so the offset is 0.
		int listTop = firstItem == null ? 0 : firstItem.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				// Playback state and current track are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Undoes onStart: an expandable playlist is saved unless the manager is already saving or
		// expanding, then the cache pass is cancelled, both services unbound and the three
		// receivers unregistered.
		if (playlistExpandable && !Audio77103_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		// Unbinds when bound or when a bind is still pending, then clears both flags so onStart
		// binds again.
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (serviceStarted) {
			unbindService(cacheServiceConnection);
			serviceStarted = false;
		}
		
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Dropping these cached views makes the next lookups find the views afresh.
		this.trackTitleView = null;    
		this.seekBar = null;

		hideRefreshSpinner();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();

		// Cancels any metadata lookup, then stops the progress ticker and drops the service and
		// album art references.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		trackInfoItem = null;
		
		progressTicker.stop();
		audioService = null;			


		if (albumArt != null) {
			albumArt.setImageDrawable(null);
	        albumArt.setBackgroundDrawable(null);
	        albumArt = null;
		}

	}
}
