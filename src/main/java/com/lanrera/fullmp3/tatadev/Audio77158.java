/*
 * Shows one playlist of audio tracks and lets the user play, pause, share, cache or download them,
 * or set them as ringtone, notification or alarm sound. The playlist is built straight from
 * resource arrays, or loaded and expanded by Audio77158_PlaylistManager through a static hand-off
 * slot, with the result returned by broadcast. Playback runs in a bound AudioService, which
 * receives actions through startService intents and reports state, position and title changes
 * through broadcasts. These update the seek bar, the title and the play and pause buttons. Shuffle
 * and repeat modes live in a shared preferences file, and the list position lives in the
 * activity's own preferences. onStart binds the services and registers the receivers, and onStop
 * undoes both, so the two must stay paired.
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

/**
 * List of audio tracks that can be played or downloaded by the user.
 */
public class Audio77158 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Static, so one value is shared by every instance of this activity in the process, starting
	 * at true.
	 */
	private static boolean showFirstRunHints = true;
	
	// Variables needed to handle device rotations
	int themeId = -1;
	/**
	 * Vertical scroll offset of the track information text. It is written to the saved state under
	 * TrackInfoScrollY and read back in onCreate, and prepareTrackInfoDialog resets it to zero,
	 * the top.
	 */
	int trackInfoScrollY;
	/**
	 * Read by onPrepareDialog before it fills dialog 2. It survives rotation through the saved
	 * state, and when it comes back true, onCreate asks for a playlist no more than zero
	 * milliseconds old.
	 */
	boolean showingTrackInfo;
	/**
	 * Each of these track information strings controls its own section of dialog 2: when a string
	 * is null or empty, its heading, separator line and text view are hidden.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Holds the item whose information is being fetched. Context menu group 6 sets it before
	 * showDialog(3), and it is saved as GettingTrackInfo, so a non-null value after a restore
	 * means a fetch was running.
	 */
	AudioItem pendingTrackInfoItem;
	
	/**
	 * Inflated only in onCreateDialog for id 2. onPrepareDialog and onSaveInstanceState both test
	 * it for null before looking up child views.
	 */
	private View trackInfoView;
	/**
	 * Static and shared across instances. It is used only for the shouldUseHomeAsUp decision in
	 * onCreate.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();
	
	/**
	 * When true, and both a playlist and the service exist, updateListAdapter compares the two
	 * lists, may start track 0, and then clears the flag. onCreate clears it on every creation.
	 */
	boolean pendingPlaylistSync;

	// Used to play audio in the background
	AudioService audioService;
	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * The list shown in the ListView. PlaylistManagerReceiver replaces it when a load or expansion
	 * finishes, and playTrack and the play button hand it to the service.
	 */
	Playlist playlist;
	
	/**
	 * pendingTask field holding a PlaylistLoader.
	 */
	PlaylistLoader pendingTask;
	/**
	 * Added to a ListView position to get a playlist index in clicks and context menus, and
	 * subtracted again for goto_current_track. At its default of 0 the two numbers are equal; with
	 * an offset of 2, row 3 would be track 5.
	 */
	private int playlistOffset;

	/**
	 * Set in onCreateOptionsMenu only when needRefreshAction is true, and null otherwise.
	 * showRefreshProgress and hideRefreshProgress swap its action view.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	/**
	 * Remembers a request to show refresh progress that arrived before the refresh menu item
	 * existed. onCreateOptionsMenu replays it, and it is kept in the saved state as
	 * StartProgressWhenActionReady.
	 */
	private boolean progressPending;
	/**
	 * True when the track resources describe a playlist that must be loaded or expanded through
	 * the playlist manager. It makes onRestart and onStop talk to that service.
	 */
	private boolean playlistExpandable;

	TextView timeCurrentView;
	SeekBar seekBar;
	private TextView trackTitleView;
	private ImageView backgroundFrosting;
	private TextView timeTotalView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private SetRingtoneReceiver setRingtoneReceiver;
	
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Created lazily by showToast and then reused, so each new message replaces the text on the
	 * same toast object.
	 */
	private Toast toast = null;
	
	/**
	 * Created along with the activity, so its posted runnables run on the thread that built it.
	 * onPrepareDialog uses it to post the reset and error tasks for track information.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * These four flags start true. Each one gates both the context menu entry it adds and the
	 * handling of that entry when it is chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Decides whether onCreateOptionsMenu wires a ShareActionProvider to the share item or removes
	 * that item.
	 */
	private boolean shareInOptionsMenu = true;
	boolean blinkVisible = false;
	
	/**
	 * Only one pass runs at a time: resetCacheState cancels the old pass before replacing it, and
	 * onStop cancels it and drops it.
	 */
	private CacheSyncTask12 trackInfoTask;
	/**
	 * Holds the StreamInfoTask, MetadataLoadTask or RemoteInfoTask started by onPrepareDialog for
	 * dialog 3. onDestroy cancels it, and resetTrackInfoState drops it.
	 */
	InfoTask trackInfoLoader;
	/**
	 * Every use checks this for null. When it is null, cache actions go to AudioCacheService as
	 * startService intents instead of direct calls.
	 */
	AudioCacheService audioCacheService; // Handles caching

	// Variables needed to keep track of playback state
	String statusText;
	/**
	 * serviceBound and serviceBindRequested together stop onStart and playTrack from binding
	 * twice. onStop unbinds when either one is set and then clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Holds the result of binding AudioCacheService in onStart, and decides whether onStop unbinds
	 * cacheServiceConnection.
	 */
	boolean playerActive;
	/**
	 * List scroll state taken from the restored bundle. onResume applies it once and then sets it
	 * back to null.
	 */
	private Parcelable listState;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	
	// Display
	private int displayRotation = -1;

	/**
	 * Used in every bindService call for AudioService, both in onStart and in playTrack, and in
	 * the matching unbindService in onStop.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection158(this);
	private ServiceConnection cacheServiceConnection = new CacheConnection(this);
	/**
	 * Started by startTimeBlinking when playback pauses, and stopped by stopTimeBlinking and by
	 * onDestroy. Inside onCreate, a local ViewStub with the same name hides this field.
	 */
	ProgressTimer musicControls = new ProgressTimer(new BlinkRunnable158(this));
	/**
	 * updateSeekBar posts this runnable on the seek bar one second later whenever the service
	 * reports that it is playing.
	 */
	Runnable progressUpdater = new PositionRunnable(this);

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState()
	{
		// cancel(true) asks the old pass to stop before the field is overwritten, so the old pass
		// is not left running with no reference to it.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new CacheSyncTask12();
		trackInfoTask.owner = this;
		trackInfoTask.execute();
	}

	/**
	 * Forgets the track information of the last dialog before new information is filled in.
	 */
	void clearTrackInfo()
	{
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
	void resetTrackInfoState()
	{
		trackInfoLoader = null;
		pendingTrackInfoItem = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void prepareTrackInfoDialog()
	{
		trackInfoScrollY = 0;
	}
	
	/**
	 * Used for share text when no service track is available, both by createShareIntent and by the
	 * context-menu share entry. The caller supplies its own fallback when the result is empty.
	 */
	private String buildNowPlayingText(AudioItem audioItem)
	{
		// With title "T", artist "A", album "B" and no year the text is "T (A, B)". With album "B"
		// alone it is "T (B)". A sharable URI is appended after a space. Without a title the URI
		// alone is used, sharable or not. A null item, or one with no title and no URI, gives
		// empty text. A non-empty result is wrapped in the listening_to string.
		String text;
		if (audioItem != null) {
			text = audioItem.getTitle();
			if (text != null && text.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The details are joined with ", " in the order artist, album, year. With year "Y"
				// alone the text is "T (Y)", and with all three it is "T (A, B, Y)".
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				// The URI is added only when the item marks it as shareable. For example, "T (A)"
				// with URI "u" becomes "T (A) u" before it is wrapped.
				if (audioItem.isUriShared()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + audioItem.getUri();
				}
			} else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					text = audioItem.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		// Empty text stays empty and is not wrapped, so callers can test the length to choose
		// their fallback.
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}
	
	/**
	 * The first call creates the adapter, and later calls hand the current playlist to the
	 * existing adapter. Either way the list then moves to the position that savePreferences
	 * stored.
	 */
	void updateListAdapter(ListView listView)
	{
		// Initialize list adapter
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77158));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			
			// Restore the saved position in the list
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// These keys are written by savePreferences. For example, listIndex 12 and listTop
				// -30 put row 12 at the top, scrolled 30 pixels up past the top edge.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				// The activity's own list view is used, whichever non-null view was passed in.
				listView = getListView();
				listView.setSelectionFromTop(listIndex, listTop);
			}
			
			// Sync playlist with background service if necessary
			if (pendingPlaylistSync &&
				playlist != null &&
				audioService != null)
			{
				// Compared before any playback starts, so the check reflects the list the service
				// held before this sync.
				boolean syncSucceeded = playlist.matches(audioService.getPlaylist());
				// Track 0 is played when the service is idle, or when it is active on a list that
				// does not match this one. A service already playing this list is left alone.
				if (audioService.isIdle() ||
					audioService.isActive() && !syncSucceeded)
				{
					// Begin playing first track after synchronization
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}

	/**
	 * Any play order other than SHUFFLE is shown with the shuffle-off drawable.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder)
	{
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playOrder) {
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
	 * Applies the order first to the display list, then to the service's list, then to the
	 * indicator and the preferences, and last shows the toast. A null message, as the options menu
	 * passes, shows no toast.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String message)
	{
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		// Check if service is playing a shuffled version of the playlist
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		// The service list gets the same play order. It is shuffled again only when its order
		// differs from the display list's, so two lists that already agree on order are not
		// shuffled apart.
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean createNewShuffle = true;
				if (playlist != null) {
					createNewShuffle = !servicePlaylist.hasSameOrder(playlist);
				}
				if (createNewShuffle) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		
		// Remember play order for next time
		SharedPreferences settings = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		// getPlaylistMode and getRepeatMode read the same preferences file and keys. The enum name
		// is stored, and commit writes it before returning.
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Any mode other than OFF, ONE_TRACK or ALL_TRACKS is shown with the repeat-off drawable.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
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
	 * The new mode goes to the service and to the display list when each exists, and is stored
	 * even when neither exists. The options-menu entries call this only when a playlist exists;
	 * the indicator click calls it regardless.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		// Set players repeat mode
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		
		// Remember repeat mode for next time
		SharedPreferences settings = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Nothing happens for null or empty text, so callers may pass an optional message without
	 * checking it.
	 */
	private void showToast(String message)
	{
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
	 * The pause button shows only when playing is true and the service is on this playlist. If the
	 * service plays another list, the play button stays visible even while audio plays.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		// Only one of the two overlapping buttons is visible at a time
		boolean hideButtons = (playing && isServiceOnPlaylist());
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (hideButtons) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (hideButtons) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Checks whether the audio at the given URI is in the local cache
	boolean isCached(String uri)
	{
		// True only when the cache service is connected, the URI is non-empty and the file path
		// the cache service maps the URI to exists on disk.
		return audioCacheService != null &&
			   uri != null &&
			   uri.length() > 0 &&
			   new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * The list adapter must already be set, because its item is looked up without a null check.
	 * The row index is used directly as the playlist index here.
	 */
	private void playTrack(int trackIndex)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			// The service gets this playlist, has auto-advance turned off, and then receives the
			// play action with TRACK_INDEX, so it starts the chosen track of this list.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoAdvance(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					                   audioService.getClass());
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);
			// Because the service is started as well as bound, it stays started on its own after
			// onStop unbinds.
			startService(intent);

			// Dropping the cached title view makes the next updateSeekBar reload the title from
			// the service, because it calls setTrackTitle only when this view is null.
			trackTitleView = null;
			
			// If a binding already exists, the seek bar is refreshed at once; otherwise the
			// refresh waits until the connection is made.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Passes the display playlist on to the service, keeping the service's current track
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// When the service already follows the display playlist, only the playback state is copied
		// over. When it follows some other list, the new list is used only if it matches that
		// list, so the service's current track can be carried over.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.isEqualTo(playlist)) {
					// The service is following a list unrelated to the new one, so it keeps that
					// list and nothing is handed over.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// Find replacement for track that is currently active in service
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is kept when it still points at the service's
					// current item. Otherwise the item is looked up in the new list, first as an
					// item and then by URI; for example, a track at index 4 that moved to index 6
					// gives 6.
					if (index == -1 ||
						!AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// Make replacement the current audio item
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state, so rows show whether the
				// current track is playing or paused.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Both indicators are drawn from the stored preferences, not from the playlist object.
	 */
	void updateModeIndicators()
	{
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Puts the bar at zero and the elapsed time at 0:00. The bar is looked up first in case onStop
	 * cleared it.
	 */
	private void resetSeekBar()
	{
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Nothing happens until the time view has been looked up. After stopping, the view is forced
	 * visible, whatever state the timer left it in.
	 */
	private void stopTimeBlinking()
	{
		if (musicControls != null && timeCurrentView != null) {
			musicControls.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlinking()
	{
		if (musicControls != null) {
			musicControls.start();
		}
	}

	private void setTimeTotal(String text)
	{
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null)
			timeTotalView.setText(text);
	}
	
	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException, so
	 * callers must pass only those three RingtoneManager constants.
	 */
	private String getSoundTypeName(int ringtoneType)
	{
		String ringtoneName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneName = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneName = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			ringtoneName = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return ringtoneName;
	}

	/**
	 * The checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and phone service present when the type is ringtone. The first check that fails
	 * shows a long toast. If all pass, SetRingtoneService receives the item, the playlist folder
	 * and the type.
	 */
	private void setAsSound(int trackIndex, int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {

				AudioItem audioItem = null;
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						String error;
						error = getString(R.string.unable_to_set_live_stream,
								getSoundTypeName(ringtoneType));
						Toast.makeText(this, error, Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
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
			String error;
			error = getString(R.string.unable_to_set_no_external_storage,
							  getSoundTypeName(ringtoneType));
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The time view is looked up on first use, and later calls reuse it.
	 */
	void setTimeCurrent(String text)
	{
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * statusText is updated even when the title view is missing, so the text is still saved in the
	 * instance state and restored in onCreate.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Builds a playlist description, puts it in the playlist manager's static slot, and asks that
	 * service to fill it from the resource arrays and save it. The refresh indicator then spins
	 * until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
	 */
	final void expandPlaylist()
	{
		// The playlist manager service expands the playlist
		Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77158.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio77158_PlaylistManager.class);

		// Create an object that specifies the playlist we want to expand
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist activePlaylist = expander
			.setFolder("Audio77158/playlist_510450_442089_77158")
			.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setClassName(getClass().getName())
			.build();

		// If build() returns null, no expansion is requested, and the list shows whatever playlist
		// is already held.
		if (activePlaylist != null) {
			// Share this playlist object with the service that expands the playlist.
			// We get it back in PlaylistManagerReceiver.onReceive when expanding is complete.
			Audio77158_PlaylistManager.setCurrentPlaylist(activePlaylist);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
					        R.array.Audio77158_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
					        R.array.Audio77158_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			                R.array.Audio77158_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			                R.array.Audio77158_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
			                "Audio77158_playlist.json");
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
			                true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Show the list anyway
			updateListAdapter(getListView());
		}
	}

	/**
	 * RepeatMode.valueOf either returns a constant or throws, so the fallback chain below runs
	 * only when getSharedPreferences returns null. With no stored value, the default name OFF is
	 * used.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			// If active playlist exists, use it
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				// Get repeat mode from service
				repeatMode = audioService.getRepeatMode();
			} else {
				// Turn off repeat by default
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}

	/**
	 * This follows the same pattern as getRepeatMode: the stored name of PLAYLIST_MODE wins,
	 * SEQUENTIAL is the default name, and the playlist and service fallbacks run only without a
	 * preferences object.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder playOrder = null;
		SharedPreferences settings = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			playOrder = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (playOrder == null) {
			// If active playlist exists, use it
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				// Otherwise, get playlist mode from service
				playOrder = audioService.getPlayOrder();
			} else {
				// Turn off shuffle by default
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playOrder;
	}

	/**
	 * Records the first visible row and its pixel offset. For example, row 5 scrolled 40 pixels
	 * past the top stores listIndex 5 and listTop -40. Player state and current track are stored
	 * only when a playlist exists.
	 */
	private void savePreferences()
	{
		// Save user preferences
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Remember last position in playlist
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				// Remember player state
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both objects exist and this playlist matches the one the service holds. Many
	 * controls and every AudioServiceReceiver broadcast depend on this test.
	 */
	final boolean isServiceOnPlaylist()
	{
		return (audioService != null &&
		        playlist != null &&
			    playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * A missing TelephonyManager counts as having phone service. Only a phone type of
	 * PHONE_TYPE_NONE returns false.
	 */
	private boolean hasPhoneService()
	{
		TelephonyManager phone = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		return (phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * The service's now-playing text comes first, skipping the no_track text. Next comes the
	 * display list's current item through buildNowPlayingText. The fallback is the activity title,
	 * so the shared text is never empty.
	 */
	private Intent createShareIntent()
	{
		// Determine what information to share
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String previousTitle = audioService.getNowPlayingText();
			if (previousTitle != null &&
			    previousTitle.length() > 0 &&
			    !previousTitle.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, previousTitle);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null &&
				audioItem.isUriShared())
			{
				// A space goes before the URI only when text is already there, so a bare URI is
				// shared without a leading space.
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getUri();
			}
		} else if (playlist != null &&
				   playlist.getCurrentIndex() != -1) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
					ThemeHelper.getActivityTitle(this, themeId));
		}

		// Create the intent
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return sendIntent;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The helper is called before the base class, which may finish the activity.
		LifecycleHelper.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v)
	{
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				// The play button starts the playlist's current index, or 0 when there is no
				// playlist, with player type 0. Without a bound service the tap does nothing.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
						                       null, this, audioService.getClass());
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
							        playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
				
			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				break;
				
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;
				
			case R.id.prev:
				// If the service plays this list, it moves to the previous track itself. Otherwise
				// only the display list's current item moves, and the rows are redrawn to show it.
				if (isServiceOnPlaylist()) {
					// Start playing the previous audio item.
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					// Make previous audio item the current item
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}					
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
				
			case R.id.next:
				// Next works like previous, but moving the display list uses AdvanceReason.MANUAL.
				if (isServiceOnPlaylist()) {
					// Start playing the next audio item.
					startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null){
					// Make next audio item the current item
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}					
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
				
			case R.id.indicator_shuffle_box:
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				break;
				
			case R.id.indicator_repeat_box:
				// Each tap cycles through the modes: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS,
				// and ALL_TRACKS back to OFF, each with its own toast.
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
				}
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
	{
		// onCreateContextMenu stores the row position as the item id and the action as the group
		// id. For example, group 2 on row 3 with offset 0 sets track 3 as the notification sound.
		boolean menuRecognized = true;
		int trackIndex = menuItem.getItemId();
		
		if (trackIndex != -1) {
			// Item ids are list positions; add the offset to get the playlist index
			trackIndex += playlistOffset;
			
			// Group ids identify the context menu action
			switch (menuItem.getGroupId()) {
			// The enable flags are checked again here, even though the entries were added only
			// when the same flags were set.
			case 1:
				if (ringtoneEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case 2:
				if (notificationSoundEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmSoundEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case 4:
				if (shareEnabled) {
					// Determine what information to share
					String shareText = "";

					Intent sendIntent = null;
					// The share goes through only when the chosen item exists. An empty built text
					// falls back to the activity title, as in createShareIntent.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							shareText = buildNowPlayingText(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ThemeHelper.getActivityTitle(this, themeId));
							}

							// Create the intent
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
				
			case 6:
				// Track info
				if (playlist != null)
				{
					// Only the pending item is stored here. Preparing dialog 3 in onPrepareDialog
					// starts the actual fetch.
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						item.getTrackType().isLiveStream();
						pendingTrackInfoItem = item;
						showDialog(3);
					}
				}
				break;
					
			case 11:
				// Cache audio
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					// Caching is offered only for downloadable tracks that are not live streams.
					// Entries 11 and 12 differ only in the last download argument and the AUTOPLAY
					// extra, which are true here.
					if (audioItem != null &&
						audioItem.isDownloadable() &&
						!audioItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null) {
							// Audio cache service is running
							audioCacheService.download(audioItem.getUri(),
									false, true);
						} else {
							// The audio cache service is not running. Start it
							// using an intent.
							Intent intent = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
									null, Audio77158.this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
				
			case 12:
				// Download audio
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					// Same checks as entry 11, but with false as the last download argument and in
					// the AUTOPLAY extra.
					if (audioItem != null &&
						audioItem.isDownloadable() &&
						!audioItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null) {
							// Audio cache service is running
							audioCacheService.download(audioItem.getUri(),
									false, false);
						} else {
							// The audio cache service is not running. Start it
							// using an intent.
							Intent intent = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
									null, Audio77158.this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
				
			case 13:
				// Cancelling needs a connected cache service; no intent fallback is used here.
				if (playlist != null &&
				    audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			
			// Groups 14 and 15 both start the selected track through playTrack.
			case 14:
				playTrack(trackIndex);
				break;

			case 15:
				playTrack(trackIndex);
				break;
				
			case 16:
				// Pause
				if (audioService != null &&
					playlist != null &&
				    playlist.matches(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(trackIndex))
			    {
					audioService.refresh();
					audioService.setAutoAdvance(false);
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				break;
				
			case 17:
				// Stop
				if (audioService != null &&
					playlist != null &&
				    playlist.matches(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(trackIndex))
				{
					audioService.refresh();
					audioService.setAutoAdvance(false);
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;
				
			case 18:
				// Reset track position
				if (audioService != null &&
					playlist != null)
				{
					boolean playlistChanged = false;
					if (playlist.matches(audioService.getPlaylist()) &&
					    playlist.isCurrentIndex(trackIndex))
					{
						// Stop playing the track before resetting it
						audioService.refresh();
						audioService.setAutoAdvance(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
						}
						playlistChanged = true;
					}
					else if (audioCacheService != null)
					{
						// Reset the saved position of the track
						audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
						playlistChanged = true;
					}
					if (playlistChanged) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			case 19:
				// Delete from cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
									null, Audio77158.this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				menuRecognized = super.onContextItemSelected(menuItem);
				break;
			}
		} else {
			menuRecognized = super.onContextItemSelected(menuItem);
		}
		
		return menuRecognized;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs in this order: layout, music controls, click listeners, theme and action bar,
		// context menu, restored state, playlist setup, then the record of the display rotation.
		super.onCreate(savedInstanceState);

		// Associate activity with layout file
		setContentView(R.layout.audio_list);
		
		// Set up music controls
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated layout keep its own root id instead of taking one from the
			// stub.
			musicControls.setInflatedId(View.NO_ID);
			View inflatedViewStub = musicControls.inflate();
			if (inflatedViewStub == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) inflatedViewStub.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color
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

		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}
		
		// Set theme
		if (themeId == -1) {
			// -1 marks that no theme was chosen, so the theme is read only once for each instance.
			themeId = ThemeHelper.getThemeId(this);
		}
		
		// Update action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(
					actionBar,
					false,
					themeHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}
		
		// Set up list control
		ListView listView = getListView();
		// Registering the list makes a long press on any row call onCreateContextMenu.
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		
		// Initialize state
		boolean gettingTrackInfo = false;
		// These keys mirror those written in onSaveInstanceState. GettingTrackInfo is absent when
		// no fetch was pending, so a null item means there is nothing to resume.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = (pendingTrackInfoItem != null);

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
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingPlaylistSync = false;

		// Initialize playlist
		if (!Audio77158_PlaylistManager.isLoadingOrExpanding(this)) {
			// Not currently loading or expanding playlist
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio77158_track_types, R.array.Audio77158_track_files);
			// An expandable playlist is loaded asynchronously, and the list appears only when
			// PLAYLIST_LOADED or PLAYLIST_EXPANDED arrives. A playlist that is not expandable is
			// built synchronously from the four resource arrays and shown at once.
			if (playlistExpandable) {
				needRefreshAction = true;
				// Load the playlist; accept a cached copy up to a day old unless
				// track info is being restored
				loadPlaylist(
						showingTrackInfo || gettingTrackInfo ? 0 : 24*60*60*1000);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
					.setFolder("Audio77158/playlist_510450_442089_77158")
					.setTracks(this,
							    R.array.Audio77158_track_files,
							    R.array.Audio77158_track_titles,
							    R.array.Audio77158_track_descriptions,
							    R.array.Audio77158_track_types)
					.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode()).setClassName(getClass().getName())
					.build();
				
				// Create list adapter to get list initialized
				updateListAdapter(listView);
			}
		} else {
			// Restore variables if we were interrupted while loading playlist
			if (savedInstanceState == null) {
				// If there is no saved state, both flags are worked out again from the resources.
				// Otherwise the values restored from the bundle are kept.
				needRefreshAction = playlistExpandable =
					Playlist.isExpandable(this, R.array.Audio77158_track_types, R.array.Audio77158_track_files);
			}
			// An expansion already running, for example across a rotation, shows the refresh
			// spinner again. It is deferred through progressPending if the menu does not exist
			// yet.
			if (Audio77158_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout) this.findViewById(R.id.contentLayout));
		
		ServiceHelper.initialize(this);
		
		// Store rotation angle that resulted from physical orientation of
		// the device so we can determine whether the device has been rotated.
		Display display = ((WindowManager)
				getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Stored so a later rotation of the display can be compared with the angle at
			// creation.
			displayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			                        ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu items below store info.position, not this playlist index; onContextItemSelected
		// adds playlistOffset back.
		int trackIndex = info.position +	playlistOffset;
		
		if (playlist != null &&
		    playlist.isValidIndex(trackIndex))
		{
			AudioItem audioItem = playlist.getItem(trackIndex);
			// A null item gets the generic header and no track-info entry, but the sound and share
			// entries are still added.
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6,
						info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Add menu items that apply to the selected track
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1,
						info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2,
						info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3,
						info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4,
						info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Create standard playlist menu items
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share intent is built once, when the menu is created, from the track current at that
		// moment.
		if (shareInOptionsMenu) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareActionProvider =
						(ShareActionProvider) menuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// Add common items that may apply to all activities
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item stays only when the playlist is expandable. A spinner requested earlier
		// is shown as soon as the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch (id) {
		// Ids 0, 2 and 3 are created here. showDialog(3) is used for the progress dialog, and
		// onPrepareDialog fills dialog 2.
		case 0:
			// About dialog
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
			
		case 2:
			// Track info dialog
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
		       .setTitle(R.string.track_info_dialog_title)
			   .setView(trackInfoView)
		       .setPositiveButton(android.R.string.ok, new DialogClickListener8(this))
			   .setOnCancelListener(new DialogCancelListener9(this))
		       .create();
			break;
			
		case 3:
			// Progress dialog shown while track info is loading
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes through CancelTaskOnDismiss, which is given this
			// activity.
			progressDialog.setOnCancelListener(new CancelTaskOnDismiss(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onDestroy()
	{
		// Cleanup after super: cancel any track-info fetch, stop the blink timer, drop the service
		// reference, and clear the frosting drawables.
		LifecycleHelper.onDestroy(this);

		super.onDestroy();
		
		// Clean up variables
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackInfoItem = null;
		musicControls.stop();
		audioService = null;

		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		int trackIndex = position + playlistOffset;
		// Negative indices, which a negative offset could produce, are ignored rather than passed
		// to playTrack.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
			handled = true;
			break;
			
		case R.id.refresh:
			savePreferences();
			expandPlaylist();
			handled = true;
			break;
			
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
			
		// The shuffle entries change the mode but leave handled false, so the item is still
		// offered to ThemeHelper and then to the base class.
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
			
		case R.id.goto_current_track:
			// The list jumps to the current track only when the service has a track, plays this
			// list and the index is valid. For example, current index 7 with offset 0 selects row
			// 7. In every other case a toast explains that there is no current track.
			if (playlist != null && audioService != null && audioService.hasCurrentTrack()
					&& playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(playlist.getCurrentIndex())) {
				getListView().setSelection(playlist.getCurrentIndex() - playlistOffset);
				handled = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		
		// Check if item was already handled by this method
		if (!handled) {
			// Let theme helper check if one of the theme options was chosen
			handled = ThemeHelper.onOptionsItemSelected(this, item);
		}
		
		if (!handled) {
			// See if base class handles the item
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	protected void onPause()
	{
		// Each pause stores the list position and player state, and clears the retaining flag.
		LifecycleHelper.onPause(this);
		
		super.onPause();
		
		// Save playlist state
		savePreferences();
		retainingInstance = false;		
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		// Fills dialog 2 each time it is shown, but only while showingTrackInfo is set. Each
		// optional section is hidden as a whole when its value is empty.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// A missing title shows the track_has_no_title text instead of hiding the
					// title row.
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						textView.setText(getString(R.string.track_has_no_title));
					} else {
						textView.setText(trackInfoTitle);
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// The heading, separator line and text view are shown or hidden together, so no
				// heading is left without its value.
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// Postpone scrolling until layout has finished
						ScrollView textScrollView =
							(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// Scrolling is posted so it runs after layout, when the ScrollView knows
						// its content height.
						if (textScrollView != null) {
							textScrollView.post(new ScrollToPositionTask4(
									this, textScrollView));
						}
					}
				}
			}
		} else if (id == 3) {
			// Preparing dialog 3 starts the fetch that matches the item's kind: stream metadata
			// for live streams, asset metadata for bundled files, and a remote fetch for other
			// URIs.
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// Internet radio station
					pendingTrackInfoItem = item;
					// The live-stream listener gets the item and reads metadata from the stream
					// URI.
					StreamMetadataListener listener = new StreamMetadataListener(this, item);
					StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
					trackInfoLoader = streamInfoTask;
					streamInfoTask.execute(new String[] { item.getUri() });
				} else {
					// Media file
					pendingTrackInfoItem = item;
					StreamInfoCallback6 listener = new StreamInfoCallback6(this, item);
					// Bundled files are opened through the asset manager and passed to the task as
					// an AssetFileDescriptor.
					if (item.isAsset()) {
						// Media file in the app's assets
						MetadataLoadTask metadataLoadTask = new MetadataLoadTask(listener);
						trackInfoLoader = metadataLoadTask;
						try {
							String fileName = item.getUri();
							// Before the playlist arrives, the folder it is built with is used.
							String audioFolder = playlist != null ? playlist.getFolder()
									: "Audio77158/playlist_510450_442089_77158";
							// For example, folder "F" and file "x.mp3" give "F/x.mp3", while a
							// null or empty folder leaves just "x.mp3".
							String assetPath = audioFolder != null && !"".equals(audioFolder)
									? audioFolder + "/" + fileName : fileName;
							metadataLoadTask.execute(
									new AssetFileDescriptor[] {
										getAssets().openFd(assetPath)
									});
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared at once,
							// and the reset task is posted so it runs after this preparation
							// returns.
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ResetTrackInfoTask2(this, item));
							}
						}
					} else {
						// Media file on remote server
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
						// Remote files are fetched using the item's URI as the only argument.
						trackInfoLoader = remoteInfoTask;
						remoteInfoTask.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null) {
				// Without a pending item, as after a restore that saved none, an error task is
				// posted instead of starting a fetch.
				handler.post(new TrackInfoErrorTask3(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Check the menu item that matches the current shuffle mode
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				// Marks the submenu item that matches the stored shuffle and repeat modes each
				// time the menu opens. Unknown repeat modes mark the off item.
				menuItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		// Check the menu item that matches the current repeat mode
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int menuItemId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					menuItemId = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					menuItemId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					menuItemId = R.id.repeat_mode_all;
					break;
					
				default:
					menuItemId = R.id.repeat_mode_off;
					break;
				}
				menuItem = subMenu.findItem(menuItemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Only expandable playlists are checked. A status of EXPANDED triggers a new expansion,
		// SAVED reloads the file with a one-day age limit, and other statuses do nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			// Now check if we need to restore a playlist
			PlaylistStatus playlistStatus =
					Audio77158_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24*60*60*1000);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Kept until onResume, which runs after this and applies the state to the list.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Restore scroll position of list
		if (listState != null) {
			// The state is applied once and then cleared, so later resumes do not jump back to an
			// old position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Set just before the instance is handed over for a configuration change; onPause clears
		// it again.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Everything written here is read back in onCreate, except listState, which
		// onRestoreInstanceState reads.
		super.onSaveInstanceState(savedInstanceState);
		
		// Remember scroll position
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// Written only when non-null, so a restore reads null and does not restart a fetch.
		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog view, so the restored dialog opens at the
		// same place.
		if (showingTrackInfo &&
			trackInfoView != null)
		{
			View textView = trackInfoView.findViewById(R.id.scrollview);
			if (textView != null) {
				trackInfoScrollY = textView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onStart(this);

		// Make action bar compatible with selected theme
		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);

		// The player type is read from preferences on every start.
		playerType = PodcastPreferences.getPlayerType(this);

		// Binds only when no binding exists or is pending, because playTrack may already have
		// requested one.
		if (!serviceBound &&
			!serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent serviceIntent = new Intent(
					"com.lanrera.fullmp3.tatadev.audio.action.START",
					null, this, AudioService.class);
			serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		}
		if (!playerActive) {
			// bindService returns whether binding began, and onStop unbinds the cache connection
			// only when it did.
			playerActive = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}

		// Register broadcast receivers
		if (audioServiceReceiver == null) {
			// Each receiver is registered only while its field is null; onStop unregisters it and
			// nulls the field, keeping the two calls paired.
			IntentFilter filter = new IntentFilter(
					"com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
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
			IntentFilter filter = new IntentFilter(
					"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
				    "com.lanrera.fullmp3.tatadev.Audio77158.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77158.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77158.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77158.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77158.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Update user interface
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves an expandable playlist unless the manager is already saving or expanding it.
		if (playlistExpandable &&
			!Audio77158_PlaylistManager.isSavingOrExpanding(this))
		{
			// Save the playlist to disk so we can reuse it
			savePlaylist();
		}
		
		// Clean up all possible remaining references to this activity
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinds when a binding exists or was requested, then clears both flags so the next
		// onStart binds again.
		if (serviceBound || serviceBindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (playerActive) {
			unbindService(cacheServiceConnection);
			playerActive = false;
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

		// Free up resources associated with the view
		trackTitleView = null;
		// The seek bar is dropped with the title view; updateSeekBar looks it up again.
		seekBar = null;

		// The spinner is hidden and progressPending cleared, so a stopped activity does not keep
		// showing progress.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		// Nothing to do when the user leaves the activity
	}

	/**
	 * Receives and processes broadcast messages sent by the audio service.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			// Every broadcast is ignored unless the service plays this playlist, so events from
			// another list never touch this screen.
			if (isServiceOnPlaylist()) {
				if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
					intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					switch (PlaybackState.valueOf(state)) {
					// While preparing, the title comes from the service, the pause button shows,
					// blinking stops, and the position resets to 0:00.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopTimeBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeCurrent("0:00");
						break;

					// On stop, the title is cleared unless it is already the no_track text.
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						stopTimeBlinking();
						
						// We stopped playing, so reset now playing text view
						if (statusText != null &&
							!statusText.equals(getString(R.string.no_track)))
						{
							setTrackTitle("");
						}
						break;

					case Playing:
						updateSeekBar();
						updatePlayPauseButtons(true);
						stopTimeBlinking();
						break;
					
					// A paused track shows the play button and makes the elapsed time blink.
					case Paused:
						updatePlayPauseButtons(false);
						startTimeBlinking();
						break;

					default:
						break;
					}
					
					// Refresh the list rows
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
					// Position updates are ignored while the seek bar is not looked up, as after
					// onStop.
					if (seekBar != null) {
						int seekPosition = intent.getIntExtra(
								"com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
						seekBar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
					}
				} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra(
							"com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
	
					// Does audio track have a title text tag?
					if (text == null ||
						text.length() == 0)
					{
						// A missing or empty title shows the no_track text.
						text = getString(R.string.no_track);
					}
					else
					{
						// Hide the title while playback is stopped
						if (audioService != null &&
							audioService.getState() == PlaybackState.Stopped &&
							statusText != null &&
							!statusText.equals(getString(R.string.no_track)))
						{
							// While the service is stopped, a new title is blanked unless the
							// current text is already no_track.
							text = "";
						}
					}
	
					setTrackTitle(text);
				} else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
					// Track changes need no handling here
				} else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra(
							"com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
					// A non-null error message replaces the track title.
					if (errorMessage != null) {
						setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Receives broadcast messages sent by the audio caching service.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Cache broadcasts need no handling here
		}
	}
	
	/**
	 * Receives the result of the service that sets a track as a ringtone.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to do once the sound is set
			} else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
				// Errors are not reported to the user
			}
		}
	}

	/**
	 * Receives messages sent by the playlist manager service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean needsSync = true;

			String action = intent.getAction();

		    if ("com.lanrera.fullmp3.tatadev.Audio77158.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Checked before the playlist field is replaced. If there is no service, or the
				// service holds a list that does not match the old one, the service is not updated
				// below.
				if (audioService == null ||
					audioService.getPlaylist() != null &&
					!audioService.getPlaylist().matches(playlist))
				{
					needsSync = false;
				}
				
				// Store repeat mode so we can keep user's preferences
				RepeatMode repeatMode = getRepeatMode();
				// Both modes are read before the loaded list replaces the field, so the stored
				// preferences override whatever the loaded list carries.
				PlayOrder playOrder = getPlaylistMode();

			    // The manager hands the result back through the same static slot that
			    // expandPlaylist and savePlaylist fill.
			    Playlist newPlaylist = Audio77158_PlaylistManager.getCurrentPlaylist();
			    if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlayOrder(playOrder);

					// The service is synced first, then the adapter shows the new list, and the
					// list is saved so a later load can reuse it.
					syncServicePlaylist(playlist);

					// Create new list adapter to get them to ListView
					updateListAdapter(getListView());
					
					// Update shuffle and repeat status
					updateModeIndicators();
					
					// Save playlist to disk
					savePlaylist();
					// needsSync is false whenever audioService is null, so this call always has a
					// service.
					if (needsSync) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
					
					// Update seek bar
					updateSeekBar();
					
					// A track left paused starts blinking again once the new list matches the
					// service.
					if (audioService != null &&
						isServiceOnPlaylist() &&
						audioService.getState() == PlaybackState.Paused)
					{
						startTimeBlinking();
					}
			    }
		    } else if ("com.lanrera.fullmp3.tatadev.Audio77158.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
		    	// No stored playlist is available, so expand it here
		    	expandPlaylist();
		    } else if ("com.lanrera.fullmp3.tatadev.Audio77158.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Handled like PLAYLIST_LOADED, except that no save is requested here
				// (expandPlaylist already asked for SAVE_AFTER_EXPANDING) and the refresh spinner
				// is hidden.
				if (audioService == null ||
					audioService.getPlaylist() != null &&
					!audioService.getPlaylist().matches(playlist))
				{
					needsSync = false;
				}
				
				// Store repeat mode so we can keep user's preferences
				RepeatMode repeatMode = getRepeatMode();
				PlayOrder playOrder = getPlaylistMode();

			    Playlist newPlaylist = Audio77158_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlayOrder(playOrder);

					syncServicePlaylist(playlist);

					// Create new list adapter to get them to ListView
					updateListAdapter(getListView());

					// Update shuffle and repeat status
					updateModeIndicators();

					if (needsSync) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
				}

				// Stop showing the progress indicator
				hideRefreshProgress();
		    } else if ("com.lanrera.fullmp3.tatadev.Audio77158.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		    	// Nothing to do once the playlist is saved
		    } else if ("com.lanrera.fullmp3.tatadev.Audio77158.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only an ERROR_EXPANDING status changes anything here: it stops the spinner.
				// Other statuses are ignored.
				String statusName = intent.getStringExtra(
						"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						// Update of playlist failed, so stop indicating progress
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
	 * Puts the current playlist in the manager's static slot, then starts the SAVE action with the
	 * file name. The write happens in that service, not here.
	 */
	final void savePlaylist()
	{
		// Asynchronously save the playlist to disk
		Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77158.PlaylistManager.action.SAVE",
				null, this, Audio77158_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
				"Audio77158_playlist.json");
		
		// Share this playlist object with the service that saves it
		Audio77158_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Asks the playlist manager service to load the playlist from the file system.
	 */
	private void loadPlaylist(long maxCacheAgeMillisecs)
	{
		// The result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter makes
		// PlaylistManagerReceiver expand the playlist instead.
		Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77158.PlaylistManager.action.LOAD",
				null, this, Audio77158_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
				"Audio77158_playlist.json");
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxCacheAgeMillisecs);
		startService(intent);
	}
	
	final void updateSeekBar()
	{
		// Looked up again on every call, because onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled unless the service plays this playlist, so dragging it cannot
			// seek in another list.
			if (audioService == null ||
				!isServiceOnPlaylist())
			{
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					// The maximum is the track duration, in the same units as the positions set
					// below.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPosition = audioService.getPosition();
					// A position of -1 shows 0:00, and a duration of -1 does the same for the
					// total.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// While playing, progressUpdater is scheduled one second ahead so the
						// position keeps moving.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A fresh listener is attached on every enabled update.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener13(this));
				
				// Update play and pause button according to state of service
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	private void showRefreshProgress()
	{
		// Without the menu item, the request is stored in progressPending and onCreateOptionsMenu
		// shows it later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress()
	{
		// Clears the spinner and any deferred request, so a later menu creation does not show it
		// again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
}
