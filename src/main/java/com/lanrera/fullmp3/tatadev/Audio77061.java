/*
 * Shows one playlist of audio tracks as a list screen and drives playback through a bound
 * AudioService, with a bound AudioCacheService handling downloads, bookmarks and cached files. The
 * playlist is built at once from resource arrays, or, when expandable, loaded or expanded by
 * Audio77061_PlaylistManager through intents whose outcome arrives on broadcast receivers
 * registered in onStart. Services are bound and receivers registered in onStart and released in
 * onStop. Shuffle and repeat modes live in shared preferences and are copied into the playlist and
 * the service. Choosing track info from the context menu opens a progress dialog whose preparation
 * starts an asynchronous metadata fetch, then an information dialog shows the results.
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

public class Audio77061 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabledFlag = true;
	/**
	 * Static, so one instance serves every instance of this activity; onCreate asks it whether the
	 * action bar's home button should act as "up" for the "list" screen.
	 */
	private static HomeUpHelper listHelper = new HomeUpHelper();
	
	/**
	 * The theme to apply to this activity.
	 * This is set in onCreate().
	 */
	int themeId = -1;
	
	/**
	 * The playlist for this activity.
	 */
	Playlist				playlist;

	/**
	 * The player type read from the podcast preferences.
	 */
	private PlayerType		playerType			= PlayerType.STREAM;
	
	/**
	 * Toast used to show messages.
	 */
	private Toast			toast				= null;

	/**
	 * AudioService instance that will be used for playing the
	 * playlist.
	 */
	AudioService			audioService;	
	
	/**
	 * True while the activity is bound to the audio service.
	 */
	boolean 								serviceConnected = false;
	/**
	 * Set as soon as bindService is called for the player, before any connection is reported, so
	 * onStart does not issue a second bind while one is pending; onStop unbinds when either this
	 * or serviceConnected is set, then clears both.
	 */
	private boolean							bindRequested = false;

	/**
	 * Cache service used for downloads, bookmarks and deleting cached files.
	 */
	AudioCacheService 					audioCacheService;
	/**
	 * Holds the boolean returned by bindService for the cache service, so onStop calls
	 * unbindService only when that bind was accepted and onStart binds again only after onStop has
	 * cleared it.
	 */
	boolean								cacheServiceBound;
	
	// Following enable the context menu and share menu entries.
	private boolean							ringtoneEnabled		= true;
	private boolean							notificationEnabled	= true;
	private boolean							alarmEnabled		= true;
	private boolean							shareEnabled		= true;
	/**
	 * Kept apart from shareEnabled: this flag decides whether onCreateOptionsMenu keeps the action
	 * bar share item, while shareEnabled governs the "share" entry of the list's context menu.
	 */
	private boolean							shareMenuEnabled	= true;
	
	/**
	 * Text shown in the track title view.
	 */
	String									statusText;
	
	boolean									blinkVisible			= false;
	/**
	 * Created when the activity is constructed, on the thread that builds it; onPrepareDialog
	 * posts track information runnables to it, so they run after the current dialog preparation
	 * has returned instead of inside it.
	 */
	private final Handler					handler				= new Handler();
	
	/**
	 * The display rotation when the activity was created.
	 */
	private int 							displayRotation 	= -1;
	
	/**
	 * Inflated by onCreateDialog for the track information dialog and kept, so onPrepareDialog can
	 * fill the same views each time the dialog is shown and onSaveInstanceState can read the
	 * scroll offset; it stays null until that dialog is first created.
	 */
	private View							trackInfoView;
	/**
	 * Vertical scroll offset of the information dialog; onSaveInstanceState stores it under
	 * "TrackInfoScrollY", onCreate reads it back with 0 as default, and prepareTrackInfoDialog
	 * resets it so a new dialog starts at the top.
	 */
	int  		 							trackInfoScrollY;
	/**
	 * Set by onCreateOptionsMenu only while needRefreshAction holds, otherwise null;
	 * showProgressAction swaps its action view for an indeterminate progress layout and
	 * hideProgressAction removes it again.
	 */
	private MenuItem						refreshItem;
	/**
	 * ListView state taken in onSaveInstanceState and read back in onRestoreInstanceState;
	 * onResume applies it once and clears it, so a later resume without recreation does not jump
	 * back to a stale position.
	 */
	private Parcelable 						listState;
	/**
	 * Added to list row positions to get playlist indexes in onListItemClick and the context menu
	 * handlers, and subtracted when selecting the current track; for example with an offset of 2,
	 * list row 0 is playlist index 2.
	 */
	private int								listOffset;
	/**
	 * Set in onRetainNonConfigurationInstance, which runs only when the activity is being
	 * recreated for a configuration change, and cleared again in onPause.
	 */
	private boolean 						retainingConfig;
	/**
	 * True when the resource arrays require the playlist manager to expand the playlist; it
	 * decides between loading and building in onCreate, whether onStop saves, and whether
	 * onRestart reloads, and it is saved across recreation as "PlaylistIsExpandable".
	 */
	private boolean 						playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; when false the item is removed
	 * and refreshItem stays null, so progress cannot be shown on it.
	 */
	private boolean 						needRefreshAction;
	/**
	 * Records a progress request that arrived while refreshItem was still null;
	 * onCreateOptionsMenu replays it. Example: expandPlaylist runs before the menu exists,
	 * showProgressAction sets this to true, then onCreateOptionsMenu finds it set, calls
	 * showProgressAction again, which now sets the spinner and clears the flag.
	 */
	private boolean							progressActive;
	/**
	 * Pass started by resetCacheState; a new pass cancels the old one first, and onStop cancels it
	 * and sets the field to null.
	 */
	private TrackInfoTask					trackInfoTask;
	/**
	 * Each receiver is non-null exactly while it is registered: onStart creates and registers it
	 * only when null, and onStop unregisters it and sets it back to null, so registration is never
	 * doubled across start and stop cycles.
	 */
	private Audio77061AudioServiceReceiver	audioServiceReceiver;
	private Audio77061SetRingtoneReceiver	ringtoneReceiver;
	private Audio77061PlaylistManagerReceiver	playlistReceiver;
	
	/**
	 * When set, the list starts playback once the playlist and the
	 * service are both ready.
	 */
	boolean 								pendingSync; 
	/**
	 * Item whose metadata is being fetched; it is set before showDialog(DIALOG_GETTING_TRACK_INFO)
	 * because onPrepareDialog reads it to pick the fetch task, it is saved as "GettingTrackInfo"
	 * when non-null, and it is cleared by resetTrackInfoState, by a failed asset open and in
	 * onDestroy.
	 */
	AudioItem 								trackInfoItem; 
	private TextView 						trackTitleView; 
	TextView 								timeCurrentView; 
	private TextView 						timeTotalView; 
	private ImageView 						albumArtView; 
	/**
	 * Looked up again on every updateSeekBar call, because onStop sets it to null; the progress
	 * updater posts itself on this view.
	 */
	SeekBar 								seekBar;
	/**
	 * Saved as "ShowingTrackInfo"; onPrepareDialog fills the information dialog only while it is
	 * true, and onSaveInstanceState reads the dialog's scroll offset only then.
	 */
	boolean									showingTrackInfo;
	/**
	 * These strings are the values the information dialog shows; onPrepareDialog hides any section
	 * whose string is null or empty, onSaveInstanceState and onCreate carry them across
	 * recreation, and clearTrackInfo sets them all to null.
	 */
	String 									trackInfoTitle;
	String  								trackInfoAlbum; 
	String 									trackInfoArtist; 
	String 									trackInfoYear; 
	String 									trackInfoShoutcast; 
	String									trackInfoDescription;
	/**
	 * Running metadata fetch started by onPrepareDialog; onDestroy cancels it, and
	 * resetTrackInfoState or a failed asset open drop the reference.
	 */
	InfoTask 								trackInfoAsyncTask;
	PlaylistLoader							serviceTask;

	/**
	 * Posted by updateSeekBar with a delay of 1000 milliseconds while the service is playing,
	 * which yields a once-a-second refresh of the seek bar and time.
	 */
	Runnable 								progressRunnable    = new ProgressUpdater11(this);
	/**
	 * Stopped in onDestroy so it does not keep running after the activity is gone.
	 */
	ProgressTimer 							autoHide            = new ProgressTimer(new BlinkIndicator(this));

	/**
	 * Looked up lazily and cached; updatePlayButtons keeps exactly one of the two visible at any
	 * time.
	 */
	private ImageButton						playButton;
	private ImageButton						pauseButton;
	
	/**
	 * Used for every bind and unbind of the player service; the second connection is the one bound
	 * to AudioCacheService in onStart.
	 */
	private ServiceConnection				playerConnection	= new PlaybackServiceConnection13(this);
	private ServiceConnection				playlistConnection	= new CacheServiceConnection40(this);

	/**
	 * Builds the "listening to" text for the given track.
	 */
	private String describeTrack(final AudioItem item) {
		// Example: title "T", artist "A", album "B" gives "T (A, B)"; title only gives "T". A null
		// item yields an empty string, not wrapped in listening_to.
		String trackDescription = "";
		if (item != null) {
			String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String trackArtist = null;
				String trackAlbum = null;
				String trackYear = null;
				boolean trackArtistSet = false;
				boolean trackAlbumSet = false;
				boolean trackYearSet = false;
				trackArtist = item.getArtist();
				if (trackArtist != null && trackArtist.length() > 0) {
					trackArtistSet = true;
				}
				trackAlbum = item.getAlbum();
				if (trackAlbum != null && trackAlbum.length() > 0) {
					trackAlbumSet = true;
				}
				trackYear = item.getYear();
				if (trackYear != null && trackYear.length() > 0) {
					trackYearSet = true;
				}
				trackDescription = trackTitle;
				// The parenthesised part joins whichever of artist, album and year are non-empty
				// with ", " in that order: album "B" and year "Y" without an artist give "T (B,
				// Y)", year alone gives "T (Y)".
				if (trackArtistSet || trackAlbumSet || trackYearSet) {
					trackDescription = trackDescription + " (";
					if (trackArtistSet) {
						trackDescription = trackDescription + trackArtist;
						if (trackAlbumSet) {
							trackDescription = trackDescription + ", " + trackAlbum;
						}
						if (trackYearSet) {
							trackDescription = trackDescription + ", " + trackYear;
						}
					} else if (trackAlbumSet) {
						trackDescription = trackDescription + trackAlbum;
						if (trackYearSet) {
							trackDescription = trackDescription + ", " + trackYear;
						}
					} else if (trackYearSet) {
						trackDescription = trackDescription + trackYear;
					}
					trackDescription = trackDescription + ")";
				}
				// When the item allows sharing its URI, the URI follows after one space, so title
				// "T", artist "A" and URI "u" give "T (A) u".
				if (item.isUriShared()) {
					if (trackDescription.length() > 0) {
						trackDescription = trackDescription + " ";
					}
					trackDescription = trackDescription + item.getUri();
				}
			} else {
				// Without a title the URI alone is the description, and isUriShared is not
				// consulted; with neither title nor URI the result stays empty.
				trackTitle = item.getUri();
				if (trackTitle != null && trackTitle.length() > 0) {
					trackDescription = item.getUri();
				} else {
					trackDescription = "";
				}
			}
		}
		// Only a non-empty description is wrapped in the listening_to string, so callers can test
		// for an empty result and substitute their own text, as createShareIntent and the share
		// context action do.
		return trackDescription.length() > 0 ? getString(R.string.listening_to, trackDescription) : "";
	}
	
	/** If a playlist is active and external storage is mounted, set the track 
	 * that corresponds to the specified position as the ringtone, notification
	 * sound, or alarm. 
	 * @param position the position of the track in the playlist.
	 * @param ringtoneType the type of ringtone to set (ringtone, notification,
	 * or alarm).
	 */
	private void setRingtone(final int position, final int ringtoneType) {
		// Checks run in this order: external storage mounted, playlist present, item found at the
		// index, item not a live stream, and for the ringtone type a phone-capable device; the
		// first failing check shows its own toast and nothing is set.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				// An invalid position leaves item null, which leads to the "could not get selected
				// item" toast rather than an exception from getItem.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else {
						// Only the phone ringtone needs telephony; notification and alarm sounds
						// are still allowed on devices without a phone.
						if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							// The work itself runs in SetRingtoneService with the item, the
							// playlist folder and the type as extras; the receiver registered in
							// onStart listens for its RINGTONE_SET and ERROR actions.
							Intent serviceIntent = new Intent(this, com.lanrera.fullmp3.tatadev.SetRingtoneService.class);
							serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
							serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(serviceIntent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// ringtoneTypeName throws IllegalArgumentException for any type other than ringtone,
			// notification or alarm; every caller in this class passes one of those three.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Start loading the playlist. This method sends an intent to the playlist
	 * manager to load the playlist.
	 *
	 * @param maxAgeMillis Playlist is reloaded if it is older than this maximum.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		// Loading is asynchronous: the result comes back as one of the PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED broadcasts the playlist receiver filters for, and the same file name
		// is used by expandPlaylist and savePlaylist.
		Intent load = new Intent("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.action.LOAD", null, this, Audio77061_PlaylistManager.class);
		load.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77061_playlist.json");
		// A maximum age of 0 makes any saved playlist too old, so it is rebuilt; onCreate passes 0
		// when track info was open and 86400000 otherwise, which is 24 × 60 × 60 × 1000, one day.
		load.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(load);
	}
	
	/**
	 * Update the list with a new playlist.
	 */
	void updateList(final ListView list) {
		// A null list makes the whole call a no-op, including the pending playback below.
		if (list != null) {
			// The first call creates the adapter; later calls hand the new playlist to the
			// existing adapter, so the ListView keeps its adapter instance.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77061));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the row index and pixel offset written by saveListPosition; with nothing
			// saved both default to 0, the top of the list.
			SharedPreferences data = getPreferences(MODE_PRIVATE);
			if (data != null) {
				int listIndex = data.getInt("listIndex", 0);
				int listTop = data.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// The pending start waits until both the playlist and the service exist; the flag is
			// cleared only then, so a later call can still start playback once the missing one
			// arrives.
			if (pendingSync) {
				if (playlist != null && audioService != null) {
					boolean trackIsOnPlaylist = playlist.matches(audioService.getPlaylist());
					// Playback starts from index 0 when the service is idle, or active on a list
					// that does not match this one; a service already playing this list is left
					// alone.
					if (audioService.isIdle() || (audioService.isActive() && !trackIsOnPlaylist)) {
						playTrackAt(0);
					}
					pendingSync = false;
				}
			}
		}
	}

	/**
	 * Assign a playlist to the media playback service, keeping the service's
	 * current track and playback state. Called when the playlist manager has
	 * loaded or expanded a playlist.
	 * 
	 * @param playlist The playlist assigned to this activity.
	 */
	static void attachPlaylistToService(final Audio77061 activity, 
			final Playlist playlist) {
		// Without a service or a new playlist nothing changes; with a service that has no playlist
		// yet, the new list is assigned without mapping an index or copying state.
		if (activity.audioService != null && playlist != null) {
			Playlist serviceList = activity.audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.checkState();
				// When the service already holds the activity's current list, the index mapping is
				// skipped and only the playback state is copied.
				if (!serviceList.isEqualTo(activity.playlist)) {
					// If service list and current list are different, proceed only if
					// they are related.
					if (!serviceList.matches(playlist)) {
						return;
					}
					// The service list's current index is trusted only if it points at the item
					// the service is actually playing; otherwise the item is looked up in the new
					// list, first as an item and then by URI. Example: service index 4 but the
					// playing item sits at index 2 of the new list gives index 2.
					int trackIndex = serviceList.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(serviceList.getItem(trackIndex), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = playlist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// A result of -1 or an index outside the new list leaves the new playlist's
					// own current index unchanged.
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				// Copying the service state lets the new list show what is playing; refresh runs
				// after setPlaylist so the service works from the new list.
				playlist.setState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}
	
	/**
	 * Returns true if the cache service has a cached file for the given URI.
	 */
	static boolean isCached(final Audio77061 activity, final String uri) {
		// False without a bound cache service or with a null or empty URI; otherwise it checks
		// that the file at the path the service maps the URI to exists on disk.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState() {
		// Cancelling with interruption stops a pass still running, so two passes never run at
		// once; the activity is assigned before execute so the task has it from its start.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new TrackInfoTask();
		trackInfoTask.activity = this;
		trackInfoTask.execute();
	}

	/**
	 * Shows the stored shuffle and repeat modes and the play or pause button.
	 */
	void updateViews() {
		// Both modes come from preferences through getPlaylistMode and getRepeatMode rather than
		// from the playlist, so the indicators match what the menus show.
		setShuffleIndicator(getPlaylistMode());
		setRepeatIndicator(getRepeatMode());
		updatePlayButtons(audioService != null && audioService.isPlaying());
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
		trackInfoAsyncTask = null;
		trackInfoItem = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	/**
	 * Every mode other than SHUFFLE shows the "off" icon; getPlaylistMode, the usual source of the
	 * argument, never returns null.
	 */
	void setShuffleIndicator(final PlayOrder mode) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Set the method for ordering the playlist. 
	 * The mode is saved in preferences and also in the current playlist and the playback
	 * service, if either one is not null.
	 * @param order the playlist mode.
	 * @param message shown as a toast if not empty.
	 */
	private void setPlaylistMode(final PlayOrder order, final String message) {
		// The activity's list is reshuffled on every selection of SHUFFLE, even when it was
		// already shuffled.
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// The service's list is shuffled only when there is no activity playlist or
				// hasSameOrder reports that its order differs from the activity's list.
				if (playlist == null ? true : !serviceList.hasSameOrder(playlist)) {
					serviceList.shuffle();
				}
			}
		}
		setShuffleIndicator(order);
		// Same preference file that getPlaylistMode and getRepeatMode read; the enum name is
		// stored, and commit writes it before the method returns.
		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	void setRepeatIndicator(final RepeatMode mode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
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
	 * Set the method for repeating playlist tracks. 
	 * Repeat mode is saved in preferences and also in the current playlist and the playback
	 * service, if either one is not null.
	 * @param mode the repeat mode.
	 * @param message shown as a toast if not empty.
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {
		// Unlike the play order, the repeat mode goes to the service itself rather than to the
		// list the service holds.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		setRepeatIndicator(mode);
		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Creates and shows a Toast with the specified message. The toast is
	 * held by a data member, so it can be modified to display a new message
	 * without waiting for the old one to time out.
	 * @param message the message to show.
	 */
	private void showToast(final String message) {
		// A null or empty message shows nothing; otherwise one Toast instance is created on first
		// use and its text replaced on later calls.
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
	
	void updatePlayButtons(final boolean enable) {
		// Pause shows only when the caller reports playing and the service holds this activity's
		// playlist; with the service playing another list, the play button stays visible.
		boolean isPlayingPlaylist = enable && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Starts playing the specified track in the playlist.
	 * @param trackIndex The index number of the track in the playlist.
	 */
	private void playTrackAt(final int trackIndex) {
		// The playlist's current index is set before the list is handed to the service, so the
		// service receives it already pointing at the chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// The item is read through the list adapter, which updateList must already have set; a
		// null item or a missing service skips playback entirely.
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoAdvance(false);
			// The play action name comes from the service itself, and the track index travels as
			// an extra so the service starts the requested track.
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, 
					audioService.getClass());
			serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);
			startService(serviceIntent);
			// Clearing the cached title view makes the next updateSeekBar look it up again and
			// refill the title from the service's now-playing text.
			trackTitleView = null;
			// Without a connection the same intent is used to bind, and bindRequested blocks a
			// second bind from onStart; with a connection the seek bar is refreshed straight away.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}
	
	private void setTotalTime(final String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}

	private boolean hasPhone() {
		TelephonyManager tm;
		tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone, so only an explicit PHONE_TYPE_NONE
		// disables the ringtone option.
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	private String ringtoneTypeName(final int type) {
		String typeName = null;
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
	
	void setCurrentTime(final String currentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}
	
	/**
	 * Sets the artist and title in the title text view. The
	 * view will scroll horizontally if the text is too long.
	 * @param newTitle the title of the track.
	 */
	final void setTrackTitle(final String newTitle) {
		// statusText is saved as "StatusText" and restored in onCreate, so the title survives
		// recreation even before the service reconnects.
		statusText = newTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(newTitle);
		}
	}
	
	/**
	 * Asks the playlist manager to expand the playlist from the track
	 * resources and shows the progress action.
	 */
	final void expandPlaylist() {
		// Unlike the synchronous build in onCreate, this playlist is made without tracks; the
		// track arrays travel to the playlist manager as resource ids instead.
		Intent expand = new Intent("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77061_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist imagePlaylist = expander.setFolder("Audio77061/playlist_510450_442089_77061")
				.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setClassName(getClass().getName())
				.build();
		if (imagePlaylist != null) {
			// The playlist is handed over through a static setter before startService, so it is in
			// place by the time the expand intent is handled.
			Audio77061_PlaylistManager.setCurrentPlaylist(imagePlaylist);
			expand.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77061_track_files);
			expand.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77061_track_titles);
			expand.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77061_track_descriptions);
			expand.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77061_track_types);
			expand.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77061_playlist.json");
			// The expanded list is saved to the same file that loadPlaylist reads and savePlaylist
			// writes.
			expand.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expand);
			// The spinner stays until hideProgressAction runs, which onStop does at the latest.
			showProgressAction();
		} else {
			// When no playlist could be built, the list is refreshed with whatever playlist the
			// activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}
	
	/**
	 * Returns the repeat mode preference setting. 
	 * If no mode is set in preferences, the mode is taken from the current
	 * media playlist or player service (if either one is set). If the method
	 * cannot get the mode from any of these sources, the returned value is
	 * repeat off.
	 * @return the current repeat mode setting.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		RepeatMode offMode = RepeatMode.OFF;
		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// A missing key yields the OFF name, so mode is null only when getSharedPreferences
			// returns null; a stored name that is not a RepeatMode constant makes valueOf throw
			// IllegalArgumentException.
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", offMode.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = offMode;
			}
		}
		return mode;
	}

	/**
	 * Returns the playlist mode preference setting. 
	 * If no mode is set in preferences, the mode is taken from the current
	 * media playlist or player service (if either one is set). If the method
	 * cannot get the mode from any of these sources, the returned value is
	 * sequential mode.
	 * @return the current mode setting.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		PlayOrder defaultMode = PlayOrder.SEQUENTIAL;
		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// A missing key yields SEQUENTIAL, so mode is null only when getSharedPreferences
			// returns null; a stored name that is not a PlayOrder constant makes valueOf throw
			// IllegalArgumentException.
			mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", defaultMode.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = defaultMode;
			}
		}
		return mode;
	}
	
	private void saveListPosition() {
		int firstVisible = 0;
		// Records the first visible row and the pixel offset of its top edge. Example: row 5 first
		// visible with 30 pixels scrolled off the top gives listIndex 5 and listTop -30, which
		// updateList passes to setSelectionFromTop.
		firstVisible = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int firstTop = 0;
		if (firstView == null) {
			firstTop = 0;
		} else {
			firstTop = firstView.getTop();
		}
		SharedPreferences data = getPreferences(MODE_PRIVATE);
		if (data != null) {
			SharedPreferences.Editor editor = data.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
				editor.putInt("listTop", firstTop);
				// The playlist's state name and current index are stored alongside the position
				// when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns true if the audio service is playing the playlist this
	 * activity is using.
	 * @return true if the audio service is playing this activity's list.
	 */
	final boolean isPlayingPlaylist() {
		boolean playing = false;
		if (audioService != null && playlist != null) {
			// Compares lists with matches, not the player state, so this is true for a paused
			// service holding a related list as well.
			playing = playlist.matches(audioService.getPlaylist());
		}
		return playing;
	}
	
	private Intent createShareIntent() {
		String trackDescription = "";
		// Prefers the service's now-playing text unless it is the no_track placeholder; otherwise
		// it describes the playlist's current item, and as a last resort it uses the activity
		// title.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String playerTitle = audioService.getNowPlayingText();
			if (playerTitle != null && playerTitle.length() > 0 && !playerTitle.equals(getString(R.string.no_track))) {
				trackDescription = getString(R.string.listening_to, playerTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShared()) {
				if (trackDescription.length() > 0) {
					trackDescription = trackDescription + " ";
				}
				trackDescription = trackDescription + item.getUri();				
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackDescription = describeTrack(playlist.getCurrentItem());
		}
		String listeningTo = trackDescription;
		if (listeningTo.length() == 0) {
			// An empty description falls back to the listening_to text built from the activity's
			// title for the current theme, so the shared text is never empty.
			listeningTo = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
		return shareIntent;
	}
	
	private void showProgressAction() {
		// Without the menu item yet, only the flag is set; onCreateOptionsMenu calls this again
		// once the item exists.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}
	
	final void hideProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressActive = false;
	}

	/**
	 * Updates the seek bar, times and play buttons from the audio service.
	 * While playing, the progress updater is scheduled to run again.
	 */
	final void updateSeekBar() {
		// Looked up again on every call because onStop sets the field to null.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is filled from the service only when the cached title view was
					// cleared, as playTrackAt and onStop do, so a title already shown is not
					// overwritten on each tick.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position or duration of -1 shows "0:00" instead of a formatted value.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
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
					// The updater is posted again only while playing, so the once-a-second refresh
					// stops on its own when playback pauses or stops.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh seek listener is attached on each call, while the service holds this
				// playlist; otherwise the bar is disabled and keeps its old listener.
				seekBar.setOnSeekBarChangeListener(new SeekBarHandlerAlt(this));
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(final View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// The play button first hands the activity's list to the service, then starts
					// at the list's current index, or at index 0 when no playlist exists.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, 
							audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);
					serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, 
							audioService.getClass());
					startService(serviceIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, 
							audioService.getClass());
					startService(serviceIntent);
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go to the service only while it holds this list; otherwise
				// only the list's cursor moves and the rows are redrawn, without starting
				// playback.
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, 
							audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, 
							audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between the two orders and confirms the new one with a toast.
				PlayOrder mode = getPlaylistMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Repeat cycles OFF, then one track, then all tracks, then back to OFF, each step
				// showing its own toast.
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
	
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;
		// Item ids hold the raw list row position set in onCreateContextMenu and the group id
		// names the action, so adding listOffset yields the playlist index; the -1 id is left to
		// the superclass.
		int itemId = item.getItemId();
		if (itemId != -1) {
			int groupId = item.getGroupId();
			int position = itemId + listOffset;
			switch (groupId) {
			// Groups 1 to 3 only set the sound when the matching flag is on, yet they are reported
			// as handled either way.
			case 1: // Set ringtone.
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2: // Set notification sound.
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3: // Set alarm sound.
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4: // Share track
				if (shareEnabled) {
					Intent intent = null;
					AudioItem shareItem = null;
					if (playlist != null) {
						shareItem = playlist.getItem(position);
						if (shareItem != null) {
							String shareMessage = describeTrack(shareItem);
							if (shareMessage.length() == 0) {
								shareMessage = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			case 6: // Track info
				if (playlist != null) {
					AudioItem contextItem = playlist.getItem(position);
					if (contextItem != null) {
						contextItem.getTrackType().isLiveStream();
						// The item is stored before showDialog, because onPrepareDialog reads this
						// field to choose and start the metadata fetch.
						trackInfoItem = contextItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
			case 11: // Download item
				if (playlist != null) {
					AudioItem contextItem = playlist.getItem(position);
					if (contextItem != null) {
						// Only downloadable, non-live items are fetched: directly through the
						// bound cache service, or through a DOWNLOAD intent when it is not bound.
						// The two paths carry the same autoplay choice, true here and false in the
						// next group.
						if (contextItem.isDownloadable() && !contextItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(contextItem.getUri(), false, true);
							}
							else {
								Intent cacheRequest = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, Audio77061.this.getApplicationContext(), AudioCacheService.class);
								cacheRequest.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", contextItem.getUri());
								cacheRequest.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
								startService(cacheRequest);
							}
						}
					}
				}
				handled = true;
				break;
			case 12: // Download item without playing
				if (playlist != null) {
					AudioItem contextItem = playlist.getItem(position);
					if (contextItem != null) {
						if (contextItem.isDownloadable() && !contextItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(contextItem.getUri(), false, false);
							}
							else {
								Intent cacheRequest = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, Audio77061.this.getApplicationContext(), AudioCacheService.class);
								cacheRequest.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", contextItem.getUri());
								cacheRequest.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
								startService(cacheRequest);
							}
						}
					}
				}
				handled = true;
				break;
			case 13: // Cancel download
				// Cancelling needs the bound cache service; unlike download and delete, there is
				// no intent fallback when it is not bound.
				if (playlist != null && audioCacheService != null) {
					AudioItem contextItem = playlist.getItem(position);
					if (contextItem != null) {
						audioCacheService.cancelDownload(contextItem.getUri());
					}
				}
				handled = true;
				break;
			// Groups 14 and 15 both start the chosen track.
			case 14:
				playTrackAt(position);
				handled = true;
				break;
			case 15: // Play
				playTrackAt(position);
				handled = true;
				break;
			case 16: // Pause
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the row is the current track of the list the
					// service holds; any other row is ignored but still reported as handled.
					boolean isCurrentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentItem) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, 
								this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				handled = true;
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					boolean isCurrentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentItem) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent stopItent = new Intent(audioService.getStopAction(), null, 
								this, audioService.getClass());
						startService(stopItent);
					}
				}
				handled = true;
				break;
			case 18: // Reset bookmark
				if (audioService != null && playlist != null) {
					boolean bookmarkReset = false;
					// For the current track the service seeks to the start and the cached progress
					// is cleared; for any other row only the cache service's progress is cleared,
					// which needs that service to be bound.
					boolean isCurrentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentItem) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						audioService.seekTo(0);
						bookmarkReset = true;
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							bookmarkReset = true;
						}
					}
					// Rows are redrawn only when a bookmark was actually reset.
					if (bookmarkReset) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19: // Delete
				if (playlist != null) {
					AudioItem contextItem = playlist.getItem(position);
					if (contextItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(contextItem.getUri());
						} else {
							Intent cacheRequest = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, Audio77061.this.getApplicationContext(), AudioCacheService.class);
							cacheRequest.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", contextItem.getUri());
							startService(cacheRequest);
						}
					}
				}
				handled = true;
				break;				
			}
		}
		// Context items not handled above go to the superclass.
		if (handled == false) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The music controls are inflated into the stub; with NO_ID as the inflated id the
		// inflated root keeps the id from its own layout.
		final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View musicControls = stub.inflate();
			if (musicControls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A colour string that fails to parse leaves the title in its default colour.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (final IllegalArgumentException w) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		// The theme is resolved only when not already set; it is used for the action bar here and
		// for the activity title in share texts.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, listHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView listView = getListView();
        registerForContextMenu(listView);
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}
		// Set when the previous instance was showing track info or fetching it, so the playlist
		// below is reloaded at once.
		boolean haveSavedTrackInfo = false;
		// Get saved flags, info, and title.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null || showingTrackInfo) {
				haveSavedTrackInfo = true;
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
				setTrackTitle(statusText);
			}
			// Restores a progress request still pending when the menu was missing, plus the
			// refresh and expandable flags used while the manager is still busy.
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// pendingSync starts cleared here, so updateList does not start playback on its own.
		pendingSync = false;
		// When the playlist manager is idle, the list is loaded through it (expandable) or built
		// at once from the arrays; when it is busy, its pending result will arrive on the
		// receiver.
		if (!Audio77061_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77061_track_types, R.array.Audio77061_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// If track info was open when the activity was paused, reload
				// the playlist without delay. (Saved playlist is ignored.)
				long track = 0;
			    if (showingTrackInfo || haveSavedTrackInfo) {
		        	track = 0L;
			    }
			    else {
		        	track = 86400000L;
			    }
			    loadPlaylist(track);
			} else {
				// Non-expandable lists are built synchronously from the resource arrays and shown
				// at once, with the stored play order and repeat mode.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setFolder("Audio77061/playlist_510450_442089_77061")
						.setTracks(this, R.array.Audio77061_track_files, R.array.Audio77061_track_titles, R.array.Audio77061_track_descriptions, R.array.Audio77061_track_types)
						.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setClassName(getClass().getName())
						.build();
				updateList(listView);
			}
		} else {
			// After recreation while the manager is busy the restored flags are kept; only a fresh
			// start recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio77061_track_types, R.array.Audio77061_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion still in progress gets its spinner back, either at once or through
			// progressActive once the menu exists.
			if (Audio77061_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, layout);
        ServiceHelper.initialize(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
	}
	

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast relies on the menu coming from the ListView registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		AudioItem item = null;
		int position = info.position + listOffset;
		if (playlist != null) {
			// Entries are added only for a valid index; the track info entry needs a non-null
			// item, and the header falls back to a generic title.
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					// Each entry's id is the raw row position; onContextItemSelected adds
					// listOffset back.
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled) {
					// The ringtone entry appears only on devices with telephony, matching the
					// check setRingtone makes.
					if (hasPhone()) {
						menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
					}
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
	}
	
    /**
     * Dialog ids: 0 is the about dialog, 2 shows gathered track information, 3 is the progress
     * dialog shown while fetching it.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    private static final int DIALOG_TRACK_INFORMATION = 2;
	
	@Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
        case 0:
        	dialog = AboutDialogFactory.createAboutDialog(this);
            break;
            
        case DIALOG_TRACK_INFORMATION:
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept so onPrepareDialog can refill it every time the dialog is
            // shown; the OK and cancel listeners receive this activity.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagOnClickAlt2(this)).setOnCancelListener(new ResetFlagOnCancelAlt2(this)).create();
            break;
            
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog is handed to a listener built with this activity.
            progressDialog.setOnCancelListener(new CancelTaskOnCancelAlt2(this));
            break;
            
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		MenuItem item;
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets the intent computed at menu creation time, and its share history
		// goes to "share_history.xml".
		if (shareMenuEnabled) {
	        item = menu.findItem(R.id.share);
	        ShareActionProvider provider;
	        if (item != null) {
	        	provider = (ShareActionProvider)item.getActionProvider();
		        if (provider != null) {
		        	provider.setShareHistoryFileName("share_history.xml");
		        	Intent defaultIntent = createShareIntent();
		        	provider.setShareIntent(defaultIntent);
		        }
	        }
		} else {
			menu.removeItem(R.id.share);
		}
		// The default menu is inflated after the list menu, so its items follow the list's own
		// entries.
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			// Replays a progress request made before the refresh item existed.
			if (progressActive) {
				showProgressAction();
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
		AudioService audioService = this.audioService;
		// The metadata fetch is cancelled with interruption and both references dropped, along
		// with the service reference.
		if (trackInfoAsyncTask != null) {
			trackInfoAsyncTask.cancel(true);
			trackInfoAsyncTask = null;
		}
		trackInfoItem = null;
		autoHide.stop();
		this.audioService = null;
		// Drawables are detached from the album art view before it is dropped.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		int track = position + listOffset;
		// Only non-negative track indexes start playback; the superclass is called in either case.
		if (track >= 0) {
			playTrackAt(track);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	// This method is called when the user makes a selection from the menu.
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		boolean dealtWith = false;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, 
						this, audioService.getClass());
				startService(stopIntent);
			}
			dealtWith = true;
			break;
			
		case R.id.refresh:
			// The list position is saved before expanding, so updateList can restore it when the
			// expanded list arrives.
			saveListPosition();
	        expandPlaylist();
			dealtWith = true;
			break;
	        
		case R.id.share:
			Intent shareIntent = createShareIntent();
	        startActivity(shareIntent);
			dealtWith = true;
			break;
			
		// The shuffle items leave dealtWith false, so after changing the mode the item still goes
		// on to ThemeHelper and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
			
		case R.id.repeat_mode_off:
			// The repeat items change the mode only when a playlist exists; otherwise they go on
			// to ThemeHelper and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				dealtWith = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				dealtWith = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				dealtWith = true;
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = audioService;
				// The list jumps to the current track only when the service has a track, holds
				// this list, and the current index is valid; the break leaves the switch,
				// otherwise the toast below shows.
				if (currentService != null && currentService.hasCurrentTrack() && playlist.matches(currentService.getPlaylist())
						&& playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					dealtWith = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			dealtWith = true;
			break;
		}
		if (dealtWith == false) {
			dealtWith = ThemeHelper.onOptionsItemSelected(this, menuItem);
		}
		if (dealtWith == false) {
			dealtWith = super.onOptionsItemSelected(menuItem);
		}
		return dealtWith;
	}
	
	@Override
	protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
		// The list position is saved on each pause, so updateList can restore it later.
		saveListPosition();
		retainingConfig = false;
	}
	
	@Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        int visibility;
        switch (id) {
        case DIALOG_TRACK_INFORMATION:
        	// Each optional section (artist, album, year, stream info, description) shows its
        	// heading, divider and text only when its string is non-empty, and hides all three
        	// otherwise.
        	if (showingTrackInfo && trackInfoView != null) {
	        	int visibility1 = View.GONE;
	        	View headingView;
	        	View descriptionLine;
	        	TextView description;
	        	View artistHeading;
	        	View artistLine;
	        	TextView artistText;
	        	View albumHeading;
	        	View albumLine;
	        	TextView albumText;
	        	View YearHeading;
	        	View yearLine;
	        	TextView yearText;
	        	View shoutcastHeading;
	        	View shoutcastLine;
	        	TextView shoutcastText;
	        	TextView locationText = (TextView)trackInfoView.findViewById(R.id.title_text);
	            if (locationText != null) {
	                // An empty title shows the track_has_no_title text instead of a blank.
	                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	                	locationText.setText(trackInfoTitle);
	                }
	                else {
	                	locationText.setText(getString(R.string.track_has_no_title));
	                }
	            }
				visibility1 = View.GONE;
				artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				artistLine = trackInfoView.findViewById(R.id.artist_line);
				artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					visibility = View.VISIBLE;
					if (artistHeading != null) {
						artistHeading.setVisibility(visibility);
					}
					if (artistLine != null) {
						artistLine.setVisibility(visibility);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(visibility);
					}
				} else {
					visibility = View.GONE;
					if (artistHeading != null) {
						artistHeading.setVisibility(visibility);
					}
					if (artistLine != null) {
						artistLine.setVisibility(visibility);
					}
					if (artistText != null) {
						artistText.setVisibility(visibility);
					}
				}
				visibility1 = View.GONE;
				albumHeading = trackInfoView.findViewById(R.id.album_heading);
				albumLine = trackInfoView.findViewById(R.id.album_line);
				albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					visibility1 = View.VISIBLE;
					if (albumHeading != null) {
						albumHeading.setVisibility(visibility1);
					}
					if (albumLine != null) {
						albumLine.setVisibility(visibility1);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(visibility1);
					} 
				} else {
					visibility1 = View.GONE;
					if (albumHeading != null) {
						albumHeading.setVisibility(visibility1);
					}
					if (albumLine != null) {
						albumLine.setVisibility(visibility1);
					}
					if (albumText != null) {
						albumText.setVisibility(visibility1);
					}
				}
				visibility1 = View.GONE;
				YearHeading = trackInfoView.findViewById(R.id.year_heading);
				yearLine = trackInfoView.findViewById(R.id.year_line);
				yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					visibility1 = View.VISIBLE;
					if (YearHeading != null) {
						YearHeading.setVisibility(visibility1);
					}
					if (yearLine != null) {
						yearLine.setVisibility(visibility1);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(visibility1);
					} 
				} else {
					visibility1 = View.GONE;
					if (YearHeading != null) {
						YearHeading.setVisibility(visibility1);
					}
					if (yearLine != null) {
						yearLine.setVisibility(visibility1);
					}
					if (yearText != null) {
						yearText.setVisibility(visibility1);
					}
				}
				visibility1 = View.GONE;
				shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					visibility1 = View.VISIBLE;
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(visibility1);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(visibility1);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(visibility1);
					} 
				} else {
					visibility1 = View.GONE;
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(visibility1);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(visibility1);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(visibility1);
					}
				}
				visibility1 = View.GONE;
				headingView = trackInfoView.findViewById(R.id.description_heading);
				descriptionLine = trackInfoView.findViewById(R.id.description_line);
				description = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					visibility1 = View.VISIBLE;
					if (headingView != null) {
						headingView.setVisibility(visibility1);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(visibility1);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(visibility1);
						// The scroll restore is posted to the scroll view, so it runs after the
						// current pass rather than before the text is laid out; it is only posted
						// when there is a description.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToOffsetAlt(this, scrollView));
						}
					}
				} else {
					visibility1 = View.GONE;
					if (headingView != null) {
						headingView.setVisibility(visibility1);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(visibility1);
					}
					if (description != null) {
						description.setVisibility(visibility1);
					}
				}
        	}
        	break;
        	
        // The fetch depends on the item: live streams read stream information from the URI, asset
        // tracks are read from the app's assets, and every other track is fetched by URI.
        case DIALOG_GETTING_TRACK_INFO:
        	AudioItem infoItem = trackInfoItem;
        	if (infoItem != null) {
        		if (infoItem.getTrackType().isLiveStream()) {
        			trackInfoItem = infoItem;
        			MetadataCallback10 callback = new MetadataCallback10(this, infoItem);
        			StreamInfoTask infoTask = new StreamInfoTask(callback);
        			trackInfoAsyncTask = infoTask;
        			infoTask.execute(new String[] { infoItem.getUri() });
        		} else {
        			trackInfoItem = infoItem;
        			SimpleMetadataCallback callback = new SimpleMetadataCallback(this, infoItem);
        			if (infoItem.isAsset()) {
        				MetadataLoadTask infoTask = new MetadataLoadTask(callback);
        				trackInfoAsyncTask = infoTask;
        				try {
        					String mediaFilePath = infoItem.getUri();
        					// Asset paths are relative to the playlist folder: folder "F" and URI
        					// "a.mp3" open "F/a.mp3".
        					String mediaFolder = playlist != null ? playlist.getFolder() : "Audio77061/playlist_510450_442089_77061";
        					if (mediaFolder != null && !"".equals(mediaFolder)) {
        						mediaFilePath = mediaFolder + "/" + mediaFilePath;
        					}
        					AssetFileDescriptor mediaFile = getAssets().openFd(mediaFilePath);
        					infoTask.execute(new AssetFileDescriptor[] { mediaFile });
        				}
        				catch (final IOException e) {
        					e.printStackTrace();
        					trackInfoAsyncTask = null;
        					trackInfoItem = null;
        					if (handler != null) {
        						handler.post(new TrackInfoUpdaterAlt(this, infoItem));
        					}
        				}
        			} else {
            			RemoteInfoTask infoTask = new RemoteInfoTask(callback);
            			trackInfoAsyncTask = infoTask;
        				infoTask.execute(new String[] { infoItem.getUri() });
        			}
        		}
        	}
        	else if (handler != null) {
        		handler.post(new TrackInfoFailureAlt(this));
        	}
        	break;
        }
    }
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
        	SubMenu shuffleMenu = item.getSubMenu();
        	if (shuffleMenu != null) {
        		// The checked entries follow the stored modes, so they also reflect changes made
        		// through the indicator boxes.
        		MenuItem shuffleItem = shuffleMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        		if (shuffleItem != null) {
        			shuffleItem.setChecked(true);
        		}
        	}
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
        	SubMenu repeatMenu = item.getSubMenu();
        	if (repeatMenu != null) {
        		MenuItem repeatItem = null;
        		RepeatMode mode = getRepeatMode();
        		int repeatFlag = 0;
        		switch (mode) {
        		case OFF:
        			repeatFlag = R.id.repeat_mode_off;
        			break;
        			
        		case ONE_TRACK:
        			repeatFlag = R.id.repeat_mode_single;
        			break;
        			
        		case ALL_TRACKS:
        			repeatFlag = R.id.repeat_mode_all;
        			break;
        			
        		default:
        			repeatFlag = R.id.repeat_mode_off;
        			break;
        		}
        		repeatItem = repeatMenu.findItem(repeatFlag);
        		if (repeatItem != null) {
        			repeatItem.setChecked(true);
        		}
        	}
        }
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
        super.onRestart();
        // Only expandable lists react to a restart: an EXPANDED status expands again, while a
        // SAVED status reloads with a one-day maximum age.
        if (playlistExpandable) {
        	LifecycleHelper.onRestart();
	        PlaylistStatus status = Audio77061_PlaylistManager.getStatus(this);
	        if (status == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        }
	        else if (status == PlaylistStatus.SAVED) {
	            loadPlaylist(86400000L);
	        }
        }
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and then dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
        LifecycleHelper.onResume(this);
	}
	
	@Override
    public Object onRetainNonConfigurationInstance() {
        // Flags that this stop comes from a configuration change; onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
	
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// The item is stored only while a fetch is pending; onCreate treats it, or a showing
		// dialog, as a reason to reload at once.
		if (trackInfoItem != null) {
        	savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise no
		// offset is stored and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressActive);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ThemeHelper.setActionBarTheme(getSupportActionBar(), this.themeId);
	    // The player type is read again on each start, so a preference change takes effect when
	    // the screen returns.
	    playerType = PodcastPreferences.getPlayerType(this);
	    // The player bind is requested only when neither connected nor already pending, and the
	    // start intent carries the player type extra.
	    if (serviceConnected == false && bindRequested == false) {
	    	bindRequested = true;
			Intent startIntent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
	    }
	    if (!cacheServiceBound) {
	    	// The result of bindService is stored, so onStop unbinds only a bind that was
	    	// accepted.
	    	cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
	    }
		if (audioServiceReceiver == null) {
			// Listens for the service's state, text, position, track and error broadcasts;
			// CATEGORY_DEFAULT is added as a category of the filter.
			IntentFilter audioServiceIntentFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			audioServiceIntentFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceIntentFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			audioServiceIntentFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			audioServiceIntentFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77061AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneIntentFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			ringtoneIntentFilter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio77061SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter playlistIntentFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio77061PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistIntentFilter);
			}
		}
		// Refreshes the seek bar at once; while the service is not yet bound it simply stays
		// disabled.
		updateSeekBar();
	}

	/**
	 * Save the playlist if needed, unbind from the audio service and
	 * unregister the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable list is saved on stop unless the manager is already saving or expanding.
		if (playlistExpandable && Audio77061_PlaylistManager.isSavingOrExpanding(this) == false) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		// A bind still pending at stop is unbound as well, and bindRequested is cleared, so
		// onStart requests a new one.
		if (serviceConnected || bindRequested) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(playlistConnection);
			cacheServiceBound = false;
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
		// Cached views are dropped, so updateSeekBar and setTrackTitle look them up again after
		// the next start.
		trackTitleView = null;
		seekBar = null;
		// Any spinner is removed, so a later start decides about progress again through
		// progressActive.
		hideProgressAction();
		LifecycleHelper.onStop(this);
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		Intent save = new Intent("com.lanrera.fullmp3.tatadev.Audio77061.PlaylistManager.action.SAVE", null, this, Audio77061_PlaylistManager.class);
		save.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77061_playlist.json");
		// The playlist is handed over statically before the save intent is sent, the same way
		// expandPlaylist does it.
		Audio77061_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);		
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
