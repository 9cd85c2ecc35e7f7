/*
 * Runs a list-style audio player screen that shows a playlist of tracks and drives playback by
 * sending action intents to a bound playback service, with a second bound service handling cached
 * downloads. The playlist is built straight from resource arrays, or, when it is expandable, it is
 * loaded, expanded and saved as JSON by a separate playlist-manager service that reports back
 * through broadcasts, which receivers registered in onStart and dropped in onStop pick up. Shuffle
 * and repeat modes are kept in a shared preferences file and pushed into both the shown playlist
 * and the service's playlist. Track details are fetched by background tasks behind a progress
 * dialog and shown in a details dialog whose values survive recreation through the saved-state
 * bundle. Static package-level helpers near the end give other classes in the package access to
 * private steps such as refreshing the list, adopting a playlist or resetting the seek bar.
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
 * Acts as its own click listener, so the play, pause, previous and next buttons and the shuffle
 * and repeat boxes all go to onClick, which branches on the view id.
 */
public class Audio77171 extends SherlockListActivity implements View.OnClickListener {
	private Audio77171AudioServiceReceiver audioServiceReceiver;
	private Audio77171SetRingtoneReceiver setRingtoneReceiver;
	private Audio77171PlaylistManagerReceiver playlistManagerReceiver;
	private static boolean sFirstRun = true;
	/**
	 * Stays -1 until onCreate resolves it through ThemeHelper; it is then passed to every theming
	 * call and to the app-title fallback used in share text.
	 */
	int themeIndex = -1;
	String statusText;
	private int displayRotation = -1;
	/**
	 * Replaced in onStart with the type read from PodcastPreferences, so this initial value only
	 * holds until the first start.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private static HomeUpHelper sBannerFactory = new HomeUpHelper();
	/**
	 * A single Toast reused by showMessage, so each new mode message changes the text of the one
	 * toast instead of creating a new toast per click.
	 */
	private Toast toast = null;
	/**
	 * Holds the result of binding the cache service in onStart; onStop unbinds cacheConnection
	 * only while this is true, then clears it.
	 */
	boolean serviceStarted;
	boolean serviceConnected = false;
	/**
	 * Set as soon as a bind to the playback service is issued, before any connection callback, so
	 * onStart does not bind twice; onStop unbinds when either this or serviceConnected is set.
	 */
	private boolean bindRequested = false;
	/**
	 * Records that a refresh spinner was requested while no refresh menu item existed yet;
	 * onCreateOptionsMenu shows the spinner once the item is created, and the flag is carried
	 * across recreation in the bundle.
	 */
	private boolean refreshInProgress;
	/**
	 * True while the track-details dialog (id 2) is meant to be shown; onPrepareDialog fills the
	 * dialog only in that case, and onSaveInstanceState saves the scroll offset only then.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	/**
	 * When true, the next refreshListAdapter call may start track 0; onCreate resets it to false
	 * and refreshListAdapter clears it after acting.
	 */
	boolean pendingReload;
	String trackInfoDescription;
	/**
	 * The item whose details are being fetched behind the progress dialog; saved under
	 * "GettingTrackInfo" so that after recreation onCreate knows a fetch was underway.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Offset between list rows and playlist indexes: row positions have it added to become
	 * playlist indexes, and goto_current_track subtracts it to go back.
	 */
	private int listOffset;
	/**
	 * List scroll state handed from onRestoreInstanceState to onResume, where it is applied once
	 * and then cleared.
	 */
	private Parcelable listState;
	private boolean retainingConfig;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * These four flags gate the ringtone, notification, alarm and share context-menu entries both
	 * when the menu is built and when an entry is picked; shareMenuEnabled gates the action-bar
	 * share provider.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Null until the options menu is built with a refresh entry, and null again when that entry is
	 * removed; the spinner methods check it before touching the action view.
	 */
	private MenuItem refreshMenuItem;
	private View trackInfoView;
	AudioService audioService;
	AudioCacheService audioCacheService;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	SeekBar seekBar;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Created along with the activity, so runnables posted to it from onPrepareDialog run on the
	 * activity's thread.
	 */
	final private Handler mainHandler = new Handler();
	InfoTask trackInfoTask;
	private CacheSyncTaskLegacy playlistLoadTask;
	Playlist playlist;
	PlaylistLoader trackInfoRequest;
	boolean blinkVisible = false;
	
