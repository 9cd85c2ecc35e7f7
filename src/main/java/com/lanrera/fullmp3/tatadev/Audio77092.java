/*
 * Shows a list of audio tracks with playback controls, and drives a playback service and a cache
 * service by binding to them and sending them start intents. The playlist is built straight from
 * array resources, or, when it is expandable, a separate playlist manager service loads, expands
 * and saves it and reports back through broadcasts. onStart binds both services and registers
 * three broadcast receivers, and onStop saves the playlist, unbinds and unregisters, so the
 * service fields can be null at other times and are checked before most uses. Shuffle and repeat
 * modes are kept in shared preferences and copied into the playlist and the service. The context
 * menu sets ringtones, shares tracks, shows track info in dialogs and manages cached downloads.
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

public class Audio77092 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog; any other id falls through to the
	 * superclass.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Group ids of the items that onCreateContextMenu adds. onContextItemSelected switches on the
	 * group, while the item id carries the list row position.
	 */
	private static final int GROUP_OPTIONS_RINGTONE = 1;
	private static final int GROUP_OPTIONS_NOTIFICATION_SOUND = 2;
	private static final int GROUP_OPTIONS_ALARM_SOUND = 3;
	private static final int GROUP_OPTIONS_SHARE = 4;
	private static final int GROUP_OPTIONS_TRACK_INFO = 6;

	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), passed to requestPlaylistLoad as the largest
	 * age a saved playlist may have.
	 */
	private static final long MILLIS_PER_DAY = 86400000L;
	
	/**
	 * -1 means the theme has not been looked up yet. onCreate resolves it once through ThemeHelper
	 * and reuses it for the action bar and share text.
	 */
	int themeId = -1;
	
	private static boolean defaultAutoplay = true;
	
	/**
	 * Static, so all instances share it. onCreate asks it whether home should act as up for the
	 * "list" screen.
	 */
	private static HomeUpHelper frostingHelper = new HomeUpHelper();
	
	/**
	 * The inflated body of the track info dialog, kept so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * The following fields hold the track info dialog state. They are written to the saved-state
	 * bundle and read back in onCreate, so an open dialog keeps its text and scroll position
	 * across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is set before
	 * showDialog(DIALOG_GETTING_TRACK_INFO), and onPrepareDialog reads it to start the lookup.
	 */
	AudioItem pendingInfoItem;
	InfoTask trackInfoTask;
	boolean showingTrackInfo;
	
	/**
	 * Overwritten in every onStart from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView frostingView;
	/**
	 * Null until it is built from resources in onCreate or handed over after the playlist manager
	 * loads it; callers check it before use.
	 */
	Playlist playlist;
	/**
	 * At most one cache refresh pass is kept. resetCacheState cancels the old one before starting
	 * another, and onStop cancels it.
	 */
	private CacheRefreshTask16 loadTask;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state taken in onRestoreInstanceState. onResume applies it once and then drops
	 * it.
	 */
	private Parcelable listState;
	/**
	 * One toast is reused, so repeated mode taps replace its text instead of queuing new toasts.
	 */
	private Toast toast = null;
	/**
	 * Last text given to setTrackTitle, saved and restored so the title survives recreation even
	 * if its view was missing.
	 */
	String statusText;
	
	/**
	 * Added to list row positions to get playlist indexes, and subtracted when going from an index
	 * back to a row.
	 */
	private int listOffset;
	
	/**
	 * True when the playlist must go through the playlist manager instead of being built from
	 * resources. It decides the save in onStop and the reload in onRestart.
	 */
	private boolean playlistIsExpandable;
	PlaylistLoader pendingTask;
	/**
	 * When true, restoreListState may start playback from track 0 and then clears it. onCreate
	 * resets it to false.
	 */
	boolean playbackSyncPending;
	
	/**
	 * The refresh menu item, kept only while needRefresh is true. Its action view becomes a
	 * spinner while playlist work runs.
	 */
	private MenuItem refreshItem;
	
	/**
	 * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
	 * show the spinner once the item is there.
	 */
	private boolean progressShowing;
	/**
	 * Decides whether the refresh item stays in the options menu.
	 */
	private boolean needRefresh;
	
	/**
	 * Both are null until their services connect. audioService is also cleared in onDestroy.
	 */
	AudioService audioService;
	AudioCacheService cacheService;

	/**
	 * Checks, in this order, that external storage is mounted, that a playlist exists, that the
	 * index gives an item, that the item is not a live stream and, for ringtones only, that the
	 * device reports a phone. Each failure shows a long toast. On success SetRingtoneService is
	 * started with the item, the playlist folder and the type, and its outcome comes back through
	 * the RINGTONE_SET and ERROR broadcasts registered in onStart. soundType must be one of the
	 * three RingtoneManager types, or getSoundTypeLabel throws on the paths that build a message.
	 */
	private void setItemAsSound(int i, int soundType) {
		String externalStorage = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorage)) {
			AudioItem audioItem = null;
			
			if (playlist != null) {
				// An invalid index leaves audioItem null, which ends in the "could not get
				// selected item" toast below.
				if (playlist.isValidIndex(i)) {
					audioItem = playlist.getItem(i);
				}
				if (audioItem != null) {
					// Live stream items are refused with a message that names the sound type.
					if (audioItem.getTrackType().isLiveStream()) {
						Toast toast = Toast.makeText(this, getString(
								R.string.unable_to_set_live_stream,
								getSoundTypeLabel(soundType)),
								Toast.LENGTH_LONG);
						toast.show();
					} else if (!hasPhoneService()
							&& (soundType == RingtoneManager.TYPE_RINGTONE)) {
						Toast toast = Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG);
						toast.show();
					} else {
						// call service to set ringtone
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						intent.putExtra(
								"com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE",
								soundType);
						startService(intent);
					}
				} else {
					Toast toast = Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					getSoundTypeLabel(soundType)), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis as the
	 * largest accepted age. The reply arrives as one of the PLAYLIST_* broadcasts registered in
	 * onStart.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77092.PlaylistManager.action.LOAD",
				null, this, Audio77092_PlaylistManager.class);
		intent.putExtra(
				"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
				"Audio77092_playlist.json");
		intent.putExtra(
				"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Attaches the playlist to the list adapter, creating the adapter on the first call and
	 * otherwise swapping its playlist. It then restores the scroll position that
	 * savePlaybackPosition stored. If playbackSyncPending is set, it starts track 0 when the
	 * service is idle, or when the service is active on a playlist that does not match this one.
	 * The parameter is only checked for null; getListView() is used for scrolling.
	 */
	void restoreListState(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio77092));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Both values default to 0, so with nothing saved the list opens at its first row.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (playbackSyncPending && playlist != null
					&& audioService != null) {
				// Example: the service is active on playlist B while this screen shows A, so
				// startAtBeginning is true and track 0 of A starts. If it is active on A, nothing
				// is restarted.
				boolean startAtBeginning = !(playlist.matches(audioService.getPlaylist()));
				if (audioService.isIdle()
						|| (audioService.isActive() && startAtBeginning)) {
					// kick off playback from the first track
					playTrackAt(0);
				}

				// Cleared whether or not playback started, so the sync runs once per request.
				playbackSyncPending = false;
			}
		}
	}

	/**
	 * Brings the playback service in line with a newly loaded playlist,
	 * keeping the current track and playback state when the service is
	 * already playing the same playlist.
	 */
	void syncActivePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				Playlist.checkState();
				// When the service holds a playlist that is not equal to this.playlist, the code
				// works out which track of newPlaylist is now playing before handing it over.
				if (!activePlaylist.isEqualTo(playlist)) {
					// If the service's playlist does not match the new one, the service is left
					// untouched.
					if (!activePlaylist.matches(newPlaylist)) {
						return;
					}
					int nowPlayingIndex = activePlaylist.getCurrentIndex();
					// The service's own index is kept only when it points at the item the service
					// reports as current. Otherwise the item is looked up in newPlaylist, first by
					// item and then by URI.
					if ((nowPlayingIndex == -1)
							|| !AudioItem.isSame(activePlaylist.getItem(nowPlayingIndex),
									audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							nowPlayingIndex = newPlaylist.indexOf(audioItem);
							if (nowPlayingIndex == -1) {
								nowPlayingIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							nowPlayingIndex = -1;
						}
					}
					// If the lookup fails, the index is -1 and newPlaylist keeps its own current
					// index.
					if (newPlaylist.isValidIndex(nowPlayingIndex)) {
						newPlaylist.setCurrentIndex(nowPlayingIndex);
					}
				}
				// newPlaylist takes over the service's playback state, including when the two
				// playlists are equal.
				newPlaylist.setState(audioService.getState());
			}
			// Reached also when the service had no playlist, so a fresh service gets newPlaylist
			// too.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service gives for it. Each call checks the file system.
	 */
	boolean isCached(String uri) {
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState() {
		if (loadTask != null) {
			// cancel(true) also interrupts the pass if it is running.
			loadTask.cancel(true);
		}
		// A task instance can execute only once, so each pass gets a new one that holds a
		// reference back to this activity.
		loadTask = new CacheRefreshTask16();
		loadTask.activity = this;
		loadTask.execute();
	}

	/**
	 * Shows the stored shuffle and repeat modes and the play or pause button.
	 */
	void syncPlaybackViews() {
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
	 * The track information lookup is over: drops its task and item.
	 */
	void resetTrackInfoDialog() {
		trackInfoTask = null;
		pendingInfoItem = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	void refreshTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	/**
	 * Writes the mode to this screen's playlist and to the service's playlist, updates the
	 * indicator, stores the mode in preferences, and shows toastText when it is non-empty.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastText) {

		// save the mode in the playlist
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			// Choosing shuffle reshuffles every time, even when the mode was already shuffle.
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		// if necessary, save the mode in the active playlist
		Playlist activePlaylist = (audioService != null) ? audioService.getPlaylist()
				: null;
		if (activePlaylist != null) {
			activePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service's playlist is shuffled separately only when there is no local
				// playlist, or when hasSameOrder reports that its order differs from the local
				// one.
				if ((playlist == null) || !(activePlaylist.hasSameOrder(playlist))) {
					activePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);

		// save the mode in preferences
		SharedPreferences prefs = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}

	}

	/**
	 * Same path as setPlaylistMode for repeat: the service and the local playlist both get the
	 * mode, then the indicator, the preference and the optional toast are updated.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		
		// save to the playback service
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		// save to the playlist
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		// store this as a preference
		SharedPreferences prefs = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
		
	}

	/**
	 * Reuses one toast instance. Empty or null text shows nothing.
	 */
	private void showToast(String toastText) {
		if ((toastText != null) && (toastText.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * mode must not be null, because a switch on a null enum throws NullPointerException. Any
	 * value other than SHUFFLE shows the "off" drawable.
	 */
	void updateShuffleIndicator(PlayOrder mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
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
	 * mode must not be null for the same reason. Values that are not listed show the "off"
	 * drawable.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the superclass, which may finish the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons. Play, pause and stop send service actions. Prev and next go to
	 * the service only while it plays this playlist; otherwise they move the local cursor. Shuffle
	 * toggles between two states, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					
					// Play always hands this screen's playlist to the service first, so it
					// switches the service to this playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent
							.putExtra(
									"com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
									(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent
							.putExtra(
									"com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE",
									0);
					startService(intent);
					
				}

			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(
							R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(
							R.string.audio_shuffle_is_off));					
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(
							R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(
					R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(
							R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * The item id is the list row, and listOffset turns it into a playlist index; an id of -1 is
	 * ignored. Groups 11 to 19 are handled here by number. A disabled feature flag still consumes
	 * the item without acting on it.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		// The item ID is the list position
		int id = item.getItemId();
		if (id != -1) {
			int position = listOffset + id;
			int groupId = item.getGroupId();
			switch (groupId) {

			case GROUP_OPTIONS_RINGTONE:
				if (ringtoneEnabled) {
					// set this item as the ringtone
					setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;

			case GROUP_OPTIONS_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					// set this item as the notification sound
					setItemAsSound(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;

			case GROUP_OPTIONS_ALARM_SOUND:
				if (alarmEnabled) {
					// set this item as the alarm sound
					setItemAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;

			case GROUP_OPTIONS_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist
								.getItem(position);
						if (audioItem != null) {
							String text = formatTrackLabel(audioItem);
							// formatTrackLabel returns an empty string for an item with neither
							// title nor URI, and then the share text names the activity title
							// instead.
							if (text.length() == 0) {
								text = getString(R.string.listening_to,
										ThemeHelper.getActivityTitle(this,
												themeId));
							}
							intent = new Intent(
									android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent
									.putExtra(
											android.content.Intent.EXTRA_TEXT,
											text);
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
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;

			case GROUP_OPTIONS_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingInfoItem = audioItem;
						// The framework creates the progress dialog once; onPrepareDialog then
						// starts the lookup for pendingInfoItem each time it is shown.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
				
			// Only downloadable items that are not live streams are fetched. When the cache
			// service is not bound, the same request goes out as a DOWNLOAD intent with AUTOPLAY
			// set to true, which also starts the service.
			case 11: // download the track and play it when done
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if ((audioItem != null) && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent
									.putExtra(
											"com.lanrera.fullmp3.tatadev.extra.FROM_URI",
											audioItem.getUri());
							intent
									.putExtra(
											"com.lanrera.fullmp3.tatadev.extra.AUTOPLAY",
											true);
							startService(intent);
						}
					}
				}
				
				handled = true;
				break;
				
			// Same as case 11 but with AUTOPLAY false. The bound call differs only in its third
			// argument.
			case 12: // download the track in the background
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if ((audioItem != null) && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent
									.putExtra(
											"com.lanrera.fullmp3.tatadev.extra.FROM_URI",
											audioItem.getUri());
							intent
									.putExtra(
											"com.lanrera.fullmp3.tatadev.extra.AUTOPLAY",
											false);
							startService(intent);
						}
					}
				}
				
				handled = true;
				break;
				
			// Cancelling needs the bound cache service; there is no intent fallback here.
			case 13: // stop a download
				if ((playlist != null) && (cacheService != null)) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				
				handled = true;
				break;
				
			case 14: // play the track
				playTrackAt(position);
				handled = true;
				break;

			case 15: // play the track
				playTrackAt(position);
				handled = true;
				break;

			// Acts only when the row is the current track of the playlist the service holds.
			// Auto-advance is switched off before pausing.
			case 16: // pause the current track
				if (audioService != null) {
					if ((playlist != null)
							&& (playlist.matches(audioService.getPlaylist())
									&& playlist.isCurrentIndex(position))) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				
				handled = true;
				break;

			case 17: // stop the current track
				if (audioService != null) {
					if ((playlist != null)
							&& (playlist.matches(audioService.getPlaylist())
									&& playlist.isCurrentIndex(position))) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				
				handled = true;
				break;

			// If the row is the track now playing, the player seeks to 0 and the stored progress
			// is cleared. For any other row only the stored progress is cleared, which needs the
			// bound cache service. The list is redrawn only when something changed.
			case 18: // reset the playback position
				if ((audioService != null) && (playlist != null)) {
					boolean refresh = false;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						// stop the service
						audioService.refresh();
						audioService.setAutoAdvance(false);
						// reset position
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist
									.getUri(position), 0);
						}
						refresh = true;
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist
									.getUri(position), 0);
							refresh = true;
						}
					}
					if (refresh) {
						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;

			case 19: // delete the cached file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem
									.getUri());
						} else {
							// queue service to delete this item
							Intent intent = new Intent(
									"com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent
									.putExtra(
											"com.lanrera.fullmp3.tatadev.extra.FROM_URI",
											audioItem.getUri());
							startService(intent);
						}
					}
				}
				
				handled = true;
				break;
			}

		}

		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;

	}

	/**
	 * Runs in this order: inflate the layout and the controls stub, wire the click listeners,
	 * theme the action bar, register the list for the context menu, restore saved fields, then get
	 * a playlist. The playlist is either requested from the manager, built from resources, or, if
	 * the manager is already busy, only a spinner is shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// initialize the playback controls
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(View.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controlsView
						.findViewById(R.id.track_title);
				if (titleView != null) {
					// A colour string that ColorParser rejects with IllegalArgumentException
					// leaves the default text colour.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		pauseButton = (ImageButton) findViewById(R.id.pause);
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

		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}

		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}

		ActionBar actionBar = getSupportActionBar();
		
		// Resolved once; a value already set is kept.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, frostingHelper
					.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// 0x7F333333 is dark grey 0x333333 with alpha 0x7F, that is 127 of 255, about half
			// opaque.
			background.setBackgroundColor(0x7F333333);
		}
		
		// Keys match those written in onSaveInstanceState. A saved title is shown at once, before
		// any playlist exists.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			pendingInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");				
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressShowing = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState
			.getBoolean("PlaylistIsExpandable");
		}
		playbackSyncPending = false;

		// If the manager is already loading or expanding, no second request is made.
		if (!(Audio77092_PlaylistManager.isLoadingOrExpanding(this))) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio77092_track_types, R.array.Audio77092_track_files);
			if (playlistIsExpandable) {
				needRefresh = true;
				// load the saved playlist; while track info is being shown
				// any saved copy is too old
				requestPlaylistLoad((!(showingTrackInfo)
						&& (pendingInfoItem == null)) ? MILLIS_PER_DAY : 0);
				
			} else {		
				// no need to expand the playlist, build it from the resources
		        playlist = new PlaylistExpander(this)
		        	.setFolder("Audio77092/playlist_510450_442089_77092")
		        	.setTracks(this,
		        			R.array.Audio77092_track_files,
		        			R.array.Audio77092_track_titles,
		        			R.array.Audio77092_track_descriptions,
		        			R.array.Audio77092_track_types)
					.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setClassName(this.getClass().getName())
					.build();
				restoreListState(listView);
			}
		} else {
			// The expandable flag is recomputed only on a fresh start; after recreation the saved
			// value is kept.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio77092_track_types, R.array.Audio77092_track_files);
				needRefresh = playlistIsExpandable;
			}

			if (Audio77092_PlaylistManager.isExpanding(this)) {
				// we are in the middle of expanding the playlist
				showPlaylistProgress();
			}
		}

		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ServiceHelper.initialize(this);

		// remember the display's rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			// Stays -1 when no display is returned.
			displayRotation = display.getRotation();
		}
		

	}

	/**
	 * menuInfo is cast to AdapterContextMenuInfo, which holds because only the list view is
	 * registered. Each item id is the row position, which onContextItemSelected turns back into an
	 * index. The ringtone item also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int selected = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(selected)) {
				AudioItem item = playlist.getItem(selected);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(GROUP_OPTIONS_TRACK_INFO, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && hasPhoneService()) {
					menu.add(GROUP_OPTIONS_RINGTONE, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(GROUP_OPTIONS_NOTIFICATION_SOUND, info.position,
							0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(GROUP_OPTIONS_ALARM_SOUND, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(GROUP_OPTIONS_SHARE, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * The framework creates each dialog once per id and reuses it; onPrepareDialog fills it every
	 * time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog
					.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to TaskCancelListener10 with this activity.
			progressDialog.setOnCancelListener(new TaskCancelListener10(
					this));
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
			// views.
			trackInfoView = factory.inflate(R.layout.audio_track_info,
					null);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogDismissListener4(this)).setOnCancelListener(
							new DialogCancelListener19(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id); // let superclass create the
												// dialog.
			break;
		}

		return dialog;
	}

	/**
	 * Inflates the screen's menu and then the default menu. The share provider gets its intent
	 * only here, so its text is the one current when the menu was built. The refresh item is kept
	 * only when needRefresh is true, and a spinner requested earlier is applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			// Locate MenuItem with ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {

				// Fetch and store ShareActionProvider
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if (provider != null) {
					// The file where the provider records which share targets were used.
					provider.setShareHistoryFileName("share_history.xml");
	
					// Use a ShareActionProvider to share the text
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showPlaylistProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info lookup, stops the blink timer, drops the service reference and releases the
	 * frosting view's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingInfoItem = null;
		controlsFader.stop();
		audioService = null;

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Row positions become playlist indexes; a negative result is skipped.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll position and expands the playlist again. The shuffle items leave
	 * handled false, so after setting the mode they also reach ThemeHelper and the superclass. The
	 * repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
		} else if (id == R.id.refresh) {

			savePlaybackPosition();
			expandPlaylist();
			handled = true;

		} else if (id == R.id.share) {

			startActivity(buildShareIntent());
			handled = true;

		} else if (id == R.id.shuffle_mode_on) {

			setPlaylistMode(PlayOrder.SHUFFLE, null);

		} else if (id == R.id.shuffle_mode_off) {

			setPlaylistMode(PlayOrder.SEQUENTIAL, null);

		} else if (id == R.id.repeat_mode_off) {

			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}

		} else if (id == R.id.repeat_mode_single) {

			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			
		} else if (id == R.id.repeat_mode_all) {

			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}

		} else if (id == R.id.goto_current_track) {
			// Scrolls only when the service has a current track from this playlist and the index
			// is valid. The row is the index minus listOffset.
			if (playlist != null && audioService != null && audioService.hasCurrentTrack()
					&& playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(playlist.getCurrentIndex())) {
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
			} else {
				Toast toast = Toast.makeText(this,
						R.string.no_current_track,
						Toast.LENGTH_LONG);
				toast.show();
			}
			handled = true;
		}

		if (!handled) {
			handled = ThemeHelper.onOptionsItemSelected(this, item);
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;

	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		
		// Runs on every pause, so restoreListState and later loads see the latest scroll position
		// and track.
		savePlaybackPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// initialize a dialog
		if (id == Audio77092.DIALOG_TRACK_INFO) {
			// Each of the five sections shows its heading, rule and text when its value is
			// non-empty, and hides all three otherwise. An empty title shows a placeholder
			// instead.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView;
				View listHeader;
				View listLine;

				textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				listHeader = trackInfoView
						.findViewById(R.id.artist_heading);
				listLine = trackInfoView
						.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null)
						&& (trackInfoArtist.length() > 0)) {
					if (listHeader != null) {
						listHeader.setVisibility(View.VISIBLE);
					}
					if (listLine != null) {
						listLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (listHeader != null) {
						listHeader.setVisibility(View.GONE);
					}
					if (listLine != null) {
						listLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				listHeader = trackInfoView
						.findViewById(R.id.album_heading);
				listLine = trackInfoView
						.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null)
						&& (trackInfoAlbum.length() > 0)) {
					if (listHeader != null) {
						listHeader.setVisibility(View.VISIBLE);
					}
					if (listLine != null) {
						listLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (listHeader != null) {
						listHeader.setVisibility(View.GONE);
					}
					if (listLine != null) {
						listLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				listHeader = trackInfoView
						.findViewById(R.id.year_heading);
				listLine = trackInfoView
						.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (listHeader != null) {
						listHeader.setVisibility(View.VISIBLE);
					}
					if (listLine != null) {
						listLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (listHeader != null) {
						listHeader.setVisibility(View.GONE);
					}
					if (listLine != null) {
						listLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				listHeader = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				listLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (listHeader != null) {
						listHeader.setVisibility(View.VISIBLE);
					}
					if (listLine != null) {
						listLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (listHeader != null) {
						listHeader.setVisibility(View.GONE);
					}
					if (listLine != null) {
						listLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				listHeader = trackInfoView
						.findViewById(R.id.description_heading);
				listLine = trackInfoView
						.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (listHeader != null) {
						listHeader.setVisibility(View.VISIBLE);
					}
					if (listLine != null) {
						listLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted to run later on the UI thread, after
							// the dialog's views have been filled.
							scrollView.post(new Audio77092ScrollRestoreRunnable(this,
									scrollView));
						}
					}
				} else {
					if (listHeader != null) {
						listHeader.setVisibility(View.GONE);
					}
					if (listLine != null) {
						listLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}

				}
			}
		} else if (id == Audio77092.DIALOG_GETTING_TRACK_INFO) {
			// Picks the lookup by item: live streams use StreamInfoTask on the URI, assets run
			// MetadataLoadTask on an asset descriptor, and any other item uses RemoteInfoTask.
			// Each task is kept in trackInfoTask so it can be cancelled.
			AudioItem item = pendingInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// streaming
					pendingInfoItem = item;
					OnlineMetadataCallback callback = new OnlineMetadataCallback(
							this, item);
					StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(item.getUri());
				} else {

					// not streaming
					pendingInfoItem = item;
					TrackInfoCallback29 callback = new TrackInfoCallback29(
							this, item);
					if (item.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(callback);
						trackInfoTask = loadTask;
						try {
							String playlistFolder = null;
							String assetFolder = null;
							
							String guid = item.getUri();
	
							// get the asset folder
							playlistFolder = (playlist != null) ? playlist.getFolder()
									: "Audio77092/playlist_510450_442089_77092";
							if ((playlistFolder == null)
									|| ("".equals(playlistFolder))) {
								assetFolder = guid;
							} else {
								assetFolder = playlistFolder + "/" + guid;
							}
							AssetFileDescriptor afd = this.getAssets()
								.openFd(assetFolder);
							
							loadTask.execute(afd);
						} catch (IOException e) {
							// A missing asset clears the lookup state and posts TrackInfoRunnable8
							// for the item, instead of reporting from inside dialog preparation.
							e.printStackTrace();
							trackInfoTask = null;
							pendingInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable8(
										this, item));
							}
						}
					} else {
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(
								callback);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(item.getUri());
					}

				}
			} else {
				// With no pending item, ErrorToastRunnable7 is posted.
				if (handler != null) {
					handler.post(new ErrorToastRunnable7(
							this));
				}
			}
		}
	}

	/**
	 * Checks the shuffle and repeat submenu items that match the modes stored in preferences.
	 * Unknown repeat values check "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = true;

		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder playMode = getPlaylistMode();
				int subItem = (playMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem subMenuItem = subMenu.findItem(subItem);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int subItem;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF: 
					subItem = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					subItem = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					subItem = R.id.repeat_mode_all;
					break;
				default:
					subItem = R.id.repeat_mode_off;
					break;
				}
				MenuItem subMenuItem = subMenu.findItem(subItem);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		
		handled = super.onPrepareOptionsMenu(menu);

		return handled;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. EXPANDED expands again, SAVED reloads if the
		// copy is too old, and any other status does nothing.
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Audio77092_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// reload if the saved copy is older than a day
				requestPlaylistLoad(MILLIS_PER_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Read here and applied in onResume, after the list's contents are in place.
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
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Kept in the field as well; onResume later applies it and clears it.
		listState = getListView().onSaveInstanceState();		
		savedInstanceState.putParcelable("listState", listState);
		if (pendingInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo",
					pendingInfoItem);
		}
		savedInstanceState
				.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog shows; otherwise no
		// offset is saved and onCreate restores 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY",
						trackInfoScrollY);
			}
		}	
		savedInstanceState.putString("TrackInfoTitle",
				trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum",
				trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist",
				trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear",
				trackInfoYear);
		savedInstanceState.putString(
				"TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean(
				"StartProgressWhenActionReady", progressShowing);
		savedInstanceState.putBoolean(
				"NeedRefreshAction", needRefresh);
		savedInstanceState.putBoolean(
				"PlaylistIsExpandable", playlistIsExpandable);
		savedInstanceState.putString("StatusText", statusText);
		
	}

	/**
	 * Applies the theme, reads the player type, binds the playback and cache services, registers
	 * the three receivers and refreshes the seek bar. bindingStarted stops a second bind before
	 * the first connection is reported.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ThemeHelper.setActionBarTheme(actionBar, themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// connect to the audio tracking service
		if (!serviceConnected && !bindingStarted) {
			bindingStarted = true;
			Intent serviceIntent = new Intent(
					"com.lanrera.fullmp3.tatadev.audio.action.START", null, this,
					AudioService.class);
			// The bind intent carries the START action and player type 0.
			serviceIntent.putExtra(
					"com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE",
					0);
			bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (!serviceBound) {
			// bindService returns false when the bind fails, which leaves serviceBound false, so
			// the next onStart tries again.
			serviceBound = bindService(new Intent(this, AudioCacheService.class), secondaryConnection, Context.BIND_AUTO_CREATE);
		}

		// register a broadcast receiver to receive updates from the playback
		// service
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			filter
					.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter
					.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter
					.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77092AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// register a broadcast receiver to receive set ringtone events
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter
					.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio77092SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// register a broadcast receiver to receive updates from the playlist
		// manager
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.lanrera.fullmp3.tatadev.Audio77092.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter
					.addAction("com.lanrera.fullmp3.tatadev.Audio77092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter
					.addAction("com.lanrera.fullmp3.tatadev.Audio77092.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter
					.addAction("com.lanrera.fullmp3.tatadev.Audio77092.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter
					.addAction("com.lanrera.fullmp3.tatadev.Audio77092.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio77092PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateSeekBar();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved unless the manager is already saving or expanding it.
		if (playlistIsExpandable &&
				!(Audio77092_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// A completed or pending connection is unbound. The flags are reset so onStart binds again.
		if (serviceConnected || bindingStarted) {
			unbindService(serviceConnection);
			serviceConnected = false;
			bindingStarted = false;
		}
		if (serviceBound) {
			unbindService(secondaryConnection);
			serviceBound = false;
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

		// Cached views are dropped, so setTrackTitle and updateSeekBar look them up again after
		// the next start.
		trackTitleView = null;
		seekBar = null;
		this.hidePlaylistProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Builds the share line for one item, wrapped in R.string.listening_to. Title "T", artist "A"
	 * and year "Y" give "T (A, Y)", with the album placed between artist and year. The URI is
	 * added after a space only when the item has a title and isUriShared is true. An item
	 * without a title uses its URI, or "" if that is empty.
	 */
	private String formatTrackLabel(AudioItem item) {
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if ((label != null) && (label.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean includeArtist = ((artist != null) && (artist.length() > 0)) ? true
						: false;
				boolean includeAlbum = ((album != null) && (album.length() > 0)) ? true
						: false;
				boolean includeYear = ((year != null) && (year.length() > 0)) ? true
						: false;
				if (includeArtist || includeAlbum || includeYear) {
					label += " (";
					if (includeArtist) {
						label += artist;
						if (includeAlbum) {
							label += ", " + album;
						}
						if (includeYear) {
							label += ", " + year;
						}
					} else if (includeAlbum) {
						label += album;
						if (includeYear) {
							label += ", " + year;
						}
					} else if (includeYear) {
						label += year;
					}
					label += ")";
				}
				if (item.isUriShared()) {
					if (label.length() > 0) {
						label += " "; 
					}
					label += item.getUri();
				}
			} else {
				String guid = item.getUri();
				if ((guid != null) && (guid.length() > 0)) {
					label = item.getUri();
				} else {
					label = "";
				}
			}
		}
		return label.length() > 0 ? getString(R.string.listening_to, label) : "";
	}

	/**
	 * Prefers the service's now-playing text unless it equals the "no track" string, and appends
	 * the URI when the item allows it. This also holds when the service plays another playlist.
	 * Without a current service track it formats the local current item. Empty text falls back to
	 * the activity title.
	 */
	private Intent buildShareIntent() {
		String text = "";
		
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if ((nowPlayingText != null) && (nowPlayingText.length() > 0)
					&& !(nowPlayingText.equals(getString(R.string.no_track)))) {
				text = getString(R.string.listening_to,
						nowPlayingText);
			}
			AudioItem nowPlayingAudioItem = audioService
					.getCurrentItem();
			boolean includeGuid = (nowPlayingAudioItem != null) ? nowPlayingAudioItem
					.isUriShared()
					: false;
			if (includeGuid) {
				if (text.length() > 0) {
					text += " ";
				}
				text += nowPlayingAudioItem.getUri();
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				AudioItem audioItem = playlist
						.getCurrentItem();
				text = formatTrackLabel(audioItem);
			}
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ThemeHelper
					.getActivityTitle(this, themeId));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		return intent;
	}

	void setCurrentTime(String currentTime) {
		// Each view is looked up on first use and cached until it is cleared.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	final void setTrackTitle(String trackTitle) {
		// Stored before the view lookup, so the text is saved even when no view exists yet.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	private String getSoundTypeLabel(int ringtoneType) {
		String soundTypeLabel = null;
		switch (ringtoneType) {
		case (RingtoneManager.TYPE_RINGTONE):
			soundTypeLabel = getString(R.string.ringtone);
			break;
		case (RingtoneManager.TYPE_NOTIFICATION):
			soundTypeLabel = getString(R.string.notification_sound);
			break;
		case (RingtoneManager.TYPE_ALARM):
			soundTypeLabel = getString(R.string.alarm_sound);
			break;
		default:
			// Any type other than ringtone, notification or alarm throws.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return soundTypeLabel;
	}

	/**
	 * Builds a playlist that has only folder, modes and class name, with no tracks, and hands it
	 * to the manager as the current one. It then starts EXPAND with the track resource ids and a
	 * request to save afterwards, and shows the spinner. The local playlist shadows the field,
	 * which is not changed here. If the build fails, a toast is shown and the list is rebuilt with
	 * the existing playlist.
	 */
	final void expandPlaylist() {
		boolean ok = true;
		Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77092.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio77092_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
			.setFolder("Audio77092/playlist_510450_442089_77092")
			.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setClassName(this.getClass().getName())
			.build();
		if (playlist != null) {
			Audio77092_PlaylistManager.setCurrentPlaylist(playlist);
		} else {
			ok = false;
		}
		if (ok) {
			intent
					.putExtra(
							"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
							R.array.Audio77092_track_files);
			intent
					.putExtra(
							"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Audio77092_track_titles);
			intent
					.putExtra(
							"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio77092_track_descriptions);
			intent
					.putExtra(
							"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Audio77092_track_types);
			intent
					.putExtra(
							"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
							"Audio77092_playlist.json");
			intent
					.putExtra(
							"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(intent);
			showPlaylistProgress();
		} else {
			Toast toast = Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG);
			toast.show();
			restoreListState(getListView());
		}
	}

	/**
	 * The stored preference wins, defaulting to OFF. valueOf throws IllegalArgumentException if
	 * the stored name matches no constant. The fallback to playlist, service, then OFF is used
	 * only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences prefs = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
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

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default and fallback.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;

		SharedPreferences prefs = getSharedPreferences(
				"com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

	/**
	 * Example: with row 5 at the top scrolled up by 20 pixels, listIndex is 5 and listTop is -20,
	 * and restoreListState's setSelectionFromTop(5, -20) puts it back. It also stores the
	 * playlist's state name and current index.
	 */
	private void savePlaybackPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		int listTop = (firstRow == null) ? 0 : firstRow.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The seek bar is looked up again each call and is enabled only while the service plays this
	 * playlist. Its maximum is the duration, and a position of -1 shows as 0 and "0:00". While
	 * playing, progressTicker is posted one second later. The change listener is set again on each
	 * call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is pulled from the service only when the view is not cached, as
					// after onStop or playTrackAt.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int curTime = audioService.getPosition();
					if (curTime != -1) {
						seekBar.setProgress(curTime);
						setCurrentTime(TimeFormatter
								.format(curTime));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter
								.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressTicker, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener26(
						this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77092.PlaylistManager.action.SAVE",
				null, this, Audio77092_PlaylistManager.class);
		intent
				.putExtra(
						"com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
						"Audio77092_playlist.json");
		// The playlist must be handed to the manager before the SAVE intent starts it.
		Audio77092_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		// Example: the service plays another playlist, so isPlaying becomes false and the play
		// button shows. Exactly one of the two buttons is visible.
		isPlaying = (isPlaying && isPlayingThisPlaylist()) ? true : false;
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

	final void hidePlaylistProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressShowing = false;
	}

	/**
	 * With the refresh item present, the spinner appears at once and no request stays pending.
	 * Otherwise the request is remembered for onCreateOptionsMenu.
	 */
	private void showPlaylistProgress() {
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}

	/**
	 * "This playlist" means matches(), not the same instance.
	 */
	final boolean isPlayingThisPlaylist() {
		return ((audioService != null) && (playlist != null) && playlist
				.matches(audioService.getPlaylist()));
	}

	/**
	 * Stores the index, looks the item up through the list adapter, which must already be set, and
	 * hands the playlist to the service with auto-advance off before sending play with the index.
	 * Clearing trackTitleView makes updateSeekBar pull the new title. If the service is not
	 * connected, the same intent is used to bind.
	 */
	void playTrackAt(int selectedTrackIndex) {

		// store the active track index in the playlist
		if (playlist != null) {
			playlist.setCurrentIndex(selectedTrackIndex);
		}

		AudioItem selectedTrackItem = (AudioItem) getListAdapter()
				.getItem(selectedTrackIndex);
		if (selectedTrackItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoAdvance(false);

				// start the playback service on the selected track
				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent
						.putExtra(
								"com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
								selectedTrackIndex);
				startService(intent);
				trackTitleView = null;
				if (!serviceConnected) {
					bindingStarted = true;
					bindService(intent, serviceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}

	}

	private boolean hasPhoneService() {
		// an actual phone has a non-zero phone type
		// it says "none" if the device has no phone

		boolean result = false;
		TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager also counts as having a phone. Only a reported type of
		// PHONE_TYPE_NONE gives false.
		result = (telephonyService == null || telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) ? true
				: false;
		return result;

	}

	/**
	 * Each receiver is non-null exactly while it is registered, between onStart and onStop.
	 */
	private Audio77092AudioServiceReceiver audioServiceReceiver;
	private Audio77092SetRingtoneReceiver setRingtoneReceiver;
	private Audio77092PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * serviceBound is the result of the cache service bind. serviceConnected and bindingStarted
	 * cover the playback service, whether connected or still binding, and onStop clears both.
	 */
	boolean serviceBound;
	boolean serviceConnected = false;
	private boolean bindingStarted = false;
	/**
	 * All start enabled. They gate the context menu items, their handlers and the share action in
	 * the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;

	/**
	 * Created with the activity, on the thread that constructs it. The info lookup's runnables are
	 * posted to it.
	 */
	private final Handler handler = new Handler();

	/**
	 * The display rotation read in onCreate; it stays -1 until then.
	 */
	private int displayRotation = -1;

	private ServiceConnection serviceConnection = new PlaybackServiceConnection17(this);
	private ServiceConnection secondaryConnection = new CacheServiceConnection52(this);

	/**
	 * Runs BlinkRunnable32 and is stopped in onDestroy.
	 */
	ProgressTimer controlsFader = new ProgressTimer(
			new BlinkRunnable32(this));

	/**
	 * Posted by updateSeekBar one second ahead while playback runs.
	 */
	Runnable progressTicker = new ProgressUpdateRunnable24(this);

}
