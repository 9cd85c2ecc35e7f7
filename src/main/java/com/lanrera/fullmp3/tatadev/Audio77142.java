/*
 * Runs a playlist screen that lists tracks, drives a bound audio service and a cache service, and
 * keeps the on-screen controls in step with the broadcasts those services send. onStart binds both
 * services and registers three broadcast receivers, and onStop saves the playlist when needed,
 * unbinds the services and unregisters the receivers. The playlist is built at once from resource
 * arrays or, when it is expandable, loaded or expanded by a separate manager service. The
 * manager's result arrives by broadcast and is applied to both the list adapter and the audio
 * service. Shuffle and repeat choices are written to shared preferences and read back each time
 * they are needed.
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
 * List activity that is also the click listener for the transport buttons and the shuffle and
 * repeat boxes. The fields audioService and cacheService are read here but assigned elsewhere, so
 * the code checks them for null before use.
 */
public class Audio77142 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Reacts to audio service broadcasts only while isPlaybackActive holds, that is, while the
	 * service is working on a playlist that matches this screen's playlist. Broadcasts about any
	 * other playlist are ignored.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (isPlaybackActive()) {
				if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
					final String	val = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
					final int       pt = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					// Maps the state name to the UI. Preparing resets the position to 0:00 and
					// shows the pause button. Playing reloads the seek bar. Paused shows the play
					// button and starts the blinking time label. Stopped resets the position and
					// clears the title.
					switch (PlaybackState.valueOf(val)) {
						case Preparing:
							if (audioService != null) {
								setTrackTitle(audioService.getNowPlayingText());
							}
							// Passing true shows the pause button, because the outer check already
							// proved that playback belongs to this playlist.
							updatePlayControls(true);
							showTimeAndStartTimer();
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTime("0:00");
							break;
						case Playing:
							updateSeekBar();
							updatePlayControls(true);
							showTimeAndStartTimer();
							break;
						case Paused:
							updatePlayControls(false);
							stopProgressTimer();
							break;
						case Stopped:
							resetProgress();
							updatePlayControls(false);
							showTimeAndStartTimer();
							if (statusText != null) {
								// The title is cleared unless it already shows the no_track
								// placeholder, which is left in place.
								if (! statusText.equals(getString(R.string.no_track))) {
									setTrackTitle("");
								}
							}
							break;
						default:
							break;
					}
					// Every state change redraws the list rows so they reflect the new playback
					// state.
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						// The extra uses the same unit as the seek bar, whose maximum is the
						// service's duration, so it can be set directly and also formatted for the
						// time label.
						final int pos = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					}
				} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String msg = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
					// An empty text becomes the no_track placeholder. A real text that arrives
					// while the service is stopped blanks the title instead, unless the
					// placeholder is showing, which matches what the Stopped case does.
					if ((msg == null) || (msg.length() == 0)) {
						msg = getString(R.string.no_track);
					} else if ((audioService != null) && (audioService.getState() == PlaybackState.Stopped)) {
						if ((statusText != null) && (! statusText.equals(getString(R.string.no_track)))) {
							msg = "";
						}
					}
					setTrackTitle(msg);
				} else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to do when the track changes.
				} else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
					// A null error message leaves the current title unchanged.
					final String msg = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
					if (msg != null) {
						setTrackTitle(msg);
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's success and error broadcasts, and takes no
	 * action on either.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to do once the sound is set.
			} else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
				// Errors are not reported here.
			}
		}
	}

	/**
	 * Applies the results of the playlist manager's load, expand and error broadcasts to this
	 * screen and, where allowed, to the audio service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// newList stays true only when the service exists and either has no playlist or
				// has one that matches this screen's playlist. A missing service, or one playing a
				// different playlist, is then left alone by the setPlaylist call further down.
				boolean newList = true;
				if ((audioService == null) ||
					((audioService.getPlaylist() != null) &&
					(! audioService.getPlaylist().matches(playlist)))) {
					newList = false;
				}
				// The modes are read from preferences before the result is applied, so the user's
				// current shuffle and repeat choices override whatever the stored playlist
				// carried.
				final RepeatMode repeatMode = getRepeatModePref();
				final PlayOrder playMode = getPlayOrderPref();
				// The loaded playlist is handed over through a static holder on the manager class,
				// not through the broadcast intent.
				final Playlist result = Audio77142_PlaylistManager.getPlaylist();
				if (result != null) {
					playlist = result;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlayOrder(playMode);
					applyPlaylist(playlist);
					final ListView lv = getListView();
					refreshList(lv);
					refreshModeIcons();
					// The playlist is saved right after loading so the stored copy picks up the
					// modes just applied.
					savePlaylist();
					if (newList) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
					updateSeekBar();
					// updateSeekBar does not post the one-second updater for a paused service, so
					// the blink timer is restarted here to show that playback is paused.
					if ((audioService != null) &&
						isPlaybackActive() &&
						(audioService.getState() == PlaybackState.Paused)
					) {
						stopProgressTimer();
					}
				}
			} else if ("com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
				// No stored playlist could be loaded, so the playlist is rebuilt through expansion
				// instead.
				expandPlaylist();
			} else if ("com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Uses the same newList rule as the load branch. This branch does not call
				// savePlaylist, because expandPlaylist already asks the manager to save after
				// expanding.
				boolean newList = true;
				if ((audioService == null) ||
					((audioService.getPlaylist() != null) &&
					(! audioService.getPlaylist().matches(playlist)))) {
					newList = false;
				}
				final RepeatMode repeatMode = getRepeatModePref();
				final PlayOrder playMode = getPlayOrderPref();
				final Playlist result = Audio77142_PlaylistManager.getPlaylist();
				if (result != null) {
					playlist = result;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlayOrder(playMode);
					applyPlaylist(playlist);
					refreshList(getListView());
					refreshModeIcons();
					if (newList) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
				}
				// The progress indicator is hidden even when no playlist came back, so the spinner
				// never stays up after expansion ends.
				hideProgress();
			} else if ("com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do when the playlist was saved.
			} else if ("com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING is acted on; it hides the progress that expandPlaylist
				// showed. A null status is ignored.
				final String statusString =	intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							hideProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling here.
		}
	}

	private static boolean sEnabled = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button should act as
	 * up for the "list" screen.
	 */
	private static HomeUpHelper sHomeUpHelper = new HomeUpHelper();
	private PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask3 cacheRefreshTask;
	private View    trackInfoView;
	/**
	 * Scroll offset of the track information dialog. onSaveInstanceState stores it and onCreate
	 * restores it.
	 */
	int scrollY;
	/**
	 * The track fields hold the last fetched track information that onPrepareDialog shows. They
	 * are saved and restored across recreation.
	 */
	String			trackTitle;
	String			trackAlbum;
	String			trackArtist;
	String			trackYear;
	String			trackShoutcast;
	String			trackDescription;
	/**
	 * The item whose information is being fetched. It is saved in the instance state so that a
	 * recreated activity knows a fetch was under way.
	 */
	AudioItem		pendingItem;
	InfoTask 		infoTask;
	/**
	 * True when the resource track list can be expanded by the manager service. This flag decides
	 * whether the playlist is loaded or saved through the manager and whether onRestart reloads
	 * it.
	 */
	private boolean playlistExpandable;
    /**
     * When set, the next refreshList call starts track 0 if the service is idle or is busy with
     * another playlist, and then clears the flag. onCreate resets it to false.
     */
    boolean			restorePending;
    AudioService 	audioService;
    private boolean retained;
    /**
     * List scroll state from the saved bundle. It is held until onResume applies it once to the
     * list view.
     */
    private Parcelable listState;
    private MenuItem refreshItem;
    /**
     * Records a progress request made before the refresh action item existed, so that
     * onCreateOptionsMenu can show the spinner later. It is also carried across recreation.
     */
    private boolean progressVisible;
    /**
     * Keeps the refresh menu item only for expandable playlists; onCreateOptionsMenu removes the
     * item when this is false.
     */
    private boolean needRefreshAction;
    boolean 		showingTrackInfo;
    /**
     * Added to list positions to turn them into playlist indexes. onOptionsItemSelected subtracts
     * it to turn a playlist index back into a list position.
     */
    private int listOffset;
    Playlist 		playlist;
    PlaylistLoader 	playlistLoader;
    TextView 		currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    String			statusText;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True while the cache service binding is held; it decides the unbind in onStop.
     */
    boolean audioBound;
    AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme has not yet been looked up; onCreate fills it in once.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;

    private Toast statusToast = null;
    /**
     * Cleared in onStop. bindRequested marks that a bind call for the audio service has already
     * been made, so onStart and playTrack do not bind twice, and onStop unbinds even before a
     * connection arrives.
     */
    boolean serviceBound = false;

    private boolean bindRequested = false;
    /**
     * The allow flags gate both the context menu entries and the matching actions in
     * onContextItemSelected.
     */
    private boolean allowRingtone = true;
    private boolean allowNotification = true;
    private boolean allowAlarm = true;
    private boolean allowShare = true;
    private boolean allowShareHistory = true;
	boolean blinkVisible = false;
	/**
	 * Created when the activity is constructed. It is used to post track-information results and
	 * error toasts so they run after the current dialog callback returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;

	private ServiceConnection audioConnection = new PlayerServiceConnection22(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection23(this);
	/**
	 * The timer blinks the current-time label while playback is paused. progressUpdater is posted
	 * to the seek bar one second after updateSeekBar runs during playback.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new ProgressTimerListener(this));
	Runnable progressUpdater = new ProgressUpdater3(this);

	/**
	 * Builds "title (artist, album, year)", leaving out empty parts, for example "T (A, B, Y)" or
	 * "T (B)". The source follows after a space when the item shows it. With no title, only the
	 * source is used. A non-empty result is wrapped in the listening_to string.
	 */
	private String getListeningText(AudioItem item) {
		String result = "";
		 {
			if (item != null) {
				String track = item.getTitle();
				if ((track != null) && (track.length() > 0)) {
					String artist = item.getArtist();
					String album = item.getAlbum();
					String year = item.getYear();
					boolean hasArtist = ((artist != null) && (artist.length() > 0));
					boolean hasAlbum = ((album != null) && (album.length() > 0));
					boolean hasYear = ((year != null) && (year.length() > 0));
					if (hasArtist || hasAlbum || hasYear) {
						track += " (";
						if (hasArtist) {
							track += artist;
							if (hasAlbum) {
								track += ", " + album;
							}
							if (hasYear) {
								track += ", " + year;
							}
						} else if (hasAlbum) {
							track += album;
							if (hasYear) {
								track += ", " + year;
							}
						} else if (hasYear) {
							track += year;
						}
						track += ")";
					}
					if (item.isUriShared()) {
						if (track.length() > 0) {
							track += " ";
						}
						track += item.getUri();
					}
					result = track;
				} else {
					String source = item.getUri();
					if ((source != null) && (source.length() > 0)) {
						result = item.getUri();
					}
				}
			}
		}
		return result.length() > 0 ? getString(R.string.listening_to, result) : "";
	}

	/**
	 * Hands the track at this playlist index to SetRingtoneService as a ringtone, notification or
	 * alarm sound. Before that it checks that external storage is mounted, that there is a
	 * playlist and a valid index, that the track is not a live stream, and, for ringtones, that
	 * the device has a phone radio. Each failed check shows a long toast instead. getSoundTypeName
	 * throws for any type other than the three RingtoneManager constants used by the callers.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
							Toast.LENGTH_LONG
						).show();
					} else if ((! hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
						// The playlist folder goes along with the item so the service knows where
						// the item's files live.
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
			Toast.makeText(
				this,
				getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
				Toast.LENGTH_LONG
			).show();
		}
	}

	/**
	 * Asks the playlist manager to read the stored JSON playlist, passing through the age limit
	 * given by the caller. PlaylistManagerReceiver handles the answers: it applies a loaded
	 * playlist, or falls back to expansion when nothing was loaded.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent(
			"com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.action.LOAD",
			null,
			this,
			Audio77142_PlaylistManager.class
		);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77142_playlist.json");
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist. It
	 * then restores the scroll position from the listIndex and listTop values written by
	 * saveListState, which default to 0 and 0. A null list view makes the whole call do nothing.
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77142));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Playback is started only once per pending restore, and only if the service is idle
			// or is busy with another playlist. A service already playing this playlist is not
			// restarted.
			if ((restorePending) && (playlist != null) && (audioService != null)) {
				boolean isCurrent = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && (! isCurrent))) {
					playTrack(0);
				}
				restorePending = false;
			}
		}
	}

	private void setPlayOrderIcon(PlayOrder playMode) {
		final ImageView v = (ImageView) findViewById(R.id.indicator_shuffle);
		if (v != null) {
			switch (playMode) {
				case SEQUENTIAL:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the order to this screen's playlist and then to the service's playlist. When
	 * shuffling, the service's playlist is reshuffled only if its order differs from the local
	 * one. When both references point to the same playlist, it was already shuffled once and
	 * hasSameOrder stops a second shuffle. The choice is then stored as PLAYLIST_MODE, which
	 * getPlayOrderPref reads back. A null or empty toastText shows no toast.
	 */
	private void setPlayOrder(PlayOrder playMode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playMode);
			if (playMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(playMode);
			if (playMode == PlayOrder.SHUFFLE) {
				boolean shuffle = true;
				if (playlist != null) {
					shuffle = ! audioPlaylist.hasSameOrder(playlist);
				}
				if (shuffle) {
					audioPlaylist.shuffle();
				}
			}
		}
		setPlayOrderIcon(playMode);
		// This preferences file is shared by getPlayOrderPref and getRepeatModePref, so the keys
		// written here must match the keys those methods read.
		final SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", playMode.name());
				ed.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	private void setRepeatIcon(RepeatMode repeatMode) {
		final ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
		if (v != null) {
			switch (repeatMode) {
				case OFF:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the local playlist, updates the indicator and stores the
	 * mode under REPEAT_MODE, which getRepeatModePref reads back. Both the service and the
	 * playlist may be null, and the preference is still written.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		setRepeatIcon(repeatMode);
		final SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	/**
	 * Reuses a single Toast, so quick repeated taps replace the text on screen instead of queueing
	 * several toasts.
	 */
	private void showToast(String msg) {
		if ((msg != null) && (msg.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}

	/**
	 * Shows the pause button only when the argument is true and playback belongs to this playlist;
	 * otherwise the play button shows. The buttons are looked up once and cached. Exactly one of
	 * the two is visible after each call.
	 */
	private void updatePlayControls(boolean fromTrackChange) {
		boolean refreshButtons = fromTrackChange;
		if (refreshButtons && (! isPlaybackActive())) {
			refreshButtons = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (refreshButtons) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (refreshButtons) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service holds a downloaded file for the given source.
	boolean isDownloaded(String source) {
		return (cacheService != null) &&
			(source != null) &&
			(source.length() > 0) &&
			new File(cacheService.getFilePath(source)).exists();
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState() {
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
		}
		cacheRefreshTask = new CacheRefreshTask3();
		cacheRefreshTask.player = this;
		cacheRefreshTask.execute();
	}

	/**
	 * Forgets the track information of the last dialog before new information is filled in.
	 */
	void clearTrackInfo() {
		trackTitle = null;
		trackArtist = null;
		trackAlbum = null;
		trackYear = null;
		trackShoutcast = null;
		trackDescription = null;
	}

	/**
	 * The track information fetch is over: drops its task and item.
	 */
	void resetTrackInfoState() {
		infoTask = null;
		pendingItem = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void prepareTrackInfo() {
		scrollY = 0;
	}

	/**
	 * Makes the given index current, pushes the playlist to the service with auto-advance off, and
	 * sends the play intent with TRACK_INDEX through startService. Because the service is started,
	 * it keeps running after it is unbound. The playlist index is also used as the adapter
	 * position, so the two must line up. Nothing happens when the adapter item or the service is
	 * null.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoAdvance(false);
				final Intent intent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass()
				).putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", position);
				startService(intent);
				// Clearing the cached title view makes the next updateSeekBar fetch the title view
				// again and refresh the title from the service.
				titleView = null;
				// When no connection exists yet, the same play intent is used to bind. Otherwise
				// the seek bar is refreshed at once.
				if (! serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	/**
	 * Installs a playlist in the service without disturbing a different playlist the service is
	 * already playing. If the service's playlist is not equal to this screen's playlist and does
	 * not match pl, the method returns and the service is left alone. When it does match, the
	 * current index is carried over. The service's old index is kept if the item there is still
	 * the service's current item. Otherwise the service's current item is looked up in pl by
	 * identity and then by URI. If the index is invalid, pl keeps its own index.
	 */
	void applyPlaylist(Playlist pl) {
		if ((audioService != null) && (pl != null)) {
			final Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.checkState();
				if (! current.isEqualTo(playlist)) {
					if (current.matches(pl)) {
						// Example: if the service's old index 4 still holds its current item, pl
						// is set to index 4. If that item has moved to index 6 in pl, the lookup
						// finds 6 instead.
						int n = current.getCurrentIndex();
						boolean updateFromService = true;
						if (n != -1) {
							final AudioItem oldItem = current.getItem(n);
							if (AudioItem.isSame(oldItem, audioService.getCurrentItem())) {
								updateFromService = false;
							}
						}
						if (updateFromService) {
							final AudioItem item = audioService.getCurrentItem();
							n = -1;
							if (item != null) {
								n = pl.indexOf(item);
								if (n == -1) {
									n = pl.indexOfUri(item.getUri());
								}
							}
						}
						if (pl.isValidIndex(n)) {
							pl.setCurrentIndex(n);
						}
					} else {
						return;
					}
				}
				// The service's playback state is copied so that rows in the new playlist show
				// whether the current track is playing.
				pl.setState(audioService.getState());
			}
			audioService.setPlaylist(pl);
			audioService.refresh();
		}
	}

	private void setTotalTime(String t) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(t);
		}
	}

	/**
	 * Returns the localized name used in the storage and live-stream toasts, and throws
	 * IllegalArgumentException for any other type.
	 */
	private String getSoundTypeName(int type) {
		String typeName = null;
		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				 typeName = getString(R.string.alarm_sound);
				 break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	void setCurrentTime(String t) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(t);
		}
	}

	/**
	 * statusText keeps the shown title so it survives recreation and can be compared with the
	 * no_track placeholder by the receiver.
	 */
	final void setTrackTitle(String s) {
		statusText = s;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(s);
		}
	}

	/**
	 * Builds a base playlist with the folder and the current mode preferences, stores it in the
	 * manager's static holder, and asks the manager to expand it from the resource arrays and to
	 * save the result afterwards. The progress spinner stays up until the EXPANDED or
	 * ERROR_EXPANDING broadcast hides it. If the build returns null, a toast is shown and the list
	 * is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent(
			"com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Audio77142_PlaylistManager.class);
		final PlaylistExpander builder = new PlaylistExpander(this)
			.setFolder("Audio77142/playlist_510450_442089_77142")
			.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
			.setPlayOrder(getPlayOrderPref())
			.setRepeatMode(getRepeatModePref())
			.setClassName(getClass().getName())
		;
		final Playlist pl = builder.build();
		if (pl != null) {
			Audio77142_PlaylistManager.setPlaylist(pl);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77142_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77142_track_titles);
			intent.putExtra(
				"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio77142_track_descriptions
			);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77142_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77142_playlist.json");
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Reads the stored mode name and defaults to OFF when none is stored. The fallbacks to the
	 * playlist, the service and finally OFF apply only when the preferences object is null.
	 */
	final RepeatMode getRepeatModePref() {
		RepeatMode repeatMode = null;
		final SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same pattern as getRepeatModePref, with SEQUENTIAL as the default when nothing is stored
	 * under PLAYLIST_MODE.
	 */
	final PlayOrder getPlayOrderPref() {
		PlayOrder playOrder = null;
		final SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null){
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Records the first visible row and its pixel offset, so that refreshList can restore the
	 * exact scroll position. For example, row 12 scrolled 30 pixels above the top is saved as
	 * listIndex 12 and listTop -30. An empty list saves offset 0. The playlist's state and current
	 * index are written too when a playlist exists.
	 */
	private void saveListState() {
		final int lastFirstId = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", lastFirstId);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * True only when the service is present and is working on a playlist that matches this
	 * screen's. Most playback UI updates and the prev and next routing depend on this check.
	 */
	final boolean isPlaybackActive() {
		boolean yes = false;
		if ((audioService != null) &&
			(playlist != null) &&
			playlist.matches(audioService.getPlaylist())
		) {
			yes = true;
		}
		return yes;
	}

	/**
	 * Does nothing until currentTimeView has been looked up, which setCurrentTime does the first
	 * time it runs.
	 */
	private void showTimeAndStartTimer() {
		if ((progressTimer != null) && (currentTimeView != null)) {
			// The timer blinks the time label, so showing the time stops it.
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Treats the device as a phone unless the telephony manager reports PHONE_TYPE_NONE. A missing
	 * manager also counts as a phone.
	 */
	private boolean hasTelephony() {
		final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean phone = true;
		if (manager != null) {
			int type = manager.getPhoneType();
			if (type == TelephonyManager.PHONE_TYPE_NONE) {
				phone = false;
			}
		}
		return phone;
	}

	/**
	 * Builds the share text in order of preference. First comes the service's now-playing text,
	 * skipping the no_track placeholder, plus the URI when the item shares it. Next comes the
	 * local current item through getListeningText. Last is "listening to" the activity title. The
	 * service branch is used whenever the service has a track, even one from another playlist.
	 */
	private Intent createShareIntent() {
		String msg = "";
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String track = audioService.getNowPlayingText();
			if ((track != null) && (track.length() > 0) && (! track.equals(getString(R.string.no_track)))) {
				track = getString(R.string.listening_to, track);
				msg = track;
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isUriShared()) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			msg = getListeningText(playlist.getCurrentItem());
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
		}
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		return intent;
	}

	/**
	 * If the refresh item does not exist yet, only the flag is set, and onCreateOptionsMenu calls
	 * this again once the item exists.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}

	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * Looks the seek bar up again on every call, because onStop clears the cached view. The bar is
	 * enabled only for this playlist's active playback. Its maximum is the duration and its
	 * progress is the current position, and -1 from the service shows 0:00. During playback it
	 * posts progressUpdater one second later. A new change listener is attached each time, and the
	 * play or pause button follows isPlaying.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlaybackActive()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// A null title view means playTrack or onStop has reset it, so the title is
					// refreshed from the service here.
					if (titleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int milliseconds = audioService.getPosition();
					if (milliseconds != -1) {
						seekBar.setProgress(milliseconds);
						setCurrentTime(TimeFormatter.format(milliseconds));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					milliseconds = audioService.getDuration();
					if (milliseconds != -1) {
						setTotalTime(TimeFormatter.format(milliseconds));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener9(this));
				updatePlayControls(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the playlist from its static holder, so setPlaylist must run before
	 * startService.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent(
			"com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.action.SAVE",
			null,
			this,
			Audio77142_PlaylistManager.class
		);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77142_playlist.json");
		Audio77142_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	SeekBar seekBar;

	private void stopProgressTimer() {
		if (progressTimer != null) {
			// Starts the blinking of the time label, as while paused.
			progressTimer.start();
		}
	}

	void refreshModeIcons() {
		setPlayOrderIcon(getPlayOrderPref());
		setRepeatIcon(getRepeatModePref());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play pushes the playlist to the service and starts the current index, or 0 when there is no
	 * playlist. Prev and next go to the service while playback is active, and otherwise only move
	 * the local index and redraw the list. The shuffle box toggles the order. The repeat box
	 * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming each new mode.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(
						audioService.getPlayAction(),
						null,
						this,
						audioService.getClass()
					).putExtra(
						"com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
						(playlist != null) ? playlist.getCurrentIndex() : 0
					).putExtra(
						"com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE",
						0
					);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(
						audioService.getPauseAction(),
						null,
						this,
						audioService.getClass()
					);
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass()
					);
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlaybackActive()) {
					final Intent intent = new Intent(
						audioService.getPreviousAction(),
						null,
						this,
						audioService.getClass()
					);
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaybackActive()) {
					final Intent intent = new Intent(
						audioService.getNextAction(),
						null,
						this,
						audioService.getClass()
					);
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlayOrderPref() == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				final RepeatMode aRepeat = getRepeatModePref();
				switch (aRepeat) {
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
	 * The menu item id is the list position and the group id selects the action; the position is
	 * shifted by listOffset to give the playlist index. An id of -1, or an unknown group, goes to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		final int id = item.getItemId();
		if (id != -1) {
			boolean ok = false;
			final int position = id + listOffset;
			final int groupId = item.getGroupId();
			switch (groupId) {
				default:
					result = super.onContextItemSelected(item);
					break;
				case 1: // ringtone
					if (allowRingtone) {
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // notification
					if (allowNotification) {
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // alarm
					if (allowAlarm) {
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // share
					Intent intent = null;
					if (allowShare) {
						if (playlist != null) {
							final AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String msg = getListeningText(audioItem);
								if (msg.length() == 0) {
									msg = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, msg);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					if (intent != null) {
						startActivity(intent);
					}
					break;
				// Stores the item and opens the progress dialog, whose onPrepareDialog starts the
				// fetch for pendingItem.
				case 6: // show track info
					ok = false;
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (! audioItem.getTrackType().isLiveStream()) {
								ok = true;
							}
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					break;
				// Groups 11 and 12 both download through the bound cache service when there is
				// one, and otherwise through a DOWNLOAD intent. 11 asks for autoplay and 12 does
				// not. Live streams and items that cannot be downloaded are skipped.
				case 11: // download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if ((audioItem != null) && audioItem.isDownloadable() && (! audioItem.getTrackType().isLiveStream())) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								final Intent intent2 = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class
								);
								intent2.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
								intent2.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
								startService(intent2);
							}
						}
					}
					break;
				case 12: // download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if ((audioItem != null) && audioItem.isDownloadable() && (! audioItem.getTrackType().isLiveStream())) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								final Intent intent2 = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class
								);
								intent2.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
								intent2.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
								startService(intent2);
							}
						}
					}
					break;
				case 13: // stop download
					if ((playlist != null) && (cacheService != null)) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14: // play track
					playTrack(position);
					break;
				case 15: // play track
					playTrack(position);
					break;
				// Pause and stop act only when this screen's playlist is the service's playlist
				// and the chosen position is its current track.
				case 16: // pause track
					ok = false;
					if ((audioService != null) && (playlist != null)) {
						ok = playlist.matches(audioService.getPlaylist());
						ok = ok && playlist.isCurrentIndex(position);
					}
					if (ok) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						final Intent intent2 = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass()
						);
						startService(intent2);
					}
					break;
				case 17: // stop track
					ok = false;
					if ((audioService != null) && (playlist != null)) {
						ok = playlist.matches(audioService.getPlaylist());
						ok = ok && playlist.isCurrentIndex(position);
					}
					if (ok) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						final Intent intent2 = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass()
						);
						startService(intent2);
					}
					break;
				// For the current track of the active playlist, the track seeks to 0 and its
				// cached progress resets. For any other track, only the cached progress resets,
				// and only when the cache service is bound. The list is redrawn whenever either
				// reset happens.
				case 18: // restart track
					ok = false;
					if ((audioService != null) && (playlist != null)) {
						ok = playlist.matches(audioService.getPlaylist());
						ok = ok && playlist.isCurrentIndex(position);
						if (ok) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(position), 0);
							}
							ok = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
							ok = true;
						}
					}
					if (ok) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				// Deletes the cached copy through the bound service, or through a DELETE intent
				// when the cache service is not bound.
				case 19: // delete downloaded file
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteCachedFile(audioItem.getUri());
							} else {
								final Intent intent2 = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class
								);
								intent2.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
								startService(intent2);
							}
						}
					}
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Inflates the control bar and wires its buttons, applies the theme, and restores dialog and
	 * status fields from the bundle. It then chooses where the playlist comes from. When the
	 * manager is idle, an expandable list is loaded from storage and any other list is built at
	 * once from the resource arrays. When the manager is busy, only the expandable flag and the
	 * spinner are restored, and the playlist arrives later by broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub v = (ViewStub) findViewById(R.id.music_controls);
		if (v != null) {
			v.setLayoutResource(R.layout.music_controls);
			v.setInflatedId(View.NO_ID);
			// If inflation yields no view, the stub is hidden; otherwise the title gets a fixed
			// color, and a parse failure keeps the layout's default color.
			View inflated = v.inflate();
			if (inflated == null) {
				v.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) inflated.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						int c = ColorParser.parseColor("#bebebe");
						tv.setTextColor(c);
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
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
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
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
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, sHomeUpHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}
		final ListView lv = getListView();
		registerForContextMenu(lv);
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			restoringTrackInfo = showingTrackInfo;
			// A track information fetch that was under way also counts as restoring track
			// information, just like an open dialog.
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				restoringTrackInfo = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		restorePending = false;
		if (! Audio77142_PlaylistManager.isLoadingOrExpanding(this)) {
		    playlistExpandable = Playlist.isExpandable(
			    this, R.array.Audio77142_track_types, R.array.Audio77142_track_files
		    );
			if (playlistExpandable) {
				needRefreshAction = true;
				// 60 * 60 * 24 * 1000 is 86,400,000 milliseconds, one day. When a track
				// information dialog was open or being fetched, a maximum age of 0 is passed
				// instead.
				long maxAge = 60 * 60 * 24 * 1000;
				if (showingTrackInfo || restoringTrackInfo) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistExpander(this)
					.setFolder("Audio77142/playlist_510450_442089_77142")
					.setTracks(
						this,
						R.array.Audio77142_track_files,
						R.array.Audio77142_track_titles,
						R.array.Audio77142_track_descriptions,
						R.array.Audio77142_track_types
					)
					.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
					.setPlayOrder(getPlayOrderPref())
					.setRepeatMode(getRepeatModePref())
					.setClassName(getClass().getName())
					.build()
				;
				refreshList(lv);
			}
		} else if (savedInstanceState == null) {
			playlistExpandable = Playlist.isExpandable(
				this, R.array.Audio77142_track_types, R.array.Audio77142_track_files
			);
			needRefreshAction = playlistExpandable;
			if (Audio77142_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		} else if (Audio77142_PlaylistManager.isExpanding(this)) {
			showProgress();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ServiceHelper.initialize(this);
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Adds entries only for a valid playlist index. Each entry stores the raw list position as its
	 * item id, and onContextItemSelected adds listOffset back. The track-info entry appears only
	 * when an item exists, and the ringtone entry only on devices with a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(
					6,
					info.position,
					0,
					R.string.audio_context_menu_track_info
				);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (allowRingtone && hasTelephony()) {
				menu.add(
					1,
					info.position,
					0,
					R.string.audio_context_menu_ringtone
				);
			}
			if (allowNotification) {
				menu.add(
					2,
					info.position,
					0,
					R.string.audio_context_menu_notification_sound
				);
			}
			if (allowAlarm) {
				menu.add(
					3,
					info.position,
					0,
					R.string.audio_context_menu_alarm_sound
				);
			}
			if (allowShare) {
				menu.add(
					4,
					info.position,
					0,
					R.string.audio_context_menu_share
				);
			}
		}
	}

	/**
	 * Id 0 is the about dialog, id 2 the track information dialog and id 3 the indeterminate
	 * "getting track info" dialog. The id 2 view is kept in trackInfoView so that onPrepareDialog
	 * and onSaveInstanceState can reach its fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetLoadingOnClick(this))
					.setOnCancelListener(new ResetLoadingOnCancel(this))
					.create();
				break;
			case 3:
				ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelLoadingOnCancel(this));
                dialog = pd;
                break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share provider gets its history file and an intent built now, so the share text reflects
	 * the state at menu creation. The refresh item is kept only when needRefreshAction is set, and
	 * a progress request that arrived earlier is shown on it right away.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (allowShareHistory) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider) (shareItem.getActionProvider());
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info fetch, stops the blink timer, drops the service reference and
	 * clears the frosting drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		progressTimer.stop();
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Negative playlist indexes are ignored; any other index starts that track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int offset = position + listOffset;
		if (offset >= 0) {
			playTrack(offset);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle choices return false even after they are handled, so they also pass through to
	 * ThemeHelper and the superclass. Repeat choices are handled only when a playlist exists.
	 * Go-to-current scrolls to the service's current track in this playlist, adjusted by
	 * listOffset, and otherwise shows a toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		final int itemId = item.getItemId();
		switch (itemId) {
			case R.id.stop:
				if (audioService != null) {
					final Intent intent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass()
					);
					startService(intent);
				}
				result = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so that refreshList can restore it once the
				// expanded playlist arrives.
				saveListState();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;
			case R.id.shuffle_mode_on:
				setPlayOrder(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlayOrder(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)  {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)  {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)  {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null && audioService != null && audioService.hasCurrentTrack()
						&& playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					result = true;
					break;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
		}
		if (! result) {
			result = ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListState();
		retained = false;
	}

	/**
	 * For id 2, each optional field shows its heading, divider line and text only when the field
	 * is non-empty, and a missing title shows track_has_no_title. For id 3, this is where the
	 * fetch starts. Live streams are queried by URI, bundled assets are read from folder plus "/"
	 * plus URI, and other items are fetched remotely.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv2 = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv2 != null) {
						if ((trackTitle != null) && (trackTitle.length() > 0)) {
							tv2.setText(trackTitle);
						} else {
							tv2.setText(getString(R.string.track_has_no_title));
						}
					}
					View v1 = trackInfoView.findViewById(R.id.artist_heading);
					View v2 = trackInfoView.findViewById(R.id.artist_line);
					tv2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if ((trackArtist != null) && (trackArtist.length() > 0)) {
						if (v1 != null) {
							v1.setVisibility(View.VISIBLE);
						}
						if (v2 != null) {
							v2.setVisibility(View.VISIBLE);
						}
						if (tv2 != null) {
							tv2.setText(trackArtist);
							tv2.setVisibility(View.VISIBLE);
						}
					} else {
						if (v1 != null) {
							v1.setVisibility(View.GONE);
						}
						if (v2 != null) {
							v2.setVisibility(View.GONE);
						}
						if (tv2 != null) {
							tv2.setVisibility(View.GONE);
						}
					}
					v1 = trackInfoView.findViewById(R.id.album_heading);
					v2 = trackInfoView.findViewById(R.id.album_line);
					tv2 = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
						if (v1 != null) {
							v1.setVisibility(View.VISIBLE);
						}
						if (v2 != null) {
							v2.setVisibility(View.VISIBLE);
						}
						if (tv2 != null) {
							tv2.setText(trackAlbum);
							tv2.setVisibility(View.VISIBLE);
						}
					} else {
						if (v1 != null) {
							v1.setVisibility(View.GONE);
						}
						if (v2 != null) {
							v2.setVisibility(View.GONE);
						}
						if (tv2 != null) {
							tv2.setVisibility(View.GONE);
						}
					}
					v1 = trackInfoView.findViewById(R.id.year_heading);
					v2 = trackInfoView.findViewById(R.id.year_line);
					tv2 = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackYear != null) && (trackYear.length() > 0)) {
						if (v1 != null) {
							v1.setVisibility(View.VISIBLE);
						}
						if (v2 != null) {
							v2.setVisibility(View.VISIBLE);
						}
						if (tv2 != null) {
							tv2.setText(trackYear);
							tv2.setVisibility(View.VISIBLE);
						}
					} else {
						if (v1 != null) {
							v1.setVisibility(View.GONE);
						}
						if (v2 != null) {
							v2.setVisibility(View.GONE);
						}
						if (tv2 != null) {
							tv2.setVisibility(View.GONE);
						}
					}
					v1 = trackInfoView.findViewById(R.id.shoutcast_heading);
					v2 = trackInfoView.findViewById(R.id.shoutcast_line);
					tv2 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackShoutcast != null) && (trackShoutcast.length() > 0)) {
						if (v1 != null) {
							v1.setVisibility(View.VISIBLE);
						}
						if (v2 != null) {
							v2.setVisibility(View.VISIBLE);
						}
						if (tv2 != null) {
							tv2.setText(trackShoutcast);
							tv2.setVisibility(View.VISIBLE);
						}
					} else {
						if (v1 != null) {
							v1.setVisibility(View.GONE);
						}
						if (v2 != null) {
							v2.setVisibility(View.GONE);
						}
						if (tv2 != null) {
							tv2.setVisibility(View.GONE);
						}
					}
					v1 = trackInfoView.findViewById(R.id.description_heading);
					v2 = trackInfoView.findViewById(R.id.description_line);
					tv2 = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackDescription != null) && (trackDescription.length() > 0)) {
						if (v1 != null) {
							v1.setVisibility(View.VISIBLE);
						}
						if (v2 != null) {
							v2.setVisibility(View.VISIBLE);
						}
						if (tv2 != null) {
							tv2.setText(trackDescription);
							tv2.setVisibility(View.VISIBLE);
							final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								sv.post(new ScrollToLyricsTask(this, sv));
							}
						}
					} else {
						if (v1 != null) {
							v1.setVisibility(View.GONE);
						}
						if (v2 != null) {
							v2.setVisibility(View.GONE);
						}
						if (tv2 != null) {
							tv2.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			if (pendingItem != null) {
				AudioItem item = pendingItem;
				if (item.getTrackType().isLiveStream()) {
					pendingItem = item;
					MetadataDialogListener22 callback = new MetadataDialogListener22(this, item);
					final StreamInfoTask task = new StreamInfoTask(callback);
					infoTask = task;
					task.execute(item.getUri());
				} else {
					pendingItem = item;
					TrackInfoCallback9 callback = new TrackInfoCallback9(this, item);
					if (item.isAsset()) {
						final MetadataLoadTask task = new MetadataLoadTask(callback);
						infoTask = task;
						try {
							String itemSource = item.getUri();
							// Example: folder "F" and URI "a.mp3" open the asset "F/a.mp3". An
							// empty folder leaves the URI unchanged.
							final String folder = playlist != null ? playlist.getFolder() : "Audio77142/playlist_510450_442089_77142";
							if ((folder != null) && (! "".equals(folder))) {
								itemSource = folder + "/" + itemSource;
							}
							final AssetFileDescriptor afd = getAssets().openFd(itemSource);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoTask2(this, item));
							}
						}
					} else {
						final RemoteInfoTask task = new RemoteInfoTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				handler.post(new TrackInfoErrorToast(this));
			}
		}
	}

	/**
	 * Checks the submenu entry that matches the stored shuffle and repeat preferences each time
	 * the menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			final SubMenu subMenu = shuffleModeItem.getSubMenu();
			if (subMenu != null) {
				int id = R.id.shuffle_mode_on;
				if (getPlayOrderPref() == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				}
				final MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		final MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			final SubMenu subMenu = repeatModeItem.getSubMenu();
			if (subMenu != null) {
				final RepeatMode aRepeat = getRepeatModePref();
				int id = R.id.repeat_mode_off;
				switch (aRepeat) {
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
				final MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable lists, an EXPANDED status triggers a new expansion and a SAVED status reloads
	 * the stored playlist with a one-day age limit. Any other status does nothing here.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Audio77142_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(60 * 60 * 24 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	/**
	 * The saved list state is applied once and then dropped, so later resumes keep the user's
	 * current scroll.
	 */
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
		retained = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The dialog scroll offset is read from the live view only while the dialog shows; otherwise
	 * the last stored value is saved. pendingItem is written only when it is non-null, which
	 * matches the null check in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			final View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				scrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless a bind already exists or is pending, binds the cache service,
	 * and registers the three receivers only when they are not already registered. It then
	 * refreshes the seek bar from any service state that is already known.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if ((! serviceBound) && (! bindRequested)) {
			bindRequested = true;
			final Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.audio.action.START",
				null,
				this,
				AudioService.class
			);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (! audioBound) {
			audioBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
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
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77142.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the cache pass, unbinds both services and unregisters all three receivers. Clearing
	 * titleView and seekBar forces them to be looked up again after the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (! Audio77142_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		if (serviceBound || bindRequested) {
			// Unbinding also runs when only a bind was requested, because bindService registers
			// the connection even before it connects.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioBound) {
			unbindService(cacheConnection);
			audioBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		titleView = null;
		seekBar = null;
		hideProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves.
	}
}
