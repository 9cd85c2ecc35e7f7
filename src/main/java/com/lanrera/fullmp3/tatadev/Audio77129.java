/*
 * Shows a list of audio tracks and controls their playback through a bound audio service, with an
 * audio cache service for downloads and a ringtone service for setting tracks as phone sounds. The
 * playlist is built directly from resource arrays or, when Playlist.isExpandable says so, is
 * loaded, expanded and saved by a playlist manager service that it talks to through intents and
 * broadcasts. onStart binds both services and registers three broadcast receivers; onStop saves
 * the playlist, unbinds and unregisters in turn. This class never assigns audioService or
 * audioCacheService a value of its own; it only clears audioService in onDestroy. Shuffle and
 * repeat modes persist in named shared preferences, while the list scroll position, playback state
 * and current track go to the activity's own preferences, and dialog contents survive recreation
 * through the saved-instance bundle.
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
 * Serves as the click listener for the transport buttons and the shuffle and repeat boxes;
 * onCreate attaches each of those views that it finds to this instance.
 */
public class Audio77129 
	extends SherlockListActivity 
	implements View.OnClickListener {	

	private static boolean featureOn = true;
	/**
	 * Shared by every instance of the activity; onCreate asks it whether the action bar's home
	 * button should act as up for the "list" screen.
	 */
	private static HomeUpHelper helper = new HomeUpHelper();
	
	//
	//	Member variables
	//
	private Audio77129PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * At most one cache-state pass is tracked: resetCacheState cancels the previous task before
	 * starting a new one, and onStop cancels and drops it.
	 */
	private CacheStateTask cacheStateTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog; onSaveInstanceState refreshes it only while that
	 * dialog is showing, and prepareTrackInfoDialog resets it to zero.
	 */
	int trackInfoScrollY;
	/**
	 * Text for the track info dialog: each value is saved and restored with the instance state,
	 * and onPrepareDialog hides a section's heading, divider and body when its value is null or
	 * empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose information is being fetched; set from the context menu, kept across recreation
	 * as a parcelable, and cleared by resetTrackInfoState, onDestroy, or a failed asset open.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * Holds whichever of the stream, remote or asset info tasks onPrepareDialog started, so
	 * onDestroy can cancel it.
	 */
	InfoTask trackInfoTask;
	private boolean playlistExpandable;
	/**
	 * When set, the next refreshList call that finds a playlist and a service may start track 0
	 * and then clears it; onCreate resets it to false.
	 */
	boolean listNeedsRefresh;
	/**
	 * Set when the activity hands over a non-configuration instance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List view state from the saved bundle, applied once in onResume and then dropped so later
	 * resumes keep the current scroll.
	 */
	private Parcelable listState;
	/**
	 * Non-null only when the options menu keeps its refresh action; showRefreshProgress and
	 * hideRefreshProgress swap its action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a refresh spinner requested before the menu item existed, so onCreateOptionsMenu
	 * can show it once the item is created; it is also carried through the saved state.
	 */
	private boolean progressActive;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it follows whether the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to every list position to get a playlist index, and subtracted again when scrolling
	 * the list to the current track.
	 */
	private int listOffset;
	Playlist playlist;
	PlaylistLoader playlistLoader;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	AudioService audioService;
	private Audio77129AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Audio77129SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means the theme has not been resolved yet; onCreate looks it up only in that case.
     */
    int themeIndex = -1;
    /**
     * Re-read from the podcast preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created lazily by showToast and then reused for every shuffle and repeat message.
     */
    private Toast statusToast = null;
	/**
	 * serviceBound and bindPending together stop a second bind to the audio service while a
	 * connection is pending; onStop unbinds when either one is set.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	/**
	 * These flags gate both the context menu entries and their handlers; they start true and
	 * nothing in this class changes them.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareEnabled = true;	
	boolean blinkVisible = false;
	/**
	 * Created while the activity object is constructed, so runnables posted to it from
	 * onPrepareDialog run on the thread that created the activity.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	private ServiceConnection serviceConnection = new Audio77129ServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio77129CacheServiceConnection(this);
	/**
	 * Drives the blink runnable; startBufferIndicator and stopBufferIndicator switch it, and
	 * onDestroy stops it.
	 */
	ProgressTimer bufferIndicator = new ProgressTimer(new Audio77129BlinkRunnable(this));
	/**
	 * Posted to the seek bar one second after each updateSeekBar call that finds the service
	 * playing.
	 */
	Runnable progressRunnable = new Audio77129ProgressUpdater(this);
	
	//
	//	Constants
	//

	// State
	private static final String ShowingTrackInfo = "ShowingTrackInfo";
	/**
	 * Keys into the saved-instance bundle: onSaveInstanceState writes them, onCreate reads most of
	 * them back, and the list state key is read in onRestoreInstanceState.
	 */
	private static final String GettingTrackInfo = "GettingTrackInfo";
	private static final String ListState = "listState";
	private static final String TrackInfoTitle = "TrackInfoTitle";
	private static final String TrackInfoAlbum = "TrackInfoAlbum";
	private static final String TrackInfoArtist = "TrackInfoArtist";
	private static final String TrackInfoYear = "TrackInfoYear";
	private static final String TrackInfoShoutcast = "TrackInfoShoutcast";
	private static final String TrackInfoDescription = "TrackInfoDescription";
	private static final String TrackInfoScrollY = "TrackInfoScrollY";
	private static final String StartProgressWhenActionReady = "StartProgressWhenActionReady";
	private static final String NeedRefreshAction = "NeedRefreshAction";
	private static final String PlaylistIsExpandable = "PlaylistIsExpandable";
	private static final String StatusText = "StatusText";

	// Dialog IDs
	private final static int AboutDialogID = 0;
	/**
	 * Dialog IDs passed to showDialog: onCreateDialog builds each dialog and onPrepareDialog fills
	 * it before it is shown.
	 */
	private final static int TrackInfoDialogID = 2;
	private final static int TrackDownloadProgressDialogID = 3;

	// Context menu group IDs
	private static final int RingtoneContextMenuGroupID = 1;
	/**
	 * The group ID of a context menu item selects the action in onContextItemSelected, while its
	 * item ID carries the list position of the row.
	 */
	private static final int NotificationContextMenuGroupID = 2;
	private static final int AlarmContextMenuGroupID = 3;
	private static final int ShareContextMenuGroupID = 4;
	private static final int TrackInfoContextMenuGroupID = 6;
	private static final int DownloadUnplayedContextMenuGroupID = 11;
	private static final int DownloadUnheardContextMenuGroupID = 12;
	private static final int CancelDownloadContextMenuGroupID = 13;
	private static final int PlayNowContextMenuGroupID = 14;
	private static final int PlayNextContextMenuGroupID = 15;
	private static final int StopPlaylistContextMenuGroupID = 16;
	private static final int StopContextMenuGroupID = 17;
	private static final int DeleteContextMenuGroupID = 18;
	private static final int DeleteDownloadContextMenuGroupID = 19;
	
	//	Miscellaneous
	private static final String PREFS_NAME = "com.lanrera.fullmp3.tatadev.AudioActivity";
	/**
	 * Named preferences hold the shuffle and repeat modes as enum names; the position keys go
	 * instead to the activity's own preferences through getPreferences.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String POSITION_LIST_INDEX = "listIndex";
	private static final String POSITION_LIST_TOP = "listTop";
	private static final String POSITION_TRACK_NUMBER = "currentTrack";
	private static final String POSITION_PLAYER_STATE = "playerState";
	/**
	 * Folder prefix for the bundled tracks, also used for the asset path when no playlist exists
	 * yet.
	 */
	private static final String PLAYLIST_AUDIO77129_FOLDER = "Audio77129/playlist_510450_442089_77129";
	private static final String PlaylistFilename = "Audio77129_playlist.json";
	/**
	 * Maximum age in milliseconds for a saved playlist: 24 × 60 × 60 × 1000 = 86,400,000, one day.
	 */
	private static final long OneDayExpirationTime = 86400000L;

	// Playlist manager actions, broadcasts and extras
	private static final String PlaylistManagerActionLoad
		= "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.action.LOAD";
	/**
	 * Load, expand and save requests go to the playlist manager service as intent actions; the
	 * broadcast names after them are the replies that onStart's playlist receiver filter matches.
	 */
	private static final String PlaylistManagerActionExpand
		= "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.action.EXPAND";
	private static final String PlaylistManagerActionSave
		= "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.action.SAVE";
	static final String PlaylistManagerActionPlaylistLoaded
		= "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String PlaylistManagerActionPlaylistNotLoaded
		= "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String PlaylistManagerActionPlaylistSaved
		= "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String PlaylistManagerActionPlaylistExpanded
		= "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String PlaylistManagerActionError
		= "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.broadcast.ERROR";
	private static final String PlaylistManagerFilenameExtra
		= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
	private static final String PlaylistManagerMaxAgeExtra
		= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String PlaylistManagerFilesResIDExtra
		= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
	private static final String PlaylistManagerTitlesResIDExtra
		= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
	private static final String PlaylistManagerDescriptionsResIDExtra
		= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String PlaylistManagerTrackTypesResIDExtra
		= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String PlaylistManagerSaveAfterExpandingExtra
		= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String PlaylistManagerStatusExtra
		= "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";

	// Audio service actions, broadcasts and extras
	private static final String AudioServiceActionStart = "com.lanrera.fullmp3.tatadev.audio.action.START";
	/**
	 * Broadcast names from the audio service that the receiver registered in onStart filters for.
	 */
	static final String PlaybackStateName = "com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED";
	static final String NowPlayingTextChangedName = "com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String PositionChangedName = "com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED";
	static final String TrackChangedName = "com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED";
	static final String ErrorName = "com.lanrera.fullmp3.tatadev.broadcast.ERROR";
	static final String PlaybackStateExtra = "com.lanrera.fullmp3.tatadev.extra.STATE";
	static final String PlayerTypeExtra = "com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE";
	static final String SeekPositionExtra = "com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION";
	static final String NowPlayingTextExtra = "com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT";
	static final String ShowMessageExtra = "com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE";
	/**
	 * Index of the track to play, put on the play intents sent from playTrack and the play button.
	 */
	private static final String TrackIndexExtra = "com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX";

	// Audio cache service actions and extras
	private static final String AudioCacheAction_DownloadUrl = "com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD";
	/**
	 * Download and delete actions are sent as intents only when the cache service is not bound;
	 * otherwise its methods are called directly.
	 */
	private static final String AudioCacheAction_DeleteUrl = "com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE";
	private static final String FromUriExtra = "com.lanrera.fullmp3.tatadev.extra.FROM_URI";
	private static final String AutoplayExtra = "com.lanrera.fullmp3.tatadev.extra.AUTOPLAY";

	// Ringtone service extras
	private static final String AUDIO_ITEM = "com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM";
	/**
	 * Extras for the ringtone service: the item, its folder and the RingtoneManager type.
	 */
	private static final String AUDIO_FOLDER = "com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER";
	private static final String RINGTONE_TYPE = "com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE";
	
	/**
	 * Builds the sharing text for one item. A titled item gets its artist, album and year in
	 * brackets, skipping the empty ones: title "Song", artist "A", no album, year "1999" gives
	 * "Song (A, 1999)". An untitled item falls back to its URI, and a null item or one with
	 * neither title nor URI gives an empty result.
	 */
	private String buildTrackStatus(AudioItem item) {
		String listeningText = "";
		if (item != null) {
			listeningText = item.getTitle();
			if (listeningText == null || listeningText.length() <= 0) {
				// If there's no name, just use the filename
				String temp = item.getUri();
				if (temp != null && temp.length() > 0)
					listeningText = item.getUri();
				else
					listeningText = "";
			}
			else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					listeningText = listeningText + " (";
					if (haveArtist) {
						listeningText = listeningText + artist;
						if (haveAlbum) {
							listeningText = listeningText + ", " + album;
						}
						if (haveYear) {
							listeningText = listeningText + ", " + year;
						}
					} else if (haveAlbum) {
						listeningText = listeningText + album;
						if (haveYear) {
							listeningText = listeningText + ", " + year;
						}
					} else if (haveYear) {
						listeningText = listeningText + year;
					}
					listeningText = listeningText + ")";
				}
				// A shared URI is added only in the titled branch, since an untitled item already
				// shows its URI as its whole text.
				if (item.isUriShared()) {
					if (listeningText.length() > 0)
						listeningText = listeningText + " ";
					listeningText = listeningText + item.getUri();
				}
			}
		}
		// Returns an empty string rather than the bare template, so callers can detect that there
		// was nothing to say and use the theme title instead.
		return listeningText.length() > 0 ? getString(R.string.listening_to, listeningText) : "";
	}

	//
	//	Private methods
	//
	
	// Called when the user selects one of the ringtone-related options
	// from the context menu.
	private void setAsRingtone(int track, int ringtoneType) {
		// Checks run in this order, each failure showing its own toast: external storage mounted,
		// playlist present, valid index, not a live stream, and a phone radio when the type is
		// TYPE_RINGTONE. Only then is the ringtone service started with the item, folder and type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(track)) {
					audioItem = playlist.getItem(track);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					else {
						if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
										Toast.LENGTH_LONG).show();
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra(AUDIO_ITEM, audioItem);
							intent.putExtra(AUDIO_FOLDER, playlist.getFolder());
							intent.putExtra(RINGTONE_TYPE, ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved playlist file; the answer comes back as
	 * one of the manager broadcasts that onStart registers for.
	 */
	private void loadPlaylist(long maxAcceptableAge) {
		Intent intent = new Intent(PlaylistManagerActionLoad, null, this,
				Audio77129_PlaylistManager.class);
		intent.putExtra(PlaylistManagerFilenameExtra, PlaylistFilename);
		intent.putExtra(PlaylistManagerMaxAgeExtra, maxAcceptableAge);
		startService(intent);
	}
	
	/**
	 * Installs a PlaylistAdapter the first time and later only swaps its playlist, then restores
	 * the scroll position that savePosition stored.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			// See if there's an adapter assigned yet
			if (getListAdapter() == null) {
				// Nope, build one from the playlist. 
				PlaylistAdapter adapter =
						new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77129); 

				setListAdapter(adapter);
			}
			else {
				// Yup, get it and use it.
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences positions
				= getPreferences(MODE_PRIVATE);
			if (positions != null) {
				int listIndex = positions.getInt(POSITION_LIST_INDEX, 0);
				int listTop = positions.getInt(POSITION_LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Auto-play check: an idle service starts track 0, and so does a service paused on a
			// different list; a service playing, or paused on this same list, is left alone. The
			// flag is cleared in every case so this runs once.
			if (listNeedsRefresh && playlist != null && audioService != null) {
				boolean serviceListIsMine 
					= playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() 
						|| ((audioService.isPaused()) 
								&& !serviceListIsMine)) {
					playTrack(0);
				}
				listNeedsRefresh = false;
			}
		}
	}
	
	/**
	 * Only SHUFFLE shows the lit icon; SEQUENTIAL and any other order show it off.
	 */
	private void updateShuffleIndicator(PlayOrder newPlaylistMode) {
		ImageView shuffleIndicator
			= (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (newPlaylistMode) {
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
				break;
			}
		}
	}
	
	/**
	 * Applies the order to the local playlist and to the service's playlist, stores it, updates
	 * the indicator and shows the message if one is given.
	 */
	private void setShuffleMode(PlayOrder playlistMode, String onOffMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist myList = null;
		if (audioService != null)
			myList = audioService.getPlaylist();
		if (myList != null) {
			myList.setPlayOrder(playlistMode);
			// The service copy is shuffled again only when there is no local list or hasSameOrder
			// returns false against the local list that was just shuffled.
			if (playlistMode == PlayOrder.SHUFFLE
					&& (playlist == null || !myList.hasSameOrder(playlist)))
				myList.shuffle();
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences prefs
			= getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = null;
			prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PLAYLIST_MODE, playlistMode.name());
				// commit writes synchronously, so a getShuffleMode call straight afterwards
				// already reads the new mode.
				prefsEditor.commit();
			}
		}
		if (onOffMessage != null && onOffMessage.length() > 0)
			showToast(onOffMessage);
	}
	
	/**
	 * Maps each repeat mode to its icon; any other value shows repeat off.
	 */
	private void updateRepeatIndicator(RepeatMode repeatSetting) {
		ImageView repeatIndicator
			= (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatSetting) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the mode on the service first, then on the local playlist, stores it by name and shows
	 * the message if one is given.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String onOffMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs
			= getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = null;
			prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(REPEAT_MODE, repeatMode.name());
				prefsEditor.commit();
			}
		}
		if (onOffMessage != null && onOffMessage.length() > 0)
			showToast(onOffMessage);
	}
	
	// This one reuses a single Toast for all the shuffle and repeat messages
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", 
					Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Exactly one of the two buttons ends up visible when both are found. Pause shows only when
	 * playback is on and the service holds this activity's playlist; if the service is playing
	 * another list, play shows.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// If this playlist is playing, hide play and show pause,
		// otherwise hide pause and show play.
		boolean shouldBePauseButton = isPlaying && isPlayingThisPlaylist();
		if (playButton == null)
			playButton 
				= (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (shouldBePauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton
				= (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (shouldBePauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service has a file for this URL
	boolean isCached(String url) {
		// False when the cache service is not bound or the URL is null or empty; otherwise checks
		// that a file exists at the path the cache service gives for the URL.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState() {
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
		}
		// A fresh task is made on each call because an AsyncTask instance can be executed only
		// once.
		cacheStateTask = new CacheStateTask();
		cacheStateTask.audio = this;
		cacheStateTask.execute();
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
		gettingTrackInfo = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	/**
	 * Sets the local current index, then reads the item through the list adapter, so refreshList
	 * must have installed one first. The service gets this playlist with auto-advance off and a
	 * play intent with the index; that same intent is used to bind when no connection exists yet,
	 * otherwise the seek bar is refreshed at once.
	 */
	void playTrack(int newTrack) {
		if (playlist != null)
			playlist.setCurrentIndex(newTrack);
		AudioItem newItem
			= (AudioItem) getListAdapter().getItem(newTrack);
		// If we got an item, send it over to the audio service
		// for playback.
		if (newItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoAdvance(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, 
					this, audioService.getClass());
			intent.putExtra(TrackIndexExtra, newTrack);
			startService(intent);
			// updateSeekBar only pulls the service's now-playing text when this field is null, so
			// clearing it makes the next refresh show the new track's title.
			trackTitleView = null;
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands the loaded playlist to the audio service, keeping the
	// current track if the service was playing the same list.
	void syncServicePlaylist(Playlist newList) {
		// Hands a freshly loaded list to the service without losing its place. If the service's
		// list differs from the local playlist and does not match the new list, the service keeps
		// its own list. If it matches, the new list takes the service's current index, unless that
		// index is -1 or points at another item; then the service's current item is looked up in
		// the new list, first as an item and then by URI. For example, current index 4 holding a
		// different item, with the current item at 7 in the new list, gives 7; -1 leaves the new
		// list's own index.
		if (audioService != null && newList != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.checkState();
				if (!serviceList.isEqualTo(playlist)) {
					if (!serviceList.matches(newList))
						return;
					int index = serviceList.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newList.indexOf(currentItem);
							if (index == -1)
								index = newList.indexOfUri(currentItem.getUri());
						} else
							index = -1;
					}
					if (newList.isValidIndex(index))
						newList.setCurrentIndex(index);
				}
				// The new list takes the service's playback state whenever the service already had
				// a list.
				newList.setState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}

	/**
	 * Both indicators are redrawn from the stored preferences, not from the playlist objects.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Stops only when both the timer and the time view exist, and leaves the current-time text
	 * visible afterwards.
	 */
	void stopBufferIndicator() {
		if (bufferIndicator != null && currentTimeView != null) {
			bufferIndicator.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBufferIndicator() {
		if (bufferIndicator != null)
			bufferIndicator.start();
	}

	/**
	 * Looks the seek bar up if it is not cached yet, then shows position zero and "0:00".
	 */
	void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null)
			totalTimeView
				= (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(totalTime);
	}
	
	/**
	 * Only the three RingtoneManager types have names; any other value throws, and setAsRingtone
	 * is called only with those three.
	 */
	private String getRingtoneTypeName(int type) {
		String result = "";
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
	
	void setCurrentTime(String currentTime) {
		if (currentTimeView == null)
			currentTimeView
				= (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(currentTime);
	}
	
	/**
	 * statusText is stored even when the view cannot be found, so the title still reaches the
	 * saved state.
	 */
	final void setTrackTitle(String title) {
		statusText = title; 
		if (trackTitleView == null)
			trackTitleView
				= (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Builds a playlist shell with folder, background, order and repeat settings but no tracks,
	 * publishes it as the manager's current playlist, and starts the expand action with the four
	 * resource arrays and a request to save afterwards. A null build shows a toast and redisplays
	 * the existing list instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(PlaylistManagerActionExpand, null, getApplicationContext(),
				Audio77129_PlaylistManager.class);
		
        Playlist newPlaylist = new PlaylistExpander(this)
		.setFolder(PLAYLIST_AUDIO77129_FOLDER)
		.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
		.setPlayOrder(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setClassName(getClass().getName()).build();
        
        if (newPlaylist != null) {
            
        	Audio77129_PlaylistManager.setCurrentPlaylist(newPlaylist);
            
        	intent.putExtra(PlaylistManagerFilesResIDExtra, R.array.Audio77129_track_files);
			intent.putExtra(PlaylistManagerTitlesResIDExtra, R.array.Audio77129_track_titles);
			intent.putExtra(PlaylistManagerDescriptionsResIDExtra, R.array.Audio77129_track_descriptions);
			intent.putExtra(PlaylistManagerTrackTypesResIDExtra, R.array.Audio77129_track_types);
			intent.putExtra(PlaylistManagerFilenameExtra, PlaylistFilename);
			intent.putExtra(PlaylistManagerSaveAfterExpandingExtra, true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * The stored name defaults to OFF, so the result is null only when the preferences object is
	 * null; only then does it fall back to the playlist, then the service, then OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences prefs
			= getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			String repeatModeName = prefs.getString(REPEAT_MODE, RepeatMode.OFF.name());
			result = RepeatMode.valueOf(repeatModeName);
		}
		if (result == null) {
			if (playlist != null)
				result = playlist.getRepeatMode();
			else if (audioService != null)
				result = audioService.getRepeatMode();
			else
				result = RepeatMode.OFF;
		}
		return result;
	}
	
	/**
	 * Same lookup as getRepeatMode: the stored name defaults to SEQUENTIAL, and the playlist,
	 * service and SEQUENTIAL fallbacks apply only when the preferences object is null.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder result = null;
		SharedPreferences prefs
			= getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			String shuffleModeName = prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
			result = PlayOrder.valueOf(shuffleModeName);
		}
		if (result == null) {
			if (playlist != null)
				result = playlist.getPlayOrder();
			else if (audioService != null)
				result = audioService.getPlayOrder();
			else
				result = PlayOrder.SEQUENTIAL;
		}
		return result;
	}
	
	/**
	 * Stores the first visible row and the pixel top of its view, plus the playlist state and
	 * current index. A row 12 scrolled 30 pixels up is saved as 12 and -30, and refreshList passes
	 * both back to setSelectionFromTop to land on the same spot.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
	    int position = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs
			= getPreferences(MODE_PRIVATE);

		if (prefs != null) {

			SharedPreferences.Editor prefsEditor = null;
			prefsEditor = prefs.edit();

			if (prefsEditor != null) {

				prefsEditor.putInt(POSITION_LIST_INDEX, index);
				prefsEditor.putInt(POSITION_LIST_TOP, position);
				if (playlist != null)
				{
					prefsEditor.putString(POSITION_PLAYER_STATE, playlist.getState().name());
					prefsEditor.putInt(POSITION_TRACK_NUMBER, playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * True only when both the service and a local playlist exist and the service's playlist
	 * matches this one.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean result
			= (audioService != null
			&& playlist != null
			&& playlist.matches(audioService.getPlaylist()));
		return result;
	}
	
	/**
	 * A missing telephony manager counts as a phone being present; only PHONE_TYPE_NONE counts as
	 * no phone, which hides and blocks the ringtone option.
	 */
	private boolean isPhoneAvailable() {
	    TelephonyManager tm 
	    	= (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	    return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * When the service has a current track, its now-playing text is used unless it equals the "no
	 * track" string, with the URI appended if shared; otherwise the local playlist's current item
	 * is described. Any empty result falls back to the theme's activity title.
	 */
	private Intent buildShareIntent() {
		String trackStatus = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String statusString = audioService.getNowPlayingText();
			if (statusString != null && statusString.length() > 0 
					&& !statusString.equals(getString(R.string.no_track)))
				trackStatus = getString(R.string.listening_to, statusString);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShared()) {
				if (trackStatus.length() > 0)
					trackStatus = trackStatus + " ";
				trackStatus = trackStatus + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackStatus = buildTrackStatus(playlist.getCurrentItem());
		}
		// Default is just to say that we're listening to the theme 
		if (trackStatus.length() == 0)
			trackStatus = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeIndex));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackStatus);
		return shareIntent;
	}

	/**
	 * With a menu item the spinner appears now and the pending flag is cleared; without one the
	 * flag is set so onCreateOptionsMenu shows it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressActive = false;
	}
	
	/**
	 * Looks the seek bar up on every call. While the service plays this list it is enabled: the
	 * maximum becomes the duration, and a position or duration of -1 is shown as "0:00". The next
	 * progress tick is scheduled only while playing, then the change listener is attached and the
	 * buttons are updated; for any other list the bar is disabled.
	 */
	final void updateSeekBar() {

    	seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null
					&& isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");
					if (audioService.isPlaying())
						seekBar.postDelayed(progressRunnable, 1000);
				} else {
					seekBar.setProgress(0);
				}
				SeekBarListener4 callbacks = new SeekBarListener4(this);
				seekBar.setOnSeekBarChangeListener(callbacks);
		    	updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	// Asks the playlist manager to save the current playlist.
	final void savePlaylist() {
		// The save intent carries only the filename; the playlist itself is set as the manager's
		// current playlist before the service is started.
		Intent intent = new Intent(PlaylistManagerActionSave, null, this,
				Audio77129_PlaylistManager.class);
		intent.putExtra(PlaylistManagerFilenameExtra, PlaylistFilename);
		Audio77129_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	//
	// Overridden activity lifecycle events/event handlers
	//
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		switch (requestCode) {
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper runs before super, since super may finish the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Play hands the local playlist to the service and starts at its current index, or 0
		// without a playlist. Previous and next go to the service only when it plays this list;
		// otherwise they just move the local cursor and redraw the rows.
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), 
							null, this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null)
						trackIndex = playlist.getCurrentIndex();
					intent.putExtra(TrackIndexExtra, trackIndex);
					intent.putExtra(PlayerTypeExtra, 0);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(
								audioService.getPauseAction(),
								null,
								this,
								audioService.getClass())
							);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(
								audioService.getStopAction(),
								null,
								this,
								audioService.getClass())
							);
				}
				break;
			case R.id.prev:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), 
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
								null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			// Shuffle toggles between the two orders; repeat cycles OFF, then ONE_TRACK, then
			// ALL_TRACKS, then back to OFF.
			case R.id.indicator_shuffle_box:
				PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					shuffleMode = PlayOrder.SHUFFLE;
					setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
				} else {
					shuffleMode = PlayOrder.SEQUENTIAL;
					setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
					setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
					break;
				}
				break;
			}
			
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int track = listOffset + itemId;
			switch (item.getGroupId()) {
			// Only records the item and opens the progress dialog; onPrepareDialog for that dialog
			// starts the actual fetch.
			case TrackInfoContextMenuGroupID: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(track);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						gettingTrackInfo = audioItem;
						showDialog(Audio77129.TrackDownloadProgressDialogID);
					}
				}
				result = true;
				break;
			}
			// The two download groups differ only in the boolean passed to download, which is also
			// the autoplay extra of the intent fallback: true here and false for the other group.
			// Live streams and items that are not downloadable are skipped.
			case DownloadUnplayedContextMenuGroupID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(track);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(
									audioItem.getUri(), false, true);
						else {
							Intent intent 
								= new Intent(AudioCacheAction_DownloadUrl, null,
										getApplicationContext(),
										AudioCacheService.class
									);
							intent.putExtra(FromUriExtra,
										audioItem.getUri());
							intent.putExtra(AutoplayExtra, true);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			case DownloadUnheardContextMenuGroupID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(track);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(
									audioItem.getUri(), false, false);
						else {
							Intent intent 
								= new Intent(AudioCacheAction_DownloadUrl, null,
										getApplicationContext(),
										AudioCacheService.class);
							intent.putExtra(FromUriExtra,
										audioItem.getUri());
							intent.putExtra(AutoplayExtra, false);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			// Cancelling needs the bound cache service; there is no intent fallback here.
			case CancelDownloadContextMenuGroupID:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(track);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.getUri());
				}
				result = true;
				break;
			// Each sound group checks its flag again, on top of the check made when the menu was
			// built.
			case RingtoneContextMenuGroupID:
				if (ringtoneAllowed)
					setAsRingtone(track, RingtoneManager.TYPE_RINGTONE);
				result = true;
				break;
			case NotificationContextMenuGroupID:
				if (notificationAllowed)
					setAsRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
				result = true;
				break;
			case AlarmContextMenuGroupID:
				if (alarmAllowed)
					setAsRingtone(track, RingtoneManager.TYPE_ALARM);
				result = true;
				break;
			case ShareContextMenuGroupID:
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(track);
						if (audioItem != null) {
							String trackStatus = buildTrackStatus(audioItem);
							if (trackStatus.length() == 0)
								trackStatus = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeIndex));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackStatus);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				result = true;
				break;
			case PlayNextContextMenuGroupID:
				playTrack(track);
				result = true;
				break;
			case PlayNowContextMenuGroupID:
				playTrack(track);
				result = true;
				break;
			// Pauses only when the service plays this list and the chosen row is the current
			// track; otherwise nothing happens.
			case StopPlaylistContextMenuGroupID:
				if (audioService != null && playlist != null) {
					boolean serviceListIsMine 
						= playlist.matches(audioService.getPlaylist());
					boolean currentTrack = serviceListIsMine
						&& playlist.isCurrentIndex(track);
					// Do nothing if we're not playing THIS playlist or this
					// isn't the current track
					if (currentTrack) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						startService(new Intent(
								audioService.getPauseAction(),
								null, 
								this,
								audioService.getClass()));
					}
				}
				result = true;
				break;
			case StopContextMenuGroupID:
				if (audioService != null && playlist != null) {
					boolean serviceListIsMine 
						= playlist.matches(audioService.getPlaylist());
					boolean currentTrack = serviceListIsMine
						&& playlist.isCurrentIndex(track);
					// Do nothing if we're not playing THIS playlist or this
					// isn't the current track
					if (currentTrack) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						startService(new Intent(
								audioService.getStopAction(),
								null,
								this,
								audioService.getClass())
							);
					}
				}
				result = true;
				break;
			// Rewinds the current track to zero when it is the chosen row, and resets the cached
			// progress for the row's URI whenever the cache service is bound. The rows are redrawn
			// when either of those happened.
			case DeleteContextMenuGroupID:
				if (audioService != null && playlist != null) {
					boolean serviceListIsMine = 
							playlist.matches(audioService.getPlaylist());
					boolean currentTrack = serviceListIsMine
							&& playlist.isCurrentIndex(track);
					if (currentTrack) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						audioService.seekTo(0);
					}
					boolean inCache = false;
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(track), 0);
						inCache = true;
					}
					if (currentTrack || inCache) {
						// Refresh list view
						BaseAdapter adapter
						= (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				result = true;
				break;
			// Deletes the cached file through the bound service, or through a delete intent when
			// the service is not bound.
			case DeleteDownloadContextMenuGroupID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(track);
					if (audioItem != null) {
						if (audioCacheService != null)
							audioCacheService.deleteCachedFile(audioItem.getUri());
						else {
							Intent intent 
								= new Intent(AudioCacheAction_DeleteUrl, null, 
										getApplicationContext(),
										AudioCacheService.class);
							intent.putExtra(FromUriExtra,
										audioItem.getUri());
							startService(intent);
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
		else
			result = super.onContextItemSelected(item);
		return result;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
     	// The stub is replaced by the music controls layout; if inflation returns no view the stub
     	// is hidden instead.
     	ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// View.NO_ID keeps the inflated layout's own ID.
			musicControls.setInflatedId(View.NO_ID);
			View inflatedStub = musicControls.inflate();
			if (inflatedStub == null)
				musicControls.setVisibility(View.GONE);
			else {
				TextView trackTitle = (TextView) inflatedStub.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the layout's text color
					}
				}
			}
		}
     	
		// Play and pause are cached in fields because updatePlayPauseButtons toggles them;
		// previous and next only need their listener.
		if (playButton == null)
	    	playButton
	    		= (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
			pauseButton
				= (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

    	ImageButton prevButton
    		= (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

    	ImageButton nextButton
    		= (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
    	View shuffleIndicator
			= findViewById(R.id.indicator_shuffle_box);
    	if (shuffleIndicator != null) {
    		shuffleIndicator.setOnClickListener(this);
    	}
		
    	View repeatIndicator
			= findViewById(R.id.indicator_repeat_box);
    	if (repeatIndicator != null) {
    		repeatIndicator.setOnClickListener(this);
    	}
		
		if (themeIndex == -1)
    		themeIndex = ThemeHelper.getThemeId(this);
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
      		ThemeHelper.setupActionBar(bar, false, helper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, bar, themeIndex);
		}
		
        final ListView listView = getListView();
    	registerForContextMenu(listView);
    	
    	View frosting 
			= findViewById(R.id.background_frosting);
		if (frosting != null) {
			// Dim the frosting view
			frosting.setBackgroundColor(0x7F333333);
		}
		
		boolean needExpand = false;
		// needExpand is set when a fetch was in progress or the info dialog was open; it later
		// makes the playlist load ask for an age of zero.
		if (savedInstanceState != null) {
			showingTrackInfo
				= savedInstanceState.getBoolean(ShowingTrackInfo);
			gettingTrackInfo
				= savedInstanceState.getParcelable(GettingTrackInfo);
			if (gettingTrackInfo != null)
				needExpand = true;
			else if (showingTrackInfo)
				needExpand = true;
			trackInfoTitle
				= savedInstanceState.getString(TrackInfoTitle);
			trackInfoAlbum
				= savedInstanceState.getString(TrackInfoAlbum);
			trackInfoArtist
				= savedInstanceState.getString(TrackInfoArtist);
			trackInfoYear
				= savedInstanceState.getString(TrackInfoYear);
			trackInfoShoutcast
				= savedInstanceState.getString(TrackInfoShoutcast);
			trackInfoDescription
				= savedInstanceState.getString(TrackInfoDescription);
			trackInfoScrollY = savedInstanceState.getInt(TrackInfoScrollY, 0);
			statusText = savedInstanceState.getString(StatusText);
			// A restored title is put into the track title view straight away.
			if (statusText != null)
				setTrackTitle(statusText);
			progressActive = savedInstanceState.getBoolean(StartProgressWhenActionReady);
		    needRefreshAction = savedInstanceState.getBoolean(NeedRefreshAction);
			playlistExpandable = savedInstanceState.getBoolean(PlaylistIsExpandable);
		}
    	
		listNeedsRefresh = false;
	    // Load the playlist, but only if it hasn't started loading.
		if (!Audio77129_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio77129_track_types, R.array.Audio77129_track_files);
			// An expandable playlist is loaded from its saved copy,
			// otherwise it is built from the resources.
			if (playlistExpandable) {
				// Do this as soon as possible here so the menu options are 
				// consistent
				needRefreshAction = true;
				// A normal start accepts a saved playlist up to one day old; restoring a track
				// info dialog passes zero instead.
				long cacheAge = 
						(!showingTrackInfo && !needExpand 
						? OneDayExpirationTime : 0);
				loadPlaylist(cacheAge);
			} else {
	            // A non-expandable playlist is built at once from the four resource arrays and
	            // shown; listNeedsRefresh is false here, so it does not start playback.
	            playlist = new PlaylistExpander(this)
					.setFolder(PLAYLIST_AUDIO77129_FOLDER)
					.setTracks(this, R.array.Audio77129_track_files,
							R.array.Audio77129_track_titles,
							R.array.Audio77129_track_descriptions,
							R.array.Audio77129_track_types)
					.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setClassName(getClass().getName()).build();
		        	refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// Let's do this just so the refresh action is in the right state
				playlistExpandable = needRefreshAction 
						= Playlist.isExpandable(this, 
								R.array.Audio77129_track_types, R.array.Audio77129_track_files);
			}
			if (Audio77129_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
    	ServiceHelper.initialize(this);
		final WindowManager window = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		final Display display = window.getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	// The menu info is the adapter's, since the list view was registered for context menus.
    	// Item IDs are set to the list position, not the playlist index, so the handler adds
    	// listOffset again; the ringtone entry also requires a phone radio.
    	int index = info.position + listOffset;
    	
    	if (playlist != null && playlist.isValidIndex(index)) {
    		AudioItem item = playlist.getItem(index);
    		if (item != null) {
        		menu.setHeaderTitle(item.getTitle());
        		menu.add(
        				TrackInfoContextMenuGroupID, 
        				info.position, 
        				0, 
        				R.string.audio_context_menu_track_info);
    		}
    		else
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	if (ringtoneAllowed && isPhoneAvailable())
				menu.add(
						RingtoneContextMenuGroupID, 
						info.position, 
						0, 
						R.string.audio_context_menu_ringtone);
	    	if (notificationAllowed)
				menu.add(
						NotificationContextMenuGroupID, 
						info.position, 
						0, 
						R.string.audio_context_menu_notification_sound);
	    	if (alarmAllowed)
				menu.add(
						AlarmContextMenuGroupID, 
						info.position, 
						0, 
						R.string.audio_context_menu_alarm_sound);
	    	if (shareAllowed)
				menu.add(
						ShareContextMenuGroupID, 
						info.position, 
						0, 
						R.string.audio_context_menu_share);
    	}
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case AboutDialogID:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TrackInfoDialogID:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
			.setOnCancelListener(new CancelFlagListener(this));
			dialog = builder.create();
			break;
		case TrackDownloadProgressDialogID:
			ProgressDialog retVal = new ProgressDialog(this);
			dialog = retVal;
			retVal.setMessage(getString(R.string.getting_track_info));
			retVal.setIndeterminate(true);
			retVal.setOnCancelListener(new TaskCancelListener2(this));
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
		if (shareEnabled) {
	    	MenuItem shareMenu = menu.findItem(R.id.share);
	    	if (shareMenu != null) {
	    		ShareActionProvider provider 
    				= (ShareActionProvider) shareMenu.getActionProvider();
    	    	if (provider != null) {
    	    		provider.setShareHistoryFileName("share_history.xml");
    	    		provider.setShareIntent(buildShareIntent());
    	    	}
	    	}
		} else {
			menu.removeItem(R.id.share);
		}
    	inflater.inflate(R.menu.default_options_menu, menu);
    	if (needRefreshAction) { 
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		if (progressActive)
    			showRefreshProgress();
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
    	if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	gettingTrackInfo = null;
	    bufferIndicator.stop();
	    audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
    	// The row position plus listOffset gives the playlist index; negative results are ignored.
    	int index = listOffset + position;
    	if (index >= 0)
    		playTrack(index);
    	super.onListItemClick(list, view, position, id);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.refresh:
				// Saving the position first lets refreshList return to the same row once the
				// expanded list is shown.
				savePosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(
								audioService.getStopAction(),
								null, 
								this, 
								audioService.getClass())
							);					
				}
				handled = true;
				break;
			// The shuffle items leave handled false, so ThemeHelper and the superclass still
			// receive them; the repeat items count as handled only when a playlist exists.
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
			// Scrolls to the current track only when the service has a track from this list and
			// the index is valid; the break inside the check skips the toast.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService serviceCopy = audioService;
					if (serviceCopy != null && serviceCopy.hasCurrentTrack() && playlist.matches(serviceCopy.getPlaylist())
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
        // Short-circuits: ThemeHelper sees the item only when this switch did not handle it, and
        // the superclass only when neither did.
        return handled
        		|| ThemeHelper.onOptionsItemSelected(this, item)
        		|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause so that refreshList can restore it later.
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For the info dialog, the title falls back to a "no title" string, and each of the other
		// five sections is shown only with non-empty text. A description also posts a runnable to
		// the scroll view, which runs after the pending layout.
		if (id == TrackInfoDialogID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				View headingView
					= trackInfoView.findViewById(R.id.artist_heading);
				View lineView
					= trackInfoView.findViewById(R.id.artist_line);
				TextView bodyText 
					= (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (bodyText != null) {
						bodyText.setText(trackInfoArtist);
						bodyText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (bodyText != null)
						bodyText.setVisibility(View.GONE);
				}
				headingView
					= trackInfoView.findViewById(R.id.album_heading);
				lineView
					= trackInfoView.findViewById(R.id.album_line);
				bodyText
					= (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (bodyText != null) {
						bodyText.setText(trackInfoAlbum);
						bodyText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (bodyText != null)
						bodyText.setVisibility(View.GONE);
				}
				headingView
						= trackInfoView.findViewById(R.id.year_heading);
				lineView
						= trackInfoView.findViewById(R.id.year_line);
				bodyText
						= (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (bodyText != null) {
						bodyText.setText(trackInfoYear);
						bodyText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (bodyText != null)
						bodyText.setVisibility(View.GONE);
				}
				headingView
						= trackInfoView.findViewById(R.id.shoutcast_heading);
		    	lineView
		    			= trackInfoView.findViewById(R.id.shoutcast_line);
				bodyText 
					= (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (bodyText != null) {
						bodyText.setText(trackInfoShoutcast);
						bodyText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (bodyText != null)
						bodyText.setVisibility(View.GONE);
				}
				headingView
					= trackInfoView.findViewById(R.id.description_heading);
				lineView
					= trackInfoView.findViewById(R.id.description_line);
				bodyText 
					= (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (bodyText != null) {
						bodyText.setText(trackInfoDescription);
						bodyText.setVisibility(View.VISIBLE);
						ScrollView scrollView 
							= (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new ScrollToBottomRunnable(this,
									scrollView));
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (bodyText != null)
						bodyText.setVisibility(View.GONE);
				}
			}
		} else if (id == Audio77129.TrackDownloadProgressDialogID) {
			// Picks the fetch: a live stream uses StreamInfoTask on its URI, a remote track uses
			// RemoteInfoTask, and an asset uses MetadataLoadTask on a file descriptor. With no
			// item an error toast is posted instead.
			AudioItem item = gettingTrackInfo;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					gettingTrackInfo = item;
					Audio77129MetadataCallback callbacks
							= new Audio77129MetadataCallback(this, item);
					StreamInfoTask streamTask = new StreamInfoTask(callbacks);
					trackInfoTask = streamTask;
					streamTask.execute(item.getUri());
				} else {
					gettingTrackInfo = item;
					Audio77129TrackInfoCallback callbacks
						= new Audio77129TrackInfoCallback(this, item);
					// Read the info from the track's URL or from the asset
					if (!item.isAsset()) {
						RemoteInfoTask remoteTask = new RemoteInfoTask(callbacks);
						trackInfoTask = remoteTask;
						remoteTask.execute(item.getUri());
					} else {
						MetadataLoadTask assetTask = new MetadataLoadTask(callbacks);
						trackInfoTask = assetTask;
						try {
							String filename = item.getUri();
							// Asset path is folder plus "/" plus file name: folder "F" and "a.mp3"
							// give "F/a.mp3"; a null or empty folder uses the bare name.
							String folderName = (playlist != null
									? playlist.getFolder() : PLAYLIST_AUDIO77129_FOLDER);
							String trackUrl = filename;
							if (folderName != null && !"".equals(folderName))
								trackUrl = folderName + "/" + filename;
							AssetFileDescriptor afd = getAssets().openFd(trackUrl);
							assetTask.execute(afd);
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is dropped and a
							// runnable for the item is posted to the handler.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfo = null;
							if (uiHandler != null)
								uiHandler.post(new TrackInfoRunnable2(this, item));
						}
					}
				}
			} else {
				if (uiHandler != null)
					uiHandler.post(new ErrorToastRunnable(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
			if (shuffleSubMenu != null) {
				MenuItem item 
					= shuffleSubMenu.findItem(
							(getShuffleMode() 
							== PlayOrder.SEQUENTIAL 
							? R.id.shuffle_mode_off 
							: R.id.shuffle_mode_on)
							);
				if (item != null)
					item.setChecked(true);
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatSubMenu = repeatMenu.getSubMenu();
			if (repeatSubMenu != null) {
				int itemID = R.id.repeat_mode_off;
				RepeatMode repeatMode
					= getRepeatMode();
				switch (repeatMode) {
				case OFF:
					itemID = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemID = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemID = R.id.repeat_mode_all;
					break;
				default:
					break;
				}
				MenuItem item = repeatSubMenu.findItem(itemID);
				if (item != null)
					item.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
			super.onRestart();
			// Only an expandable playlist is refreshed on restart: an EXPANDED status expands
			// again, a SAVED status reloads with a one-day age, and any other status does nothing.
			if (playlistExpandable) {
				LifecycleHelper.onRestart();
				PlaylistStatus status = Audio77129_PlaylistManager.readStatus(this);
				if (status == PlaylistStatus.EXPANDED) {
					expandPlaylist();
				} else if (status == PlaylistStatus.SAVED)
					loadPlaylist(OneDayExpirationTime);
			}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(ListState);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // The restored list state is applied once and dropped, so later resumes keep the current
        // scroll.
        if (listState != null) {
	    	getListView().onRestoreInstanceState(listState);
	    	listState = null;
		}
        LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change before the superclass supplies the retained object.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is kept in the field as well as in the bundle. The dialog scroll is read
		// only while the info dialog is showing; otherwise onCreate falls back to zero.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(ListState, listState);
		if (gettingTrackInfo != null) {
			outState.putParcelable(GettingTrackInfo,
					gettingTrackInfo);
		}
		outState.putBoolean(ShowingTrackInfo, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView 
				= trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TrackInfoScrollY, trackInfoScrollY);
			}
		}
		outState.putString(TrackInfoTitle, trackInfoTitle);
		outState.putString(TrackInfoAlbum, trackInfoAlbum);
		outState.putString(TrackInfoArtist, trackInfoArtist);
		outState.putString(TrackInfoYear, trackInfoYear);
		outState.putString(TrackInfoShoutcast, trackInfoShoutcast);
		outState.putString(TrackInfoDescription, trackInfoDescription);
		outState.putBoolean(StartProgressWhenActionReady, progressActive);
		outState.putBoolean(NeedRefreshAction, needRefreshAction);
		outState.putBoolean(PlaylistIsExpandable, playlistExpandable);
		outState.putString(StatusText, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);

		ActionBar bar = getSupportActionBar();
		ThemeHelper.setActionBarTheme(bar, themeIndex);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		Intent it;

		// bindPending stops a second bind while the first connection is still pending; the start
		// action and player type 0 go on the bind intent.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			it = new Intent(AudioServiceActionStart, null, 
					this, AudioService.class);
			it.putExtra(PlayerTypeExtra, 0);
			bindService(
					it, 
					serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			// Stores whether bindService succeeded; after a failure it is tried again on the next
			// onStart.
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null; onStop unregisters it and
		// clears the field, so every start registers it exactly once.
		if (audioServiceReceiver == null) {
		    IntentFilter filter;
	    	// Receive status broadcasts from the audio service.
	    	filter = new IntentFilter(PlaybackStateName);
	    	filter.addAction(NowPlayingTextChangedName);
	    	filter.addAction(PositionChangedName);
	    	filter.addAction(TrackChangedName);
	    	filter.addAction(ErrorName);
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio77129AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
		        registerReceiver(audioServiceReceiver, filter);
		}

        if (setRingtoneReceiver == null) {
		    IntentFilter filter;
	    	filter = new IntentFilter(Audio77129SetRingtoneReceiver.RINGTONE_SET);
	    	filter.addAction(Audio77129SetRingtoneReceiver.ERROR);
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio77129SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
		        registerReceiver(setRingtoneReceiver, filter);
		}
		
        if (playlistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter(
	        		PlaylistManagerActionPlaylistLoaded);
	        filter.addAction(PlaylistManagerActionPlaylistNotLoaded);
	        filter.addAction(PlaylistManagerActionPlaylistSaved);
	        filter.addAction(PlaylistManagerActionPlaylistExpanded);
	        filter.addAction(PlaylistManagerActionError);
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio77129PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
		        registerReceiver(playlistManagerReceiver, filter);
        }
        
         // Brings the seek bar, times and buttons up to date with the service as the activity
         // becomes visible.
         updateSeekBar();
	}
	
    @Override
    protected void onStop() {
        super.onStop();
        // Save the playlist unless a save is already under way.
        if (playlistExpandable
        		&& !Audio77129_PlaylistManager.isSaving(this))
        	savePlaylist();
        if (cacheStateTask != null) {
        	cacheStateTask.cancel(true);
        	cacheStateTask = null;
        }
        if (cacheServiceBound) {
    		unbindService(cacheServiceConnection);
    		cacheServiceBound = false;
        }
        // A pending bind is unbound too, because bindService was already called for it.
        if (serviceBound || bindPending) {
    		unbindService(serviceConnection);
    		serviceBound = false;
    		bindPending = false;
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
		// The cached title view and seek bar are dropped so the next start looks them up again,
		// and any refresh spinner is removed before the lifecycle helper runs.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
    }
	
	@Override
	protected void onUserLeaveHint() {
		AudioService serviceCopy = audioService;
	}
}
