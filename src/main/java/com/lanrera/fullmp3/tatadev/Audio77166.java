/*
 * Shows one playlist as a list and drives playback through a bound AudioService, with
 * AudioCacheService bound beside it for caching, progress and deletion of tracks. onCreate wires
 * the controls and either builds the playlist from resource arrays or asks
 * Audio77166_PlaylistManager to load it. onStart binds both services and registers three receivers
 * for service, ringtone and playlist-manager broadcasts. onStop saves an expandable playlist,
 * unbinds and unregisters them. Buttons, list taps, context menu and options menu all act by
 * changing the shared playlist and sending action intents to the service. Shuffle, repeat and list
 * position persist in SharedPreferences, and track details come from a background fetch shown
 * through two managed dialogs.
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
 * Lists the tracks of the Audio77166 playlist and controls their playback
 * through {@link AudioService}.
 */
public class Audio77166
	extends SherlockListActivity
	implements View.OnClickListener {

	// Dialog ids.
	private static final int ABOUT_DIALOG = 0;
	/**
	 * Dialog that lists the title, artist, album, year, shoutcast and description fields;
	 * onPrepareDialog fills it from the trackInfo fields each time it is shown.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	/**
	 * Indeterminate progress dialog; preparing it starts the background fetch chosen from
	 * trackInfoItem, and cancelling it is handled by CancelTaskListener7.
	 */
	private static final int GET_TRACK_INFO = 3;

	// Context menu groups.
	private static final int MENU_GROUP_RINGTONE = 1;
	/**
	 * Each context menu item is added with one of these as its group id and the raw row position
	 * as its item id; onContextItemSelected switches on the group and adds listOffset to the item
	 * id to reach the playlist index.
	 */
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	/**
	 * Added to a row's context menu only when the playlist returns a non-null item for that row.
	 */
	private static final int MENU_GROUP_TRACK_INFO = 6;
	/**
	 * The groups from here down act on the cache service or on playback; onContextItemSelected
	 * handles each of them by group id.
	 */
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_BACKGROUND_CACHE = 12;
	private static final int MENU_GROUP_DOWNLOAD_NOW = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_RESUME = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_RESET = 18;
	private static final int MENU_GROUP_DELETE = 19;

	// Maximum age of a saved playlist that may be loaded: one day.
	private static final int PLAYLIST_MAX_AGE_HOURS_PER_LOAD = 24;

	/**
	 * Bundle key of the ListView's own saved state: written in onSaveInstanceState, read in
	 * onRestoreInstanceState, and applied to the list in onResume.
	 */
	private static final String LIST_STATE_KEY = "listState";

	private static boolean defaultFlag = true;

	/**
	 * Static, so one helper is shared by every instance of the activity; onCreate asks it whether
	 * the action bar's home button should act as up for the "list" screen.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();

	/**
	 * -1 means not yet resolved; onCreate fills it once from ThemeHelper.getThemeId, and onStart
	 * and the share fallback text reuse that value.
	 */
	private int themeStyle = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType sourceType = PlayerType.STREAM;

	// Set while the activity is being recreated for a configuration change.
	private boolean pendingFlag;

	/**
	 * Cleared in onCreate; while true, the next updateListAdapter call may start track 0 and then
	 * clears it again.
	 */
	boolean pendingAutoScroll;

	/**
	 * The list being shown; it is also handed to the service for playback, and onCreate builds it
	 * here when the playlist is not expandable.
	 */
	Playlist playlist;

	PlaylistLoader playlistTask;

	/**
	 * Null means not registered; onStart registers it for the playlist manager's LOADED,
	 * NOT_LOADED, SAVED, EXPANDED and ERROR broadcasts, and onStop unregisters and clears it.
	 */
	private Audio77166PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Inflated when the track info dialog is created; onPrepareDialog fills its fields and
	 * onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;
	/**
	 * At most one cache refresh pass is kept; resetCacheState cancels the running one before
	 * starting another, and onStop cancels it and clears the field.
	 */
	private CacheRefreshTask5 backgroundTask;

	// Keep track of the refresh actionbar item and its progress view.
	private MenuItem refreshMenuItem;
	/**
	 * Set when refresh progress is asked for before the refresh menu item exists;
	 * onCreateOptionsMenu then shows it and showRefreshProgress clears the flag.
	 */
	private boolean progressVisible;

	/**
	 * Decides whether the options menu keeps its refresh item; set only for expandable playlists
	 * and kept across recreation in the saved state.
	 */
	private boolean refreshNeeded;

	// Track info shown in the track info dialog.
	boolean showingTrackInfo;
	/**
	 * Vertical scroll offset of the track info dialog, saved while it is shown and restored after
	 * recreation; prepareTrackInfoDialog resets it to 0.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched; it is saved as a Parcelable, so a fetch under way
	 * before recreation can be set up again afterwards.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running fetch; onDestroy cancels it, and the failure path of onPrepareDialog clears it.
	 */
	InfoTask trackInfoTask;

	/**
	 * Whether the tracks come from an expandable source, computed by Playlist.isExpandable from
	 * the track type and file arrays; it selects loading, expanding and saving through the
	 * playlist manager.
	 */
	private boolean playlistExpandable;

	/**
	 * Registered in onStart for the service's STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED,
	 * POSITION_CHANGED, TRACK_CHANGED and ERROR broadcasts.
	 */
	private Audio77166AudioServiceReceiver audioServiceReceiver;
	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService, which
	 * setAsRingtone starts.
	 */
	private Audio77166SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Looked up on first use by setCurrentTime; stopActivityIndicator works only after that
	 * lookup.
	 */
	TextView currentTimeView;

	/**
	 * Looked up again on every updateSeekBar call and cleared in onStop, so a stale view is not
	 * kept after the activity stops.
	 */
	SeekBar seekBar;

	/**
	 * One toast is created and reused, so each new message replaces the text of the same toast.
	 */
	private Toast statusToast = null;

	// Keep track of the audio service.
	boolean serviceBound = false;
	/**
	 * Set when a bind has been asked for; together with serviceBound it stops onStart and
	 * playTrack from binding twice, and onStop unbinds when either flag is set.
	 */
	private boolean bindRequested = false;
	/**
	 * Null until the service connection delivers it and again after onDestroy; every use in this
	 * activity checks it first.
	 */
	AudioService audioService;

	// Keep track of the audio cache service.
	boolean cacheServiceBound;
	/**
	 * When null, the cache context actions fall back to starting AudioCacheService with an intent,
	 * except cancelling a download, which needs this reference.
	 */
	AudioCacheService audioCacheService;

	// The bottom status bar displays the name of the current track.
	String statusText;
	/**
	 * Cleared in onStop and by playTrack so the next updateSeekBar sets the title again from the
	 * service's now-playing text.
	 */
	private TextView trackTitleView;
	private ImageView frostingView;

	private TextView totalTimeView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Each flag decides both whether the matching context menu item is added and whether selecting
	 * it acts.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of connecting its share
	 * provider.
	 */
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Created with the activity, so its posts run on the thread that runs the activity's
	 * callbacks; used to report track info results and failures after onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int displayRotationValue = -1;

	/**
	 * Both connections receive this activity so they can fill audioService and audioCacheService
	 * when the binds complete.
	 */
	private ServiceConnection audioServiceConnection = new AltPlaybackConnection(this);
	private ServiceConnection cacheServiceConnection = new AltCacheConnection(this);

	/**
	 * Timer that repeatedly runs AltButtonBlinkTask while started; startActivityIndicator and
	 * stopActivityIndicator control it, and onDestroy stops it.
	 */
	ProgressTimer activityIndicator = new ProgressTimer(new AltButtonBlinkTask(this));

	/**
	 * Posted one second ahead by updateSeekBar whenever the service is playing this playlist.
	 */
	Runnable seekUpdater = new AltProgressUpdateTask(this);

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState() {
		// Cancelling with true asks the old pass to stop even if it is running, so two passes
		// never update the rows at once.
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
		}
		backgroundTask = new CacheRefreshTask5();
		// The activity reference is set before execute so the task can reach the playlist and
		// services while it runs.
		backgroundTask.activity = this;
		backgroundTask.execute();
	}

	// Forget the track information of the last dialog before new information is filled in.
	void clearTrackInfo() {
		trackInfoTitle = null;
		trackInfoArtist = null;
		trackInfoAlbum = null;
		trackInfoYear = null;
		trackInfoShoutcast = null;
		trackInfoDescription = null;
	}

	// The track information fetch is over: drop its task and item.
	void resetTrackInfoState() {
		trackInfoTask = null;
		trackInfoItem = null;
	}

	// A new track information dialog opens scrolled to the top.
	void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	/**
	 * List state held from onRestoreInstanceState, or from onSaveInstanceState, until onResume
	 * applies it to the list view and clears it.
	 */
	private Parcelable retainingInstance;

	// Offset of the list rows within the playlist.
	private int listOffset;

	@Override
	protected void onActivityResult(int reqeustCode, int resultCode, Intent resultData) {
		super.onActivityResult(reqeustCode, resultCode, resultData);
	}

	@Override
	public void onBackPressed() {
		// Runs before super, whose default behaviour finishes the activity.
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	// Implement View.OnClickListener.
	@Override
	public void onClick(View itemView) {
		// The id lookup below needs a view, so a null view is ignored.
		if (itemView == null) {
			return;
		}

		int id = itemView.getId();

		if (id == R.id.play) {
			if (audioService != null) {
				// The service is given this activity's playlist and refreshed before the play
				// intent, so the index sent refers to this list; the index is the playlist's
				// current one, or 0 when there is no playlist.
				audioService.setPlaylist(playlist);
				audioService.refresh();

				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int currentItem = (playlist != null) ? playlist.getCurrentIndex() : 0;
				playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", currentItem);
				playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				// startService delivers the action to the same service this activity is bound to,
				// starting it if it is not already running.
				startService(playIntent);
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				// Pause and stop are only sent while the service is connected; otherwise the tap
				// does nothing.
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
		}
		else if (id == R.id.prev) {
			// When the service plays this playlist it changes tracks itself; otherwise only the
			// activity's playlist pointer moves and the list is redrawn to mark the new current
			// row, without starting playback.
			if (isServicePlayingPlaylist()) {
				Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(prevIntent);
			}
			else if (playlist != null) {
				playlist.moveToPrevious();
				// The adapter is null until the list has been populated, so the redraw is skipped
				// then.
				BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();

				if (baseAdapter != null) {

					baseAdapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next) {
			// Mirrors the previous button; the local move is tagged AdvanceReason.MANUAL.
			if (isServicePlayingPlaylist()) {
				Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(nextIntent);
			}
			else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();

				if (baseAdapter != null) {

					baseAdapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box) {
			// Two-way toggle: SEQUENTIAL goes to SHUFFLE, and any other order goes back to
			// SEQUENTIAL, each with a toast.
			if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
				setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
			}
			else {
				setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box) {
			// Each tap moves on to the next repeat mode: off, one track, all tracks.
			RepeatMode repeat = getRepeatMode();

			// Any mode outside the three cases leaves the repeat mode unchanged.
			switch (repeat) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;

				default:
					break;
			}
		}
	}

	// User touched one of the items in the context menu.
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the raw row position that onCreateContextMenu passed to menu.add; -1 is
		// left to the superclass.
		int itemId = item.getItemId();
		boolean result;

		if (itemId != -1) {

			// Add offset for the current window in the playlist.
			int index = listOffset + itemId;

			AudioItem audioItem;

			// Example: with listOffset 20, a long press on row 3 reaches playlist index 23 in
			// every case below.
			switch (item.getGroupId()) {
				case MENU_GROUP_RINGTONE:

					// The same flag decides whether the item is added to the menu; it is checked
					// again here before the ringtone is set.
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}

					break;

				case MENU_GROUP_NOTIFICATION:

					if (notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}

					break;

				case MENU_GROUP_ALARM:

					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}

					break;

				case MENU_GROUP_SHARE: {

					if (shareEnabled) {
						// Share using Intent.ACTION_SEND
						Intent actionIntent;

						// The share text comes from describeTrack; when that is empty the text
						// falls back to listening_to with the activity title.
						if (playlist != null) {
							audioItem = playlist.getItem(index);

							if (audioItem != null) {
								String status = describeTrack(audioItem);

								// describeTrack returns an empty string when the item has neither
								// a title nor a URI.
								if (status.length() == 0) {
									status = this.getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeStyle));
								}

								actionIntent = new Intent(Intent.ACTION_SEND);
								actionIntent.setType("text/plain");
								actionIntent.putExtra(Intent.EXTRA_TEXT, status);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								actionIntent = null;
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							actionIntent = null;
						}

						if (actionIntent != null) {
							this.startActivity(actionIntent);
						}
					}
				}
				break;

				case MENU_GROUP_TRACK_INFO: {
					if (playlist != null) {
						audioItem = playlist.getItem(index);

						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();

							// Stored before showDialog because onPrepareDialog for GET_TRACK_INFO
							// reads this field to choose and start the fetch.
							trackInfoItem = audioItem;
							showDialog(GET_TRACK_INFO);
						}
					}
				}
				break;

				case MENU_GROUP_DOWNLOAD_AND_PLAY: {
					if (playlist != null) {
						audioItem = playlist.getItem(index);

						// Only downloadable items that are not live streams can be cached; the
						// others are ignored without a message.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							// With the cache service bound the request goes to it directly, and
							// the break leaves the switch so the event still counts as handled.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
								break;
							}

							// Without a bound cache service, the same request goes as a DOWNLOAD
							// intent with AUTOPLAY true, built on the application context.
							Intent cacheIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;

				case MENU_GROUP_BACKGROUND_CACHE: {
					if (playlist != null) {
						audioItem = playlist.getItem(index);

						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							// Same as download-and-play, but the intent fallback carries AUTOPLAY
							// false.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
								break;
							}

							Intent cacheIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;

				case MENU_GROUP_DOWNLOAD_NOW: {
					// This group cancels the item's download and does nothing unless the cache
					// service is bound, since it has no intent fallback.
					if (playlist != null && audioCacheService != null) {
						audioItem = playlist.getItem(index);

						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;

				case MENU_GROUP_PLAY:
					// Play and resume both go through playTrack with the offset index.
					playTrack(index);
					break;

				case MENU_GROUP_RESUME:
					playTrack(index);
					break;

				case MENU_GROUP_PAUSE: {
					// Acts only when the service holds a playlist matching this one and the row is
					// its current track; auto-advance is turned off before the pause so the
					// service does not move on by itself.
					if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;

				case MENU_GROUP_STOP: {
					if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;

				case MENU_GROUP_RESET: {
					if (audioService != null && playlist != null) {
						boolean changed;

						// On the service's current track, playback seeks to 0 and the cached
						// progress is zeroed; on any other row only the cached progress is zeroed,
						// and without a bound cache service nothing changes and the list is not
						// redrawn.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(index), 0);
							}

							changed = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
							changed = true;
						}
						else {
							changed = false;
						}

						if (changed) {
							BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
							if (baseAdapter != null) {
								baseAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;

				case MENU_GROUP_DELETE: {
					if (playlist != null) {
						audioItem = playlist.getItem(index);

						if (audioItem != null) {
							if (audioCacheService != null) {
								// Deletion goes to the bound cache service directly, or otherwise
								// as a DELETE intent carrying the item's URI.
								audioCacheService.deleteCachedFile(audioItem.getUri());
								break;
							}

							Intent cacheIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;

				default:
					// Unknown groups return the superclass's answer directly, skipping the result
					// = true below.
					return super.onContextItemSelected(item);
			}

			// Every known group consumes the event, even when its conditions stopped it from
			// acting.
			result = true;
		}
		else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// The layout must be set before any findViewById below, since every control lookup depends
		// on it.
		setContentView(R.layout.audio_list);

		// Inflate the ViewStub for the music controls.
		ViewStub musicControls = (ViewStub) this.findViewById(R.id.music_controls);
		// The stub is replaced by the music controls layout; setInflatedId(NO_ID) leaves the
		// inflated root with the id it has in its own layout.
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			musicControls.setInflatedId(ViewStub.NO_ID);
			View musicView = musicControls.inflate();
			// If nothing was inflated the stub is hidden, and the control lookups below then
			// return null and are skipped.
			if (musicView == null) {
				musicControls.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) musicView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure is ignored, so the title keeps its layout colour.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// This color should be valid.
					}
				}
			}
		}

		// Play and pause are cached in fields because updatePlayPauseButtons toggles them later;
		// every control reports to onClick, which dispatches by view id.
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

		// Handle clicks on the Shuffle and Repeat indicators (as if they were buttons).
		View indicator = findViewById(R.id.indicator_shuffle_box);

		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		indicator = findViewById(R.id.indicator_repeat_box);

		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		// Resolved once per instance, so later theme calls reuse the same style.
		if (themeStyle == -1) {
			themeStyle = ThemeHelper.getThemeId(this);
		}

		// Get an ActionBar reference and customize the action bar.
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = this.getListView();

		// Register for a context menu on the list rows.
		this.registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);

		if (frosting != null) {
			// The colour is an ARGB int, so its high byte sets how transparent the overlay is.
			frosting.setBackgroundColor(0x7F333333);
		}

		// True when a track info fetch was under way or the dialog was showing before recreation;
		// the playlist is then loaded with a maximum age of 0 instead of one day.
		boolean trackInfoNotRestored = false;

		if (savedState != null) {
			showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedState.getParcelable("GettingTrackInfo");

			trackInfoNotRestored = (trackInfoItem != null) || showingTrackInfo;

			trackInfoTitle = savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");
			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
			statusText = savedState.getString("StatusText");
			// setTrackTitle shows the text and stores it in statusText again.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// These three restore the refresh menu state, which onCreateOptionsMenu reads.
			progressVisible = savedState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
		}

		pendingAutoScroll = false;

		// When the playlist manager is idle, an expandable playlist is loaded asynchronously and
		// arrives by broadcast to playlistManagerReceiver, while a fixed one is built here at once
		// from the resource arrays and shown. When the manager is busy, the flags are recomputed
		// only on a fresh start, and refresh progress is shown if it is expanding.
		if (!Audio77166_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77166_track_types, R.array.Audio77166_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;

				if (!showingTrackInfo && !trackInfoNotRestored) {
					// 24 hours × 60 × 60 × 1000 = 86,400,000 ms, computed in long arithmetic.
					loadPlaylist(PLAYLIST_MAX_AGE_HOURS_PER_LOAD * 60L * 60L * 1000L);
				}
				else {
					loadPlaylist(0L);
				}
			}
			else {
				// Build the playlist from the resource arrays.
				playlist = new PlaylistExpander(this)
					.setFolder("Audio77166/playlist_510450_442089_77166")
					.setTracks(this, R.array.Audio77166_track_files, R.array.Audio77166_track_titles, R.array.Audio77166_track_descriptions, R.array.Audio77166_track_types)
					.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
					.setPlayOrder(this.getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setClassName(this.getClass().getName())
					.build();

				// Create a list adapter and populate the list.
				updateListAdapter(listView);
			}
		}
		else {
			// After recreation the restored flags are kept; only a fresh start computes them
			// again.
			if (savedState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio77166_track_types, R.array.Audio77166_track_files);
				refreshNeeded = playlistExpandable;
			}

			if (Audio77166_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// While this activity is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ServiceHelper.initialize(this);

		// The rotation is read from the window manager's default display.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotationValue = display.getRotation();
		}
	}

	// Set the context menu for the current Audio ListItem.
	@Override
	public void onCreateContextMenu(ContextMenu menu, View listRow, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is built fresh for each long press, so the enable flags and phone availability
		// are checked every time.
		super.onCreateContextMenu(menu, listRow, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The playlist index includes listOffset, but every item is added with the raw position as
		// its id, so onContextItemSelected adds the offset again.
		int index = adapterMenuInfo.position + listOffset;

		// For a null playlist or an out-of-range index the menu gets no header and no items.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(MENU_GROUP_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item also needs telephony; isPhoneAvailable counts a missing
			// TelephonyManager as available.
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(MENU_GROUP_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(MENU_GROUP_ALARM, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	// Create about dialog, progress dialog, and dialog for track info.
	@Override
	protected Dialog onCreateDialog(int id) {
		// With managed dialogs this runs once per id, on its first showDialog; later showings
		// reuse the dialog and go through onPrepareDialog only.
		Dialog dialog;

		switch (id) {
			case ABOUT_DIALOG:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;

			case TRACK_INFO_DIALOG:
				// Inflated without a parent and kept in a field so onPrepareDialog can fill the
				// same view on every showing.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				// OK and cancel are handled by DialogClickListener10 and DialogCancelListener11,
				// which both receive this activity.
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener10(this))
					.setOnCancelListener(new DialogCancelListener11(this))
					.create();

				break;

			case GET_TRACK_INFO: {
				// GET_TRACK_INFO dialog is a progress dialog.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;

				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				// No progress amount is known while the details are fetched, so the spinner is
				// indeterminate.
				progressDialog.setIndeterminate(true);

				// Handle cancel event from the back button.
				progressDialog.setOnCancelListener(new CancelTaskListener7(this));
				break;
			}

			default:

				// Unknown ids fall back to the superclass.
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Connect the share provider, if enabled.
		if (shareMenuEnabled) {
			// The share intent is built once, when the menu is created, so it describes the track
			// current at that moment; the provider keeps its history in share_history.xml.
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// Inflated after the list menu, so its items follow the list's own items.
		inflater.inflate(R.menu.default_options_menu, menu);

		// Keep a reference to the refresh item to show progress in it.
		if (refreshNeeded) {
			// The refresh item is kept so progress can be drawn in it; if progress was requested
			// before the menu existed, it is shown now.
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressVisible) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			// A playlist that cannot be expanded has no refresh item.
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService audioService = this.audioService;

		// A fetch still running is cancelled so it cannot report back to a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		// Stops the blink timer so it no longer runs AltButtonBlinkTask.
		activityIndicator.stop();
		this.audioService = null;

		// The frosting image and background are released before the reference is dropped.
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	// Play the selected audio item.
	@Override
	protected void onListItemClick(ListView listView, View audioItemView, int position, long id) {

		// The playlist index is the row plus listOffset; a negative result is not played.
		int index = listOffset + position;

		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(listView, audioItemView, position, id);
	}

	// Handle menu clicks.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled;

		switch (item.getItemId()) {
			case R.id.stop:

				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

				handled = true;
				break;

			case R.id.refresh:
				// The list position is saved first so updateListAdapter can restore it once the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				// Unlike the share provider, this builds the intent at the moment of the tap.
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;

			// The shuffle items report unhandled, so ThemeHelper and the superclass also see them
			// after the mode changes; no toast is shown because the message is null.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				handled = false;
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;

			case R.id.repeat_mode_off:

				// Each repeat item needs a playlist; without one it falls through as unhandled.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
					break;
				}

				handled = false;
				break;

			case R.id.repeat_mode_single:

				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}

				handled = false;
				break;

			case R.id.repeat_mode_all:

				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}

				handled = false;
				break;

			case R.id.goto_current_track:

				// Jumps only when the service has a current track from this playlist and the index
				// is valid. Example: current index 23 with listOffset 20 selects row 3. In every
				// other case a toast is shown and the item still counts as handled.
				if (playlist != null) {
					AudioService audioService = this.audioService;
					if (audioService != null && audioService.hasCurrentTrack() && playlist.matches(audioService.getPlaylist())
							&& playlist.isValidIndex(playlist.getCurrentIndex())) {
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						handled = true;
						break;
					}
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			default:
				handled = false;
				break;
		}

		// Stop event propagation if an option was handled.
		if (handled) {
			return true;
		}

		// Otherwise call the navigation handler.
		if (ThemeHelper.onOptionsItemSelected(this, item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// Save the scroll position for the list of audio items.
	@Override
	protected void onPause() {
		// The list position is saved on every pause so updateListAdapter can restore it later.
		LifecycleHelper.onPause(this);
		super.onPause();

		saveListPosition();

		// Set in onRetainNonConfigurationInstance, so it is true only between a
		// configuration-change recreation's retain call and the next pause.
		pendingFlag = false;
	}

	// Prepare dialog for (1) load audio metadata in the background or (2) display
	// previously acquired metadata.
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// For each field, non-empty text shows the heading, the ruler and the text, while null or
		// empty text hides all three; a missing title shows track_has_no_title instead.
		if (id == TRACK_INFO_DIALOG) {

			// When showingTrackInfo is false the dialog keeps whatever it showed before.
			if (showingTrackInfo) {

				if (trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

					if (textView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						}
						else {
							textView.setText(this.getString(R.string.track_has_no_title));
						}
					}

					// The artist, album, year, shoutcast and description sections below all follow
					// this same pattern.
					View header = trackInfoView.findViewById(R.id.artist_heading);
					View ruler = trackInfoView.findViewById(R.id.artist_line);

					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}

						if (ruler != null) {
							ruler.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}

						if (ruler != null) {
							ruler.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					header = trackInfoView.findViewById(R.id.album_heading);
					ruler = trackInfoView.findViewById(R.id.album_line);

					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}

						if (ruler != null) {
							ruler.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}

						if (ruler != null) {
							ruler.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					header = trackInfoView.findViewById(R.id.year_heading);
					ruler = trackInfoView.findViewById(R.id.year_line);

					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}

						if (ruler != null) {
							ruler.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}

						if (ruler != null) {
							ruler.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}


					header = trackInfoView.findViewById(R.id.shoutcast_heading);
					ruler = trackInfoView.findViewById(R.id.shoutcast_line);

					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}

						if (ruler != null) {
							ruler.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}

						if (ruler != null) {
							ruler.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					header = trackInfoView.findViewById(R.id.description_heading);
					ruler = trackInfoView.findViewById(R.id.description_line);

					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (header != null) {
							header.setVisibility(View.VISIBLE);
						}

						if (ruler != null) {
							ruler.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							// Posted to the scroll view rather than run at once, so it runs after
							// this method returns and the new text has been set.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollToPositionRunnable6(this, scrollView));
							}
						}
					}
					else {
						if (header != null) {
							header.setVisibility(View.GONE);
						}

						if (ruler != null) {
							ruler.setVisibility(View.GONE);
						}

						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == GET_TRACK_INFO) {
			// The fetch depends on the item: a live stream reads stream metadata from its URI, an
			// asset opens a file descriptor in the APK's assets, and anything else is read
			// remotely from its URI. A null item posts the error runnable instead.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {

				if (audioItem.getTrackType().isLiveStream()) {
					// GET_TRACK_INFO progress dialog for stream.
					trackInfoItem = audioItem;

					// The callback receives this activity and the item so the result can be shown
					// once the stream task finishes.
					MetadataInfoCallback callback = new MetadataInfoCallback(this, audioItem);
					StreamInfoTask streamTask = new StreamInfoTask(callback);

					trackInfoTask = streamTask;
					streamTask.execute(audioItem.getUri());
				}
				else {
					trackInfoItem = audioItem;

					AltTrackInfoDialogCallback callback = new AltTrackInfoDialogCallback(this, audioItem);

					if (audioItem.isAsset()) {

						// The local task shadows the field; it is also stored in the field so
						// onDestroy can cancel it.
						MetadataLoadTask trackInfoTask = new MetadataLoadTask(callback);
						this.trackInfoTask = trackInfoTask;
						try {
							String path = audioItem.getUri();
							// Asset paths are relative to the playlist's folder: folder
							// "Audio77166/playlist_510450_442089_77166" and path "x.mp3" open
							// "Audio77166/playlist_510450_442089_77166/x.mp3", while a null or
							// empty folder opens the path alone. Without a playlist the built-in
							// folder is used.
							String sourceFolder = playlist != null ? playlist.getFolder() : "Audio77166/playlist_510450_442089_77166";

							// The asset path is relative to the playlist's folder, if it has one.
							AssetFileDescriptor descriptor = this.getAssets().openFd((sourceFolder == null) || ("".equals(sourceFolder)) ? path : sourceFolder + "/" + path);

							trackInfoTask.execute(descriptor);
						}
						catch (IOException e) {
							e.printStackTrace();
							// When the asset cannot be opened, the fetch state is cleared and the
							// item is handed to a posted TrackInfoRunnable6 instead.
							this.trackInfoTask = null;
							trackInfoItem = null;

							if (this.handler != null) {
								handler.post(new TrackInfoRunnable6(this, audioItem));
							}
						}
					}
					else {
						RemoteInfoTask trackInfoTask = new RemoteInfoTask(callback);
						this.trackInfoTask = trackInfoTask;
						trackInfoTask.execute(audioItem.getUri());
					}
				}
			}
			else {
				if (this.handler != null) {
					// With no item to fetch, TrackInfoErrorRunnable9 is posted to run after this
					// method returns.
					handler.post(new TrackInfoErrorRunnable9(this));
				}
			}
		}
	}

	// Update play order and repeat mode menu item check boxes
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each menu display, so the checked shuffle and repeat items always follow the
		// stored modes.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				// Any order other than SEQUENTIAL checks the shuffle-on item.
				int id = this.getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = submenu.findItem(id);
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

				RepeatMode repeat = getRepeatMode();

				// An unknown mode checks the repeat-off item.
				switch (repeat) {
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

	// Reload or expand the playlist when restarting.
	@Override
	protected void onRestart() {

		super.onRestart();

		// Only expandable playlists are refreshed: EXPANDED status expands again, SAVED status
		// reloads with the one-day age limit, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus preferences = Audio77166_PlaylistManager.getStatus(this);

			if (preferences == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (preferences == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE_HOURS_PER_LOAD * 60L * 60L * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, which applies it to the list view and then clears it.
		retainingInstance = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore the saved list state.
		if (retainingInstance != null) {
			// Applied once and then cleared, so a later resume does not scroll the list back
			// again.
			ListView listView = getListView();
			listView.onRestoreInstanceState(retainingInstance);
			retainingInstance = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Marks that the activity is being recreated for a configuration change; onPause clears it
		// again.
		pendingFlag = true;

		return super.onRetainNonConfigurationInstance();
	}

	// Save the list state and the track info dialog state.
	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);

		// Save the current list view position.
		retainingInstance = getListView().onSaveInstanceState();
		// The field keeps the state too, so the next onResume reapplies it even when the activity
		// is not recreated.
		savedState.putParcelable(LIST_STATE_KEY, retainingInstance);

		// Saved only when a fetch is pending; onCreate reads null otherwise.
		if (trackInfoItem != null) {
			savedState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is shown and its view exists; otherwise
		// the key is missing and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedState.putString("TrackInfoTitle", trackInfoTitle);
		savedState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedState.putString("TrackInfoArtist", trackInfoArtist);
		savedState.putString("TrackInfoYear", trackInfoYear);
		savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedState.putString("TrackInfoDescription", trackInfoDescription);

		// The refresh menu flags and the status text are saved so onCreate can restore them.
		savedState.putBoolean("StartProgressWhenActionReady", progressVisible);
		savedState.putBoolean("NeedRefreshAction", refreshNeeded);
		savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedState.putString("StatusText", statusText);
	}

	// Bind to the audio service and register the broadcast receivers.
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		// Apply the current theme.
		ActionBar actionBar = this.getSupportActionBar();

		// The theme is applied on every start, using the style resolved in onCreate.
		ThemeHelper.setActionBarTheme(actionBar, themeStyle);

		sourceType = PodcastPreferences.getPlayerType(this);

		// bindRequested is set before bindService so another onStart or a playTrack call does not
		// bind again before the connection arrives.
		if (!(serviceBound || bindRequested)) {
			bindRequested = true;
			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			// The flag takes bindService's result, so it is true only when the bind was accepted,
			// and onStop unbinds only in that case.
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and clears the field, so registrations stay paired.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");

			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio77166AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio77166SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77166.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77166.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77166.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77166.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77166.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio77166PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Run at the end of onStart; if the service is not connected yet, the seek bar is
		// disabled.
		updateSeekBar();
	}

	// Save the playlist, unbind from the service and unregister the receivers.
	@Override
	protected void onStop() {

		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistExpandable && !Audio77166_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// The cache refresh pass is cancelled so it does not keep running while the activity is
		// stopped.
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		// Disconnect activity from service.
		if (serviceBound || bindRequested) {
			// The audio service is unbound when it is bound or a bind is pending, and both flags
			// are cleared.
			unbindService(audioServiceConnection);

			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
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

		// View references are dropped so the next start looks them up again; with trackTitleView
		// cleared, updateSeekBar also sets the title again.
		trackTitleView = null;
		seekBar = null;

		// Also clears progressVisible, so a stopped activity does not show refresh progress when
		// its menu is rebuilt.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	// Ask the playlist manager to load the saved playlist.
	private void loadPlaylist(long maxAgeMillisecs) {
		// The manager service reads the playlist from this file only if it is no older than the
		// given age, and reports the outcome by broadcast to playlistManagerReceiver.
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77166.PlaylistManager.action.LOAD", null, this, Audio77166_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77166_playlist.json");
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);

		this.startService(intent);
	}

	/**
	 * On the first call an adapter is created for the playlist, and later calls swap the playlist
	 * into the existing adapter. Afterwards the list position stored by saveListPosition is
	 * restored, defaulting to row 0 at offset 0.
	 */
	void updateListAdapter(ListView listView) {
		if (listView == null) {
			return;
		}

		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77166));
		}
		else {
			PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
			if (audioAdapter != null) {
				audioAdapter.setPlaylist(playlist);
			}
		}

		// Restore the saved list position.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}

		// Example: with pendingAutoScroll set and the service idle, or busy with another playlist,
		// track 0 of this playlist starts; if the service is already on this playlist, nothing
		// starts. The flag is cleared only when the playlist and service are both present.
		if (pendingAutoScroll && playlist != null && audioService != null) {
			boolean isThisController = playlist.matches(audioService.getPlaylist());

			// && binds tighter than ||, so this reads isIdle() || (isActive() &&
			// !isThisController).
			if (audioService.isIdle() || audioService.isActive() && !isThisController) {
				playTrack(0);
			}

			pendingAutoScroll = false;
		}
	}

	// Update the shuffle indicator to match the play order.
	private void updateShuffleIndicator(PlayOrder order) {
		// An order outside the two cases shows the shuffle-off icon.
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);

		if (imageView != null) {
			switch (order) {

				case SEQUENTIAL:
					imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;

				case SHUFFLE:
					imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				default:
					imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	// Set the play order and an optional status message.
	// Set play order in the playlist object and the service object.
	private void setPlaylistMode(PlayOrder order, String msg) {
		// The activity's playlist takes the order and is reshuffled for SHUFFLE. The service's
		// playlist takes it too, but is reshuffled only when its order differs from the activity's
		// playlist, or when the activity has no playlist.
		if (playlist != null) {
			playlist.setPlayOrder(order);

			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist controllingPlaylist = audioService != null ? audioService.getPlaylist() : null;

		if (controllingPlaylist != null) {
			controllingPlaylist.setPlayOrder(order);

			if (order == PlayOrder.SHUFFLE) {
				if (playlist != null ? !controllingPlaylist.hasSameOrder(playlist) : true) {
					controllingPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(order);

		// Store the shuffle mode in the shared preferences.
		SharedPreferences appPrefs = this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		// The order is stored by enum name, and getPlaylistMode reads it back with
		// PlayOrder.valueOf; commit writes it synchronously.
		if (appPrefs != null) {
			SharedPreferences.Editor editor = appPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}


		// The options menu passes null, so changes made there show no toast.
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	// Update the repeat indicator to match the repeat mode.
	private void updateRepeatIndicator(RepeatMode repeat) {
		// An unknown mode shows the repeat-off icon.
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);

		if (imageView != null) {
			switch (repeat) {
				case OFF:
					imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;

				case ONE_TRACK:
					imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;

				case ALL_TRACKS:
					imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;

				default:
					imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	// Update both indicators from the stored modes.
	void updateIndicators() {
		// Both icons are set from the stored preferences, not from the playlist or service.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}


	// Set the repeat mode and an optional status message.
	private void setRepeatMode(RepeatMode mode, String msg) {
		// The mode goes to the service, the playlist, the indicator and the preferences, in that
		// order, skipping whichever object is null.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Update the repeat indicator.
		updateRepeatIndicator(mode);

		// Save the repeat mode preference.
		SharedPreferences appPrefs = this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (appPrefs != null) {
			SharedPreferences.Editor editor = appPrefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Create or modify Toast and set its text.
	 *
	 * @param msg The message to display to the user.
	 */
	private void showToast(String msg) {
		// A null or empty message shows nothing.
		if (msg == null || msg.length() <= 0) {
			return;
		}

		// The first message creates the toast; later messages change its text and show it again.
		if (statusToast == null) {
			statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}

		if (statusToast != null) {
			statusToast.setText(msg);
			statusToast.show();
		}
	}


	// Show the pause button while the service plays this playlist, else the play button.
	void updatePlayPauseButtons(boolean playing) {

		// The pause button shows only when playing and the service holds this playlist. Example:
		// playing=true for another playlist shows play and hides pause.
		boolean isAudioItemInfo = (playing && isServicePlayingPlaylist());

		// The buttons are looked up again if onCreate did not find them.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (isAudioItemInfo) {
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
			if (isAudioItemInfo) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Is the item with this URI present in the audio cache?
	boolean isCached(String uri) {
		// True only with a bound cache service and a non-empty URI whose cache file path, taken
		// from the service, exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Start playing the audio item at the given index.
	void playTrack(int index) {
		// The playlist's current index moves even when nothing else happens afterwards.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// Playback starts only when the adapter's item at the same index is non-null and the
		// service is connected; the service gets this playlist with auto-advance off before the
		// play intent.
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoAdvance(false);

			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
			this.startService(startIntent);

			// Cleared so the next updateSeekBar sets the title from the service's now-playing
			// text.
			trackTitleView = null;
			// Without a live binding, the play intent is also used to bind; with one, the seek bar
			// and times are refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				// Immediately update time played and timer state.
				updateSeekBar();
			}
		}
	}

	// Match the service's current track and state in the given playlist, then hand it to the service.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service so playback carries over. When the service's playlist
		// differs from the activity's but matches newPlaylist, the service's current track is
		// located in newPlaylist. It keeps the service's index if that still points at the
		// service's current item, otherwise searches by item and then by URI. It returns early,
		// leaving the service alone, when the service's playlist matches neither.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.checkState();

				// Example: if the service's index 5 no longer holds its current item and
				// newPlaylist has that item's URI at 7, newPlaylist's current index becomes 7; if
				// nothing is found it stays -1 and the current index is not set.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}

					int index = servicePlaylist.getCurrentIndex();

					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();

						if (item != null) {
							index = newPlaylist.indexOf(item);

							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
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

				// Whenever the service already had a playlist, its playback state is copied into
				// the new one.
				newPlaylist.setState(audioService.getState());
			}

			// Reached even when the service had no playlist, in which case newPlaylist is handed
			// over unchanged.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	// Show the total time of the current track.
	private void setTotalTime(String timeString) {
		// Looked up on first use and cached in the field.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	/**
	 * Gives the localised name used in error toasts; any type other than ringtone, notification or
	 * alarm throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = this.getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				name = this.getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				name = this.getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}


		return name;
	}

	// Set a playlist item as ringtone, notification or alarm sound.
	// This requires external storage.
	private void setAsRingtone(int position, int type) {
		// Needs mounted external storage, a playlist and a valid index. Live streams are refused,
		// and a ringtone also needs telephony. Otherwise SetRingtoneService gets the item, the
		// playlist folder and the type, and its RINGTONE_SET or ERROR broadcast reaches
		// setRingtoneReceiver.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			if (playlist != null) {
				AudioItem audioItem;

				// An out-of-range index is treated like a missing item and reported with a toast.
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				else {
					audioItem = null;
				}

				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						// A live stream has no file to set.
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
						// Notification and alarm sounds may still be set on a device without
						// telephony.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", audioItem);
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
						this.startService(setRingtoneIntent);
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
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	// Set the current time in the activity layout.
	void setCurrentTime(String timeString) {
		// Looked up on first use; stopActivityIndicator depends on this lookup having happened.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	// Show the text in the status bar and remember it.
	final void setTrackTitle(String text) {
		// statusText is updated even when no title view is found, so onSaveInstanceState still
		// saves it.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	// Stop the activity indicator and show the current time.
	void stopActivityIndicator() {
		// Acts only once currentTimeView has been looked up; until then this call leaves the
		// indicator running and the time view unchanged.
		if (activityIndicator != null && currentTimeView != null) {
			activityIndicator.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startActivityIndicator() {
		if (activityIndicator != null) {
			activityIndicator.start();
		}
	}

	// Reset the seek bar and the current time.
	void resetSeekBar() {
		// Resets the bar to 0 and the time label to "0:00" without touching the total time.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}


	// Ask the playlist manager to expand the playlist.
	final void expandPlaylist() {
		// Builds a playlist carrying only the folder, modes and class name, without tracks, and
		// hands it to the manager by a static setter before starting the EXPAND request. The
		// request carries the resource ids of the track arrays and asks the manager to save
		// afterwards, and refresh progress stays visible until it finishes.
		Context context = getApplicationContext();

		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77166.PlaylistManager.action.EXPAND", null, context, Audio77166_PlaylistManager.class);

		Playlist playlist = new PlaylistExpander(Audio77166.this)
			.setFolder("Audio77166/playlist_510450_442089_77166")
			.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
			.setPlayOrder(this.getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setClassName(this.getClass().getName())
			.build();

		// If no playlist could be built, a toast is shown and the list is refreshed from the
		// current playlist instead.
		if (playlist != null) {
			Audio77166_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77166_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77166_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77166_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77166_track_types);

			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77166_playlist.json");
			// Saved to the same file name that loadPlaylist and savePlaylist use.
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			this.showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			updateListAdapter(getListView());
		}
	}


	/**
	 * The preference defaults to OFF and is parsed with valueOf, which throws
	 * IllegalArgumentException for a name that is not a RepeatMode. The playlist, then the
	 * service, are consulted only when the preferences are unavailable.
	 */
	final RepeatMode getRepeatMode() {
		// Get the repeat mode from the shared preferences, the playlist or the service.
		SharedPreferences appPrefs = this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);

		RepeatMode mode = null;

		if (appPrefs != null) {
			String text = appPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(text);
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else {
				if (audioService != null) {
					mode = audioService.getRepeatMode();
				}
				else {
					mode = RepeatMode.OFF;
				}
			}
		}

		return mode;
	}

	/**
	 * Same lookup as getRepeatMode for the play order, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		// Get the shuffle mode from the shared preferences, the playlist or the service.
		SharedPreferences appPrefs = this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);

		PlayOrder mode = null;

		if (appPrefs != null) {
			String text = appPrefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(text);
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else {
				if (audioService != null) {
					mode = audioService.getPlayOrder();
				}
				else {
					mode = PlayOrder.SEQUENTIAL;
				}
			}
		}

		return mode;
	}

	// Save the scroll position of the list and the playlist state.
	private void saveListPosition() {
		// Stores the first visible row and its pixel offset. Example: row 5 scrolled 12 px off the
		// top saves index 5 and top -12, which setSelectionFromTop in updateListAdapter
		// reproduces.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset is 0.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", index);
				prefsEditor.putInt("listTop", top);

				if (playlist != null) {
					// The playback state name and current track index are stored only when there
					// is a playlist.
					prefsEditor.putString("playerState", playlist.getState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				prefsEditor.commit();
			}
		}
	}

	// Is the service playing this activity's playlist?
	final boolean isServicePlayingPlaylist() {
		// True when the service is connected and its playlist matches this activity's; it says
		// nothing about whether audio is playing.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}


	private boolean isPhoneAvailable() {
		// Treats a missing TelephonyManager as a phone, so only a reported PHONE_TYPE_NONE counts
		// as no phone.
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	// Describe a track as "title (artist, album, year)".
	private String describeTrack(AudioItem audioItem) {
		// Builds "title (artist, album, year)" from whichever parts are non-empty, then appends
		// the URI if it is shared. Example: title "Song", artist "A", no album, year "1999" gives
		// "Song (A, 1999)". With no title the URI alone is used, and the text is wrapped in
		// listening_to unless it is empty.
		String result;

		if (audioItem != null) {
			result = audioItem.getTitle();

			if (result != null && result.length() > 0) {
				String artistString = audioItem.getArtist();
				String albumString = audioItem.getAlbum();
				String yearString = audioItem.getYear();

				boolean hasArtist = (artistString != null && artistString.length() > 0);
				boolean hasAlbum = (albumString != null && albumString.length() > 0);
				boolean hasYear = (yearString != null && yearString.length() > 0);

				if (hasArtist || hasAlbum || hasYear) {
					String trackTitle = result + " (";

					if (hasArtist) {
						trackTitle = trackTitle + artistString;

						if (hasAlbum) {
							trackTitle += ", " + albumString;
						}

						if (hasYear) {
							trackTitle += ", " + yearString;
						}
					}
					else if (hasAlbum) {
						trackTitle = trackTitle + albumString;

						if (hasYear) {
							trackTitle += ", " + yearString;
						}
					}
					else if (hasYear) {
						trackTitle = trackTitle + yearString;
					}

					result = trackTitle + ")";
				}

				if (audioItem.isUriShared()) {
					if (result.length() > 0) {
						result += " ";
					}

					result += audioItem.getUri();
				}
			}
			else {
				// If there is no title, just use the URI.
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					result = audioItem.getUri();
				}
				else {
					result = "";
				}
			}
		}
		else {
			result = "";
		}

		// The result is wrapped in the listening_to string unless it is empty.
		return result.length() > 0 ? this.getString(R.string.listening_to, result) : "";
	}

	private Intent createShareIntent() {
		// Prefers the service's current track: its now-playing text, unless it equals no_track,
		// plus the item's URI if shared. Otherwise it describes the playlist's current item, and
		// when the text is still empty it falls back to listening_to with the activity title.
		String status = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			// A null, empty or no_track now-playing text leaves the status empty so the fallback
			// below can apply.
			if (nowPlaying != null && nowPlaying.length() > 0
				&& !nowPlaying.equals(this.getString(R.string.no_track))) {
				status = this.getString(R.string.listening_to, nowPlaying);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShared()) {
				if (status.length() > 0) {
					status += " ";
				}

				status += audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Used only when the service has no current track and the playlist has a current index
			// other than -1.
			status = describeTrack(playlist.getCurrentItem());
		}

		if (status.length() == 0) {
			status = this.getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeStyle));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, status);

		return intent;
	}


	// Show progress in the refresh menu item.
	private void showRefreshProgress() {
		// With a refresh item, progress is drawn in it at once; otherwise the request is
		// remembered for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

			progressVisible = false;
		}
		else {
			// Remember to show progress once the options menu is created.
			progressVisible = true;
		}
	}

	/**
	 * Restores the refresh item's normal look and drops any pending progress request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressVisible = false;
	}


	// Update the seek bar and times from the service.
	final void updateSeekBar() {
		// The seek bar is looked up on every call and enabled only while the service holds this
		// playlist. With a current track, max is its duration, and a position or duration of -1
		// shows "0:00". While playing, seekUpdater is posted one second later.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isServicePlayingPlaylist()) {

				seekBar.setEnabled(true);

				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());

					// The title is set only when the view reference was cleared, after onStop or
					// playTrack.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int timeValue = audioService.getPosition();
					if (timeValue != -1) {
						seekBar.setProgress(timeValue);

						setCurrentTime(TimeFormatter.format(timeValue));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					timeValue = audioService.getDuration();
					if (timeValue != -1) {
						setTotalTime(TimeFormatter.format(timeValue));
					}
					else {

						setTotalTime("0:00");
					}

					// While playing, update the display again in a second.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				// A new listener is set on each update, built on this activity.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener4(this));

				// The play and pause buttons follow the service's playing state on every update.
				updatePlayPauseButtons(audioService.isPlaying());

			}
			else {
				// With no service, or the service on another playlist, the bar cannot be dragged.
				seekBar.setEnabled(false);
			}
		}

	}

	// Ask the playlist manager to save the playlist.
	final void savePlaylist() {
		// The playlist is handed over by a static setter before the SAVE request starts; the
		// manager writes the file that loadPlaylist reads, and reports by broadcast to
		// playlistManagerReceiver.
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77166.PlaylistManager.action.SAVE", null, this, Audio77166_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77166_playlist.json");

		Audio77166_PlaylistManager.setCurrentPlaylist(playlist);

		this.startService(intent);
	}
}
