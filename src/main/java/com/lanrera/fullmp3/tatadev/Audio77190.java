/*
 * Shows the bundled track list with play, pause, next, previous, shuffle and repeat controls, and
 * drives a bound AudioService that does the actual playback. onStart binds AudioService and
 * AudioCacheService and registers three broadcast receivers, and onStop undoes each of these. The
 * playlist is built one of two ways. If the track arrays are not expandable, it is built directly
 * from resource arrays. Otherwise Audio77190_PlaylistManager loads or expands it, publishes it
 * through its static current playlist and broadcasts the result, and PlaylistManagerReceiver then
 * swaps it into `playlist` and hands it to the service. Shuffle and repeat modes are stored in
 * shared preferences and mirrored onto both the local playlist and the service's playlist.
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

public class Audio77190 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean firstRun = true;

	/**
	 * Inflated once in onCreateDialog for dialog 2; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll position, so both depend on that dialog having been
	 * created first.
	 */
	private View trackInfoView;
	/**
	 * The cache refresh pass currently running; resetCacheState cancels and replaces it, and
	 * onStop cancels it and drops the reference.
	 */
	private CacheRefreshTask23 playlistTask;
	/**
	 * Result of Playlist.isExpandable for the track arrays, kept across configuration changes in
	 * the instance state. It decides whether onCreate loads through the playlist manager, whether
	 * onRestart reloads, and whether onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether the options menu keeps its refresh item; it is set only for expandable playlists.
	 */
	private boolean needRefresh;
	/**
	 * Saved and restored with the instance state, and checked before onPrepareDialog fills the
	 * track info dialog.
	 */
	boolean showingTrackInfo;

	/**
	 * The playlist shown in the list. PlaylistManagerReceiver replaces it when a load or expand
	 * finishes, so other code must not cache a reference to it.
	 */
	Playlist playlist;

	// Receivers:
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver is registered in onStart only while its field is null, and onStop unregisters
	 * it and nulls the field, so each start and stop pair registers it exactly once.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	// Tasks:
	InfoTask loadTask;
	/**
	 * loadTask is the track metadata lookup started by onPrepareDialog for dialog 3; onDestroy
	 * cancels it.
	 */
	PlaylistLoader infoTask;

	// Player type setting:
	private PlayerType playerType = PlayerType.STREAM;
	
	// SeekBar controls:
	SeekBar seekBar;
	/**
	 * The view fields below are looked up with findViewById on first use and then cached. onStop
	 * nulls trackTitleView and seekBar so the next use looks them up again.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView imageView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Shared by all instances and consulted in onCreate to decide whether the action bar shows
	 * home as up for the "list" screen.
	 */
	private static HomeUpHelper adHelper = new HomeUpHelper();

	/**
	 * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfig = false;

	// Now-playing text:
	String statusText;
	
	/**
	 * -1 until read from ThemeHelper in onCreate.
	 */
	int themeIndex = -1;

	/**
	 * Rotation of the default display, read once in onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Non-null only after onCreateOptionsMenu has run with needRefresh set. The refresh progress
	 * methods swap its action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a progress request made before the refresh menu item existed. onCreateOptionsMenu
	 * replays it, and it is saved in the instance state so the request survives recreation.
	 */
	private boolean progressVisible;
	/**
	 * When true, the next updateList call with a playlist and a bound service may start track 0;
	 * the flag is then cleared.
	 */
	boolean pendingRestore;

	// Services:
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * serviceReady holds bindService's result for the cache service. bound and binding track the
	 * audio service connection so that onStart does not bind twice and onStop unbinds whenever a
	 * bind was requested.
	 */
	boolean serviceReady;
	boolean bound = false;
	private boolean binding = false;

	// TrackInfo data:
	AudioItem trackInfoItem;
	/**
	 * The last fetched track information. It is copied into the instance state so the info dialog
	 * can be rebuilt after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	// Menu flags:
	private boolean ringtoneEnabled = true;
	/**
	 * These flags gate both which context menu entries are added and whether the matching handlers
	 * act.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	// Other data:
	boolean blinkVisible = false;
	/**
	 * Created on the activity's thread and used to post the track info results or errors back to
	 * the UI from onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	/**
	 * One toast is reused, so a new status message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast statusToast = null;
	/**
	 * Added to list positions to get playlist indexes, and subtracted when going the other way in
	 * goto_current_track.
	 */
	private int listOffset;

	/**
	 * Started when playback pauses and stopped on play, prepare, stop and in onDestroy.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable23(this));
	/**
	 * Posted on the seek bar 1000 ms later by updateSeekBar whenever the service reports it is
	 * playing.
	 */
	Runnable positionUpdater = new ProgressRunnable3(this);

	/**
	 * Both connections are bound in onStart and unbound in onStop.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection11(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection39(this);

	/*
	 * Generate now-playing text
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Example: title "T", album "A", artist "R", year "Y" gives "T (A, R, Y)". With only
		// artist and year it gives "T (R, Y)". With no title it gives the URL alone. Items with a
		// subtitle get the URL appended after a space. A non-empty result is wrapped in the
		// listening_to string.
		String text = "";
		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				text = title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				
				if (hasAlbum || hasArtist || hasYear) {
					text += " (";
					if (hasAlbum) {
						text += album;
						if (hasArtist) {
							text += ", " + artist;
						}
						if (hasYear) {
							text += ", " + year;
						}
					}
					else if (hasArtist) {
						text += artist;
						if (hasYear) {
							text += ", " + year;
						}
					}
					else if (hasYear) {
						text += year;
					}
					text += ")";
				}
				
				// A shared URI is appended to the metadata text, so for title "T" and URI "u" the
				// result is "T u" before wrapping.
				if (item.isUriShared()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
			else {
				String url = item.getUri();
				if ((url != null) && (url.length() > 0)) {
					text = item.getUri();
				}
			}
		}
		
		// An empty result tells callers to fall back to the activity title, as createShareIntent
		// and the share context item do.
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}
	
	/*
	 * Set the selected track as the device's ringtone, notification, or alarm
	 */
	private void setRingtone(int itemIndex, int ringtoneType) {
		// The checks run in a fixed order: storage mounted, playlist present, valid index, item
		// not a live stream, and telephony present for phone ringtones. Each failure shows its own
		// long toast.
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(itemIndex))
					? playlist.getItem(itemIndex) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(
								R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else {
						// Only TYPE_RINGTONE needs a phone radio; notification and alarm sounds
						// can be set on any device.
						if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							// The file work is done in SetRingtoneService. The item, the
							// playlist's asset folder and the type are passed as extras, and its
							// RINGTONE_SET or ERROR broadcasts reach SetRingtoneReceiver.
							Intent ringtoneIntent =
								new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra(
								"com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneIntent.putExtra(
								"com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
							ringtoneIntent.putExtra(
								"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
							startService(ringtoneIntent);
						}
						else {
							Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		}
		else {
			// getRingtoneTypeName throws IllegalArgumentException for any type other than
			// ringtone, notification or alarm, so callers must pass one of those three.
			Toast.makeText(this, getString(
				R.string.unable_to_set_no_external_storage,
				getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/*
	 * Ask the playlist manager to load the saved playlist.
	 */
	private void loadPlaylist(long maxAgeInMillis) {
        // The saved JSON file is read in the manager service, and maxAgeInMillis is passed on as
        // its age limit. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
        // PlaylistManagerReceiver, and the second one triggers expandPlaylist.
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.action.LOAD",
                null, this, Audio77190_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77190_playlist.json");
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
        startService(intent);
	}
	
	/*
	 * Update the list display
	 */
	void updateList(ListView listView) {
		// The adapter is created on the first call only; later calls swap the playlist into the
		// existing adapter so the list keeps its state.
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio77190);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Reapplies the scroll position written by saveListPosition, defaulting to the top
			// (index 0, offset 0) when nothing was saved.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(index, top);
			}
			
			// Track 0 starts only when the service is idle, or is paused on a different playlist.
			// If the service is paused on this playlist, nothing is started so the user can resume
			// it. The flag is cleared in every case.
			if (pendingRestore && (playlist != null) && (audioService != null)) {
				boolean restore = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() ||
						(audioService.isPaused() && !restore)) {
					playTrack(0);
				}
				pendingRestore = false;
			}
		}
	}
	
	/*
	 * Update the Shuffle/Sequential indicator
	 */
	void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView shuffleIndicator =
			(ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any order other than SHUFFLE, including values added later, shows the off icon.
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/*
	 * Change the playlist mode
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String msg) {
		// The mode is applied to the local playlist and to the service's playlist separately,
		// because the service may be holding a different Playlist object.
		Playlist currentPlaylist = null;
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// The service's playlist is reshuffled only when there is no local playlist or
				// hasSameOrder reports false, so two playlists already sharing an order are not
				// shuffled again.
				if ((playlist == null) ||
						!currentPlaylist.hasSameOrder(playlist)) {
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		
		// Stored under PLAYLIST_MODE in the AudioActivity preferences file, where getPlaylistMode
		// reads it back; commit writes synchronously before returning.
		SharedPreferences prefs = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		
		if ((msg != null) && (msg.length() > 0)) {
			showToast(msg);
		}
	}

	/*
	 * Update the Repeat Mode indicator
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator =
			(ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/*
	 * Change the repeat mode
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		// Mirrors setPlaylistMode: the service, the local playlist, the indicator and the
		// REPEAT_MODE preference are updated in that order.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if ((msg != null) && (msg.length() > 0)) {
			showToast(msg);
		}
	}

	/*
	 * Show a very short status message
	 */
	private void showToast(String msg) {
		if ((msg != null) && (msg.length() > 0)) {
			// The toast is created lazily with empty text and then reused; setText followed by
			// show updates the toast already on screen.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {			
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}
	
	/*
	 * Show appropriate play/pause buttons.
	 */
	private void updatePlayPauseButtons(boolean showPause) {
		// The pause button is shown only when the caller reports playing and the service holds
		// this playlist; otherwise play is shown. Exactly one of the two buttons is left visible.
		boolean playing = (showPause && isPlaylistPlaying());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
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
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * Check whether the file for the given URL is in the audio cache.
	 */
	boolean isCached(String url) {
		// Returns true only when the cache service is bound, the URL is non-empty, and a file
		// exists at the path the service maps the URL to.
		return (cacheService != null) && (url != null) && (url.length() > 0)
				&& new File(cacheService.getFilePath(url)).exists();
	}

	/*
	 * Start a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState() {
		if (playlistTask != null) {
			playlistTask.cancel(true);
		}
		// The task reaches the activity through its public field, so that field is set before
		// execute.
		playlistTask = new CacheRefreshTask23();
		playlistTask.audio = this;
		playlistTask.execute();
	}

	/*
	 * Forget the track information of the last dialog before new information is filled in.
	 */
	void clearTrackInfo() {
		trackInfoTitle = null;
		trackInfoArtist = null;
		trackInfoAlbum = null;
		trackInfoYear = null;
		trackInfoShoutcast = null;
		trackInfoDescription = null;
	}

	/*
	 * The track information lookup is over: drop its task and item.
	 */
	void resetTrackInfoState() {
		loadTask = null;
		trackInfoItem = null;
	}

	/*
	 * A new track information dialog opens scrolled to the top.
	 */
	void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	/*
	 * Start playing the track at the specified position.
	 */
	private void playTrack(int position) {
		// The current index is set before the playlist is handed to the service, so the service
		// starts at this track.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// If the adapter has no item at this position or the service is not bound yet, only the
		// playlist's current index changes.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto advance is turned off before the play intent is sent, and the intent names the
			// track by TRACK_INDEX.
			audioService.setAutoAdvance(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, 
					this, audioService.getClass());
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Clearing the cached title view makes updateSeekBar, which sets the title only when
			// this field is null, show the new track's now-playing text.
			trackTitleView = null;
			// An unbound activity binds with the same play intent, and the connection callback
			// takes over. Once bound, the seek bar is refreshed at once.
			if (!bound) {
				binding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	/*
	 * Carry the current track and player state of the service's playlist
	 * over to the new playlist and hand it to the service.
	 */
	void restorePlaylistState(Playlist newPlaylist) {
		// Example: the service holds an older copy at index 2 and is still playing that item, so
		// the new playlist also gets index 2. If the service's current item is no longer at its
		// own index, the item is searched in the new playlist by identity and then by URI. A
		// result of -1 leaves the new playlist's index unchanged.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service's playlist is equal to the activity's current one, the index
				// copy is skipped and only the playback state is carried over.
				if (!servicePlaylist.isEqualTo(playlist)) {
					// A service playlist that neither equals the current one nor matches the new
					// one belongs to other content, so the service is left alone.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.isSame(
							servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state whenever the service
				// had a playlist, and the service then gets the new playlist in every case.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/*
	 * Set the total play time.
	 */
	private void setTotalTime(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}
	
	/*
	 * Get the text description of the specified ringtone type.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name = null;
		
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return name;
	}
	
	/*
	 * Set the current play time.
	 */
	void setCurrentTime(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/*
	 * Reset the seek bar and the current play time.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/*
	 * Set the track title.
	 */
	final void setTrackTitle(String msg) {
		// statusText is recorded even when the view is missing, so onSaveInstanceState can restore
		// the title.
		statusText = msg;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(msg);
		}
	}
	
	/*
	 * Asynchronously expand the playlist, merging in the original data to
	 * include track title, description, and stream type.
	 */
	final void expandPlaylist() {
		// A base playlist carrying only the folder, modes and class name is published through the
		// manager's static current playlist before the service starts. The service receives the
		// resource ids of the four track arrays and saves the result to the JSON file once
		// expanded. Completion arrives as PLAYLIST_EXPANDED.
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio77190_PlaylistManager.class);
        Playlist intentPlaylist = new PlaylistExpander(this)
        		.setFolder("Audio77190/playlist_510450_442089_77190")
        		.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
        		.setPlayOrder(getPlaylistMode())
        		.setRepeatMode(getRepeatMode())
        		.setClassName(getClass().getName())
        		.build();
        if (intentPlaylist != null) {
            Audio77190_PlaylistManager.setCurrentPlaylist(intentPlaylist);

        	// Pass the resource ids of the track arrays.
        	intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 
        			R.array.Audio77190_track_files);
        	intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
        			R.array.Audio77190_track_titles);
        	intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
        			R.array.Audio77190_track_descriptions);
        	intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
        			R.array.Audio77190_track_types);
        	intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", 
        			"Audio77190_playlist.json");
        	intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
        	showRefreshProgress();
        }
        else {
    		// When the builder returns null, the list is redrawn with whatever playlist is already
    		// held.
    		Toast.makeText(this, R.string.unable_to_expand_playlist,
    			Toast.LENGTH_LONG).show();
        	updateList(getListView());
        }
	}

	/*
	 * Get the repeat mode from shared preferences.
	 */
	final RepeatMode getRepeatMode() {
		// Enum.valueOf throws for an unknown stored name and never returns null. The fallback
		// chain below therefore runs only when no preferences object is returned, and a missing
		// key yields OFF.
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/*
	 * Get the playlist play mode from shared preferences.
	 */
	final PlayOrder getPlaylistMode() {
		// Same scheme as getRepeatMode: a missing PLAYLIST_MODE key yields SEQUENTIAL, and the
		// fallbacks apply only without preferences.
		PlayOrder playlistMode = null;

		SharedPreferences prefs = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlayOrder.valueOf(prefs.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			}
			else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/*
	 * Save the list position in preferences.
	 */
	private void saveListPosition() {
		// Stores the first visible row and its pixel offset from the top. An empty list has no
		// child 0 and stores an offset of 0. The playlist's state and current index are stored
		// alongside.
		int index = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/*
	 * Check audio service state to determine if the current playlist is
	 * being played back.
	 */
	final boolean isPlaylistPlaying() {
		// True whenever the service holds a playlist that matches this one; the playback state
		// itself is not consulted.
		boolean playing = (audioService != null) &&
			(playlist != null) && playlist.matches(audioService.getPlaylist());
		return playing;
	}

	/*
	 * Check for telephony services to determine whether a ringtone can
	 * be set on this device.
	 */
	private boolean hasTelephony() {
		// Devices whose TelephonyManager cannot be obtained are assumed to have telephony; only
		// PHONE_TYPE_NONE rules it out.
		boolean hasTelephony = true;
		TelephonyManager teleMgr =
			(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if ((teleMgr != null) &&
				(teleMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
			hasTelephony = false;
		}
		return hasTelephony;
	}

	/*
	 * Construct an intent to share a message about the currently playing
	 * or last played track.
	 */
	private Intent createShareIntent() {
		// The text is chosen in priority order. First comes the service's now-playing text,
		// skipped when it equals the no_track string, plus the URI when the item shares it. Next
		// comes the playlist's current item through buildNowPlayingText. Last is "listening to"
		// plus the activity title.
		String msgText = "";
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) &&
					!title.equals(getString(R.string.no_track))) {
				msgText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isUriShared()) {
				if (msgText.length() > 0) {
					msgText += " ";
				}
				msgText += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			msgText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (msgText.length() == 0) {
			msgText = getString(R.string.listening_to,
					ThemeHelper.getActivityTitle(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		return intent;
    }

	/*
	 * Show a progress indicator in the refresh action view when loading or
	 * expanding the playlist.
	 */
	private void showRefreshProgress() {
		// Without the menu item, the request is remembered in progressVisible and applied by
		// onCreateOptionsMenu. Once applied, the flag is cleared so it is not replayed again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		}
		else {
			progressVisible = true;
		}
	}

	/*
	 * Stop and remove a progress indicator from the refresh action view.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}
	
	/*
	 * Update the seek bar with info from the AudioService
	 */
	final void updateSeekBar() {
		// The seek bar is looked up again on every call because onStop nulls the field. It stays
		// disabled unless the service holds this playlist.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlaylistPlaying()) {
				seekBar.setEnabled(true);

				if (audioService.hasCurrentTrack()) {
					// The bar's maximum is the service's duration, and the bar is then positioned
					// on the service's position in the same units. A position of -1 shows 0 and
					// "0:00".
					int duration = audioService.getDuration();
					int position;
					seekBar.setMax(duration);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					// The duration is read again for the total time label, and -1 shows "0:00".
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// One update is scheduled one second later, only while the service reports
						// playing.
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on each call; it is given the activity so seeking
				// reaches the service.
				seekBar.setOnSeekBarChangeListener(new SeekProgressListener2(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/*
	 * Save the playlist to a JSON file.
	 */
	final void savePlaylist() {
        // The playlist is published through the manager's static field before the service starts,
        // since the intent carries only the file name. PLAYLIST_SAVED reports completion.
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.action.SAVE",
                null, this, Audio77190_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77190_playlist.json");
        Audio77190_PlaylistManager.setCurrentPlaylist(playlist);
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
	public void onClick(View v) {
		// Each button sends an intent to the bound service class rather than calling it directly.
		// Play, pause and stop do nothing until the service is bound.
		if (v != null) {
    		switch (v.getId()) {
    		case R.id.play:
    			if (audioService != null) {
    				// Play hands the current playlist to the service and starts at its current
    				// index, or at 0 when there is no playlist.
    				audioService.setPlaylist(playlist);
    				audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, Audio77190.this, audioService.getClass());
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
    				startService(intent);
    			}
    			break;
    		case R.id.pause:
    			if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, 
							Audio77190.this, audioService.getClass()));
    			}
    			break;
    		case R.id.stop:
    			if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, 
							Audio77190.this, audioService.getClass()));
    			}
    			break;
    		case R.id.prev:
    			// When the service is playing another playlist, previous and next only move the
    			// local cursor and redraw the list.
    			if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, 
							Audio77190.this, audioService.getClass()));
    			}
    			else if (playlist != null) {
    				playlist.moveToPrevious();
    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			}
    			else {
    				Toast.makeText(this, R.string.error_no_playlist,
    					Toast.LENGTH_LONG).show();
    			}
    			break;
    		case R.id.next:
    			if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, 
							Audio77190.this, audioService.getClass()));
    			}
    			else if (playlist != null) {
    				playlist.moveToNext(AdvanceReason.MANUAL);
    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			}
    			else {
    				Toast.makeText(this, R.string.error_no_playlist,
    					Toast.LENGTH_LONG).show();
    			}
    			break;
    		case R.id.indicator_shuffle_box:
    			// The shuffle box toggles between the two orders; any mode other than SEQUENTIAL
    			// switches to SEQUENTIAL.
    			if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
    				setPlaylistMode(PlayOrder.SHUFFLE,
    						getString(R.string.audio_shuffle_is_on));
    			}
    			else {
    				setPlaylistMode(PlayOrder.SEQUENTIAL,
    						getString(R.string.audio_shuffle_is_off));
    			}
    			break;
    		case R.id.indicator_repeat_box:
    			// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a
    			// toast for each step.
    			RepeatMode repeatMode = getRepeatMode();
    			switch (repeatMode) {
    			case OFF:
	    			setRepeatMode(RepeatMode.ONE_TRACK,
					getString(R.string.repeating_current_song));
    				break;
    			case ONE_TRACK:
	    			setRepeatMode(RepeatMode.ALL_TRACKS,
					getString(R.string.repeating_all_songs));
    				break;
    			case ALL_TRACKS:
	    			setRepeatMode(RepeatMode.OFF,
					getString(R.string.repeat_is_off));
    				break;
				default:
					break;
    			}
    			break;
    		}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		// onCreateContextMenu puts the list position in the item id and the action in the group
		// id, so the playlist index here is that position plus listOffset.
		int index = item.getItemId();
		
		if (index != -1) {
			index += listOffset;
			switch(item.getGroupId()) {
			// The enable flags are checked again because they decide the action even when an entry
			// was added earlier.
			case 1:
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:	// Share Item
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(index);
						if (shareItem != null) {
							String msgText = buildNowPlayingText(shareItem);
							// An item with no title and no URI produces empty text and is shared
							// as "listening to" plus the activity title.
							if (msgText.length() == 0) {
								msgText = getString(R.string.listening_to, 
										ThemeHelper.getActivityTitle(this, themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, msgText);
						}
						else {
							Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
				case 6:
					// Track info stores the item and shows dialog 3; onPrepareDialog for that
					// dialog starts the lookup that fills the info fields.
					AudioItem item2 =
						(playlist != null) ? playlist.getItem(index) : null;
					if (item2 != null) {
						item2.getTrackType().isLiveStream();
						trackInfoItem = item2;
						showDialog(3);
					}
					break;
				case 11:
					AudioItem item3 =
						(playlist != null) ? playlist.getItem(index) : null;
					// Only downloadable items that are not live streams are fetched. With a bound
					// cache service the download starts directly; otherwise a DOWNLOAD intent
					// starts the service. Group 11 asks for autoplay and group 12 does not.
					if ((item3 != null) && item3.isDownloadable() &&
							!item3.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item3.getUri(), false, true);
						}
						else {
							Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item3.getUri());
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;
				case 12:
					AudioItem item4 =
						(playlist != null) ? playlist.getItem(index) : null;
					if ((item4 != null) && item4.isDownloadable() &&
							!item4.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item4.getUri(), false, false);
						}
						else {
							Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item4.getUri());
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				case 13:
					if ((playlist != null) && (cacheService != null)) {
						AudioItem item5 = playlist.getItem(index);
						if (item5 != null) {
							cacheService.cancelDownload(item5.getUri());
						}
					}
					break;
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					if (audioService != null) {
						if (playlist != null) {
							// Pause and stop act only when the row is the current track of the
							// playlist the service holds; other rows are ignored.
							boolean match = playlist.matches(
									audioService.getPlaylist()) &&
									playlist.isCurrentIndex(index);
							if (match) {
								audioService.refresh();
								audioService.setAutoAdvance(false);
								startService(new Intent(audioService.getPauseAction(), null, 
										this, audioService.getClass()));
							}
						}
					}
					break;
				case 17:
					if (audioService != null) {
						if (playlist != null) {
							boolean match = playlist.matches(
									audioService.getPlaylist()) &&
									playlist.isCurrentIndex(index);
							if (match) {
								audioService.refresh();
								audioService.setAutoAdvance(false);
								startService(new Intent(audioService.getStopAction(), null, 
										this, audioService.getClass()));
							}
						}
					}
					break;
				case 18:
					// Restart resets the saved progress to 0. For the track being played it also
					// seeks the service to 0. The list is redrawn only when something changed.
					if ((audioService != null) && (playlist != null)) {
						boolean match = playlist.matches(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(index);
						boolean changed = false;
						if (match) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
							audioService.seekTo(0);
							changed = true;
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(index), 0);
							}
						}
						else {
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(index), 0);
								changed = true;
							}
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					AudioItem item6 =
						(playlist != null) ? playlist.getItem(index) : null;
					// Deleting the cached file goes through the bound service, or through a DELETE
					// intent when the service is not bound.
					if (item6 != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(item6.getUri());
						}
						else {
							Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item6.getUri());
							startService(intent);
						}
					}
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

		// The controls are inflated from a stub. With NO_ID the inflated view keeps its own layout
		// id, so the R.id lookups below find it. If inflation yields nothing, the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView statusTextView =
					(TextView) view.findViewById(R.id.track_title);
				if (statusTextView != null) {
					try {
						// A parse failure raises IllegalArgumentException, which leaves the title
						// at its layout color.
						int color = ColorParser.parseColor("#bebebe");
						statusTextView.setTextColor(color);
					}
					catch (IllegalArgumentException ex) {
						// No color customization
					}
				}
			}
		}

		// Each control is optional in the layout, and only the controls present are wired to
		// onClick.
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
		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		// The theme index is read once per instance, and themeIndex stays -1 until then.
		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ThemeHelper.setupActionBar(ab, false, adHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, ab, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		boolean restoreTrackInfo = false;
		
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		
		// Track info fields and flags come back from the saved bundle. statusText is applied to
		// the title view at once.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Info restoration is pending if a lookup was running (an item was saved) or the info
			// dialog was showing.
			restoreTrackInfo = (trackInfoItem != null) ? true: showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY =	savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingRestore = false;

		// While the manager is already loading or expanding, no new request is sent. A fresh start
		// still works out expandability, and progress is shown only for an expand.
		boolean refreshing =
				Audio77190_PlaylistManager.isLoadingOrExpanding(this);
		if (refreshing) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
                        this, R.array.Audio77190_track_types, R.array.Audio77190_track_files);
				needRefresh = playlistExpandable;
			}
			if (Audio77190_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		else {
			playlistExpandable = Playlist.isExpandable(
                    this, R.array.Audio77190_track_types, R.array.Audio77190_track_files);
			if (playlistExpandable) {
				needRefresh = true;

				// A normal start accepts a saved playlist up to one day old (24 × 60 × 60 × 1000 =
				// 86,400,000 ms). When track info is being restored, 0 is passed instead.
				boolean needToExpand =
					!((showingTrackInfo || restoreTrackInfo));
				loadPlaylist(needToExpand ? (24 * 60 * 60 * 1000) : 0);
			}
			else {
		        // Non-expandable playlists are built synchronously from the four resource arrays
		        // and shown at once, with no manager round trip.
		        playlist = new PlaylistExpander(this)
        				.setFolder("Audio77190/playlist_510450_442089_77190")
        				.setTracks(this, R.array.Audio77190_track_files,
	        				R.array.Audio77190_track_titles, R.array.Audio77190_track_descriptions,
	        				R.array.Audio77190_track_types)
        				.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
        				.setPlayOrder(getPlaylistMode())
        				.setRepeatMode(getRepeatMode())
        				.setClassName(getClass().getName())
        				.build();
		        updateList(listView);
			}
		}
		
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ServiceHelper.initialize(this);

		WindowManager mgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = mgr.getDefaultDisplay();
		if (disp != null) {
			displayRotation = disp.getRotation();
		}

	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu item id stores the raw list position, and onContextItemSelected adds listOffset
		// again.
		int index = adapterMenuInfo.position + listOffset;

		// Rows outside the playlist get no menu entries. The ringtone entry also needs telephony,
		// while the notification and alarm entries do not.
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
	            menu.add(6, adapterMenuInfo.position,
					Menu.NONE, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(
						R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && hasTelephony()) {
	            menu.add(1, adapterMenuInfo.position, Menu.NONE,
				    R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
	            menu.add(2, adapterMenuInfo.position, Menu.NONE,
				    R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
	            menu.add(3, adapterMenuInfo.position, Menu.NONE,
				    R.string.audio_context_menu_alarm_sound);
			}
            if (shareEnabled) {
	            menu.add(4, adapterMenuInfo.position, Menu.NONE,
				    R.string.audio_context_menu_share);
            }
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Dialog ids: 0 is the about box, 2 shows the fetched track info, and 3 is the progress
		// dialog shown while the info is fetched.
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			// The view is kept in a field so onPrepareDialog can fill it each time the dialog is
			// shown.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
					new DismissClickListener22(this))
					.setOnCancelListener(new DismissCancelListener4(this))
				.create();
			break;
		case 3:
			dialog = new ProgressDialog(this);
			ProgressDialog progressDialog = (ProgressDialog) dialog;
			((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog is handled by CancelTaskListener13, which is given
			// the activity.
			progressDialog.setOnCancelListener(new CancelTaskListener13(this));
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
		
		// The share provider's intent is built once here, so it reflects the track at the time the
		// menu is created.
		if (shareMenuEnabled) {
			MenuItem miShare = menu.findItem(R.id.share);
			if (miShare != null) {
				ShareActionProvider sap = (ShareActionProvider)
						miShare.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					sap.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when needRefresh is set, and any pending progress request
		// is replayed on it; otherwise the item is removed and the field cleared.
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();

		AudioService audioService = this.audioService;

		// The running metadata lookup is cancelled and its item dropped so no result is delivered
		// after destruction.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		trackInfoItem = null;

	    progressTicker.stop();
	    this.audioService = null;
	    
	    // The image's drawables are cleared before the reference is dropped.
	    if (imageView != null) {
	    	imageView.setImageDrawable(null);
	    	imageView.setBackgroundDrawable(null);
	    	imageView = null;
	    }
	}
	
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// The list position plus listOffset gives the playlist index, and negative results are
		// ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(listView, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items that leave result false are passed on to ThemeHelper and then to the
		// superclass. The shuffle items do this even after applying the mode.
		boolean result = true;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, 
						this, audioService.getClass()));
			}
			break;
		case R.id.refresh:
			// The list position is saved first because updateList restores it after the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			break;
        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
        	break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
			// The repeat items act only with a playlist; without one the selection falls through
			// to ThemeHelper and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				result = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				// Jumps only when the service has a current track, holds this playlist, and the
				// current index is valid. The break skips the toast; every other case shows "no
				// current track".
				if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
						&& playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					break;
				}
			}
			Toast.makeText(Audio77190.this, R.string.no_current_track,
				Toast.LENGTH_LONG).show();
			break;
		default:
			result = false;
		}
		
		if (!result) {
			result = ThemeHelper.onOptionsItemSelected(this, item);
			if (!result) {
	    		result = super.onOptionsItemSelected(item);
	    	}
		}
		
		return result;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();

		// The scroll position and playback cursor are written to preferences every time the
		// activity leaves the foreground.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		// For dialog 2, artist, album, year, shoutcast and description each show their heading,
		// divider and text only when the value is non-empty, and hide all three otherwise.
		if (dialogId == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleView =
					(TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					// A missing or empty title shows the track_has_no_title string instead.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeadingView =
					trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView =
					trackInfoView.findViewById(R.id.artist_line);
				TextView artistView =
					(TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
				}
				else {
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
				
				View albumHeadingView =
					trackInfoView.findViewById(R.id.album_heading);
				View albumLineView =
					trackInfoView.findViewById(R.id.album_line);
				TextView albumView =
					(TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
				}
				else {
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
				
				View yearHeadingView =
					trackInfoView.findViewById(R.id.year_heading);
				View yearLineView =
					trackInfoView.findViewById(R.id.year_line);
				TextView yearView =
					(TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
				}
				else {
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
				View shoutcastLineView =
					trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView =
					(TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
				}
				else {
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
				View descriptionLineView =
					trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView =
					(TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) &&
						(trackInfoDescription.length() > 0)) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						ScrollView scrollView =
							(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll runnable is posted to the scroll view instead of run
							// directly, so it runs after the description text set above has been
							// handled.
							scrollView.post(new ScrollRunnable7(this, scrollView));
						}
					}
				}
				else {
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
		}
		else if (dialogId == 3) {
			// For dialog 3 the lookup depends on the item. Live streams query the stream URI;
			// bundled assets are opened as file descriptors; other items are fetched remotely.
			// Each task reports back through a callback built for the same item.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					MetadataStatusCallback callback =
						new MetadataStatusCallback(this, item);
					StreamInfoTask streamTask = new StreamInfoTask(callback);
					loadTask = streamTask;
					streamTask.execute(item.getUri());
				}
				else {
					trackInfoItem = item;
					MetadataInfoCallback2 callback =
						new MetadataInfoCallback2(this, item);
					if (item.isAsset()) {
						MetadataLoadTask metadataTask =
							new MetadataLoadTask(callback);
						loadTask = metadataTask;
						try {
							String assetName = item.getUri();
							String folderName = (playlist != null) ? playlist.getFolder()
									: "Audio77190/playlist_510450_442089_77190";
							// Asset URIs are relative to the playlist folder, so "a.mp3" in folder
							// "F" opens "F/a.mp3". An empty folder leaves the name unchanged.
							if ((folderName != null) && !"".equals(folderName)) {
								assetName = folderName + "/" + assetName;
							}
							AssetFileDescriptor afd = getAssets().openFd(assetName);
							metadataTask.execute(afd);
						} catch (IOException ex) {
							ex.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable9(this, item));
							}
						}
					}
					else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
						loadTask = remoteTask;
						remoteTask.execute(item.getUri());
					}
				}
			}
			else {
				// Without an item, an error runnable is posted rather than starting any task.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable13(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		SubMenu subMenu;

		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getPlaylistMode();
				// The checked radio item follows the stored preference, so the submenu shows the
				// mode onClick or the menu last set.
				int id = (mode == PlayOrder.SEQUENTIAL)
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem subItem = subMenu.findItem(id);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				// Starts at repeat_mode_off, so a mode missing from the switch still checks "off".
				int id = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				}
				MenuItem subItem = subMenu.findItem(id);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
	    super.onRestart();
	    
	    // Expandable playlists are refreshed on return, depending on the status the manager last
	    // recorded. EXPANDED expands again, SAVED reloads with a one-day age limit, and any other
	    // status does nothing.
	    if (playlistExpandable) {
	    	LifecycleHelper.onRestart();
	    	PlaylistStatus playlistStatus;
	    	playlistStatus = Audio77190_PlaylistManager.readStatus(this);
	    	if (playlistStatus == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
	    	}
	    	else if (playlistStatus == PlaylistStatus.SAVED) {
        		loadPlaylist(24 * 60 * 60 * 1000);
	    	}
	    }
	}

	/**
	 * ListView state saved in onSaveInstanceState, restored in onRestoreInstanceState, and applied
	 * once in onResume before being cleared.
	 */
	private Parcelable listState;
	
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		
		listState = inState.getParcelable("listState");		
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
		// Marks the coming stop as a configuration change; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list view state goes into the bundle beside the preferences copy written by
		// saveListPosition.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// The pending lookup item is saved only when one exists, and onCreate treats its presence
		// as "restore track info".
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while it is showing; otherwise the last
		// stored value stays in the field.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollableView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollableView != null) {
				int scrollY = scrollableView.getScrollY();
				trackInfoScrollY = scrollY;
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

	    LifecycleHelper.onStart(this);
	    
		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);
		
		// The audio service is bound only when no bind is active or pending. binding is set first
		// so a second onStart before the connection callback does not bind again.
		if (!bound && !binding) {
			binding = true;
			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null,
					this, AudioService.class);
			// START action with player type 0, matching the value the play button sends.
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!serviceReady) {
			// A failed bind leaves serviceReady false, so the bind is tried again on the next
			// onStart and onStop does not unbind.
			serviceReady = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
	        // The audio receiver listens for state, now-playing text, position, track change and
	        // error broadcasts.
	        IntentFilter audioServiceFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
	        audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
	        audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
	        audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");

	        audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, audioServiceFilter);
	        }
		}

		if (ringtoneReceiver == null) {
	        IntentFilter ringtoneFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
	        ringtoneFilter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
	        ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
		        registerReceiver(ringtoneReceiver, ringtoneFilter);
	        }
		}

		if (playlistReceiver == null) {
	        IntentFilter playlistFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.ERROR");
	        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new PlaylistManagerReceiver(this);
	        if (playlistReceiver != null) {
		        registerReceiver(playlistReceiver, playlistFilter);
	        }
		}
		
		// Runs after binding is requested; if the service is not yet connected, this only disables
		// the seek bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// Skip saving the playlist if a save or expand is already running.
			if (!Audio77190_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		// The cache pass is cancelled so it does not outlive the unbound cache service.
		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}
		
		// Unbinds when bound or when a bind is still pending; clearing both flags lets the next
		// onStart bind again.
		if (bound || binding) {
			unbindService(audioConnection);
			bound = false;
			binding = false;
		}
		// The cache service is unbound only if its bind succeeded in onStart.
		if (serviceReady) {
			unbindService(cacheConnection);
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
		
		// The cached views are dropped so the next start looks them up again, and the refresh
		// spinner is removed.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Audio77190 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	public class AudioServiceReceiver extends BroadcastReceiver
	{
		/**
		 * The outer activity is also stored here. The handler uses both this field and the
		 * enclosing instance's members directly.
		 */
		final Audio77190 activity;
		
		public AudioServiceReceiver(Audio77190 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Do this stuff only when it's this playlist's audio service
			if (activity.isPlaylistPlaying()) {
				if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
					String stateStr = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
					intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					
					// PlaybackState.valueOf throws if the STATE extra is missing or unknown, so
					// the service must always send a valid name.
					PlaybackState state = PlaybackState.valueOf(stateStr);
					switch (state) {
					// Paused starts the blinking ticker. Playing, Preparing and Stopped stop it
					// and leave the current time visible.
					case Paused:
						updatePlayPauseButtons(false);
						if (progressTicker != null) {
							progressTicker.start();
						}
						break;
					case Playing:
						// Playing refreshes the whole seek bar first, which also schedules the
						// next position update.
						activity.updateSeekBar();
						updatePlayPauseButtons(true);
						if ((progressTicker != null) && (currentTimeView != null)) {
							progressTicker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Preparing:
						// Preparing takes the service's now-playing text and resets the position
						// display to 0.
						if (activity.audioService != null) {
							activity.setTrackTitle(
									activity.audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						if ((progressTicker != null) && (currentTimeView != null)) {
							progressTicker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						if ((progressTicker != null) && (currentTimeView != null)) {
							progressTicker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						// Stopped blanks the title unless it already shows the no_track string.
						if ((statusText != null) &&
								!statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					default:
						break;
					}
					// The list is redrawn after every state change so row indicators follow
					// playback.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
					 if (seekBar != null) {
						 // A position broadcast without the extra moves the bar to 0.
						 int position = intent.getIntExtra(
								 "com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
						 seekBar.setProgress(position);
						 setCurrentTime(TimeFormatter.format(position));
					 }
				}
				else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String title = intent.getStringExtra(
							"com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
					// An empty title becomes the no_track string. A real title is blanked while
					// the service is stopped and something other than no_track is shown.
					if ((title == null) || (title.length() == 0)) {
						title = getString(R.string.no_track);
					}
					else {
						if ((activity.audioService != null) &&
								(activity.audioService.getState() == PlaybackState.Stopped)) {
							if ((statusText != null) &&
									!statusText.equals(getString(R.string.no_track))) {
								title = "";
							}
						}
					}
					activity.setTrackTitle(title);
				}
				else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
					String msg = intent.getStringExtra(
							"com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
					if (msg != null) {
						// A non-null error message replaces the track title.
						activity.setTrackTitle(msg);
					}
				}
			}
		}

	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Audio77190 activity;
		
		public SetRingtoneReceiver(Audio77190 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
			}
		}

	}
	
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Audio77190 activity;
		
		public PlaylistManagerReceiver(Audio77190 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// restore is computed before `playlist` is replaced. It is true when the service has
			// no playlist or holds one matching the old list, and only then is the service
			// switched to the loaded one.
			if ("com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean restore = (audioService != null)
						&& ((audioService.getPlaylist() == null) ||
							audioService.getPlaylist().matches(playlist));
				RepeatMode repeatMode = getRepeatMode();
				PlayOrder playlistMode = getPlaylistMode();
				Playlist newPlaylist =	Audio77190_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					// The stored preferences override whatever modes the loaded file carried.
					playlist.setRepeatMode(repeatMode);
					playlist.setPlayOrder(playlistMode);
					restorePlaylistState(playlist);
					updateList(getListView());
					updateShuffleIndicator(getPlaylistMode());
					updateRepeatIndicator(getRepeatMode());
					// The loaded playlist is saved straight back through the manager after it is
					// shown.
					savePlaylist();
					if (restore) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
					updateSeekBar();
					if ((audioService != null) && isPlaylistPlaying()) {
						PlaybackState state = audioService.getState();
						// A paused track shows the time blinking after the seek bar refresh.
						if ((state == PlaybackState.Paused) && (progressTicker != null)) {
							progressTicker.start();
						}
					}
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so a fresh expand from the resource arrays is
				// started.
				expandPlaylist();
			}
			else if ("com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same handover as a load, but with no save here, because the expand request set
				// SAVE_AFTER_EXPANDING. Progress is hidden even when no playlist came back.
				boolean restore = (audioService != null) && ((audioService.getPlaylist() == null) ||
						audioService.getPlaylist().matches(playlist));
				RepeatMode repeatMode = getRepeatMode();
				PlayOrder playlistMode = getPlaylistMode();
				Playlist newPlaylist =	Audio77190_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlayOrder(playlistMode);
					restorePlaylistState(playlist);
					updateList(getListView());
					updateShuffleIndicator(getPlaylistMode());
					updateRepeatIndicator(getRepeatMode());
					if (restore) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
				}
				hideRefreshProgress();
			}
			else if ("com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.lanrera.fullmp3.tatadev.Audio77190.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusStr =
					intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					// Only ERROR_EXPANDING hides the progress; other statuses are ignored. An
					// unknown status name makes valueOf throw.
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch (status) {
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

}