	/**
	 * Callback for the playback-service bind made in onStart or playTrackAt; it keeps a reference
	 * to this activity.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection11(this);
	
	/**
	 * Callback for the cache-service bind made in onStart.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection31(this);
	
	/**
	 * Builds the share or status line for one item, wrapped in the listening_to format
	 * string unless empty, as for a null item. Title "T", album "B", year "2001", no artist gives "T (B,
	 * 2001)". A stream also gets " " plus its URI appended.
	 */
	private String describeTrack(final AudioItem item) {
		String result = "";
		if (item != null) {
			result = item.getTitle();
			if (result != null && result.length() > 0) {
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String year = item.getYear();
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				// The parenthesised part joins album, artist and year, each only if present, with
				// ", ": no album, artist "A" and year "1999" give " (A, 1999)".
				if (hasAlbum || hasArtist || hasYear) {
					result += " (";
					if (hasAlbum) {
						result += album;
						if (hasArtist) {
							result += ", " + artist;
						}
						if (hasYear) {
							result += ", " + year;
						}
					}
					else if (hasArtist) {
						result += artist;
						if (hasYear) {
							result += ", " + year;
						}
					}
					else if (hasYear) {
						result += year;
					}
					result += ")";
				}
				// The URI is appended only for items flagged with isUriShared, with one space
				// before it when text already exists.
				if (item.isUriShared()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			}
			else {
				final String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					result = item.getUri();
				}
				else {
					result = "";
				}
			}
		}
		// Empty text, including the null-item case, stays empty here so callers can substitute
		// their own fallback.
		result = result.length() > 0 ? this.getString(R.string.listening_to, result) : "";
		return result;
	}
	
