/*
 * Shows a fixed playlist of tracks in a list, plays them through a bound audio service, and offers
 * per-row actions for caching, downloading, deleting, setting ringtones, sharing and showing track
 * information. onStart binds the audio and cache services and registers three broadcast receivers,
 * and onStop undoes each of these. Every use of audioService and cacheService is guarded by a null
 * check, because none of this class's own methods assigns them a service; only onDestroy clears
 * audioService. The playlist is either built at once from resource arrays or, when expandable,
 * loaded, expanded and saved through the playlist manager service, whose broadcasts reach a
 * registered receiver. Shuffle and repeat modes are kept in shared preferences and pushed to both
 * the activity's playlist and the service's. Preparing dialog 3 starts a background fetch of track
 * information, and dialog 2 displays the fetched fields.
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

public class Audio77169 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by all instances; it is only asked whether the "list" screen should use home-as-up in
	 * the action bar.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();
	Playlist playlist;
	PlaylistLoader playlistLoader;
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it only while it is still
	 * -1.
	 */
	int themeId = -1;
	/**
	 * Re-read from preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	AudioService audioService;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	/**
	 * needRefresh decides whether the refresh menu item is kept. progressPending records a spinner
	 * request made before that item existed. retainingConfig is set when the activity hands over
	 * state for a configuration change and cleared again in onPause.
	 */
	private boolean needRefresh = false, playlistExpandable = false, progressPending, retainingConfig;
	/**
	 * Consumed by updateList: it waits there until both the playlist and the service are
	 * available.
	 */
	boolean pendingAutoPlay;
	private MenuItem refreshItem;
	private static boolean sFlag = true;
	/**
	 * At most one cache refresh pass is referenced; resetCacheState and onStop cancel it.
	 */
	private CacheRefreshTask6 infoTask;
	private Audio77169AudioServiceReceiver audioServiceReceiver;
	private Audio77169PlaylistManagerReceiver playlistManagerReceiver;
	private Audio77169SetRingtoneReceiver ringtoneReceiver;
	/**
	 * serviceBinding marks a bind request still in flight, so onStart does not bind twice. onStop
	 * unbinds when either flag is set.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Each flag gates its entry both when the context menu is built and when the chosen entry is
	 * handled.
	 */
	private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true, shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action instead of wiring its provider.
	 */
	private boolean shareInMenu = true;
	boolean blinkVisible = false;
	private final Handler handler = new Handler();

	private ImageButton pauseButton, playButton;
	private Toast statusToast = null;
	/**
	 * Added to list positions to get playlist indices, and subtracted when scrolling to the
	 * current track; nothing in this class assigns it, so it keeps its default of 0.
	 */
	private int indexOffset;
	/**
	 * Scroll state taken from the saved bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	private TextView trackTitle;
	private ImageView backgroundView;
	private TextView timeTotal;
	TextView timeCurrent;
	/**
	 * Stopped in onDestroy.
	 */
	ProgressTimer progressIndicator = new ProgressTimer(new BlinkRunnableAlt(this));
	/**
	 * updateSeekBar posts this to the seek bar one second later, and only while the service is
	 * playing.
	 */
	Runnable positionUpdater = new ProgressUpdaterAlt(this);
	SeekBar seekBar;
	private int rotation = -1;
	private ServiceConnection playerConnection = new AudioServiceConnectionAlt(this), cacheConnection = new CacheServiceConnectionAlt3(this);
	/**
	 * statusText mirrors the last text passed to setTrackTitle and is saved in the bundle. The
	 * trackInfo fields hold what dialog 2 displays, and are also saved so the dialog can be
	 * refilled after recreation.
	 */
	String statusText, trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Item whose information is being fetched. It is saved as a parcelable, so that onCreate can
	 * tell a fetch was interrupted.
	 */
	AudioItem pendingItem;
	/**
	 * The running track information task, kept so onDestroy can cancel it.
	 */
	InfoTask mediaTask;
	/**
	 * Scroll offset of the track information dialog, carried across recreation.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	/**
	 * Inflated once with dialog 2; onPrepareDialog fills it and onSaveInstanceState reads its
	 * scroll position.
	 */
	private View trackInfoView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before super, that is, before the activity starts finishing.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and the two mode indicator boxes. Any click on an unknown view
	 * id falls through and does nothing.
	 */
	public void onClick(View v) {
		if (v == null)
			return;
		int viewId = v.getId();

		// Play first hands the activity's playlist to the service, so the service plays this list.
		// It starts at the playlist's current index, or at 0 when there is no playlist, with
		// player type 0. Without a service the tap does nothing.
		if (viewId == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				startService(playIntent);
			}
		} else if (viewId == R.id.pause) {
			// Pause and stop need the service; without it the tap is ignored.
			if (audioService != null)
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		} else if (viewId == R.id.stop) {
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		} else if (viewId == R.id.prev) {
			// Prev and next go through the service only when it holds this same playlist.
			// Otherwise they only move the activity's own cursor and redraw the list so the
			// highlighted row follows, without starting playback. With no playlist at all they
			// show an error toast.
			if (isServicePlayingPlaylist())
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (viewId == R.id.next) {
			if (isServicePlayingPlaylist())
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (viewId == R.id.indicator_shuffle_box) {
			// Shuffle toggles between the two modes: SEQUENTIAL turns into SHUFFLE, and anything
			// else turns into SEQUENTIAL.
			PlayOrder shuffleMode = getShuffleMode();
			if (shuffleMode == PlayOrder.SEQUENTIAL)
				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		} else if (viewId == R.id.indicator_repeat_box) {
			// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, showing a
			// toast at each step.
			RepeatMode repeatMode = getRepeatMode();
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

	/**
	 * Builds share text, for example title "A", album "B", composer "C" and no artist gives "A (B,
	 * C)". The URI is appended only on the titled path, and only when the item allows it. Untitled
	 * items fall back to the bare URI. A null item yields an empty string,
	 * without the listening_to text.
	 */
	private String describeTrack(AudioItem item) {
		String description = "";

		if (item != null) {
			description = item.getTitle();
			// When the title is empty, the URI is used as it is. If both are empty, the
			// description stays empty, and so the listening_to wrapper is skipped as well.
			if (description == null || description.length() <= 0) {
				description = item.getUri();
				if (description == null || description.length() <= 0)
					description = "";
				else
					description = item.getUri();
			} else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String composer = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasComposer = composer != null && composer.length() > 0;
				// Only fields with text contribute, and only the first one present has no leading
				// comma. For example, with no album, artist "X" and composer "Y" give " (X, Y)".
				if (hasAlbum || hasArtist || hasComposer) {
					description = description + " (";
					if (hasAlbum) {
						description = description + album;
						if (hasArtist)
							description = description + ", " + artist;
						if (hasComposer)
							description = description + ", " + composer;
					} else if (hasArtist) {
						description = description + artist;
						if (hasComposer)
							description = description + ", " + composer;
					} else if (hasComposer)
						description = description + composer;
					description = description + ")";
				}
				if (item.isUriShared()) {
					if (description.length() > 0)
						description = description + " ";
					description += item.getUri();
				}
			}
		}
		// Wrapping happens once, at the end, so an empty result stays empty and callers can detect
		// it and substitute their own text.
		description = description.length() > 0 ? getString(R.string.listening_to, description) : "";
		return description;
	}

	/**
	 * The item ids are list positions set by onCreateContextMenu, and the group ids select the
	 * action. indexOffset turns the position into a playlist index. Unknown groups, and items
	 * whose id is -1, go to super, which decides the return value.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int selectedItem = item.getItemId();

		if (selectedItem != -1) {
			int index = indexOffset + selectedItem;

			switch (item.getGroupId()) {
			// Stores the item and opens progress dialog 3; the actual fetch starts when that
			// dialog is prepared.
			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;

			case 1: // ringtone
				// Each sound action is still gated on its flag, the same way the menu was built.
				if (ringtoneEnabled == true)
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2: // notification sound
				if (notificationEnabled == true)
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3: // alarm sound
				if (alarmEnabled == true)
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				break;

			case 4: // share
				if (shareEnabled == true) {
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(index);

						if (shareItem != null) {
							String description = describeTrack(shareItem);
							// When describeTrack yields nothing, the activity title is used
							// instead, so the shared text is never empty.
							if (description.length() == 0)
								description = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, description);
						} else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;

			// Groups 14 and 15 both play the selected row.
			case 14: // play
				playTrack(index);
				break;

			case 15: // play
				playTrack(index);
				break;

			case 16: // pause
				// Pause, and stop below, act only when the service holds this playlist and the row
				// is its current track. Auto-advance is switched off before the command is sent.
				// In every other case nothing happens, but the item is still reported as handled.
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
				}
				break;

			case 17: // stop
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
				}
				break;

			// For the track the service is currently on, this seeks to 0 and also resets the
			// stored cache progress. For any other row, only the cache progress is reset, which
			// needs the cache service to be bound.
			case 18: // restart the track from the beginning
				if (audioService != null && playlist != null) {
					boolean handledCurrentTrack = false;
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							handledCurrentTrack = true;
							audioService.refresh();
							audioService.setAutoAdvance(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(index), 0);
							}
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					if (!handledCurrentTrack) {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(index), 0);
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Cache-and-play and download differ only in the autoplay flag, true here and false in
			// download. Live streams and items that cannot be downloaded are ignored. With the
			// cache service bound the call is made directly; otherwise a DOWNLOAD intent starts
			// the service with the URI.
			case 11: // cache and play
				if (playlist != null) {
					AudioItem selectedAudioItem = playlist.getItem(index);
					if (selectedAudioItem != null) {
						if (selectedAudioItem.isDownloadable() && !selectedAudioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selectedAudioItem.getUri(), false, true);
							} else {
								Intent cacheFileIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheFileIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", selectedAudioItem.getUri());
								cacheFileIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
								startService(cacheFileIntent);
							}
						}
					}
				}
				break;

			case 12: // download
				if (playlist != null) {
					AudioItem selectedAudioItem = playlist.getItem(index);
					if (selectedAudioItem != null) {
						if (selectedAudioItem.isDownloadable() && !selectedAudioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selectedAudioItem.getUri(), false, false);
							} else {
								Intent cacheFileIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheFileIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", selectedAudioItem.getUri());
								cacheFileIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
								startService(cacheFileIntent);
							}
						}
					}
				}
				break;

			// Removal works only while the cache service is bound; unlike download and delete, it
			// has no intent fallback.
			case 13: // remove from cache
				if (playlist != null && cacheService != null) {
					AudioItem selectedAudioItem = playlist.getItem(index);
					if (selectedAudioItem != null) {
						cacheService.cancelDownload(selectedAudioItem.getUri());
					}
				}
				break;

			case 19: // delete file
				// Delete goes straight to the bound cache service, or otherwise sends a DELETE
				// intent carrying the URI.
				if (playlist != null) {
					AudioItem selectedAudioItem = playlist.getItem(index);
					if (selectedAudioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(selectedAudioItem.getUri());
						} else {
							Intent deleteFileIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteFileIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", selectedAudioItem.getUri());
							startService(deleteFileIntent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			// Every listed group counts as handled, even when its preconditions failed and nothing
			// was done.
			handled = true;
		} else
			handled = super.onContextItemSelected(item);
		return handled;
	}

	/**
	 * Builds the UI, restores dialog and status state from the bundle, and then chooses how the
	 * playlist is obtained.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		View controls = null;
		{
			ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
			if (controlsStub != null) {
				controlsStub.setLayoutResource(R.layout.music_controls);
				// With NO_ID, the inflated controls keep the id from their own layout rather than
				// taking a new one.
				controlsStub.setInflatedId(View.NO_ID);
				controls = controlsStub.inflate();
				if (controls == null)
					controlsStub.setVisibility(View.GONE);
				else {
					TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
					if (trackTitle != null) {
						// A parse failure is swallowed, and the title keeps its layout color.
						try {
							trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
						} catch (IllegalArgumentException e) {
						}
					}
				}
			}
		}
		// Buttons are looked up only when not already cached; updatePlayPauseButtons uses the same
		// lazy lookup.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null)
			shuffleView.setOnClickListener(this);
		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null)
			repeatView.setOnClickListener(this);
		if (themeId == -1)
			themeId = ThemeHelper.getThemeId(this);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ThemeHelper.setupActionBar(bar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, bar, themeId);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		{
			View backgroundFrosting = findViewById(R.id.background_frosting);
			if (backgroundFrosting != null) {
				int listFrostingColor = 2134061875;
				backgroundFrosting.setBackgroundColor(listFrostingColor);
			}
		}
		// startMetadataTask is true when the bundle shows the info dialog was open or a fetch was
		// pending. In that case the playlist load below asks for maximum age 0.
		boolean startMetadataTask = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			startMetadataTask = showingTrackInfo;
			if (pendingItem != null)
				startMetadataTask = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingAutoPlay = false;
		// While the manager is already loading or expanding, no new request is sent. Expandability
		// is computed only on a fresh start, because a restore brings its own flags. The spinner
		// is shown if expansion is under way.
		if (Audio77169_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio77169_track_types, R.array.Audio77169_track_files);
				needRefresh = playlistExpandable;
			}

			boolean isExpanding = Audio77169_PlaylistManager.isExpanding(this);
			if (isExpanding)
				showRefreshing();
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77169_track_types, R.array.Audio77169_track_files);
			if (playlistExpandable) {
				needRefresh = true;
				// 86400000 ms is one day; it drops to 0 when track information is being restored.
				long maxAgeMillisecs = 86400000l;
				if (showingTrackInfo || startMetadataTask)
					maxAgeMillisecs = 0;
				loadPlaylist(maxAgeMillisecs);
			} else {
				// A non-expandable playlist is built at once from the resource arrays, with the
				// stored shuffle and repeat modes, and shown right away.
				playlist = new PlaylistExpander(this).setFolder("Audio77169/playlist_510450_442089_77169").setTracks(this, R.array
						.Audio77169_track_files, R.array.Audio77169_track_titles,
						R.array.Audio77169_track_descriptions, R.array.Audio77169_track_types)
						.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
						.setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
				updateList(lv);
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		View contentView = findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, (LinearLayout) contentView);

		ServiceHelper.initialize(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			// The display rotation is recorded once, at creation.
			rotation = display.getRotation();
		}
	}

	/**
	 * Each item gets the row position as its id, not the playlist index, plus a group id (1 to 4,
	 * or 6) that onContextItemSelected switches on. Nothing is added when the index is not valid.
	 * A null item gets a generic header and no info entry, but still gets the sound and share
	 * entries. The ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + indexOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled == true && hasPhoneService())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled == true)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled == true)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled == true)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog ids: 3 is the progress dialog shown while fetching, 0 is about, and 2 is track
	 * information. Managed dialogs are created once per id and then reused, which is why
	 * trackInfoView is kept and refilled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 3: // getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancel2(this));
			break;

		case 0: // about
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case 2: // track info
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClearFlagOnClick2(this))
					.setOnCancelListener(new ClearFlagOnCancel3(this))
					.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider's intent is built when the menu is created, so it reflects the track
	 * current at that moment. The refresh item is kept only when needRefresh is set. A spinner
	 * request made before the menu existed is applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareInMenu == true) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);

		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshing();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The helper runs before super, while the activity is still intact.
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService audioService = this.audioService;

		// Cancels the info fetch, stops the blink timer and drops the service reference and the
		// background drawables, so none of them outlive the activity.
		if (mediaTask != null) {
			mediaTask.cancel(true);
			mediaTask = null;
		}
		pendingItem = null;

		progressIndicator.stop();
		this.audioService = null;

		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
		return;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long idn) {
		int index = indexOffset + position;

		// A negative index is ignored, but super is still called.
		if (index >= 0)
			playTrack(index);

		super.onListItemClick(listView, view, position, idn);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();

		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}

			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first, so updateList can restore it after the expanded
			// list arrives.
			saveListState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();

			startActivity(shareIntent);
			handled = true;
			break;

		// The shuffle items leave handled false, so the item is also offered to ThemeHelper and to
		// super.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		// The repeat items count as handled only when a playlist exists.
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

		// Scrolls to the current track only when the service holds this playlist and its current
		// index is valid; otherwise a toast is shown. Either way the item counts as handled.
		case R.id.goto_current_track:
			handled = true;
			if (playlist != null && audioService != null && audioService.hasCurrentTrack()
					&& playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(playlist.getCurrentIndex())) {
				getListView().setSelection(playlist.getCurrentIndex() - indexOffset);
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		}

		// The chain stops at the first handler that returns true.
		if (handled || ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item))
			return true;
		return false;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		// The scroll position is written to preferences on every pause; updateList reads it back.
		saveListState();
		retainingConfig = false;
		return;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// For dialog 2, each of the five optional sections (artist, album, year, shoutcast,
		// description) shows its heading, line and text only when its text is non-empty; otherwise
		// all three are hidden. An empty title shows track_has_no_title instead.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackTitleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackTitleView.setText(trackInfoTitle);
					} else
						trackTitleView.setText(getString(R.string.track_has_no_title));
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading), line = trackInfoView.findViewById
						(R.id.artist_line);
				TextView infoView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (infoView != null) {
						infoView.setText(trackInfoArtist);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (infoView != null)
						infoView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				infoView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (infoView != null) {
						infoView.setText(trackInfoAlbum);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (infoView != null)
						infoView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				infoView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (infoView != null) {
						infoView.setText(trackInfoYear);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (infoView != null)
						infoView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				infoView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (infoView != null) {
						infoView.setText(trackInfoShoutcast);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (infoView != null)
						infoView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				infoView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (infoView != null) {
						infoView.setText(trackInfoDescription);
						infoView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new ScrollToPositionRunnable8(this, scrollView));
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (infoView != null)
						infoView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// For dialog 3 the fetcher depends on the item. A live stream is queried by URI with
			// StreamInfoTask, an asset is read through an asset descriptor with MetadataLoadTask,
			// and anything else is queried by URI with RemoteInfoTask. mediaTask keeps whichever
			// one runs.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					pendingItem = item;
					ServerInfoCallbackAltImpl callback = new ServerInfoCallbackAltImpl(this, item);
					StreamInfoTask task = new StreamInfoTask(callback);
					mediaTask = task;
					task.execute(new String[] { item.getUri() });
				} else {
					pendingItem = item;
					TrackInfoCallback16 callback = new TrackInfoCallback16(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						mediaTask = task;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : "Audio77169/playlist_510450_442089_77169";
							// For example, folder "a" and file "b.mp3" give "a/b.mp3"; a null or
							// empty folder uses the file name alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							AssetFileDescriptor fd = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							// When the asset cannot be opened, no task starts: the fetch state is
							// cleared and an error runnable is posted instead.
							e.printStackTrace();
							mediaTask = null;
							pendingItem = null;
							if (handler != null) {
								Runnable showErrorRunnable = new ShowTrackInfoTask3(this, item);
								handler.post(showErrorRunnable);
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(callback);
						mediaTask = task;
						String remoteURI = item.getUri();
						task.execute(new String[] { remoteURI });
					}
				}
			} else if (handler != null) {
				// With no pending item there is nothing to fetch, so only an error runnable is
				// posted.
				Runnable showErrorRunnable = new ShowInfoErrorRunnable(this);
				handler.post(showErrorRunnable);
			}
		}
	}

	/**
	 * Each time the menu is shown, the submenu entries for the stored shuffle and repeat modes are
	 * checked.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenu != null) {
			SubMenu subMenu = shuffleModeMenu.getSubMenu();
			if (subMenu != null) {
				PlayOrder shuffleMode = getShuffleMode();
				int menuItemId = R.id.shuffle_mode_on;
				if (shuffleMode == PlayOrder.SEQUENTIAL)
					menuItemId = R.id.shuffle_mode_off;
				MenuItem shuffleModeItem = subMenu.findItem(menuItemId);
				if (shuffleModeItem != null)
					shuffleModeItem.setChecked(true);
			}
		}
		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenu != null) {
			SubMenu subMenu = repeatModeMenu.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int menuItemId = R.id.repeat_mode_off;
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
				MenuItem repeatModeItem = subMenu.findItem(menuItemId);
				if (repeatModeItem != null)
					repeatModeItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is reloaded. The manager's status decides how: EXPANDED
		// expands again, SAVED loads the file with a one-day maximum age, and any other status
		// does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio77169_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000l);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied to the list in onResume, not here.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			ListView listView = getListView();

			listView.onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView list = getListView();
		// The keys mirror those read in onCreate. The dialog scroll is read from the live view
		// only while the dialog is showing; otherwise no scroll value is written, and onCreate
		// falls back to 0.
		listState = list.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			AudioItem item = pendingItem;
			outState.putParcelable("GettingTrackInfo", item);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBar bar = getSupportActionBar();
		int theme = themeId;
		ThemeHelper.setActionBarTheme(bar, theme);
		playerType = PodcastPreferences.getPlayerType(this);
		// The audio service is bound unless it is already bound or a bind is in flight. The cache
		// service's bindService result is stored, so a failed bind stays false and is retried on
		// the next start.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent audioIntent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound)
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Receivers are registered only when their fields are null, and onStop unregisters them
		// and clears the fields, so each start/stop pair registers each receiver once.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77169AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioServiceFilter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio77169SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, setRingtoneFilter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio77169PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
		}
		// The service may not have connected yet, in which case the seek bar stays disabled here.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio77169_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// A bind still in flight is unbound too, because bindService has already registered the
		// connection.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// These views are re-found lazily on the next use.
		trackTitle = null;
		seekBar = null;

		hideRefreshing();

		LifecycleHelper.onStop(this);
		return;
	}

	@Override
	protected void onUserLeaveHint() {
		return;
	}

	/**
	 * Moves the activity's cursor first, then, if the service exists, hands it this playlist and
	 * starts playback at the index with auto-advance off. trackTitle is cleared so that the next
	 * updateSeekBar takes the new now-playing text. If not bound, it binds using the play intent;
	 * otherwise it refreshes the seek bar now.
	 */
	void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);

			audioService.refresh();
			audioService.setAutoAdvance(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
			startService(playIntent);
			trackTitle = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else
				updateSeekBar();
		}
	}

	// Carries the service's current track and state over to a newly loaded playlist.
	void applyPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service's list is not the activity's current one but does match the new
				// one, the index is found again. The service's index is kept if it still points at
				// the service's current item; otherwise the item is looked up first by identity,
				// then by URI. An index of -1 leaves the new playlist's cursor unchanged.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						} else
							index = -1;
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The service state is copied whenever the service has a playlist, even when the
				// index was left alone.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState() {
		if (infoTask != null)
			infoTask.cancel(true);
		infoTask = new CacheRefreshTask6();
		// The task needs its reference to this activity before it executes.
		infoTask.player = this;
		infoTask.execute();
	}

	// Forgets the track information of the last dialog before new information is filled in.
	void clearTrackInfo() {
		trackInfoTitle = null;
		trackInfoArtist = null;
		trackInfoAlbum = null;
		trackInfoYear = null;
		trackInfoShoutcast = null;
		trackInfoDescription = null;
	}

	// The track information fetch is over: drops its task and item.
	void resetTrackInfoState() {
		mediaTask = null;
		pendingItem = null;
	}

	// A new track information dialog opens scrolled to the top.
	void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	// Whether the cache service holds a local copy of the given track.
	boolean isCached(String uri) {
		// A null or empty URI returns false without touching the file system.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * The first call creates the adapter, and later calls swap the playlist into it. The saved
	 * scroll position is then restored from preferences, defaulting to the top row with offset 0.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77169));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingAutoPlay && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// This reads as isIdle() || (isActive() &&
				// !samePlaylist). pendingAutoPlay stays set until both playlist and service exist.
				if (audioService.isIdle() || audioService.isActive() && !samePlaylist)
					playTrack(0);
				pendingAutoPlay = false;
			}
		}
	}

	final void expandPlaylist() {
		Intent playlistIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77169_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		// This builder gets no tracks, unlike the one in onCreate. The playlist goes to the
		// manager through a static setter, and the resource array ids, file name and
		// save-after-expanding flag travel in the intent.
		Playlist playlist = expander.setFolder("Audio77169/playlist_510450_442089_77169")
				.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setClassName(getClass().getName())
				.build();
		if (playlist != null) {
			Audio77169_PlaylistManager.setCurrentPlaylist(playlist);
			playlistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77169_track_files);
			playlistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77169_track_titles);
			playlistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77169_track_descriptions);
			playlistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77169_track_types);
			playlistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77169_playlist.json");
			playlistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshing();
		} else {
			// If no playlist could be built, the list is shown as it is, after the toast.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView list = getListView();
			updateList(list);
		}
	}

	/**
	 * The stored preference wins and defaults to OFF. valueOf throws if the stored text names no
	 * constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode, under the PLAYLIST_MODE key, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
			shuffleMode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.getPlayOrder();
			else if (audioService != null)
				shuffleMode = audioService.getPlayOrder();
			else
				shuffleMode = PlayOrder.SEQUENTIAL;
		}
		return shuffleMode;
	}

	/**
	 * Asks the manager to load the JSON file, accepting a saved copy up to the given age; the
	 * outcome comes back as a broadcast to the playlist manager receiver.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent fileIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.action.LOAD", null, this, Audio77169_PlaylistManager.class);
		fileIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77169_playlist.json");
		fileIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(fileIntent);
	}

	/**
	 * Stores the first visible row and its top pixel offset, which is 0 when the list has no
	 * child. For example, row 5 with 12 px scrolled out of view gives index 5 and top -12. The
	 * playlist's state name and current index are also stored, and commit writes synchronously.
	 */
	private void saveListState() {
		ListView list = getListView();
		int index = list.getFirstVisiblePosition(), top = 0;
		View view = list.getChildAt(0);
		if (view != null)
			top = view.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final void savePlaylist() {
		Intent fileIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77169.PlaylistManager.action.SAVE", null, this, Audio77169_PlaylistManager.class);
		fileIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77169_playlist.json");
		// The playlist goes to the manager through the static setter, not in the intent, and it
		// must be set before the service is started.
		Audio77169_PlaylistManager.setCurrentPlaylist(playlist);
		startService(fileIntent);
	}

	/**
	 * True when the service's playlist matches this one, whether or not it is currently playing.
	 * This decides whether controls are routed to the service.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean playingPlaylist = (audioService != null && playlist != null) && playlist.matches(audioService.getPlaylist());
		return playingPlaylist;
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE returns false.
	 */
	private boolean hasPhoneService() {
		boolean phoneService = false;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			phoneService = true;
		} else {
			int phoneType = tm.getPhoneType();
			if (phoneType != TelephonyManager.PHONE_TYPE_NONE)
				phoneService = true;
		}
		return phoneService;
	}

	/**
	 * Chooses text in order: first the service's now-playing text, unless it equals the no_track
	 * string, with the URI added if the item allows it. Otherwise it uses describeTrack on the
	 * playlist's current item. Failing both, it uses the activity title. For example, now-playing
	 * "Song" with a shared URI "u" gives the listening_to text for "Song", then a space and "u".
	 */
	private Intent createShareIntent() {
		String description = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String streamTitle = audioService.getNowPlayingText();
			if (streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, streamTitle);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.isUriShared()) {
				if (description.length() > 0)
					description = description + " ";
				description += track.getUri();
			}
		} else if (playlist != null) {
			int currentIndex = playlist.getCurrentIndex();
			if (currentIndex != -1) {
				AudioItem item = playlist.getCurrentItem();
				description = describeTrack(item);
			}
		}
		if (description.length() == 0) {
			description = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		return shareIntent;
	}

	/**
	 * alarmSound is the playlist index and alarm is a RingtoneManager type. The request needs
	 * mounted external storage, a playlist, a valid index, an item that is not a live stream, and,
	 * for ringtones only, a phone radio. Each failed check shows its own toast. Otherwise
	 * SetRingtoneService receives the item, folder and type, and reports back to ringtoneReceiver.
	 */
	private void setAsSound(int alarmSound, int alarm) {

		boolean external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		String mesg;
		if (external == true) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(alarmSound))
					item = playlist.getItem(alarmSound);

				if (item != null) {
					if (item.getTrackType().isLiveStream() == true) {
						mesg = soundTypeName(alarm);
						mesg = getString(R.string.unable_to_set_live_stream, mesg);
						Toast.makeText(this, mesg, Toast.LENGTH_LONG).show();
					} else if (hasPhoneService() == false && alarm == RingtoneManager.TYPE_RINGTONE) {
						mesg = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, mesg, Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", alarm);
						startService(setRingtoneIntent);
					}
				} else {
					mesg = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, mesg, Toast.LENGTH_LONG).show();
				}
			} else {
				mesg = getString(R.string.error_no_playlist);
				Toast.makeText(this, mesg, Toast.LENGTH_LONG).show();
			}
		} else {
			mesg = soundTypeName(alarm);
			mesg = getString(R.string.unable_to_set_no_external_storage, mesg);
			Toast.makeText(this, mesg, Toast.LENGTH_LONG).show();
		}
		return;
	}

	/**
	 * Looks the view up lazily and caches it.
	 */
	final void setCurrentTime(String timeText) {
		if (timeCurrent == null)
			timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setText(timeText);
	}

	/**
	 * The mode goes to the service, the playlist, the indicator and preferences. The toast appears
	 * only for non-empty text; menu callers pass null to stay silent.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	/**
	 * Both the activity's list and the service's list are given the new order. When turning
	 * shuffle on, the service's list is reshuffled only when hasSameOrder reports that it differs
	 * from the activity's freshly shuffled list, or when the activity has no playlist.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String toast) {
		if (playlist != null) {
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (!servicePlaylist.hasSameOrder(playlist))
						servicePlaylist.shuffle();
				} else {
					servicePlaylist.shuffle();
				}

			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	private void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (shuffleMode) {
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

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			// Any mode not listed falls back to the off icon.
			switch (repeatMode) {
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
	 * Redraws both indicators from the stored preferences.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Exactly one of the two buttons is visible. Pause shows only while playing and while the
	 * service holds this playlist.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isServicePlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	private void setTotalTime(String timeText) {
		if (timeTotal == null)
			timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null)
			timeTotal.setText(timeText);
	}

	final void setTrackTitle(String titleText) {
		// statusText is updated even when the view is missing, so it still reaches the saved
		// bundle.
		statusText = titleText;
		if (trackTitle == null)
			trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null)
			trackTitle.setText(titleText);
	}

	private void showToast(String toast) {
		if (toast != null && toast.length() > 0) {
			// One toast is created and then reused, so a quick series of mode changes replaces its
			// text rather than queueing new toasts.
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(toast);
				statusToast.show();
			}
		}
	}

	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
	 */
	private String soundTypeName(int soundType) {
		String result = "";
		switch (soundType) {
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
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return result;
	}

	/**
	 * If the refresh item does not exist yet, the request is remembered in progressPending, and
	 * onCreateOptionsMenu applies it later.
	 */
	private void showRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else
			progressPending = true;
	}

	final void hideRefreshing() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * The seek bar is looked up again on every call, because onStop clears it. It is enabled only
	 * while the service holds this playlist. Its maximum is the duration, and a position or
	 * duration of -1 shows as 0:00. The position updater is posted one second later, only while
	 * playing. The change listener is replaced on every call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitle == null)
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
						seekBar.postDelayed(positionUpdater, 1000L);
				} else
					seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener5(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else
				seekBar.setEnabled(false);
		}
	}

}
