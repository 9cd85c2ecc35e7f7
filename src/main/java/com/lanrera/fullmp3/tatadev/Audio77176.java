/*
 * Shows a playlist of audio tracks in a list and drives a separately running AudioService for
 * playback and an AudioCacheService for downloads and cached files. The playlist is either built
 * straight from resource arrays or, when Playlist.isExpandable says so, loaded, expanded and saved
 * by Audio77176_PlaylistManager through intents whose results come back as broadcasts. onStart
 * binds both services and registers three broadcast receivers, and onStop undoes each of these, so
 * code that uses audioService or audioCacheService checks for null first. Shuffle and repeat modes
 * are stored in the shared preferences file "com.lanrera.fullmp3.tatadev.AudioActivity" and pushed
 * to both the local playlist and the service. Context menu group ids select ringtone, share, track
 * info, download and playback actions, and track info is fetched by async tasks tied to two
 * managed dialogs.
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

public class Audio77176 extends SherlockListActivity implements android.view.View.OnClickListener {
	
	private static boolean feedbackEnabled=true;
	
	/**
	 * Static, so one instance serves every Audio77176; onCreate asks it whether the action bar's
	 * home button should act as "up" for the "list" screen.
	 */
	private static HomeUpHelper helper = new HomeUpHelper();
	

	/**
	 * Ids passed to showDialog; onCreateDialog builds the dialog for each id and onPrepareDialog
	 * fills it or starts work each time it is shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState only while that
	 * dialog is showing, and read back in onCreate.
	 */
	int trackInfoScrollY;
	
	/**
	 * Fields of the track info dialog. They survive recreation through the saved bundle, and
	 * onPrepareDialog hides a row whose value is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	
	/**
	 * Item whose info is being fetched. Context menu group 6 sets it before showing the progress
	 * dialog. A non-null value in the saved bundle makes onCreate load the playlist with a max age
	 * of 0. It is cleared when an asset cannot be opened and in onDestroy.
	 */
	AudioItem trackInfoItem;
	

	/**
	 * Task fetching track info; onDestroy cancels it so it does not run on after the activity is
	 * gone.
	 */
	InfoTask infoTask;
	/**
	 * Service instance used for playback. Uses in this class check it for null, and onDestroy
	 * drops the reference.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Holds what bindService returned for the cache service, so onStop unbinds only after a
	 * successful bind and the next onStart retries after a failure.
	 */
	boolean cacheServiceBound;

	/**
	 * A null receiver means it is not registered. onStart creates and registers each one only when
	 * it is null, and onStop unregisters it and sets it back to null.
	 */
	private Audio77176AudioServiceReceiver audioServiceReceiver;
	private Audio77176SetRingtoneReceiver ringtoneReceiver;
	private Audio77176PlaylistManagerReceiver playlistReceiver;
	boolean serviceBound = false;
	/**
	 * Set as soon as a bind to the player is asked for, so neither onStart nor playTrack binds a
	 * second time before the connection arrives.
	 */
	private boolean serviceBindRequested = false;

	PlaylistLoader loadTask;
	/**
	 * Cache state pass started by resetCacheState; onStop cancels it and drops the reference.
	 */
	private CacheRefreshTask7 scanTask;
	

	/**
	 * Gate both the context menu entries and their handlers, so a disabled kind is neither offered
	 * nor acted on.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	
	// Share menu command
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item rather than setting up its
	 * ShareActionProvider.
	 */
	private boolean shareMenuEnabled = true;
	
	
	/**
	 * When true, the next refreshList with a service present starts track 0 if the service is idle
	 * or busy with another folder's playlist, then clears it. onCreate resets it to false.
	 */
	boolean pendingSync;
	
	
	boolean blinkVisible = false;
	/**
	 * True while the track info dialog is on screen. It gates filling the dialog in
	 * onPrepareDialog and, when restored as true, makes onCreate load the playlist with a max age
	 * of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Playlist behind this screen's list. It can differ from the service's playlist;
	 * Playlist.matches decides whether the two belong to the same folder.
	 */
	Playlist playlist;
	/**
	 * True when the resource arrays make the playlist expandable. The list then comes from the
	 * playlist manager, onRestart reloads or re-expands it and onStop saves it.
	 */
	private boolean playlistExpandable;
	
	/**
	 * One toast reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queueing another toast.
	 */
	private Toast statusToast = null;

	/**
	 * Whether the options menu keeps its refresh item; saved as "NeedRefreshAction" across
	 * recreation.
	 */
	private boolean refreshNeeded;
	private MenuItem refreshMenuItem;
	/**
	 * Means progress was requested while the refresh item did not yet exist; onCreateOptionsMenu
	 * applies it once the item is found.
	 */
	private boolean progressShowing;
	/**
	 * List scroll state handed from onRestoreInstanceState to onResume, which applies it once and
	 * clears it.
	 */
	private Parcelable listState;
	
	/**
	 * View references found lazily with findViewById. Setting trackTitleView to null forces the
	 * next title update to look the view up again.
	 */
	private View trackInfoView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Drives StreamBlinkRunnable, which toggles the current-time text on and off; onDestroy stops
	 * it.
	 */
	ProgressTimer progressTicker;
	SeekBar seekBar;
	/**
	 * Last title passed to setTrackTitle, saved as "StatusText" so a recreated activity shows it
	 * before the service reports again.
	 */
	String statusText;
	
	private ServiceConnection playerConnection;
	private ServiceConnection cacheConnection;
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Posted on the seek bar with a 1000 ms delay by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater;
	/**
	 * Added to a list position to get a playlist index, and subtracted when goto_current_track
	 * turns an index back into a list row.
	 */
	private int indexOffset;
	/**
	 * -1 means not yet looked up; onCreate then reads it from ThemeHelper, and onStart and the
	 * share fallback use it.
	 */
	int themeId = -1;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause, which marks a
	 * configuration change in progress.
	 */
	private boolean configChanging;
	
	/**
	 * Created when the activity is constructed, on the thread that creates it, and used to post
	 * track info error updates from onPrepareDialog.
	 */
	final private Handler handler = new Handler();	
	/**
	 * Display rotation read in onCreate; stays -1 if no default display is returned.
	 */
	private int displayRotation = -1;
	
	
	public Audio77176() {
		super();

		// Each helper receives this activity so its callbacks can reach the activity's fields.
		// They exist before onStart binds the services or the timer first runs.
		playerConnection	= new StreamServiceConnection(this);
		cacheConnection		= new StreamCacheServiceConnection(this);
		progressTicker		= new ProgressTimer(new StreamBlinkRunnable(this));
		progressUpdater		= new StreamProgressUpdater(this);
		
	}	
	
	
	/**
	 * Builds share text for one item. Without a title it uses the URI, or "" if there is none.
	 * With a title it appends the non-empty parts of artist, album and year in parentheses and
	 * then a shareable URI. Example: title "A", artist "B", no album, year "2001" gives "A (B,
	 * 2001)". The result is passed through R.string.listening_to, unless the description
	 * is empty or the item is null; then it is "".
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		
		if (item != null) {
			description = item.getTitle();
			if (description == null || description.length() <= 0) {
				description = item.getUri();
				if (description != null && description.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				
				if (haveArtist || haveAlbum || haveYear) {
					description += " (";
					
					if (haveArtist) {
						description += artist;
						if (haveAlbum) {
							description += ", " + album;
						}
						if (haveYear) {
							description += ", " + year;
						}
					} else if (haveAlbum) {
						description += album;
						if (haveYear) {
							description += ", " + year;
						}
					} else if (haveYear) {
						description += year;
					}
					
					description += ")";
				}

				if (item.isUriShared()) {
					if (description.length() > 0) {
						description += " ";
					}
					
					description += item.getUri();
				}
			}
		}

		description = description.length() > 0 ? getString(R.string.listening_to, description) : "";
		
		return description;
	}
	

	
	
	
	// -----------------------------------------------------------------------------------
	// Ringtone support for the context menu
	
	private void setAsSound(int trackIndex, int type) {
		// Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm
		// sound. It checks in order: external storage mounted, a playlist present, a valid index,
		// a non-null item, not a live stream, and, for ringtones only, a phone radio. Each failed
		// check shows its own toast. Success or failure of the service comes back as a
		// RINGTONE_SET or ERROR broadcast handled by ringtoneReceiver.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}

				if (item != null) {
					
					if (item.getTrackType().isLiveStream()) {
						// getRingtoneTypeName throws for any type other than the three
						// RingtoneManager constants, so callers may pass only those.
						String title = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
						
						Toast.makeText(this, title, Toast.LENGTH_LONG).show();
					} else if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
	                    startService(intent);
					}
					
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String title = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			
			Toast.makeText(this, title, Toast.LENGTH_LONG).show();
		}
	}	
	
	
	
	private void loadPlaylist(long maxAge) {
		
		// Asks the playlist manager service to load the saved JSON playlist. The answer arrives as
		// a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by playlistReceiver. maxAge
		// is in milliseconds; onCreate passes 0 when track info is involved and a day otherwise.
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77176.PlaylistManager.action.LOAD", null, this, Audio77176_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77176_playlist.json");
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
         
		startService(intent);
	}	
	
	void refreshList(ListView list) {
		
		// Does nothing for a null list. Otherwise it puts the current playlist in the adapter
		// (creating the adapter on first use), restores the saved scroll position and then handles
		// any pending sync.
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77176));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			
			// Restore our list state
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Written by savePlaybackState. With no saved values the list starts at row 0 with
				// no pixel offset.
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);

				ListView listView = getListView();
				// The second argument is the pixel offset of that row from the list's top.
				// Example: index 12 with top -30 shows row 12 first, scrolled 30 pixels up.
				listView.setSelectionFromTop(index, top);
			}
			
			
			if (pendingSync && playlist != null && audioService != null) {
				Playlist other = audioService.getPlaylist();
				boolean sameFolder = playlist.matches(other);
				
				// Starts playback when the service is idle or busy with another folder's playlist.
				// When it is active on this same folder, playback is left alone.
				if (audioService.isIdle() || (audioService.isActive() && !sameFolder)) {
					playTrack(0);
				}
				
				pendingSync = false;
			}
		}
	}

	void updateShuffleIcon(PlayOrder mode) {
		
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			// Any order other than SHUFFLE, including future values, shows the "off" icon.
			switch (mode) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}	
	
	/**
	 * Applies the mode to the local playlist and to the service's playlist, updates the icon,
	 * stores the mode and shows the message if one is given.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String message) {
		
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// The local playlist is reshuffled on every switch to SHUFFLE.
				playlist.shuffle();
			}
		}
		
		Playlist bgPlaylist = (audioService != null) ? audioService.getPlaylist() : null; 
		if (bgPlaylist != null) {
			bgPlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// The service's playlist is shuffled only when there is no local playlist or when
				// hasSameOrder reports that the two orders differ.
				if (playlist == null || !bgPlaylist.hasSameOrder(playlist)) {
					bgPlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(playlistMode);
		
		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE); 
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously, so getPlaylistMode sees the new value at once.
				editor.commit();
			}
		}


		// onOptionsItemSelected passes null, so choosing from the menu shows no toast, while the
		// shuffle indicator passes a message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}		
	}
	
	

	void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (mode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}	
	
	private void setRepeatMode(RepeatMode repeatMode, String message) {

		// The repeat mode goes to the service itself and to the local playlist, not to the
		// service's playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE); 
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
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// The toast is created once with empty text and only its text changes afterwards.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
			
	void updatePlayPauseButtons(boolean actuallyPlaying) {
		
		// The pause button shows only when the service reports playing and is playing this
		// screen's playlist. Otherwise the play button shows, so when both buttons are found
		// exactly one of them is visible.
		boolean isPlaying = actuallyPlaying && isPlayingPlaylist();
		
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

	/**
	 * Starts one track on the service: it marks the track current locally, gives the service this
	 * playlist with auto-advance off and sends a play intent carrying TRACK_INDEX. The item is
	 * read through the list adapter, so the adapter must already be set, and nothing plays while
	 * audioService is null.
	 */
	private void playTrack(int trackIndex) {
		
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
	


		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();

				audioService.setAutoAdvance(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);
				
				// Playback is started by intent so the service keeps running on its own, not only
				// while it is bound.
				startService(intent);
				
				// Force the title to refresh
				trackTitleView = null;
				
				
				// When the connection is not yet bound, the same play intent is used to bind; when
				// it is bound, the seek bar is refreshed at once.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
		    }
		}
	}	
	
	/**
	 * Hands the given playlist to the service, keeping the service's current track and state where
	 * possible. If the service holds no playlist, the given one is handed over unchanged.
	 */
	void syncPlaylist(Playlist playlist) {
		
		// If the audio service is running, hand it the given playlist
		if (audioService != null && playlist != null) {
			
			boolean sameFolder = false;
			
			Playlist bgPlaylist = audioService.getPlaylist();
			if (bgPlaylist != null) {
					
					Playlist.checkState();
					
					// Compares against the field, not the parameter. When the service already
					// plays this screen's folder, only the state is copied across.
					sameFolder = bgPlaylist.matches(this.playlist);
					if (!sameFolder) {
						
						// Only a playlist of the same folder is synced.  The service's current
						// track is looked up in it, first by item and then by its URI.
						if (bgPlaylist.matches(playlist)) {
							int trackIndex = -1;
							
							trackIndex = bgPlaylist.getCurrentIndex();
							if (trackIndex == -1 || !AudioItem.isSame(bgPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
								AudioItem item = audioService.getCurrentItem();
								if (item != null) {
									trackIndex = playlist.indexOf(item);
									if (trackIndex == -1) {
										trackIndex = playlist.indexOfUri(item.getUri());
									}
								} else {
									trackIndex = -1;
								}
							}
							
							if (playlist.isValidIndex(trackIndex)) {
								playlist.setCurrentIndex(trackIndex);	
							}
						} else {
							// A playlist from another folder is never handed to the service, and
							// the service keeps its own.
							return;
						}
					}
					
					playlist.setState(audioService.getState());
			}
			
			
			audioService.setPlaylist(playlist);
			
			audioService.refresh();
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
	
	private String getRingtoneTypeName(int type) {
		String typeName;
		// Maps the three RingtoneManager types to display names for the toasts; any other value
		// throws IllegalArgumentException.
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

	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}	
	
	
	



	
	final void setTrackTitle(String text) {
		// The text is stored even when the view cannot be found, so onSaveInstanceState still
		// keeps it.
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}






	final void expandPlaylist() {
		
		// Builds a playlist with folder, order and repeat settings but no tracks, registers it
		// with the manager and asks the manager to fill it from the four resource arrays and save
		// it afterwards. The progress indicator stays until hideProgressIndicator is called. When
		// build returns null, a toast is shown and the list is redrawn with the current playlist.
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77176.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77176_PlaylistManager.class);
		
		Playlist expandedPlaylist = new PlaylistExpander(this)
			.setFolder("Audio77176/playlist_510450_442089_77176")
			.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setClassName(getClass().getName())
			.build();
		
		if (expandedPlaylist != null) {
			
			
			
			// Set before the intent is sent, since the manager receives the playlist through this
			// static call and not through the intent.
			Audio77176_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",			R.array.Audio77176_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",			R.array.Audio77176_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",		R.array.Audio77176_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",		R.array.Audio77176_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",			"Audio77176_playlist.json");
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",				true);
			
			startService(intent);
			
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}	


	final RepeatMode getRepeatMode() {
		
		RepeatMode mode = null;
		
		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			// Because the stored value falls back to OFF's name, mode is null only if there are no
			// settings. A stored name that is not a constant makes valueOf throw
			// IllegalArgumentException.
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		// Fallback chain: local playlist, then service, then OFF.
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
	
	final PlayOrder getPlaylistMode() {

		PlayOrder mode = null;
		
		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			// Same scheme as getRepeatMode: stored value first, with SEQUENTIAL as default, then
			// the local playlist, the service and finally SEQUENTIAL.
			mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	
	
	// -----------------------------
	// Saves the list position and the playlist's playback state
	
	private void savePlaybackState() {
		// Records the first visible row and its pixel top so refreshList can put the list back;
		// top is 0 when no row is laid out. These go to the activity's own preferences, not to the
		// shared file that holds the modes. The player state and current track are added only when
		// a playlist exists.
		int listIndex = this.getListView().getFirstVisiblePosition();
		View topItem = this.getListView().getChildAt(0);
		int listTop = (topItem == null) ? 0 : topItem.getTop();
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE); 
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				
				editor.commit();
			}
		}
	}	

	
	
	
	/**
	 * True only when the service and the local playlist both exist and matches reports the same
	 * folder. The play/pause buttons, the seek bar and prev/next all depend on this.
	 */
	final boolean isPlayingPlaylist() {
		boolean sameFolder = false;
		
		if (audioService != null && playlist != null) {
			Playlist other = audioService.getPlaylist();
			sameFolder = playlist.matches(other);
		}
		
		return sameFolder;
	}	

	/**
	 * True only with a bound cache service, a non-empty URI and a cached file for it.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a pass that brings the tracks' cache entries into line with connectivity and
	 * playback, once either service connects or the cache service goes away. A pass still running
	 * is cancelled.
	 */
	void resetCacheState() {
		if (scanTask != null) {
			scanTask.cancel(true);
		}
		scanTask = new CacheRefreshTask7();
		// The activity is assigned before execute so the background pass can reach it from the
		// start.
		scanTask.activity = this;
		scanTask.execute();
	}
	
	// -----------------
	// Miscellaneous support
	
	private boolean hasPhoneRadio() {
		// A null TelephonyManager counts as having a radio, so the ringtone entry is offered and
		// allowed in that case.
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}	
	

	
	


	/**
	 * Builds the text for the share action. It prefers the service's now-playing text (unless it
	 * equals the "no track" string) followed by the item's URI when shared, then the local current
	 * item through describeItem, then the activity title. Example: text "Song" with shared URI "u"
	 * gives listening_to("Song") + " u". An empty result from every source falls through to the
	 * title.
	 */
	private Intent createShareIntent() {
		
		String description = "";
		
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShared()) {
				if (description.length() > 0) {
					description += " ";
				}
				
				description += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			description = describeItem(playlist.getCurrentItem());
		}
		if (description.length() == 0) {
			description = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, description);
		
		return intent;
	}	
	

	private class StreamBlinkRunnable implements Runnable {
		
		final Audio77176 activity;
		
		StreamBlinkRunnable(Audio77176 activity) {
			this.activity = activity;
		}
		
		@Override
	    public void run() {
		    if (currentTimeView == null) {
				currentTimeView = (TextView) findViewById(R.id.time_current);
			}
			if (currentTimeView != null) {
			    
			    // Only INVISIBLE counts as hidden, so a GONE view is set to INVISIBLE on the first
			    // run and then toggles between VISIBLE and INVISIBLE.
			    if (currentTimeView.getVisibility() == View.INVISIBLE) {
			    	currentTimeView.setVisibility(View.VISIBLE);
			    } else {
			    	currentTimeView.setVisibility(View.INVISIBLE);
			    }
			}
	    }
	}

	// ----------------
	//  Progress indicator and action view support

	private void showProgressIndicator() {

		// With a refresh item, its action view becomes an indeterminate progress spinner and
		// nothing is left pending. Without one, the request is recorded so onCreateOptionsMenu
		// shows it once the item exists.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}	

	final void hideProgressIndicator() {

		if (refreshMenuItem != null) {
			// A null action view restores the item's normal icon; the pending flag is cleared
			// whether or not the item exists.
			refreshMenuItem.setActionView(null);
		}
		progressShowing = false;
	}	
	
	// -------------------
	// Seek bar support
	
	final void updateSeekBar() {
		
		// The seek bar is looked up again on each call, since onStop drops the reference. It is
		// enabled only while the service plays this screen's playlist.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {

			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					
					// Refresh the title if the view hasn't been looked up yet
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int position = audioService.getPosition();
					// Position and duration of -1 show as "0:00"; a position of -1 also puts the
					// bar at 0.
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
					
					boolean playing = audioService.isPlaying();
					if (playing) {
						// Schedules one update a second later, only while playing; a paused or
						// stopped service leaves the bar as set here.
						seekBar.postDelayed(progressUpdater, 1000);
					}
                }
				else {
					seekBar.setProgress(0);
				}


				
				
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}	
	
	final void savePlaylist() {
		
		// Registers the current playlist with the manager and asks it to write the JSON file; the
		// result arrives as PLAYLIST_SAVED or ERROR on playlistReceiver.
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77176.PlaylistManager.action.SAVE", null, this, Audio77176_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77176_playlist.json");
		Audio77176_PlaylistManager.setCurrentPlaylist(playlist);
		 
		startService(intent);
	}
	
	
	
	// ------------------------------------------------------------------
	// Activity methods
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   super.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	public void onBackPressed() {
		// The helper runs before the default handling, which finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {

		if (view != null) {
			
			int id = view.getId();
			
			// Play hands this playlist to the service and starts the local current track, or index
			// 0 with no playlist. Unlike playTrack, it leaves auto-advance as the service has it.
			if (id == R.id.play) {
				
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					
					startService(intent);
				}
			} else if (id == R.id.pause) {
				
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}

			} else if (id == R.id.stop) {
				
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, previous and next go to the service.
				// Otherwise only the local current index moves and the list is redrawn, with no
				// playback started.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
				
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}				
			} else if (id == R.id.indicator_shuffle_box) {
				
				// Anything other than SEQUENTIAL counts as on, so a click switches between the two
				// orders and stores the choice.
				if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				
			} else if (id == R.id.indicator_repeat_box) {
				
				RepeatMode repeatMode = getRepeatMode();
                // Each click advances the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
                // toast naming the new mode.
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
				}				
				
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;
		
		// The item id is the list position set in onCreateContextMenu, and the group id selects
		// the action; an id of -1 goes to the superclass. Every handled group returns true even
		// when its flag is off or nothing could be done.
		int id = item.getItemId();
		if (id != -1) {

			int trackIndex = id + indexOffset;
			
			switch (item.getGroupId()) {
			    
			    case 1:
			    	if (ringtoneEnabled) {
				        setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
			    	}
			    	processed = true;
			        break;
			        
			    case 2:
			    	if (notificationEnabled) {
				        setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
			    	}
			    	processed = true;
			        break;
			        
			    case 3:
			    	if (alarmEnabled) {
				        setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
			    	}
			    	processed = true;
			        break;
			        
			    case 4:
			    {
			    	Intent shareIntent = null;
			    	
			    	// Shares the chosen row's item instead of the playing one, with the activity
			    	// title as fallback text when describeItem returns "".
			    	if (shareEnabled) {
			    		
			    		
			    		if (playlist != null) {
				    		AudioItem audioItem = playlist.getItem(trackIndex);
				    		if (audioItem != null) {
				    			String description = describeItem(audioItem);

								if (description.length() == 0) {
									description = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
								}
			    				
				    			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				    			shareIntent.setType("text/plain");
				    			shareIntent.putExtra(Intent.EXTRA_TEXT, description);
				    		} else {
									Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				    		}
			    		} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			    		}
			    	}
			    	
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
			    	
			    	processed = true;
			    	break;
			    }

			    case 6:
			    {

					if (playlist != null) {
						AudioItem item2 = playlist.getItem(trackIndex);
						if (item2 != null) {
							item2.getTrackType().isLiveStream();
							// The fetch is not started here: onPrepareDialog for
							// DIALOG_GETTING_TRACK_INFO reads trackInfoItem and starts the
							// matching task.
							trackInfoItem = item2;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					
			    	processed = true;
			    	break;
			    	
			    }
			    	
			    case 11:
			    	// Download and autoplay track
			    {
			    	
			    	if (playlist != null) {
				    	AudioItem item2 = playlist.getItem(trackIndex);
				    	// Only downloadable items that are not live streams are fetched. With the
				    	// cache service bound, its download method is called with autoplay true;
				    	// otherwise an intent starts the service with the URI and AUTOPLAY set.
				    	if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
			    	    	
				    		if (audioCacheService != null) {
				    			audioCacheService.download(item2.getUri(), false, true);
				    		} else {
				    			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				    			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item2.getUri());
				    			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
				    			
				    			startService(intent);
				    		}
				    	}
		    		}
			    	processed = true;
			    	break;
			    }

			    case 12:
			    	// Download track
			    {
			    	
			    	if (playlist != null) {
				    	AudioItem item2 = playlist.getItem(trackIndex);
				    	// Same as the autoplay case, but AUTOPLAY is false.
				    	if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
			    	    	
				    		if (audioCacheService != null) {
				    			audioCacheService.download(item2.getUri(), false, false);
				    		} else {
				    			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				    			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item2.getUri());
				    			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
				    			
				    			startService(intent);
				    		}
				    	}
		    		}
			    	processed = true;
			    	break;
			    }

			    case 13:
			    	// Cancel download
			    {
			    	if (playlist != null) {
			    		// Cancelling needs the bound cache service; without it nothing is sent.
			    		if (audioCacheService != null) {
			    	    	AudioItem item2 = playlist.getItem(trackIndex);
			    	    	if (item2 != null) {
			    	    		audioCacheService.cancelDownload(item2.getUri());
			    	    	}
			    	    	
			    		}
			    	}
			    	processed = true;
			    	break;
			    }
			    
			    case 14:
                    // Play
			    	playTrack(trackIndex);
			    	processed = true;
                    break;
			    
			    case 15:
                    // Play
			    	playTrack(trackIndex);
			    	processed = true;
                    break;
			    
			    case 16:
                    // Pause
			    	if (audioService != null) {
			    		// Pause and stop act only when the service plays this folder and the
			    		// chosen row is its current track, so acting on another row leaves
			    		// playback untouched.
			    		boolean sameFolder = false;
			    		
			    		if (playlist != null) {
			    			sameFolder = playlist.matches(audioService.getPlaylist());
			    			if (sameFolder) {
			    				sameFolder = playlist.isCurrentIndex(trackIndex);
			    			}
			    		}
			    		
					    if (sameFolder) {
	
						    audioService.refresh();
						    audioService.setAutoAdvance(false);
						    
	                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                        startService(intent);
					    }
			    	}
			    	processed = true;
                    break;
			    
			    case 17:
                    // Stop
			    	if (audioService != null) {
			    		boolean sameFolder = false;
			    		
			    		if (playlist != null) {
			    			sameFolder = playlist.matches(audioService.getPlaylist());
			    			if (sameFolder) {
			    				sameFolder = playlist.isCurrentIndex(trackIndex);
			    			}
			    		}
			    		
					    if (sameFolder) {
	
						    
						    audioService.refresh();
						    audioService.setAutoAdvance(false);
						    
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
					    }
			    	}
			    	processed = true;
                    break;
			    
			    case 18:
			    {
			    	// Clear bookmark
			    	

			    	
			    	if (audioService != null && playlist != null) {
			    	
			    		boolean sameFolder = false;
		    			sameFolder = playlist.matches(audioService.getPlaylist());
		    			if (sameFolder) {
		    				sameFolder = playlist.isCurrentIndex(trackIndex);
		    			}
		    			
				    	boolean needRefresh = false;
		    			
				    	// For the playing track, the service seeks to 0 and the stored progress is
				    	// reset. For any other track only the stored progress is reset, and only
				    	// when the cache service is bound. The list is redrawn when something
				    	// changed.
				    	if (sameFolder) {
				    		audioService.refresh();
						    audioService.setAutoAdvance(false);
				    		
						    // Clear the bookmark position
						    audioService.seekTo(0);
						    
						    if (audioCacheService != null) {
						    	audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
						    }
						    
				    		needRefresh = true;
				    	} else {
				    		
				    		// Reset the stored bookmark of the track
				    		if (audioCacheService != null) {
				    			audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
				    			needRefresh = true;
				    		}
				    	}
				    	
				    	if (needRefresh) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
			    	}
			    	
			    	processed = true;
			    	break;
			    }
				
			    case 19:
				{
					// Delete file in cache
					
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(trackIndex);
						if (item2 != null) {
							// With the cache service bound, the file is deleted by a direct call;
							// otherwise a DELETE intent starts the service with the item's URI.
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(item2.getUri());
							} else {
				    			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				    			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item2.getUri());

				    			startService(intent);
							}
							
							
						}
					}
					
					processed = true;
					break;
				}
				
			    default:
			    	processed = super.onContextItemSelected(item);
				}
		} else {
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Wires the views, restores dialog and title state from the bundle, then obtains the
		// playlist in one of three ways: wait for the manager already at work, load the saved
		// expandable playlist, or build it from the resource arrays.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id the music_controls layout gives its root, instead of replacing
			// it.
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				// Set the title text color
				TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A parse failure is ignored and the title keeps its default color.
					try {
						int color = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException ex) {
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

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		View layout = findViewById(R.id.indicator_shuffle_box);
		if (layout != null) {
			layout.setOnClickListener(this);
		}

		layout = findViewById(R.id.indicator_repeat_box);
		if (layout != null) {
			layout.setOnClickListener(this);
		}
		
		// Only looked up while still -1.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView list = getListView();
		// Long presses on list rows then open the menu built in onCreateContextMenu.
		registerForContextMenu(list);

		
		// Semi-transparent frosting behind the list
		layout = findViewById(R.id.background_frosting);
		if (layout != null) {
			layout.setBackgroundColor(0x7f333333);
		}		
		
		// Restore state, such as whether we are displaying track info dialog
		boolean reloadTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			// A non-null item means a fetch was under way; it makes the playlist load below use a
			// max age of 0.
			trackInfoItem		= (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				reloadTrackInfo = true;
			}
			
			
			trackInfoTitle			= savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum			= savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist			= savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear			= savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast		= savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription	= savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY		= savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText				= savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Shows the last title at once, before the service reports again.
				setTrackTitle(statusText);
			}
			
			progressShowing			= savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded			= savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable		= savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingSync = false;
		
		
		if (Audio77176_PlaylistManager.isLoadingOrExpanding(this)) {
			// Loading or expansion is in progress, so wait until it is done
			
			if (savedInstanceState == null) {
				// Only on a fresh start; after recreation both flags keep their saved values.
				refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio77176_track_types, R.array.Audio77176_track_files);
			}
			
			if (Audio77176_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		} else {
			// Check if we should load an existing playlist
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77176_track_types, R.array.Audio77176_track_files);
			if (playlistExpandable) {
				
				refreshNeeded = true;
				
				// A max age of 0 is used while track info is showing or being fetched; otherwise
				// one day, 86,400,000 ms.
				long maxAge = (showingTrackInfo || reloadTrackInfo) ? 0 : DateUtils.DAY_IN_MILLIS;
				loadPlaylist(maxAge);
			} else {
				// Load the list that is compiled into the application
				playlist = new PlaylistExpander(this)
					.setFolder("Audio77176/playlist_510450_442089_77176")
					.setTracks(this,
	        			R.array.Audio77176_track_files,
	    				R.array.Audio77176_track_titles,
        				R.array.Audio77176_track_descriptions,
    					R.array.Audio77176_track_types)
					.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setClassName(getClass().getName())
    				.build();

				// Fills the list now, since no manager broadcast will arrive for a built-in
				// playlist.
				refreshList(list);
			}
		}
		
		
		// Hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ServiceHelper.initialize(this);
		
		
		
		WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, view, menuInfo);
	    
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    
	    // Entries appear only for a valid playlist index. Each entry's item id is the raw list
	    // position; onContextItemSelected adds the offset again.
	    int position = info.position + indexOffset;
	    if (playlist != null && playlist.isValidIndex(position)) {
	    	AudioItem item = playlist.getItem(position);
	    	
	    	if (item != null) {
		        menu.setHeaderTitle(item.getTitle());
		        
	        	// Track info is offered only when the item exists, while the sound and share
	        	// entries need only a valid index.
	        	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	    	} else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
            // Ringtone also needs a phone radio, matching the check in setAsSound.
            if (ringtoneEnabled && hasPhoneRadio()) {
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
	    Dialog dialog;
	    
	    switch(id) {
	    case DIALOG_ABOUT:
	    	dialog = AboutDialogFactory.createAboutDialog(this);
	    	break;

	    case DIALOG_TRACK_INFO:
			// Kept in a field because onPrepareDialog fills this view and onSaveInstanceState
			// reads its scroll position. Managed dialogs are created once per id, then prepared
			// each time they are shown.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(android.R.string.ok, new PlaybackOkListener(this));
			builder.setOnCancelListener(new PlaybackCancelListener3(this));
			dialog = builder.create();
			break;

	    case DIALOG_GETTING_TRACK_INFO:
		    
	    	// Indeterminate spinner shown while track info is fetched; its cancel listener handles
	    	// a user who backs out.
	    	ProgressDialog progressDialog = new ProgressDialog(this);
	    	dialog = progressDialog;

	    	progressDialog.setMessage(getString(R.string.getting_track_info));
	    	progressDialog.setIndeterminate(true);
	    	progressDialog.setOnCancelListener(new TrackInfoCancelListener3(this));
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
		
		// The share intent is built once, when the menu is created, so it reflects the track
		// playing at that moment.
		if (shareMenuEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		
		// Inflated after the share setup so the default items follow this screen's own items.
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists. A spinner requested before the
		// menu existed is applied now.
		if (refreshNeeded) {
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
		
		
		AudioService audioService = this.audioService;
		
		// Cancels a running info fetch so no callback arrives after the activity is gone.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		
		
		trackInfoItem = null;
		progressTicker.stop();
		this.audioService = null;
		
		// Make sure we aren't leaking bitmaps
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int listIndex = position + indexOffset;
		// A negative playlist index is skipped; the superclass is still called.
		if (listIndex >= 0) {
			playTrack(listIndex);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		int id = item.getItemId();
        switch (id) {
		    case R.id.stop:
               if (audioService != null) {
                   Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                   startService(intent);
               }
		       handled = true;
		       break;
		    case R.id.refresh:
		    	savePlaybackState();
				expandPlaylist();
			    handled = true;
			    break;
		    case R.id.share:
		    	startActivity(createShareIntent());
		    	handled = true;
		    	break;
		    // These two return false after setting the mode, so the item still goes on to
		    // ThemeHelper and then the superclass.
		    case R.id.shuffle_mode_on:
		    	setPlaylistMode(PlayOrder.SHUFFLE, null);
		    	handled = false;
		    	break;
		    case R.id.shuffle_mode_off:
		    	setPlaylistMode(PlayOrder.SEQUENTIAL, null);
		    	handled = false;
		    	break;
		    // Repeat menu items act only when a playlist exists; otherwise they fall through to
		    // ThemeHelper and the superclass.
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
		    	if (playlist != null) {
		    		AudioService audioService = this.audioService;
		    		// Scrolls to the current track only when the service has one, plays this
		    		// folder and the local index is valid; every other case shows the "no current
		    		// track" toast.
		    		if (audioService != null && audioService.hasCurrentTrack() && playlist.matches(audioService.getPlaylist())
		    				&& playlist.isValidIndex(playlist.getCurrentIndex())) {
		    			getListView().setSelection(playlist.getCurrentIndex() - indexOffset);
		    			handled = true;
		    			break;
		    		}
		    	}
		    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		    	handled = true;
		    	break;
		}
		
		// Unhandled items go to ThemeHelper first and then to the superclass.
		if (!handled) {
			handled = ThemeHelper.onOptionsItemSelected(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}	
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
			
		// Scroll position and playback state are saved each time the activity leaves the
		// foreground, so refreshList can restore them.
		savePlaybackState();
		
		configChanging = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Fills the track info dialog from the stored fields. Each optional field shows its
		// heading, rule line and text only when non-empty, and hides all three otherwise; a
		// missing title shows a placeholder.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}


				View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistLabel != null) {
						artistLabel.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistLabel != null) {
						artistLabel.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				
				
				View albumLabel = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumLabel != null) {
						albumLabel.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumLabel != null) {
						albumLabel.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				
				View yearLabel = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearLabel != null) {
						yearLabel.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearLabel != null) {
						yearLabel.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				
				View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastLabel != null) {
						shoutcastLabel.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastLabel != null) {
						shoutcastLabel.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionLabel != null) {
						descriptionLabel.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted so the scroll runs after the dialog has been laid out with
							// its new text.
							scroller.post(new ScrollToLyricsTask2(this, scroller));
						}
					}
				} else {
					if (descriptionLabel != null) {
						descriptionLabel.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {

			AudioItem item = trackInfoItem;
			if (item != null) {
				
				// Live streams are queried by URI with StreamInfoTask. Assets are read through an
				// AssetFileDescriptor with MetadataLoadTask, and other tracks by URI with
				// RemoteInfoTask.
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					
					PlayerMetadataCallback callback = new PlayerMetadataCallback(this, item);
					
					StreamInfoTask task = new StreamInfoTask(callback);
					infoTask = task;
					
					String uri = item.getUri();
					task.execute(uri);
				} else {
			
					trackInfoItem = item;
					StreamInfoCallback7 callback = new StreamInfoCallback7(this, item);
					
					if (item.isAsset()) {
						
						MetadataLoadTask task = new MetadataLoadTask(callback);
						infoTask = task;
						try {
							String filename = item.getUri();
	
					    	// Asset paths are relative to the playlist folder. Example: folder "x"
					    	// and URI "t.mp3" open "x/t.mp3". Before the playlist has loaded, the
					    	// folder it is built with is used.
					    	String folder = (playlist != null) ? playlist.getFolder() : "Audio77176/playlist_510450_442089_77176";
					    	if (folder != null && !"".equals(folder)) {
					    		filename = folder + "/" + filename;
					    	}
					    	
							// An asset that cannot be opened clears the task and the item and
							// posts an update for the item instead.
							AssetFileDescriptor descriptor = getAssets().openFd(filename);
	
							task.execute(descriptor);
						} catch (IOException ex) {
							ex.printStackTrace();
							infoTask = null;
							
							trackInfoItem = null;
							
		                    // Display an error message
							if (handler != null) {
								handler.post(new TrackInfoUpdateTask2(this, item));
							}
						}
						
						
					} else {
						RemoteInfoTask task = new RemoteInfoTask(callback);
						infoTask = task;
						
						String uri = item.getUri();
						task.execute(uri);
					}
				}
			} else {
                // Display an error message
				if (handler != null) {
					// With no item to fetch, an error toast is posted through the handler.
					handler.post(new TrackInfoErrorToast5(this));
				}
			}
		}
	}	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu items that match the stored shuffle and repeat modes each time the
		// menu is shown, so they follow changes made from the on-screen indicators.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				item = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				int id;
				
				switch (getRepeatMode()) {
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

				
				item = submenu.findItem(id);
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
		
		// Only expandable playlists are refreshed on restart. An EXPANDED status re-runs the
		// expansion, and SAVED reloads with a one-day max age; any other status does nothing.
		if (playlistExpandable) {

			LifecycleHelper.onRestart();
				
			PlaylistStatus status = Audio77176_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = DateUtils.DAY_IN_MILLIS;
				loadPlaylist(maxAge);
			}
		}		
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Stored here and applied in onResume, once the list has its adapter.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			ListView list = getListView();
			// Cleared after use so later resumes keep the user's own scrolling.
			list.onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}	
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the configuration change before the superclass returns its value; onPause clears
		// it again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The keys written here must match the ones onCreate and onRestoreInstanceState read.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				// The scroll offset is captured only while the info dialog is showing; otherwise
				// the last stored value is saved.
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressShowing);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);	
		
		// Make sure the action bar has the correct theme applied
		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);
		
		// Player type from preferences, read again on every start.
		playerType = PodcastPreferences.getPlayerType(this);

		// The START intent both creates the service if needed and binds to it; the connection
		// object receives the service.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound) {
			// A failed bind leaves the flag false, so the next onStart tries again.
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			
			// Service broadcasts for state, now-playing text, position, track changes and errors,
			// all handled by audioServiceReceiver.
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio77176AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Audio77176SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			// Playlist manager results for load, save, expand and error, handled by
			// playlistReceiver.
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77176.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77176.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77176.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77176.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77176.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Audio77176PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Update the seekbar
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves the expandable playlist unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio77176_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		

		if (scanTask != null) {
			scanTask.cancel(true);
			scanTask = null;
		}
		


		// A bind that was only requested is undone too, since bindService was already called for
		// it.
		if (serviceBound || serviceBindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			// A bind still pending is unbound too, so the next onStart binds again.
			serviceBindRequested = false;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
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
		
		// Force the title to refresh
		trackTitleView = null;
		seekBar = null;
		
		
		
		
		// Hides the spinner, since the menu may be recreated before the activity comes back.
		hideProgressIndicator();
		
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		
		AudioService audioService = this.audioService;
	}
}