	/**
	 * Checks, in this order, that external storage is mounted, that a playlist exists, that the
	 * position is valid, that the track is not a live stream and, for ringtones only, that the
	 * device has phone hardware; each failure shows a long toast. On success SetRingtoneService
	 * gets the item, playlist folder and type, and its outcome arrives as a RINGTONE_SET or ERROR
	 * broadcast handled by setRingtoneReceiver. The type must be one of the three RingtoneManager
	 * types because ringtoneTypeLabel throws for any other.
	 */
	private void setAsRingtone(final int position, final int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				final AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						final String toastText = this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeLabel(type));
						Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
					}
					else if (isTelephonyAvailable() == false && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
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
			final String toastText = this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeLabel(type));
			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing a maximum age in
	 * milliseconds. onCreate passes 0 while a track-details dialog is being restored and one day
	 * (86400000) otherwise; onRestart passes one day. The answer comes back as a PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void startPlaylistLoad(final long maxAge) {
		final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77171.PlaylistManager.action.LOAD", null, this, Audio77171_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77171_playlist.json");
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and later only swaps in the current playlist, keeping
	 * the same adapter. playTrackAt reads items through this adapter, so it needs this method to
	 * have run at least once.
	 */
	private void refreshListAdapter(final ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77171));
			}
			else {
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// These are the activity-private preferences written by savePlaybackState, separate
			// from the shared "AudioActivity" file that holds the shuffle and repeat modes.
			final SharedPreferences en = getPreferences(MODE_PRIVATE);
			if (en != null) {
				final int listIndex = en.getInt("listIndex", 0);
				final int listTop = en.getInt("listTop", 0);
				// Restores the top row and its pixel offset; savePlaybackState storing index 12
				// and top -30 brings row 12 back with 30 pixels scrolled above the list edge.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// After a reload, track 0 starts only if the service is idle, or if it is active on a
			// different playlist; a service already active on this same playlist keeps playing.
			// The flag is cleared either way, so this happens at most once per reload.
			if (pendingReload && playlist != null && audioService != null) {
				final boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()) {
					playTrackAt(0);
				}
				else if (audioService.isActive() && samePlaylist == false) {
					playTrackAt(0);
				}
				pendingReload = false;
			}
		}
	}
	
	private void updateShuffleIcon(final PlayOrder playOrder) {
		final ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			// Only SHUFFLE gets the "on" icon; SEQUENTIAL and any other order show "off".
			switch (playOrder) {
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
	 * Applies the order to the shown playlist and to the playlist the service is playing, which
	 * may be a different object. In shuffle mode the shown playlist is always reshuffled, but the
	 * service's playlist is reshuffled only when its order does not already match the shown one,
	 * so a playlist that already has the freshly shuffled order is not shuffled a second time. The
	 * mode is then written to preferences, where getPlaylistMode reads it first.
	 */
	private void setPlaylistMode(final PlayOrder playOrder, final String message) {
		Playlist playingPlaylist = null;
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			playingPlaylist = audioService.getPlaylist();
		}
		if (playingPlaylist != null) {
			playingPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				if (playlist == null || playingPlaylist.hasSameOrder(playlist) == false) {
					playingPlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(playOrder);
		final SharedPreferences prefs = this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor en = prefs.edit();
			if (en != null) {
				en.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes synchronously, so a getPlaylistMode call right after this sees the
				// new value.
				en.commit();
			}
		}
		// The options-menu paths pass null, so only the toggle box shows a toast.
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}
	
	private void updateRepeatIcon(final RepeatMode repeatMode) {
		final ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			// Any mode other than ONE_TRACK or ALL_TRACKS shows the "off" icon.
			switch (repeatMode) {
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
	
	/**
	 * Sets the mode on the service and on the shown playlist separately, updates the icon and
	 * saves the mode name, which getRepeatMode reads back before anything else.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		final SharedPreferences prefs = this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor en = prefs.edit();
			if (en != null) {
				en.putString("REPEAT_MODE", repeatMode.name());
				en.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}
	
	private void showMessage(final String message) {
		if (message != null && message.length() > 0) {
			// The toast is made lazily with empty text; the real message is set on every call
			// before show.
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
	 * The pause button shows only when the service reports playing and is playing this screen's
	 * playlist; with another playlist playing, the play button is shown instead even though audio
	 * is running.
	 */
	private void updatePlayPauseButtons(final boolean isPlaying) {
		final boolean playlistPlaying = isPlaying && isPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playlistPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playlistPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Marks the index as current, then hands this playlist to the service with auto-advance turned
	 * off and sends the play action with the track index. Clearing trackTitleView makes the next
	 * updateSeekBar look the title view up again and reload the now-playing text from the service.
	 * When no connection exists yet it binds, leaving the seek bar to be updated later; otherwise
	 * it updates the seek bar now.
	 */
	private void playTrackAt(final int index) {
		if (playlist != null) playlist.setCurrentIndex(index);
		// getListAdapter must already return an adapter here, which refreshListAdapter sets up.
		final AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoAdvance(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
			startService(intent);
			this.trackTitleView = null;
			if (serviceConnected == false) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	private void setTotalTimeText(final String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)this.findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display label for toast text; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeLabel(final int ringtoneType) {
		String result = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}
	
	private void setCurrentTimeText(final String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)this.findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Stores the text in statusText as well, which onSaveInstanceState saves and onCreate restores
	 * by calling this again.
	 */
	final void setTrackTitle(final String text) {
		this.statusText = text;
		if (this.trackTitleView == null) {
			trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Builds a playlist with folder, background, modes and class name but no tracks, publishes it
	 * through the manager's static setCurrentPlaylist and asks the manager to expand it from the
	 * resource arrays and save it to the JSON file. The spinner runs until the manager's broadcast
	 * arrives. If the builder returns null, a toast is shown and the list is refreshed with the
	 * playlist already held.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77171.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77171_PlaylistManager.class);
		Playlist p = null;
		p = new PlaylistExpander(this).setFolder("Audio77171/playlist_510450_442089_77171").setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
		if (p != null) {
			Audio77171_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77171_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77171_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77171_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77171_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77171_playlist.json");
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			final ListView list = getListView();
			refreshListAdapter(list);
		}
	}
	
	final RepeatMode getRepeatMode() {
		RepeatMode r = null;
		final SharedPreferences prefs = this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// The stored mode wins and a missing key reads as OFF; valueOf throws
			// IllegalArgumentException on a stored name that is not a RepeatMode constant.
			r = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (r == null) {
			if (playlist != null) {
				r = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				r = audioService.getRepeatMode();
			}
			else {
				r = RepeatMode.OFF;
			}
		}
		return r;
	}
	
	final PlayOrder getPlaylistMode() {
		PlayOrder r = null;
		final SharedPreferences prefs = this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// The stored order wins and a missing key reads as SEQUENTIAL; valueOf throws
			// IllegalArgumentException on an unknown stored name.
			r = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (r == null) {
			if (playlist != null) {
				r = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				r = audioService.getPlayOrder();
			}
			else {
				r = PlayOrder.SEQUENTIAL;
			}
		}
		return r;
	}
	
	/**
	 * Stores the first visible row and the top offset of its view for refreshListAdapter to
	 * restore, and, when a playlist exists, its state name and current index. An empty list has no
	 * child view, so the offset falls back to 0.
	 */
	private void savePlaybackState() {
		final int listIndex = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int listTop = (v == null) ? 0 : v.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor en = prefs.edit();
			if (en != null) {
				en.putInt("listIndex", listIndex);
				en.putInt("listTop", listTop);
				if (playlist != null) {
					en.putString("playerState", playlist.getState().name());
					en.putInt("currentTrack", playlist.getCurrentIndex());
				}
				en.commit();
			}
		}
	}
	
	/**
	 * True only when both the service and a playlist exist and the service's playlist matches this
	 * one; transport buttons use it to decide between commanding the service and just moving the
	 * selection.
	 */
	final boolean isPlaylistPlaying() {
		boolean result = false;
		if (audioService != null && this.playlist != null) {
			result = playlist.matches(audioService.getPlaylist());
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// LifecycleHelper is told before super, since super finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(final View v) {
		if (v != null) {
			final int id = v.getId();
			// Play hands the playlist to the service first, so pressing play after browsing starts
			// this screen's current track, or track 0 with no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					startService(i);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.prev) {
				// When the service is playing this playlist, the service moves to the previous
				// track; otherwise only the shown playlist's current index moves and the adapter
				// redraws, without starting playback.
				if (isPlaylistPlaying()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					final BaseAdapter a = (BaseAdapter)getListAdapter();
					if (a != null) {
						a.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				// Same split as previous: service command when this playlist is playing, otherwise
				// a manual move of the selection and a redraw.
				if (isPlaylistPlaying()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					final BaseAdapter a = (BaseAdapter)getListAdapter();
					if (a != null) {
						a.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// The toggle reads the persisted mode rather than the playlist's own order, so the
				// box flips whatever was last saved.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Each click moves one step through OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
				// with a toast naming the new mode.
				final RepeatMode repeatMode = getRepeatMode();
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
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean result = false;
		final int id = item.getItemId();
		if (id != -1) {
			final int position = id + listOffset;
			final int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						final AudioItem item1 = playlist.getItem(position);
						if (item1 != null) {
							String statusText = describeTrack(item1);
							if (statusText.length() == 0) {
								// With nothing to describe, the share text falls back to
								// "listening to" plus the activity title.
								statusText = this.getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				result = true;
				break;
			case 6:
				if (playlist != null) {
					final AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						item1.getTrackType().isLiveStream();
						this.pendingTrackInfoItem = item1;
						// Showing dialog 3 lets onPrepareDialog pick up pendingTrackInfoItem and
						// start the matching fetch task.
						this.showDialog(3);
					}
				}
				result = true;
				break;
			case 11:
				if (playlist != null) {
					final AudioItem item1 = playlist.getItem(position);
					// Groups 11 and 12 differ only in the autoplay flag; both skip live streams
					// and items that are not downloadable. With the cache service bound, its
					// method is called directly; otherwise a DOWNLOAD intent starts it.
					if (item1 != null && item1.isDownloadable() && !item1.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item1.getUri(), false, true);
						}
						else {
							final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item1.getUri());
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			case 12:
				if (playlist != null) {
					final AudioItem item1 = playlist.getItem(position);
					if (item1 != null && item1.isDownloadable() && !item1.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item1.getUri(), false, false);
						}
						else {
							final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item1.getUri());
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					final AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						audioCacheService.cancelDownload(item1.getUri());
					}
				}
				result = true;
				break;
			case 14:
				playTrackAt(position);
				result = true;
				break;
			case 15:
				playTrackAt(position);
				result = true;
				break;
			case 16:
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service is playing, so they never interrupt a different track.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoAdvance(false);
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoAdvance(false);
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean needsRedraw = false;
					// On the playing track this seeks to 0 and resets the stored progress; on any
					// other track only the cache service's stored progress is reset. The list
					// redraws in both cases.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						needsRedraw = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
						needsRedraw = true;
					}
					if (needsRedraw) {
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				result = true;
				break;
			case 19:
				if (playlist != null) {
					final AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						if (audioCacheService != null) {
							// Deletes through the bound cache service when one exists, otherwise
							// through a DELETE intent carrying the URI.
							audioCacheService.deleteCachedFile(item1.getUri());
						}
						else {
							final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item1.getUri());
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
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controls are a ViewStub; NO_ID as the inflated id leaves the inflated view with the
		// id it has in its layout.
		setContentView(R.layout.audio_list);
		ViewStub m = (ViewStub)findViewById(R.id.music_controls);
		if (m != null) {
			m.setLayoutResource(R.layout.music_controls);
			m.setInflatedId(View.NO_ID);
			View mc = m.inflate();
			if (mc == null) {
				m.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView)mc.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure is ignored and the title keeps its layout color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {}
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
		ImageButton btn = (ImageButton)findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (ImageButton)findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		boolean showingRestoredTrackInfo = false;
		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, sBannerFactory.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}
		final ListView list = getListView();
		// Long-press on a row then goes through onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(list);
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			int color = 0x7f333333;
			frosting.setBackgroundColor(color);
		}
		// On recreation, a fetch that was underway (a saved pendingTrackInfoItem) counts as
		// showing track info even if the dialog flag was false, which matters for the maxAge
		// choice below.
		if (savedInstanceState != null) {
			final boolean restoredShowing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			showingRestoredTrackInfo = pendingTrackInfoItem != null ? true : restoredShowing;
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
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// A fresh onCreate never auto-starts a track; only code that sets pendingReload later can.
		pendingReload = false;
		// When the manager is idle, an expandable playlist is loaded through the manager, and a
		// fixed playlist is built from the resource arrays at once and shown.
		if (Audio77171_PlaylistManager.isLoadingOrExpanding(this) == false) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio77171_track_types, R.array.Audio77171_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = 0;
				// Example: normal start gives maxAge 86400000, a one-day limit, while restoring a
				// details dialog gives 0.
				if (showingTrackInfo == false && showingRestoredTrackInfo == false) {
					maxAge = 86400000;
				}
				startPlaylistLoad(maxAge);
			}
			else {
				playlist = new PlaylistExpander(this).setFolder("Audio77171/playlist_510450_442089_77171").setTracks(this, R.array.Audio77171_track_files, R.array.Audio77171_track_titles, R.array.Audio77171_track_descriptions, R.array.Audio77171_track_types).setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
				this.refreshListAdapter(list);
			}
		}
		else {
			// While the manager is already busy, no new load starts; on a first start the
			// expandability is recomputed, and on recreation the values restored from the bundle
			// are kept. The spinner appears only for an expansion in progress.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio77171_track_types, R.array.Audio77171_track_files);
				needRefreshAction = this.playlistExpandable;
			}
			if (Audio77171_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		// Volume keys then adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
		ServiceHelper.initialize(this);
		final Display d = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			displayRotation = d.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		final int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isTelephonyAvailable()) {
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
	protected Dialog onCreateDialog(final int id) {
		Dialog result = null;
		switch (id) {
		case 0:
			result = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			final LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can reach its fields and scroll view.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener11(this)).setOnCancelListener(new DialogCancelListener12(this)).create();
			break;
		case 3:
			final ProgressDialog progressDialog = new ProgressDialog(this);
			result = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadTaskCancelListener(this));
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is fixed when the menu is built; picking the share item
					// through onOptionsItemSelected builds a fresh one instead.
					final Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh entry stays only when needRefreshAction is set; a spinner requested before
		// the menu existed is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshSpinner();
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
		final AudioService audioService = this.audioService;
		// A running details task is cancelled with interruption allowed and its item dropped, so
		// no result arrives for a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		progressBlinker.stop();
		this.audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		final int index = position + listOffset;
		// A negative index, possible only with a negative listOffset, is ignored.
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		final int id = item.getItemId();
		if (id == R.id.stop) {
			handled = true;
			if (audioService != null) {
				final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.refresh) {
			// The list position is saved before expanding so it can be restored when the expanded
			// playlist is shown.
			this.savePlaybackState();
			expandPlaylist();
			handled = true;
		}
		else if (id == R.id.share) {
			final Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
		}
		else if (id == R.id.shuffle_mode_on) {
			// The shuffle items leave handled false, so they are also passed to ThemeHelper and
			// then to super after the mode is set.
			setPlaylistMode(PlayOrder.SHUFFLE, null);
		}
		else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
		}
		else if (id == R.id.repeat_mode_off) {
			// The repeat items count as handled only when a playlist exists; without one they fall
			// through to ThemeHelper and super.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		}
		else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		}
		else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		}
		else if (id == R.id.goto_current_track) {
			// Scrolls only when the service has a current track on this playlist and the index is
			// valid, turning the playlist index into a row by subtracting listOffset; otherwise a
			// toast says there is no current track.
			final AudioService service = this.audioService;
			if (playlist != null && service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
					&& playlist.isValidIndex(playlist.getCurrentIndex())) {
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
			}
			else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
		}
		if (handled == false) {
			handled = ThemeHelper.onOptionsItemSelected(this, item);
		}
		if (handled == false) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saving on every pause lets refreshListAdapter restore the scroll position after any
		// recreation.
		savePlaybackState();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each optional section (artist, album, year, stream info, description) shows heading,
			// rule and text only when its value is non-empty and hides all three otherwise; an
			// empty title is replaced by a placeholder string.
			if (showingTrackInfo && this.trackInfoView != null) {
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (this.trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					}
					else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View rule = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (rule != null) {
						rule.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (rule != null) {
						rule.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				rule = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (rule != null) {
						rule.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (rule != null) {
						rule.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				rule = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (rule != null) {
						rule.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (rule != null) {
						rule.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				rule = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (rule != null) {
						rule.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (rule != null) {
						rule.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				rule = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (rule != null) {
						rule.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The runnable is posted to the scroll view instead of run here, so it
							// runs on a later turn of the UI thread after the new text has been
							// set.
							scrollView.post(new ScrollRunnable6(this, scrollView));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (rule != null) {
						rule.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Chooses the fetch by source: live streams go to StreamInfoTask with the URI, asset
			// tracks to MetadataLoadTask with an asset descriptor, everything else to
			// RemoteInfoTask with the URI. Each task reports to a listener bound to this activity
			// and the item.
			final AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					this.pendingTrackInfoItem = item;
					final StreamMetadataListener3 listener = new StreamMetadataListener3(this, item);
					final StreamInfoTask task = new StreamInfoTask(listener);
					this.trackInfoTask = task;
					task.execute(new String[] { item.getUri() });
				}
				else {
					this.pendingTrackInfoItem = item;
					final TrackInfoListener listener = new TrackInfoListener(this, item);
					if (item.isAsset()) {
						final MetadataLoadTask task = new MetadataLoadTask(listener);
						trackInfoTask = task;
						try {
							final String filesPath = item.getUri();
							// The asset path is folder plus "/" plus the item URI, so folder "F"
							// and URI "a.mp3" give "F/a.mp3"; an empty or null folder uses the URI
							// alone.
							final String folder = playlist != null ? playlist.getFolder() : "Audio77171/playlist_510450_442089_77171";
							String fileName;
							if (folder == null || "".equals(folder)) {
								fileName = filesPath;
							}
							else {
								fileName = folder + "/" + filesPath;
							}
							final AssetFileDescriptor afd = getAssets().openFd(fileName);
							task.execute(new AssetFileDescriptor[] { afd });
						}
						catch (final IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							this.pendingTrackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new TrackInfoDisplayRunnable(this, item));
							}
						}
					}
					else {
						final RemoteInfoTask task = new RemoteInfoTask(listener);
						this.trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (mainHandler != null) {
				// No pending item means nothing to fetch, so the error runnable is posted instead.
				mainHandler.post(new TrackInfoErrorRunnable10(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			final SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				// Checks the sub-item for the persisted shuffle mode so the radio group matches
				// what onClick and setPlaylistMode saved.
				final MenuItem subItem = shuffleMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			final SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				final RepeatMode mode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;
				// Any mode other than ONE_TRACK or ALL_TRACKS checks the "off" item.
				switch (mode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				final MenuItem subMenuItem = repeatMenu.findItem(itemId);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists resync on restart: an EXPANDED status reruns the expansion and
		// a SAVED status reloads with a one-day age limit; other statuses leave the playlist as it
		// is.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio77171_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000);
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
		if (listState != null) {
			// Applied here, after the list has been rebuilt, and cleared so a later resume does
			// not jump back.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration-change restart; onPause clears it again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is recorded only while the details dialog is showing; otherwise the
		// last value in trackInfoScrollY is not saved.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		// refreshInProgress is saved under the key it is read back from in onCreate, so a spinner
		// pending at rotation reappears on the new menu.
		outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		final ActionBar actionBar = getSupportActionBar();
		ThemeHelper.setActionBarTheme(actionBar, themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds the playback service only when no connection exists and no bind is pending;
		// playTrackAt and onStop keep the same flags.
		if (serviceConnected == false && bindRequested == false) {
			bindRequested = true;
			final Intent i = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (serviceStarted == false) {
			serviceStarted = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is made and registered only while its field is null, and onStop
		// unregisters it and nulls the field, so each start registers it once.
		if (audioServiceReceiver == null) {
			// Playback broadcasts: state, now-playing text, position, track change and error.
			final IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77171AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio77171SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			// Playlist-manager broadcasts for load success and failure, save, expansion and
			// errors.
			final IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77171.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77171.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77171.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77171.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio77171PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Syncs the seek bar, times and buttons with a service that may already be connected from
		// before.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on every stop unless the manager is already saving or
		// expanding.
		if (this.playlistExpandable && Audio77171_PlaylistManager.isSavingOrExpanding(this) == false) {
			this.savePlaylist();
		}
		// Cancels the cache-sync pass started by resetCacheState so it does not run past the stop.
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		// Unbinds when a bind was only requested as well as when it completed; both flags are then
		// reset for the next onStart.
		if (serviceConnected || bindRequested) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (serviceStarted) {
			unbindService(cacheConnection);
			serviceStarted = false;
		}
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// These views are looked up again on next use, so dropping them here means no stale
		// reference is used after a restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}
	
	/**
	 * Also clears refreshInProgress, so a spinner requested while the menu was missing is dropped
	 * too.
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * Timer driven by a blink runnable; started and stopped through startBlinking and
	 * stopBlinking, and stopped in onDestroy.
	 */
	ProgressTimer progressBlinker = new ProgressTimer(new BlinkRunnable16(this));
	
	/**
	 * Posted to the seek bar one second after each updateSeekBar call while playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable10(this);
	
	/**
	 * Looks the seek bar up on every call and enables it only while the service plays this
	 * screen's playlist. With a current track it sets the range to the duration, shows position
	 * and total time, with -1 for either shown as 0:00, and schedules seekUpdater after 1000 ms
	 * while audio plays. It also reloads the title when trackTitleView was cleared, installs a new
	 * change listener and updates the play and pause buttons.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormatter.format(pos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener17(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The playlist goes to the manager through the static setCurrentPlaylist rather than an intent
	 * extra, so it must be set before the service starts.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77171.PlaylistManager.action.SAVE", null, this, Audio77171_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77171_playlist.json");
		Audio77171_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Prefers the service's now-playing text, which is ignored when empty or equal to the "no
	 * track" string, plus the URI when the current item shares it. Without a service track it
	 * describes the shown playlist's current item. An empty result becomes "listening to" plus the
	 * activity title.
	 */
	private Intent createShareIntent() {
		String statusText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			statusText = audioService.getNowPlayingText();
			if (statusText == null || statusText.length() <= 0 || statusText.equals(getString(R.string.no_track))) {
				statusText = "";
			}
			else {
				statusText = this.getString(R.string.listening_to, statusText);
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShared()) {
				if (statusText.length() > 0) {
					statusText += " ";
				}
				statusText += item.getUri();
			}
		}
		else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				final AudioItem item = playlist.getCurrentItem();
				statusText = describeTrack(item);
			}
		}
		if (statusText.length() == 0) {
			statusText = this.getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeIndex));
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
		return shareIntent;
	}
	
	/**
	 * With the refresh item present the spinner shows at once and the pending flag is cleared;
	 * otherwise the flag defers it until onCreateOptionsMenu creates the item.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else {
			refreshInProgress = true;
		}
	}
	
	/**
	 * A device whose TelephonyManager reports PHONE_TYPE_NONE counts as having no telephony; when
	 * the manager is missing, telephony is assumed.
	 */
	private boolean isTelephonyAvailable() {
		boolean result = false;
		final TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				result = true;
			}
		}
		else {
			result = true;
		}
		return result;
	}
	
	static String formatTime(final int position) {
		return TimeFormatter.format(position);
	}
	
	static void refreshList(final Audio77171 audio, final ListView view) {
		audio.refreshListAdapter(view);
	}
	
	static boolean shouldTracePlayback() {
		return true;
	}
	
	static boolean isCached(final Audio77171 audio, final String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// path the cache service gives for that URI.
		return audio.audioCacheService != null && uri != null && uri.length() > 0 && new File(audio.audioCacheService.getFilePath(uri)).exists();
	}
	
	// Hands the given playlist to the player, keeping the track that is currently playing selected.
	static void adoptPlaylist(final Audio77171 audio, final Playlist playlist) {
		if (audio.audioService != null && playlist != null) {
			final Playlist current = audio.audioService.getPlaylist();
			if (current != null) {
				Playlist.checkState();
				// When the service already plays a playlist equal to the shown one, no index
				// remapping is done; when it plays one that does not match the new playlist, the
				// method returns and the service keeps its playlist.
				if (!current.isEqualTo(audio.playlist)) {
					if (!current.matches(playlist)) {
						return;
					}
					int index = current.getCurrentIndex();
					// The service playlist's index is kept only if it still points at the
					// service's current item; otherwise the item is searched in the new playlist
					// first as an item, then by URI. For example, a current item stored at index 4
					// before and index 2 after a reload moves the selection to 2.
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audio.audioService.getCurrentItem())) {
						final AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's playback state, and then the service adopts
				// it even when it had no playlist before.
				playlist.setState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.refresh();
		}
	}
	
	static void setPlaying(final Audio77171 audio, final boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}
	
	static boolean shouldTracePosition() {
		return false;
	}
	
	static boolean shouldTraceNowPlaying() {
		return true;
	}
	
	static AudioItem clearPendingTrackInfoItem(final Audio77171 audio) {
		audio.pendingTrackInfoItem = null;
		return null;
	}
	
	static boolean shouldTraceCache() {
		return false;
	}
	
	static int resetTrackInfoScroll(final Audio77171 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}
	
	static InfoTask clearTrackInfoTask(final Audio77171 audio) {
		audio.trackInfoTask = null;
		return null;
	}
	
	static void showCurrentTime(final Audio77171 audio, final String text) {
		audio.setCurrentTimeText(text);
	}
	
	static void stopBlinking(final Audio77171 audio) {
		// Does nothing until the time view has been looked up; otherwise it stops the timer and
		// makes the time visible again in case a blink had hidden it.
		if (audio.progressBlinker != null && audio.currentTimeView != null) {
			audio.progressBlinker.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	static void resetSeekBar(final Audio77171 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		// The time text resets to 0:00 even when no seek bar exists.
		audio.setCurrentTimeText("0:00");
	}
	
	static void startBlinking(final Audio77171 audio) {
		if (audio.progressBlinker != null) {
			audio.progressBlinker.start();
		}
	}
	
	static void refreshModeIcons(final Audio77171 audio) {
		// Icons follow the persisted modes, not the modes held by the playlists.
		audio.updateShuffleIcon(audio.getPlaylistMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}
	
	static void playFirstTrack(final Audio77171 audio) {
		audio.playTrackAt(0);
	}
	
	static boolean clearPendingReload(final Audio77171 audio) {
		audio.pendingReload = false;
		return false;
	}
	
	static PlaylistLoader clearTrackInfoRequest(final Audio77171 audio) {
		audio.trackInfoRequest = null;
		return null;
	}
	
	/**
	 * Starts a pass that brings the tracks' cache entries into line with connectivity and
	 * playback, once either service connects or the cache service goes away. A pass still running
	 * is cancelled.
	 */
	static void resetCacheState(final Audio77171 audio) {
		if (audio.playlistLoadTask != null) {
			audio.playlistLoadTask.cancel(true);
		}
		audio.playlistLoadTask = new CacheSyncTaskLegacy();
		// The task needs the activity reference before execute, since it works on this activity's
		// state while running.
		audio.playlistLoadTask.activity = audio;
		audio.playlistLoadTask.execute();
	}
}
