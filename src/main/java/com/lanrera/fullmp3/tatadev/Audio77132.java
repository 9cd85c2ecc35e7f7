/*
 * Runs the screen for one playlist: it lists the tracks, drives playback through a bound
 * AudioService, and offers per-track actions from a context menu, such as setting a ringtone,
 * sharing, track info and cache downloads. Playback state lives in the service. The activity keeps
 * its own Playlist, sends play, pause, stop, next and previous as service intents, and refreshes
 * the seek bar, buttons and title from the service. An expandable playlist is loaded, expanded and
 * saved as a JSON file by Audio77132_PlaylistManager, and the results come back as broadcasts to
 * receivers registered in onStart and removed in onStop. Shuffle and repeat modes persist in
 * shared preferences, and the list position and track-info dialog survive restarts through
 * preferences and the instance-state bundle.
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
 * The activity is also the click listener for every transport and mode control that onCreate wires
 * up.
 */
public class Audio77132 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugFlag = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show home-as-up for
	 * the "list" screen.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();
	/**
	 * -1 means the theme is not resolved yet; onCreate looks it up once, and later steps reuse it
	 * for the action bar and the share fallback title.
	 */
	int themeId = -1;
	/**
	 * Shared preferences file holding the shuffle and repeat modes; the list position is kept
	 * separately in the activity's own getPreferences file.
	 */
	private static final String AUDIO_PREFS_NAME = "com.lanrera.fullmp3.tatadev.AudioActivity";
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	/**
	 * Dialog IDs passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 */
	static final int ABOUT_DIALOG = 0;
	private static final int LIVE_STREAM_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	/**
	 * Context menu group IDs: the group picks the action in onContextItemSelected, while the item
	 * ID carries the list position.
	 */
	private static final int CONTEXT_SET_AS_RINGTONE_ID = 1;
	private static final int CONTEXT_SET_AS_NOTIFICATION_SOUND_ID = 2;
	private static final int CONTEXT_SET_AS_ALARM_SOUND_ID = 3;
	private static final int CONTEXT_SHARE_ID = 4;
	private static final int CONTEXT_TRACK_INFO = 6;
	private static final int CONTEXT_QUEUE_FOR_DOWNLOAD_THEN_PLAY = 11;
	private static final int CONTEXT_QUEUE_FOR_DOWNLOAD_NO_PLAY = 12;
	private static final int CONTEXT_DELETE_FROM_CACHE = 13;
	private static final int CONTEXT_LOAD_TRACK_AND_PLAY = 14;
	private static final int CONTEXT_LOAD_TRACK_NO_PLAY = 15;
	private static final int CONTEXT_PAUSE = 16;
	private static final int CONTEXT_STOP = 17;
	private static final int CONTEXT_LOAD_TRACK = 18;
	private static final int CONTEXT_DELETE_CACHED_DATA = 19;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    String statusText;
    private Toast toast = null;
    private Parcelable listState;
    /**
     * needRefreshAction decides whether the refresh menu item is kept. progressShowing records
     * that a spinner was wanted before the menu item existed, so onCreateOptionsMenu can show it
     * later.
     */
    private boolean needRefreshAction, progressShowing;
    private MenuItem refreshMenuItem;
    /**
     * serviceConnected marks a live player binding. bindingRequested covers the gap between
     * bindService and the connection callback, so onStart and playTrack do not bind twice; onStop
     * unbinds when either flag is set.
     */
    boolean serviceConnected = false;
    private boolean bindingRequested = false;
    /**
     * When set, the next updateListAdapter with a bound service may start track 0; it is cleared
     * after that single check.
     */
    boolean needsPlaylistSync;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * Switches for the context menu entries and the share action provider; the menu builders and
     * the selection handler both check them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
	/**
	 * Posts the track-info fallback and error runnables onto the main thread from onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	private boolean playlistExpandable;
	boolean showingTrackInfo; // true if we should be showing our dialog after an orientation change
	/**
	 * Added to a list position to get a playlist index, and subtracted when scrolling to the
	 * current track.
	 */
	private int listOffset;
	/**
	 * Track whose info is being fetched; it is saved in the bundle so the fetch can resume after a
	 * restart.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * Fields shown by the live-stream info dialog; they travel through the instance-state bundle
	 * across restarts.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, captured in onSaveInstanceState and handed to
	 * ScrollToPositionRunnable2 when the dialog is prepared.
	 */
	int trackInfoScrollY;
	/**
	 * Content view of the info dialog, inflated in onCreateDialog and filled in onPrepareDialog.
	 */
	private View trackInfoView;
	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int displayRotation = -1;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * The activity's own copy of the playlist. The service may hold a different one, and matches()
	 * is used throughout to tell whether both are the same list.
	 */
	Playlist playlist;
	SeekBar seekBar;
	/**
	 * Cache sync pass started by resetCacheState and cancelled in onStop.
	 */
	private CacheSyncTask5 trackInfoTask;
	/**
	 * Track-info fetch started by onPrepareDialog; onDestroy cancels it.
	 */
	InfoTask currentTask;
	private TextView trackTitleView;
	private ImageView backgroundFrosting;
	private ImageButton playButton, pauseButton;
	/**
	 * Connection for the player service binding; onStop unbinds it when serviceConnected or
	 * bindingRequested is set.
	 */
	private ServiceConnection playerConnection = new AltPlaybackServiceConnection(this);
	PlaylistLoader pendingPlaylist;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private ServiceConnection playlistConnection = new AltCacheServiceConnection(this);
	/**
	 * Holds the result of binding the cache service in onStart, so onStop only unbinds a binding
	 * that was made.
	 */
	boolean pendingBind;
	/**
	 * seekBarUpdater is posted one second ahead by updateSeekBar while the service is playing.
	 */
	ProgressTimer progressHelper = new ProgressTimer(new AltBlinkRunnable(this));
	Runnable seekBarUpdater = new AltProgressUpdateRunnable(this);
	/**
	 * Receivers created and registered in onStart only when null, then unregistered and nulled in
	 * onStop, so each start registers them afresh.
	 */
	private Audio77132AudioServiceReceiver audioServiceReceiver;
	private Audio77132SetRingtoneReceiver setRingtoneReceiver;
	private Audio77132PlaylistManagerReceiver playlistReceiver;

	/**
	 * Builds "title (album, artist, description)", leaving out empty parts, and appends the URI
	 * for remote tracks. Example: title "A", album "B", no artist, description "C", remote URI "u"
	 * gives "A (B, C) u". Without a title only the URI is used and no suffix is added. A null
	 * track gives an empty message.
	 */
	private String buildNowPlayingText(AudioItem track) {
		String msg;
		if (track != null) {
			String title = track.getTitle();
			if (title == null || title.length() <= 0) {
				// Fall back to the track's location
				title = track.getUri();
				if (title != null && title.length() > 0) {
					msg = track.getUri();
				}
				else {
					msg = "";
				}
			}
			else {
				// OK, there's a title. Now do we append the album, artist, and description?
				String album = track.getAlbum();
				String artist = track.getArtist();
				String description = track.getDescription();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasDescription = description != null && description.length() > 0;
				msg = title;
				// Parts are joined with ", " in the fixed order album, artist, description, and
				// the parentheses appear only if at least one part is present.
				if (hasAlbum || hasArtist || hasDescription) {
					msg += " (";
					if (hasAlbum) {
						msg += album;
						if (hasArtist) {
							msg += ", " + artist;
						}
						if (hasDescription) {
							msg += ", " + description;
						}
					}
					else
					if (hasArtist) {
						msg += artist;
						if (hasDescription) {
							msg += ", " + description;
						}
					}
					else
					if (hasDescription) {
						msg += description;
					}
					msg += ")";
				}
				// The URI follows after a space only when the item reports its URI as shared.
				if (track.isUriShared()) {
					if (msg.length() > 0) {
						msg += " ";
					}
					msg += track.getUri();
				}
			}
		}
		else {
			msg = "";
		}
		// Only a non-empty message is wrapped in the listening_to format. The empty result lets
		// callers such as the share paths substitute the activity title.
		String result = msg.length() > 0 ? getString(R.string.listening_to, msg) : "";
		return result;
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * and for ringtones a phone-capable device; each failure shows its own toast. On success the
	 * work goes to SetRingtoneService with the item, the playlist folder and the RingtoneManager
	 * type, and its outcome arrives on the ringtone receiver registered in onStart.
	 */
	private void setTrackAsSound(int id, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null) {
				AudioItem track = null;
				if (playlist.isValidIndex(id)) {
					track = playlist.getItem(id);
				}
				if (track != null) {
					if (track.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else
					if (isPhoneAvailable() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(Audio77132.this, SetRingtoneService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", (Parcelable) track);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
					else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks Audio77132_PlaylistManager to load the saved JSON playlist, passing the maximum age in
	 * milliseconds the saved file may have. onCreate passes 0 while a track-info state is being
	 * restored and one day otherwise; onRestart always passes one day. The outcome is broadcast to
	 * playlistReceiver.
	 */
	private void loadPlaylist(long maxAgetToLoadInMillisecs) {
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.action.LOAD", null, Audio77132.this, Audio77132_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77132_playlist.json");
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgetToLoadInMillisecs);
		startService(intent);
	}
	void updateListAdapter(ListView list) {
		if (list != null) {
			// The PlaylistAdapter is created on first use; afterwards only its playlist is
			// swapped, so the list keeps one adapter across reloads.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Audio77132.this, playlist, R.layout.audio_list_row_audio77132));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position written by saveListPosition: the first visible row and
			// its pixel offset, both 0 if never saved.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
			    final int listPosition = settings.getInt("listIndex", 0);
				final int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listPosition, listTop);
			}
			// A pending sync starts track 0 only if the service is idle, or paused on a different
			// playlist, so playback of this playlist is not interrupted. The flag is cleared once
			// the service and playlist are both present, whether or not a track was started.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean playlistIsActive = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !playlistIsActive)) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}
	/**
	 * SEQUENTIAL and any order other than SHUFFLE show the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlayOrder order) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (order) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	/**
	 * Applies the order to the local playlist and to the service's playlist, then updates the
	 * indicator, stores the mode and toasts the message if one is given. Menu callers pass null to
	 * stay silent.
	 */
	private void setPlaylistMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(order);
			// The service's playlist is reshuffled only when there is no local playlist or
			// hasSameOrder reports a different order from the local one. When both orders already
			// agree, the two lists stay in step.
			if (order == PlayOrder.SHUFFLE) {
				if (playlist == null || !audioPlaylist.hasSameOrder(playlist)) {
					audioPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(order);
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stored as the enum name; getPlaylistMode parses it back with valueOf.
				editor.putString(PLAYLIST_MODE_KEY, order.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	/**
	 * OFF and any unlisted mode show the repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	/**
	 * Same sequence as setPlaylistMode: service first, then the local playlist, the indicator, the
	 * stored REPEAT_MODE_KEY value and an optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Reuses a single Toast, so rapid taps on the mode toggles replace the visible text instead of
	 * queueing one toast per tap.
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
	 * When both buttons exist, exactly one is visible. Pause shows only when the service is
	 * playing and its playlist matches this one; otherwise play shows, even while another playlist
	 * is playing.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		final boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
		// Views are looked up lazily and cached; a view missing from the layout is skipped.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) { 
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) { 
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Returns true if the given track has a cached file on disk.
	 */
	boolean isTrackCached(String uri) {
		// A null or empty URI, or no bound cache service, gives false without touching the file
		// system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new CacheSyncTask5();
		trackInfoTask.activity = this;
		trackInfoTask.execute();
	}

	/**
	 * Shows the stored shuffle and repeat modes and the play or pause button.
	 */
	void updateViews() {
		updateShuffleIndicator(getPlaylistMode());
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
		currentTask = null;
		gettingTrackInfo = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}
	/**
	 * Makes position the playlist's current index, hands the whole playlist to the service with
	 * auto-advance off, and sends a play intent carrying the index.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		Object o = getListAdapter().getItem(position);
		AudioItem track = (AudioItem) o;
		if (track != null) {
			if (audioService != null) {
	    		audioService.setPlaylist(playlist);
		    	audioService.refresh();
		    	audioService.setAutoAdvance(false);
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", position);
				startService(serviceIntent);
				// Clearing the cached title view makes the next updateSeekBar take the title from
				// the service again.
				trackTitleView = null;
				// If the service is not connected yet, the same intent is used to bind it and the
				// seek bar waits; otherwise the seek bar is refreshed at once.
				if (!serviceConnected) {
					bindingRequested = true;
					bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}
		}
	}
	/**
	 * Installs a freshly loaded playlist into the service while keeping the track the service is
	 * on. If the service holds a different playlist that does not match the new one, nothing
	 * changes.
	 */
	void mergePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
    		Playlist currentPlaylist = audioService.getPlaylist();
    		if (currentPlaylist != null) {
    			int currentId = -1;
    			Playlist.checkState();
        		if (currentPlaylist != null && !currentPlaylist.isEqualTo(this.playlist)) {
    				// The service's current index is kept if it still points at the service's
    				// current item. Otherwise the item is searched in the new list, first with
    				// indexOf and then by URI. Example: indexOf gives -1 but the URI sits at index
    				// 5, so 5 becomes current.
    				if (currentPlaylist.matches(newPlaylist)) {
    					int id = currentPlaylist.getCurrentIndex();
    					if (id != -1 && AudioItem.isSame(currentPlaylist.getItem(id), audioService.getCurrentItem())) {
    						currentId = id;
    					}
    					else {
    						AudioItem current = audioService.getCurrentItem();
    						if (current != null) {
    							currentId = newPlaylist.indexOf(current);
    							if (currentId == -1) {
        							currentId = newPlaylist.indexOfUri(current.getUri());
    							}
    						}
    					}
    					// A result of -1 or an out-of-range index leaves the new playlist's own
    					// current index as it was.
    					if (newPlaylist.isValidIndex(currentId)) {
    						newPlaylist.setCurrentIndex(currentId);
    					}
    				}
    				else {
    					return;
    				}
    			}
    			// Carry the service's playback state over to the new playlist
				newPlaylist.setState(audioService.getState());
    		}
    		// Also reached when the service has no playlist at all; the new list is then installed
    		// unchanged.
    		audioService.setPlaylist(newPlaylist);
	    	audioService.refresh();
    	}
	}
	private void setTotalTime(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}
	/**
	 * Maps the three RingtoneManager types to labels for toasts; any other type throws
	 * IllegalArgumentException, so callers pass only those three.
	 */
	private String getSoundTypeLabel(int type) {
		String result;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}
	void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}
	final void setTrackTitle(String title) {
		// statusText keeps the title so onSaveInstanceState can restore it after the view is
		// recreated.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	/**
	 * Builds a playlist shell with folder, modes and class name but, unlike onCreate, no tracks.
	 * It then asks the manager to fill it from the track resource arrays and save the result to
	 * the JSON file.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77132_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander
			.setFolder("Audio77132/playlist_510450_442089_77132")
			.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setClassName(this.getClass().getName())
			.build();
		if (newPlaylist != null) {
			// The playlist travels through a static field of the manager rather than the intent,
			// so it must be set before startService.
			Audio77132_PlaylistManager.setSharedPlaylist(newPlaylist);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77132_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77132_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77132_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77132_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77132_playlist.json");
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until hideProgressIndicator runs; onStop calls it as well.
			showProgressIndicator();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	/**
	 * The stored preference wins, and an absent key defaults to the name OFF. The playlist and
	 * service are consulted only when no mode came from preferences.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			String s = settings.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name());
			result = RepeatMode.valueOf(s);
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			}
			else
				if (audioService != null){
					result = audioService.getRepeatMode();
				}
				else {
					result = RepeatMode.OFF;
				}
			}
		return result;
	}
	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default name for an absent key.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			String shuffle = settings.getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name());
			result = PlayOrder.valueOf(shuffle);
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			}
			else
				if (audioService != null){
					result = audioService.getPlayOrder();
				}
				else {
					result = PlayOrder.SEQUENTIAL;
				}
			}
		return result;
	}
	/**
	 * Records the first visible row and its top offset, 0 when the list has no children, plus the
	 * playlist's player state and current index. onPause and the refresh action call it, so
	 * updateListAdapter can return to the same place.
	 */
	private void saveListPosition() {
		final int listPosition = this.getListView().getFirstVisiblePosition();
		final View firstView = this.getListView().getChildAt(0);
		final int listTop = firstView == null ? 0 : firstView.getTop();
	    // Save position in list
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
		    SharedPreferences.Editor editor = settings.edit();
		    if (editor != null) {
				editor.putInt("listIndex", listPosition);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					int index = playlist.getCurrentIndex();
					editor.putInt("currentTrack", index);
				}
			    editor.commit();
		    }
		}
	}
	/**
	 * True only when the service and playlist exist and the service's playlist matches this one;
	 * it does not check that playback is running.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	private boolean isPhoneAvailable() {
        // A device without a TelephonyManager counts as phone-capable; only PHONE_TYPE_NONE counts
        // as no phone.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	/**
	 * Picks the text in priority order: the service's now-playing text unless it equals the
	 * no_track string, then the local current item via buildNowPlayingText, then the activity
	 * title. Example: now-playing "X" with a shared URI "u" gives listening_to("X") followed by "
	 * u".
	 */
	private Intent createShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null) {
				if (track.isUriShared()) {
					if (message.length() > 0) {
						message += " ";
					}
					message += track.getUri();
				}
			}
		}
		else
		if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = buildNowPlayingText(playlist.getCurrentItem());
		}
		// Don't transmit an empty string.
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
		}
    	// A plain-text ACTION_SEND intent, used both by the share action provider and by the share
    	// menu item.
    	Intent result = new Intent(android.content.Intent.ACTION_SEND);
    	result.setType("text/plain");
    	result.putExtra(android.content.Intent.EXTRA_TEXT, message);
    	return result;
	}
	/**
	 * Removing the action view restores the refresh icon. Clearing the flag stops a rebuilt menu
	 * from showing the spinner again.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressShowing = false;
	}
	/**
	 * If the refresh item does not exist yet, the request is remembered in progressShowing and
	 * carried out by onCreateOptionsMenu. Once shown, the flag is cleared.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		}
		else {
			progressShowing = true;
		}
	}
	final void updateSeekBar() {
		// Looked up again on each call because onStop clears it. The bar is enabled only while the
		// service holds this playlist, and its max is the service's duration.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// A position of -1 shows 0:00 with the bar at zero; a duration of -1 shows a
					// total of 0:00.
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					// The updater is scheduled one second ahead only while playing, so a paused
					// track does not keep it running.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every refresh, and the buttons are synced to the
				// service state.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	/**
	 * Hands the current playlist to the manager through its static field, then asks it to write
	 * the JSON file. onStop calls this only when the manager is not already saving or expanding.
	 */
	final void savePlaylist() {	
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.action.SAVE", null, Audio77132.this, Audio77132_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77132_playlist.json");
		Audio77132_PlaylistManager.setSharedPlaylist(playlist);
		startService(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the back press before the default handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play always hands this playlist to the service first, so it switches the service
			// away from any other playlist. The index is the playlist's current one, or 0 with no
			// playlist.
			if (id == R.id.play) {
				if (audioService != null) {
		    		audioService.setPlaylist(playlist);
			    	audioService.refresh();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Audio77132.this, audioService.getClass());
					serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			}
			else
			if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, Audio77132.this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else
			if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, Audio77132.this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else
			if (id == R.id.prev) {
				// Previous and next go to the service only when it holds this playlist. Otherwise
				// they move the local cursor and redraw the list, so the highlighted row follows.
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, Audio77132.this, audioService.getClass());
					startService(serviceIntent);
				}
				else
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Audio77132.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
			}
			else
			if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, Audio77132.this, audioService.getClass());
					startService(serviceIntent);
				}
				else
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Audio77132.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
			}
			else
			if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders based on the stored mode, with a toast naming the
				// new state.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else
			if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each new mode.
				RepeatMode mode = getRepeatMode();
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
	/**
	 * Called when a context menu item is clicked
	 *
	 * When an item is selected, the group ID identifies the action
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int index = item.getItemId();
		// The item ID holds the list position given in onCreateContextMenu, and listOffset turns
		// it into a playlist index. An ID of -1 goes to the default handling.
		if (index != -1) {
			index += listOffset;
		    // Perform the following action for the selected context-menu item
			switch (item.getGroupId()) {
				// Each known group returns true even when its enabled flag is false or a lookup
				// fails, so the event is always consumed.
				case CONTEXT_SET_AS_RINGTONE_ID:
					if (ringtoneEnabled) {
						setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					result = true;
				break;
				case CONTEXT_SET_AS_ALARM_SOUND_ID:
					if (alarmEnabled) {
						setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					result = true;
				break;
				case CONTEXT_SET_AS_NOTIFICATION_SOUND_ID:
					if (notificationEnabled) {
						setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					result = true;
				break;
				case CONTEXT_SHARE_ID:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem track = playlist.getItem(index);
					        if (track != null) {
								String message = buildNowPlayingText(track);
								if (message.length() == 0) {
									message = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
						    	}
						    	intent = new Intent(android.content.Intent.ACTION_SEND);
						    	intent.setType("text/plain");
						    	intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
					        }
					        else {
					        	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					        }
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					result = true;
				break;
				case CONTEXT_TRACK_INFO:
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							gettingTrackInfo = track;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					result = true;
				break;
				case CONTEXT_QUEUE_FOR_DOWNLOAD_THEN_PLAY:
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
					 	// Downloads are queued only for downloadable tracks that are not live
					 	// streams. A bound cache service is called directly; otherwise a DOWNLOAD
					 	// intent starts the service, and the two download actions differ only in
					 	// the last call argument and the AUTOPLAY extra.
					 	if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
						    	audioCacheService.download(track.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", track.getUri());
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
								startService(intent);
							}
					 	}
					}
					result = true;
				break;
				case CONTEXT_QUEUE_FOR_DOWNLOAD_NO_PLAY:
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
					 	if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
						    	audioCacheService.download(track.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", track.getUri());
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
								startService(intent);
							}
					 	}
					}
					result = true;
				break;
				case CONTEXT_DELETE_FROM_CACHE:
					// Needs a bound cache service; without one this action does nothing.
					if (playlist != null && audioCacheService != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					result = true;
				break;
				case CONTEXT_DELETE_CACHED_DATA:
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							// As with downloads, the bound service is used if present and a DELETE
							// intent is sent otherwise.
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(track.getUri());
							}
							else { 
								Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", track.getUri());
								startService(intent);
							}
						}
					}
					result = true;
				break;
				case CONTEXT_LOAD_TRACK_AND_PLAY:
					playTrack(index);
					result = true;
				break;
				case CONTEXT_LOAD_TRACK_NO_PLAY:
					playTrack(index);
					result = true;
				break;
				case CONTEXT_PAUSE:
						if (audioService != null && playlist != null) {
							// Pause and stop act only when the service holds this playlist and the
							// chosen row is its current track; auto-advance is turned off before
							// the intent goes out.
							boolean serviceTrackSelected = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
							if (serviceTrackSelected) {
								audioService.refresh();
								audioService.setAutoAdvance(false);
								Intent serviceIntent = new Intent(audioService.getPauseAction(), null, Audio77132.this, audioService.getClass());
								startService(serviceIntent);
							}
						}
						result = true;
				break;
				case CONTEXT_STOP:
					if (audioService != null && playlist != null) {
						boolean serviceTrackSelected = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (serviceTrackSelected) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
							Intent serviceIntent = new Intent(audioService.getStopAction(), null, Audio77132.this, audioService.getClass());
							startService(serviceIntent);
						}
					}
					result = true;
				break;
				// On the service's current track this seeks playback to 0 and resets the cached
				// progress. On any other track only the cached progress is reset, and only with a
				// bound cache service; the list is redrawn in each case that changed something.
				case CONTEXT_LOAD_TRACK:
					if (audioService != null && playlist != null) {
						boolean serviceTrackSelected = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (serviceTrackSelected) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(index), 0);
							}
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(index), 0);
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					result = true;
				break;
				default:
					result = super.onContextItemSelected(item);
				break;
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlLayout = (ViewStub) findViewById(R.id.music_controls);
		if (controlLayout != null) {
			// The stub gets the controls layout. NO_ID lets the inflated root keep its own ID, so
			// its child views are found by their IDs later.
			controlLayout.setLayoutResource(R.layout.music_controls);
			controlLayout.setInflatedId(View.NO_ID);
			View inflated = controlLayout.inflate();
			if (inflated == null) {
				controlLayout.setVisibility(View.GONE);
			}
			else {
				TextView titleText = (TextView) inflated.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						// An unparseable color leaves the default text color in place.
						titleText.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Do nothing - use default colour
					}
				}
			}
		}
        // Listeners for the play and pause buttons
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
        View shuffler = findViewById(R.id.indicator_shuffle_box);
        if (shuffler != null) {
        	shuffler.setOnClickListener(this);
        }
        View repeater = findViewById(R.id.indicator_repeat_box);
        if (repeater != null) {
        	repeater.setOnClickListener(this);
        }
		// A themeId that is already set is kept; only -1 triggers the lookup.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
			boolean showHomeUp = themeHelper.shouldUseHomeAsUp(this, "list");
			ThemeHelper.setupActionBar(bar, false, showHomeUp);
			ThemeHelper.applyTheme(this, bar, themeId);
        }
		ListView view = getListView();
		// Registering the list lets a long press open the menu built in onCreateContextMenu.
		registerForContextMenu(view);
		boolean restoredTrackInfoState = false;
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		boolean haveSavedState = savedInstanceState != null;
		// Restores the dialog state, status text and menu flags written by onSaveInstanceState.
		// restoredTrackInfoState notes that a dialog or fetch was in progress.
		if (haveSavedState) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			restoredTrackInfoState = gettingTrackInfo != null || showingTrackInfo;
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
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Always reset here, whatever the saved state held.
		needsPlaylistSync = false;
		// With the manager idle, an expandable playlist is loaded from its saved JSON (max age 0
		// when track info is being restored, one day otherwise). A fixed playlist is built
		// directly from the resource arrays and attached to the list at once.
		if (!Audio77132_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77132_track_types, R.array.Audio77132_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || restoredTrackInfoState ? 0 : DateUtils.DAY_IN_MILLIS);
			}
			else {
				playlist = new PlaylistExpander(this)
				.setFolder("Audio77132/playlist_510450_442089_77132")
				.setTracks(this,
						R.array.Audio77132_track_files,
						R.array.Audio77132_track_titles,
						R.array.Audio77132_track_descriptions,
						R.array.Audio77132_track_types)
				.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setClassName(this.getClass().getName())
				.build();
				updateListAdapter(view);
			}
		}
		else {
			// The manager is busy. On a fresh start the flags are computed here; after a restart
			// the restored values stand. The spinner is requested while it is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio77132_track_types, R.array.Audio77132_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio77132_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		// Set audio up
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // Make this the media stream
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		// LifecycleHelper receives the content layout.
		LifecycleHelper.onCreate(this, layout);
		ServiceHelper.initialize(this);
		// The rotation at creation time is kept in displayRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	@Override 
	public void onCreateContextMenu(ContextMenu menu,  View v, ContextMenu.ContextMenuInfo menuInfo) { 
		super.onCreateContextMenu(menu, v, menuInfo); 
		// The menu is built only for a valid playlist index. Each item's ID is the list position,
		// and onContextItemSelected adds listOffset back. The track-info entry needs a non-null
		// track, and the ringtone entry a phone-capable device.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem track = playlist.getItem(index);
				if (track != null) {
					menu.setHeaderTitle(track.getTitle());
					menu.add(CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled) {
					if (isPhoneAvailable()) {
						menu.add(CONTEXT_SET_AS_RINGTONE_ID, info.position, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationEnabled) {
					menu.add(CONTEXT_SET_AS_NOTIFICATION_SOUND_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(CONTEXT_SET_AS_ALARM_SOUND_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(CONTEXT_SHARE_ID, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Track-info fetches show an indeterminate progress dialog whose cancel listener gets this
		// activity. The info dialog's view is kept in trackInfoView so onPrepareDialog can fill it
		// and onSaveInstanceState can read its scroll position.
		switch(id) {
		case GETTING_TRACK_INFO_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new TaskCancelListener4(this));
            dialog = progressDialog;
        break;
		case LIVE_STREAM_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
	        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	        AlertDialog alertDialog = new AlertDialog.Builder(this)
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
	                .setOnCancelListener(new DialogCancelListener4(this))
	                .create();
	        dialog = alertDialog;
		break;
		case ABOUT_DIALOG:
			// The about dialog comes whole from AboutDialogFactory.
			dialog = AboutDialogFactory.createAboutDialog(this);
		break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent for whatever is playing when the menu is created; the
		// share history goes to its own file.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only when needRefreshAction is set; keeping its reference lets
        // the spinner show now or later.
        if (needRefreshAction) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    	if (progressShowing) {
	    		showProgressIndicator();
	    	}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
	    return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
	    // Cancels a running track-info fetch and stops the progress timer. The frosting image's
	    // drawables are released when that view was set.
	    if (currentTask != null) {
	    	currentTask.cancel(true);
			currentTask = null;
	    }
	    gettingTrackInfo = null;
	    progressHelper.stop();
	    audioService = null;
	    if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
	    }
	}
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Converts the tapped position to a playlist index; a negative index is ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result;
		switch (id) {
			case R.id.stop:
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, Audio77132.this, audioService.getClass());
					startService(serviceIntent);
				}
				result = true;
			break;
			case R.id.refresh:
				// The scroll position is saved first so the list can return to it once the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				result = true;
			break;
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
			break;
			case R.id.shuffle_mode_on:
				// Shuffle items return false, so they also go on to ThemeHelper and, if it
				// declines, to the superclass.
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				result = false;
			break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				result = false;
			break;
			case R.id.repeat_mode_off:
				// Repeat items act only with a playlist; without one they fall through to
				// ThemeHelper and the superclass.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				else {
					result = false;
				}
			break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				else {
					result = false;
				}
			break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				else {
					result = false;
				}
			break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
					// Scrolls only when the service is on a track of this playlist and the current
					// index is valid, and break skips the toast. Example: current index 7 with
					// offset 0 selects row 7.
					if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
							&& playlist.isValidIndex(playlist.getCurrentIndex())) {
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						result = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
			break;
			default:
				result = false;
		}
		// Items still unhandled go to ThemeHelper first, then to the superclass.
		if (!result) {
			if (!ThemeHelper.onOptionsItemSelected(this, item)) {
				result = super.onOptionsItemSelected(item);
			}
			else {
				result = true;
			}
		}
		return result;
	}
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position and current track on every pause, so the next
		// updateListAdapter restores them.
		saveListPosition();
		retainingConfig = false;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The info dialog is filled only when showingTrackInfo is set. Each optional field shows
		// its heading, separator and text when non-empty and hides all three otherwise; the title
		// falls back to the track_has_no_title string.
		if (id == LIVE_STREAM_INFO_DIALOG) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (text != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							text.setText(trackInfoTitle);
						}
						else {
							text.setText(getString(R.string.track_has_no_title));
						}
					}
					text = (TextView) trackInfoView.findViewById(R.id.artist_text);
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					text = (TextView) trackInfoView.findViewById(R.id.album_text);
					View album_heading = trackInfoView.findViewById(R.id.album_heading);
					View album_line = trackInfoView.findViewById(R.id.album_line);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (album_heading != null) {
							album_heading.setVisibility(View.VISIBLE);
						}
						if (album_line != null) {
							album_line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (album_heading != null) {
							album_heading.setVisibility(View.GONE);
						}
						if (album_line != null) {
							album_line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					text = (TextView) trackInfoView.findViewById(R.id.year_text);
					View year_heading = trackInfoView.findViewById(R.id.year_heading);
					View year_line = trackInfoView.findViewById(R.id.year_line);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (year_heading != null) {
							year_heading.setVisibility(View.VISIBLE);
						}
						if (year_line != null) {
							year_line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (year_heading != null) {
							year_heading.setVisibility(View.GONE);
						}
						if (year_line != null) {
							year_line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					View shoutcast_heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcast_line = trackInfoView.findViewById(R.id.shoutcast_line);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcast_heading != null) {
							shoutcast_heading.setVisibility(View.VISIBLE);
						}
						if (shoutcast_line != null) {
							shoutcast_line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcast_heading != null) {
							shoutcast_heading.setVisibility(View.GONE);
						}
						if (shoutcast_line != null) {
							shoutcast_line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					text = (TextView) trackInfoView.findViewById(R.id.description_text);
					View description_heading = trackInfoView.findViewById(R.id.description_heading);
					View description_line = trackInfoView.findViewById(R.id.description_line);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (description_heading != null) {
							description_heading.setVisibility(View.VISIBLE);
						}
						if (description_line != null) {
							description_line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							// Posting defers ScrollToPositionRunnable2 until after the text is
							// set, so trackInfoScrollY is applied to the filled-in content.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
							}
						}
					}
					else {
						if (description_heading != null) {
							description_heading.setVisibility(View.GONE);
						}
						if (description_line != null) {
							description_line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else
		if (id == GETTING_TRACK_INFO_DIALOG) {
			// Each time this progress dialog is prepared a new fetch starts and is stored in
			// currentTask, where onDestroy can cancel it.
			AudioItem track = gettingTrackInfo;
			if (track != null) {
				// Live streams are queried by URI through StreamInfoTask. Other tracks report to
				// TrackInfoCallback6, through asset metadata for assets and RemoteInfoTask
				// otherwise.
				if (track.getTrackType().isLiveStream()) {
					gettingTrackInfo = track;
					AltStreamInfoHandler infoHandler = new AltStreamInfoHandler(this, track);
					StreamInfoTask callback = new StreamInfoTask(infoHandler);
					currentTask = callback;
					callback.execute(track.getUri());
				}
				else {
					gettingTrackInfo = track;
					TrackInfoCallback6 callback = new TrackInfoCallback6(this, track);
					if (track.isAsset()) {
						MetadataLoadTask async = new MetadataLoadTask(callback);
						currentTask = async;
						try {
							String filename = track.getUri();
							// The playlist's folder, or the one it is built with while it loads.
							// Example: folder "f" with URI "t.mp3" opens the asset "f/t.mp3".
							String playlistFolderPath = playlist != null ? playlist.getFolder() : "Audio77132/playlist_510450_442089_77132";
							if (playlistFolderPath != null && !"".equals(playlistFolderPath)) {
								filename = playlistFolderPath + "/" + filename;
							}
							AssetFileDescriptor file = this.getAssets().openFd(filename);
							async.execute(file);
						} catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							gettingTrackInfo = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackRunnable(this, track));
							}
						}
					}
					else {
						RemoteInfoTask async = new RemoteInfoTask(callback);
						currentTask = async;
						async.execute(track.getUri());
					}
				}
			}
			else {
				// With no track to query, an error runnable is posted instead of starting a task.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable3(this));
				}
			}
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries for the stored shuffle and repeat modes each time the menu is
		// shown, so changes made from the on-screen indicators are reflected.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				int id;
				PlayOrder mode = getPlaylistMode();
				id = mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				int id;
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
				MenuItem item = subMenu.findItem(id);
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
		// For an expandable playlist, the manager's stored status decides: EXPANDED expands again,
		// SAVED reloads from the file with a one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio77132_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only held here; onResume applies it once and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing it stops later resumes from jumping back to an old scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is under way; onPause clears the mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	/**
	 * Saves the state upon rotating the screen/restarting the activity
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Save position in list
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// The item is saved only while a fetch is pending. onCreate reads every key here back by
		// the same name.
		if (gettingTrackInfo != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		// Save state of Details dialog
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise none
		// is saved and onCreate uses 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressShowing);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ThemeHelper.setActionBarTheme(this.getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
        // The player service is bound once per start, and bindingRequested blocks a second bind
        // before the connection arrives. BIND_AUTO_CREATE creates the service if needed.
        if (!serviceConnected && !bindingRequested) {
        	bindingRequested = true;
			Intent serviceIntent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, Audio77132.this, AudioService.class);
			serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);	
	    }
		if (!pendingBind) {
			// pendingBind keeps bindService's return value, so onStop unbinds only a binding that
			// succeeded.
			pendingBind = bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null, so a second
		// onStart without onStop does not register it twice.
		if (audioServiceReceiver == null) {
			IntentFilter fireFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			fireFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			fireFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			fireFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			fireFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			fireFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77132AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, fireFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter fireFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			fireFilter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			fireFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio77132SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, fireFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter fireFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.PLAYLIST_LOADED");
			fireFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			fireFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.PLAYLIST_SAVED");
			fireFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			fireFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77132.PlaylistManager.broadcast.ERROR");
			fireFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio77132PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, fireFilter);
			}
		}
		// Refreshes the controls right away instead of waiting for the next broadcast.
		updateSeekBar();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			if (!Audio77132_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
	    if (trackInfoTask != null) {
	    	trackInfoTask.cancel(true);
	    	trackInfoTask = null;
	    }
		if (pendingBind) {
			unbindService(playlistConnection);
			pendingBind = false;
		}
		// Both flags are reset so the next onStart binds again.
		if (serviceConnected || bindingRequested) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindingRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Views cached during this start are dropped; updateSeekBar and setTrackTitle look them up
		// again.
		trackTitleView = null;
		seekBar = null;
		// Hiding also clears the pending-spinner flag before LifecycleHelper runs its stop step.
		hideProgressIndicator();
		LifecycleHelper.onStop(this);
	}
	@Override
	protected void onUserLeaveHint() {
		AudioService service  = audioService;
	}
}
