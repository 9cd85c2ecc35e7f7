/*
 * Runs a playlist screen for one fixed set of tracks. It builds or loads the playlist, shows it in
 * a list, and controls playback through a bound AudioService and downloads through a bound
 * AudioCacheService. When the track arrays are expandable, the playlist comes from a separate
 * PlaylistManager service that loads, expands and saves it as a JSON file, and answers with
 * broadcasts that receivers registered in onStart and removed in onStop listen for. Transport
 * buttons, the options menu and the per-row context menu either send start intents to the services
 * or change the local playlist. Shuffle and repeat choices are kept in shared preferences, and
 * getPlaylistMode and getRepeatMode read them back. Track information is fetched by background
 * tasks started when the progress dialog is prepared, and its text and scroll position survive
 * recreation in the saved instance state.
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
import android.content.SharedPreferences.Editor;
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

/**
 * The activity is also the click listener for the transport buttons and the shuffle and repeat
 * boxes, so onClick picks the action by the id of the clicked view.
 */
public class Audio77131 extends SherlockListActivity implements View.OnClickListener {
		private static boolean defaultEnabled = true;
		/**
		 * Shared by every instance of this screen, and asked only whether the action bar's home
		 * button should act as Up for the "list" screen.
		 */
		private static HomeUpHelper adHelper = new HomeUpHelper();

		private Audio77131PlaylistManagerReceiver playlistReceiver;
		private CacheSyncTask4 cacheSyncTask;
		private View trackInfoView;
		/**
		 * -1 means the theme has not been looked up yet. onCreate resolves it once, and onStart
		 * and the share fallbacks reuse the value.
		 */
		int themeId = -1;

		/**
		 * Scroll offset of the track info dialog. onSaveInstanceState reads it from the live
		 * dialog, onCreate restores it, and prepareTrackInfoDialog resets it to 0 for a new
		 * dialog.
		 */
		int trackInfoScrollY;
		/**
		 * Texts shown by the track info dialog. Each survives recreation through the instance
		 * state bundle, and a null or empty value hides that row in onPrepareDialog.
		 */
		String trackInfoTitle;
		String trackInfoAlbum;
		String trackInfoArtist;
		String trackInfoYear;
		String trackInfoShoutcast;
		String trackInfoDescription;

		/**
		 * The item whose information is being fetched. It is set before the progress dialog opens,
		 * read when that dialog is prepared, and saved so a recreated screen can resume the fetch.
		 */
		AudioItem gettingTrackInfoItem;
		/**
		 * The running fetch task. It is kept so onDestroy can cancel it.
		 */
		InfoTask infoTask;
		private PlayerType playerType = PlayerType.STREAM;
		private Toast toast = null;
		/**
		 * Together with binding, keeps onStart from binding twice and tells onStop whether an
		 * unbind is due.
		 */
		boolean bound = false;
		/**
		 * True from the bind request until onStop. A request still in flight therefore also counts
		 * as something to unbind.
		 */
		private boolean binding = false;
		private boolean ringtoneAllowed = true;
		private boolean notificationAllowed = true;
		private boolean alarmAllowed = true;
		private boolean shareAllowed = true;
		private boolean shareProviderEnabled = true;
		boolean blinkVisible = false;
		private final Handler handler = new Handler();

		/**
		 * List scroll state carried from onRestoreInstanceState to onResume. It is dropped once
		 * applied, so it is restored only once.
		 */
		private Parcelable listState;
		/**
		 * The action bar refresh entry. It is null until the menu is built, and stays null when no
		 * refresh action is offered.
		 */
		private MenuItem refreshItem;
		/**
		 * Records that a spinner was asked for before refreshItem existed, so onCreateOptionsMenu
		 * can show it late. It is also saved across recreation.
		 */
		private boolean refreshSpinning;
		private boolean needRefreshAction;
		boolean showingTrackInfo;
		/**
		 * Added to a list row to get the playlist index. With an offset of 2, row 3 maps to track
		 * 5.
		 */
		private int listOffset;

		Playlist playlist;
		PlaylistLoader playlistLoader;
		AudioService audioService;
		private Audio77131AudioServiceReceiver audioServiceReceiver;
		/**
		 * Holds the result of binding the cache service. True means onStop must unbind, and false
		 * lets the next onStart try again.
		 */
		boolean serviceReady;
		AudioCacheService cacheService;

		private Audio77131SetRingtoneReceiver ringtoneReceiver;

		SeekBar seekBar;
		TextView currentTimeView;
		private TextView totalTimeView;
		private TextView trackTitleView;
		private ImageView backgroundView;
		private ImageButton playButton;
		private ImageButton pauseButton;
		String statusText;

		/**
		 * True when the track arrays must be expanded by the playlist manager instead of being
		 * built directly in onCreate.
		 */
		private boolean playlistExpandable;
		/**
		 * When set, refreshList may start track 0. onCreate clears it, and refreshList clears it
		 * again after its check.
		 */
		boolean restorePending;
		private boolean configChanging;
		/**
		 * Display rotation recorded at creation, or -1 if no display was found.
		 */
		private int rotation = -1;
		private ServiceConnection playbackConnection = new PlaybackServiceConnection2(this);
		private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

		/**
		 * A timer driven by BlinkRunnable4. onDestroy stops it.
		 */
		ProgressTimer actionHandler = new ProgressTimer(new BlinkRunnable4(this));
		/**
		 * Posted one second ahead by updateSeekBar while a track plays, to move the bar forward.
		 */
		Runnable progressRunnable = new ProgressUpdateRunnable4(this);

		/**
		 * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis
		 * as the largest allowed age (a day or 0 in this file). The manager's answers are
		 * broadcasts that playlistReceiver listens for.
		 */
		private void loadPlaylist(long maxAgeMillis) {
				Intent intent = new Intent(
								"com.lanrera.fullmp3.tatadev.Audio77131.PlaylistManager.action.LOAD",
								null,
								this,
								Audio77131_PlaylistManager.class);
				intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77131_playlist.json");
				intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				startService(intent);
		}


		@Override
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.audio_list);

				// The transport controls live in a ViewStub. It is inflated here, and hidden when
				// inflation gives no view.
				ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
				if (controlStub != null) {
						controlStub.setLayoutResource(R.layout.music_controls);
						// With NO_ID, the inflated root keeps the id given in music_controls
						// instead of taking the stub's id.
						controlStub.setInflatedId(View.NO_ID);
						View controlView = controlStub.inflate();
						if (controlView == null) {
								controlStub.setVisibility(View.GONE);
						} else {
								TextView textView = (TextView) controlView.findViewById(R.id.track_title);
								if (textView != null) {
										// A failing color parse throws IllegalArgumentException.
										// It is swallowed here, so the title keeps its layout
										// color.
										try {
												textView.setTextColor(ColorParser.parseColor("#bebebe"));
										} catch (IllegalArgumentException e) {}
								}
						}
				}

				// Lookups are lazy. updatePlayPauseButtons also fills these fields, so whichever
				// runs first caches the buttons and the other reuses them.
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

				// The whole shuffle and repeat boxes are clickable, so onClick sees the box ids
				// and not the icon ids.
				View layout = findViewById(R.id.indicator_shuffle_box);
				if (layout != null) {
						layout.setOnClickListener(this);
				}

				layout = findViewById(R.id.indicator_repeat_box);
				if (layout != null) {
						layout.setOnClickListener(this);
				}

				if (themeId == -1) {
						themeId = ThemeHelper.getThemeId(this);
				}

				final ActionBar bar = getSupportActionBar();
				if (bar != null) {
						ThemeHelper.setupActionBar(bar, false, adHelper.shouldUseHomeAsUp(this, "list"));
						ThemeHelper.applyTheme(this, bar, themeId);
				}

				ListView list = getListView();
				// A long press on a row opens the menu built in onCreateContextMenu.
				registerForContextMenu(list);

				View contentFrosting = findViewById(R.id.background_frosting);
				if (contentFrosting != null) {
						contentFrosting.setBackgroundColor(0x7f333333);
				}

				// Becomes true when the restored state was showing a dialog or had a fetch
				// running. The load below then asks for an age limit of 0 instead of a day.
				boolean trackInfoPending = false;
				if (savedInstanceState != null) {
						showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
						trackInfoPending = showingTrackInfo;

						// getParcelable gives null when onSaveInstanceState stored no item,
						// because that key is only written while a fetch is pending.
						gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
						if (gettingTrackInfoItem != null) {
								trackInfoPending = true;
						}
						trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
						trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
						trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
						trackInfoYear = savedInstanceState.getString("TrackInfoYear");
						trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
						trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
						trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

						// Restores the title line shown before recreation. setTrackTitle also
						// stores it back into statusText.
						statusText = savedInstanceState.getString("StatusText");
						if (statusText != null) {
							setTrackTitle(statusText);
						}

						// A spinner wanted before recreation is shown again once the menu exists.
						refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
						needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
						playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
				}

				// A new screen never starts track 0 on its own unless something sets this flag
				// again before refreshList runs.
				restorePending = false;

				// New loading or expanding starts only when the manager is idle. Otherwise this
				// screen waits for the broadcasts of the job already running.
				if (!Audio77131_PlaylistManager.isLoadingOrExpanding(this)) {
						playlistExpandable = Playlist.isExpandable(this,
														 R.array.Audio77131_track_types,
														 R.array.Audio77131_track_files);
						if (playlistExpandable) {
								needRefreshAction = true;
								// A normal start accepts a saved playlist up to a day old. With a
								// track info dialog showing or pending, the age limit is 0. For
								// example, rotating while the dialog is open gives 0.
								long cacheTime = !showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0;
								loadPlaylist(cacheTime);
						} else {
								// Tracks that need no expansion are built straight from the
								// resource arrays with the stored shuffle and repeat modes, then
								// bound to the list.
								playlist = new PlaylistExpander(this)
									.setFolder("Audio77131/playlist_510450_442089_77131")
									.setTracks(this,
														 R.array.Audio77131_track_files,
														 R.array.Audio77131_track_titles,
														 R.array.Audio77131_track_descriptions,
														 R.array.Audio77131_track_types)
									.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
									.setPlayOrder(getPlaylistMode())
									.setRepeatMode(getRepeatMode())
									.setClassName(this.getClass().getName())
									.build();

								refreshList(list);
						}
				} else {
						// On a fresh launch the flags are worked out again. After recreation they
						// already came from the bundle.
						if (savedInstanceState == null) {
								playlistExpandable = Playlist.isExpandable(this,
																 R.array.Audio77131_track_types,
																 R.array.Audio77131_track_files);
								needRefreshAction = playlistExpandable;
						}
						// An expansion already running puts the spinner on the refresh action, or
						// defers it until the menu exists.
						if (Audio77131_PlaylistManager.isExpanding(this)) {
								showProgress();
						}
				}

				// The hardware volume keys change the music stream while this screen is in front.
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

				ServiceHelper.initialize(this);

				// The rotation is recorded only here, at creation.
				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				if (display != null) {
						rotation = display.getRotation();
				}
		}


		@Override
		protected void onStart() {
				super.onStart();
				LifecycleHelper.onStart(this);

				ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);
				// The player type is read again on every start.
				playerType = PodcastPreferences.getPlayerType(this);

				// Binds only once per start-stop cycle. BIND_AUTO_CREATE creates the service if it
				// is not running, and the start action and a player type of 0 travel with the bind
				// intent.
				if (!bound && !binding) {
						binding = true;
						Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START",
																			 null,
																			 this,
																			 AudioService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
						bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
				}

				if (!serviceReady) {
						// bindService returns false when the service cannot be bound. serviceReady
						// then stays false, and the next onStart tries again.
						serviceReady = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
				}

				// Each receiver is registered only when absent. onStop unregisters it and sets it
				// to null, so registrations stay paired with the stop.
				if (audioServiceReceiver == null) {
						IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
						filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
						filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
						filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
						filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
						filter.addCategory(Intent.CATEGORY_DEFAULT);

						audioServiceReceiver = new Audio77131AudioServiceReceiver(this);
						if (audioServiceReceiver != null) {
								registerReceiver(audioServiceReceiver, filter);
						}
				}

				if (ringtoneReceiver == null) {
						IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
						filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
						filter.addCategory(Intent.CATEGORY_DEFAULT);
						ringtoneReceiver = new Audio77131SetRingtoneReceiver(this);
						if (ringtoneReceiver != null) {
								registerReceiver(ringtoneReceiver, filter);
						}
				}

				if (playlistReceiver == null) {
						IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77131.PlaylistManager.broadcast.PLAYLIST_LOADED");
						filter.addAction("com.lanrera.fullmp3.tatadev.Audio77131.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						filter.addAction("com.lanrera.fullmp3.tatadev.Audio77131.PlaylistManager.broadcast.PLAYLIST_SAVED");
						filter.addAction("com.lanrera.fullmp3.tatadev.Audio77131.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						filter.addAction("com.lanrera.fullmp3.tatadev.Audio77131.PlaylistManager.broadcast.ERROR");
						filter.addCategory(Intent.CATEGORY_DEFAULT);

						playlistReceiver = new Audio77131PlaylistManagerReceiver(this);
						if (playlistReceiver != null) {
								registerReceiver(playlistReceiver, filter);
						}
				}

				// Redraws the seek bar, times and buttons from whatever service is already bound.
				updateSeekBar();
		}

		@Override
		protected void onStop() {
				super.onStop();

				// An expandable playlist is saved when the screen stops, unless the manager is
				// already saving or expanding it.
				if (playlistExpandable && !Audio77131_PlaylistManager.isSavingOrExpanding(this)) {
						savePlaylist();
				}

				// A cache sync pass still running is cancelled, and the next resetCacheState
				// starts a fresh one.
				if (cacheSyncTask != null) {
						cacheSyncTask.cancel(true);
						cacheSyncTask = null;
				}

				if (serviceReady) {
						unbindService(cacheConnection);
						serviceReady = false;
				}
				// Also unbinds while the bind is only requested, because the request was made with
				// this connection.
				if (bound || binding) {
						unbindService(playbackConnection);
						bound = false;
						binding = false;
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

				// Clearing these forces fresh lookups. updateSeekBar rewrites the title only when
				// trackTitleView is null, so the next start shows the service's current title.
				trackTitleView = null;
				seekBar = null;

				// Removes the spinner and any deferred request for it.
				hideProgress();

				LifecycleHelper.onStop(this);
		}

		@Override
		protected void onRestart() {
				super.onRestart();

				// Back from stopped: an expanded playlist is expanded again, and a saved one is
				// reloaded with a one-day age limit. Any other status leaves the playlist as it
				// is.
				if (playlistExpandable) {
						LifecycleHelper.onRestart();

						PlaylistStatus status = Audio77131_PlaylistManager.readStatus(this);
						if (status == PlaylistStatus.EXPANDED) {
								expandPlaylist();
						} else if (status == PlaylistStatus.SAVED) {
								loadPlaylist(DateUtils.DAY_IN_MILLIS);
						}
				}
		}

		@Override
		protected void onResume() {
				super.onResume();

				// Applies the list state saved before recreation once, then clears it.
				if (listState != null) {
						ListView list = getListView();
						list.onRestoreInstanceState(listState);
						listState = null;
				}

				LifecycleHelper.onResume(this);
		}

		@Override
		protected void onPause() {
				LifecycleHelper.onPause(this);
				super.onPause();

				// Stores the scroll position and the playback state in this activity's own
				// preferences each time the screen pauses.
				saveListPosition();

				// Clears the flag that onRetainNonConfigurationInstance set.
				configChanging = false;
		}

		@Override
		protected void onDestroy() {
				LifecycleHelper.onDestroy(this);
				super.onDestroy();

				// Cancels any running track info fetch and forgets its item, so no fetch stays
				// tied to this screen.
				if (infoTask != null) {
						infoTask.cancel(true);
						infoTask = null;
				}

				gettingTrackInfoItem = null;

				// Stops the timer built in the field initializer.
				actionHandler.stop();
				audioService = null;

				// Removes the image and background from the view before dropping the reference.
				if (backgroundView != null) {
						backgroundView.setImageDrawable(null);
						backgroundView.setBackgroundDrawable(null);
						backgroundView = null;
				}
		}


		/**
		 * Builds "listening to" text in the form "Title (Artist, Album, Year) url", where any
		 * empty part is left out. For example, title T, artist A, no album, year Y and url u give
		 * "T (A, Y) u". With no title, only the URL is used. With neither, an empty string is
		 * returned.
		 */
		private String getListeningText(AudioItem item) {
				String text = "";
				if (item != null) {
						text = item.getTitle();
						if (text != null && text.length() > 0) {
								String artist = item.getArtist();
								String album = item.getAlbum();
								String year = item.getYear();

								boolean hasArtist = (artist != null && artist.length() > 0);
								boolean hasAlbum = (album != null && album.length() > 0);
								boolean hasYear = (year != null && year.length() > 0);

								if (hasArtist || hasAlbum || hasYear) {
										text += " (";
										if (hasArtist) {
												text += artist;
												if (hasAlbum) {
														text += ", " + album;
												}
												if (hasYear) {
														text += ", " + year;
												}
										} else if (hasAlbum) {
												text += album;
												if (hasYear) {
														text += ", " + year;
												}
										} else if (hasYear) {
												text += year;
										}
										text += ")";
								}

								// A shared URI goes after the title part, separated by one space.
								if (item.isUriShared()) {
										if (text.length() > 0) {
												text += " ";
										}
										text += item.getUri();
								}
						} else {
								String url = item.getUri();
								if (url != null && url.length() > 0) {
										text = item.getUri();
								} else {
										text = "";
								}
						}
				}

				// Non-empty text is wrapped in the listening_to format string. Empty text stays
				// empty, so callers can fall back to the activity title.
				return text.length() > 0 ? getString(R.string.listening_to, text) : "";
		}

		/**
		 * Hands the chosen track to SetRingtoneService as a ringtone, notification or alarm, and
		 * ringtoneReceiver listens for its answers. The checks run in order: storage mounted,
		 * playlist present, valid index, not a live stream, and a phone radio for ringtones. Each
		 * failure shows a toast instead.
		 */
		private void setAsSound(int position, int type) {
				boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
				if (mounted) {
						if (playlist != null) {
								// An index out of range gives null, which leads to the error toast
								// below.
								AudioItem item = playlist.isValidIndex(position)
										? playlist.getItem(position)
										: null;
								if (item != null) {
										if (item.getTrackType().isLiveStream()) {
												Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
										} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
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
						Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
				}
		}

		/**
		 * Applies the mode to the service and the local playlist, updates the icon, and stores the
		 * mode name under REPEAT_MODE for getRepeatMode. commit writes synchronously. The message
		 * is toasted only when it is non-empty.
		 */
		private void setRepeatMode(RepeatMode mode, String message) {
				if (audioService != null) {
						audioService.setRepeatMode(mode);
				}

				if (playlist != null) {
						playlist.setRepeatMode(mode);
				}

				updateRepeatIcon(mode);

				SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
				if (preferences != null) {
						Editor editor = preferences.edit();
						if (editor != null) {
								editor.putString("REPEAT_MODE", mode.name());
								editor.commit();
						}
				}

				if (message != null && message.length() > 0) {
						showToast(message);
				}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		protected void onListItemClick(ListView list, View view, int position, long id) {
				// Maps the row to a playlist index. With an offset of 0, row 4 plays track 4.
				// Negative results are ignored.
				int index = position + listOffset;
				if (index >= 0) {
						playItem(index);
				}

				super.onListItemClick(list, view, position, id);
		}

		/**
		 * Makes position current in the local playlist, gives that playlist to the service with
		 * auto advance off, and starts the service's play action for that index. Nothing happens
		 * without a list item at position or without a bound service.
		 */
		void playItem(int position) {
				if (playlist != null) {
						playlist.setCurrentIndex(position);
				}

				// The adapter is indexed with the same position that was given to the playlist.
				AudioItem item = (AudioItem) getListAdapter().getItem(position);
				if (item != null) {
						if (audioService != null) {
								audioService.setPlaylist(playlist);
								audioService.refresh();
								audioService.setAutoAdvance(false);

								Intent intent = new Intent(
										audioService.getPlayAction(),
										null,
										this,
										audioService.getClass());
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", position);
								startService(intent);

								// Clearing the view forces the next updateSeekBar to read the new
								// track's title from the service.
								trackTitleView = null;

								// If the service is not bound yet, binds with the same play
								// intent. Otherwise the seek bar is refreshed now.
								if (!bound) {
										binding = true;
										bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
								} else {
										updateSeekBar();
								}
						}
				}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				super.onCreateContextMenu(menu, view, menuInfo);

				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// With an offset of 2, a press on row 1 checks playlist index 3.
				int position = info.position + listOffset;
				AudioItem item = null;
				if (playlist != null && playlist.isValidIndex(position)) {
						item = playlist.getItem(position);
						if (item != null) {
								menu.setHeaderTitle(item.getTitle());

								// group 6: track info
								menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
						} else {
								menu.setHeaderTitle(R.string.audio_context_menu_title);
						}

						if (ringtoneAllowed && hasTelephony()) {
								menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
						}

						if (notificationAllowed) {
								menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
						}

						if (alarmAllowed) {
								menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
						}

						if (shareAllowed) {
						menu.add(4, info.position, 0, R.string.audio_context_menu_share);
						}
				}
		}

		/**
		 * The item id holds the row position stored by onCreateContextMenu, and -1 means none. The
		 * group id selects the action. onCreateContextMenu adds only groups 1, 2, 3, 4 and 6, and
		 * the other groups handled here act the same whenever an item carries them.
		 */
		@Override
		public boolean onContextItemSelected(android.view.MenuItem item) {
				boolean result;

				int position = item.getItemId();
				if (position != -1) {
						position += listOffset;
						int menu = item.getGroupId();
						switch (menu) {
						// play
						case 14:
						case 15:
								playItem(position);
								break;

						// pause
						case 16:
								if (audioService != null && playlist != null) {
										// Pause acts only when the service holds this playlist and
										// position is its current index. Otherwise nothing
										// happens.
										boolean matched = playlist.matches(audioService.getPlaylist());
										if (matched) {
												matched = playlist.isCurrentIndex(position);
										}

										if (matched) {
												audioService.refresh();
												audioService.setAutoAdvance(false);

												Intent intent = new Intent(
																		audioService.getPauseAction(),
																		null,
																		this,
																		audioService.getClass());
												startService(intent);
										}
								}
								break;

						// stop
						case 17:
								if (audioService != null && playlist != null) {
										// Stop uses the same match as pause: this playlist in the
										// service and position as its current index.
										boolean matched = playlist.matches(audioService.getPlaylist());
										if (matched) {
												matched = playlist.isCurrentIndex(position);
										}

										if (matched) {
												audioService.refresh();
												audioService.setAutoAdvance(false);

												Intent intent = new Intent(
																		audioService.getStopAction(),
																		null,
																		this,
																		audioService.getClass());
												startService(intent);
										}
								}
								break;

						// restart the track from the beginning
						case 18:
								if (audioService != null && playlist != null) {
										boolean matched = playlist.matches(audioService.getPlaylist());
										if (matched) {
												matched = playlist.isCurrentIndex(position);
										}

										// changed tells whether the rows must redraw. That happens
										// after a rewind of the playing track, or after its stored
										// progress in the cache is reset.
										boolean changed;
										if (matched) {
												audioService.refresh();
												audioService.setAutoAdvance(false);
												// Rewinds the playing track and also clears its
												// stored resume position in the cache.
												audioService.seekTo(0);
												if (cacheService != null) {
														cacheService.setProgress(playlist.getUri(position), 0);
												}
												changed = true;
										} else if (cacheService != null) {
												cacheService.setProgress(playlist.getUri(position), 0);
												changed = true;
										} else {
												changed = false;
										}

										if (changed) {
												BaseAdapter adapter = (BaseAdapter) getListAdapter();
												if (adapter != null) {
														adapter.notifyDataSetChanged();
												}
										}
								}
								break;

						// download without playing
						case 12:
								if (playlist != null) {
										AudioItem audioItem = playlist.getItem(position);
										// Only downloadable, non-live tracks are fetched. The
										// bound cache service is used directly. Otherwise a
										// DOWNLOAD intent starts it with AUTOPLAY false, matching
										// the third argument.
										if (audioItem != null
												&& audioItem.isDownloadable()
												&& !audioItem.getTrackType().isLiveStream()) {
												if (cacheService != null) {
														cacheService.download(audioItem.getUri(), false, false);
												} else {
														Intent intent = new Intent(
																				"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
																				null,
																				getApplicationContext(),
																				AudioCacheService.class);
														intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
														intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
														startService(intent);
												}
										}
								}
								break;

						// download and play
						case 11:
								if (playlist != null) {
										AudioItem audioItem = playlist.getItem(position);
										// Same as group 12, except that the third argument and the
										// AUTOPLAY extra are true.
										if (audioItem != null
												&& audioItem.isDownloadable()
												&& !audioItem.getTrackType().isLiveStream()) {
												if (cacheService != null) {
														cacheService.download(audioItem.getUri(), false, true);
												} else {
														Intent intent = new Intent(
																				"com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
																				null,
																				getApplicationContext(),
																				AudioCacheService.class);
														intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
														intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
														startService(intent);
												}
										}
								}
								break;

						// cancel download
						case 13:
								// Cancelling needs the bound cache service. When it is unbound,
								// nothing happens.
								if (playlist != null && cacheService != null) {
										AudioItem audioItem = playlist.getItem(position);
										if (audioItem != null) {
												cacheService.cancelDownload(audioItem.getUri());
										}
								}
								break;

						// delete downloaded file
						case 19:
								if (playlist != null) {
										AudioItem audioItem = playlist.getItem(position);
										if (audioItem != null) {
												// Deletes through the bound service, or through a
												// DELETE intent when it is unbound.
												if (cacheService != null) {
														cacheService.deleteCachedFile(audioItem.getUri());
												} else {
														Intent intent = new Intent(
																				"com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
																				null,
																				getApplicationContext(),
																				AudioCacheService.class);
														intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
														startService(intent);
												}
										}
								}
								break;

						// track info
						case 6:
								if (playlist != null) {
										AudioItem audioItem = playlist.getItem(position);
										if (audioItem != null) {
												audioItem.getTrackType().isLiveStream();
												// The item is stored before the dialog opens,
												// because preparing dialog 3 reads it to start the
												// fetch.
												gettingTrackInfoItem = audioItem;
												showDialog(3);
										}
								}
								break;

						case 1:
								// Groups 1 to 3 pass the matching RingtoneManager type to
								// setAsSound, each only while its flag allows it.
								if (ringtoneAllowed) {
										setAsSound(position, RingtoneManager.TYPE_RINGTONE);
								}
								break;

						case 2:
								if (notificationAllowed) {
										setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
								}
								break;

						case 3:
								if (alarmAllowed) {
										setAsSound(position, RingtoneManager.TYPE_ALARM);
								}
								break;

						// share
						case 4:
								if (shareAllowed) {
										Intent intent = null;
										if (playlist != null) {
												AudioItem audioItem = playlist.getItem(position);
												if (audioItem != null) {
														// When the item yields no text, the message falls
														// back to the activity title.
														String message = getListeningText(audioItem);
														if (message.length() == 0) {
																message = getString(
																							R.string.listening_to,
																							ThemeHelper.getActivityTitle(this, themeId));
														}

														intent = new Intent(Intent.ACTION_SEND);
														intent.setType("text/plain");
														intent.putExtra(Intent.EXTRA_TEXT, message);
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
								break;

						// Unknown groups go to the superclass, and its answer is returned.
						default:
								return super.onContextItemSelected(item);
						}
						result = true;
				} else {
						result = super.onContextItemSelected(item);
				}

				return result;
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
				MenuInflater inflater = getSupportMenuInflater();
				inflater.inflate(R.menu.audio_list_options_menu, menu);

				// The share provider gets its intent once, built from the playback state at the
				// moment the menu is created.
				if (shareProviderEnabled) {
								MenuItem shareItem = menu.findItem(R.id.share);
								if (shareItem != null) {
												ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
												if (shareProvider != null) {
																shareProvider.setShareHistoryFileName("share_history.xml");
																shareProvider.setShareIntent(createShareIntent());
												}
								}
				} else {
								menu.removeItem(R.id.share);
				}

				inflater.inflate(R.menu.default_options_menu, menu);

				// The refresh action is kept only when needed. A spinner asked for earlier is
				// shown now that the item exists.
				if (needRefreshAction) {
								refreshItem = menu.findItem(R.id.refresh);
								if (refreshSpinning) {
												showProgress();
								}
				} else {
								refreshItem = null;
								menu.removeItem(R.id.refresh);
				}

				return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
				// Checks the submenu entries that match the stored modes each time the menu is
				// prepared.
				MenuItem item = menu.findItem(R.id.shuffle_mode);
				if (item != null) {
						SubMenu subMenu = item.getSubMenu();
						if (subMenu != null) {
								PlayOrder mode = getPlaylistMode();
								// Any order other than SEQUENTIAL checks the shuffle-on entry.
								int id = PlayOrder.SEQUENTIAL == mode ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
								MenuItem menuItem = subMenu.findItem(id);
								if (menuItem != null) {
										menuItem.setChecked(true);
								}
						}
				}

				item = menu.findItem(R.id.repeat_mode);
				if (item != null) {
						SubMenu subMenu = item.getSubMenu();
						if (subMenu != null) {
								RepeatMode mode = getRepeatMode();
								int id = 0;
								switch(mode) {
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

								MenuItem menuItem = subMenu.findItem(id);
								if (menuItem != null) {
										menuItem.setChecked(true);
								}
						}
				}

				return super.onPrepareOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
				boolean result = false;

				int id = item.getItemId();
				switch (id) {
				// Scrolls to the current track only when the service plays this playlist and the
				// index is valid. For example, current 10 with an offset of 2 selects row 8.
				// Otherwise a toast says there is no current track.
				case R.id.goto_current_track:
						if (playlist != null) {
								AudioService service = audioService;
								if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
												&& playlist.isValidIndex(playlist.getCurrentIndex())) {
										getListView().setSelection(playlist.getCurrentIndex() - listOffset);
										result = true;
										break;
								}
						}
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
						result = true;
						break;

				case R.id.refresh:
						// The position is saved first, so refreshList can restore it after the
						// expansion.
						saveListPosition();
						expandPlaylist();
						result = true;
						break;

				case R.id.stop:
						if (audioService != null) {
								Intent intent = new Intent(
									audioService.getStopAction(),
									null,
									this,
									audioService.getClass());
								startService(intent);
						}
						result = true;
						break;

				case R.id.share:
						Intent shareIntent = createShareIntent();
						startActivity(shareIntent);
						result = true;
						break;

				case R.id.shuffle_mode_on:
						setPlaylistMode(PlayOrder.SHUFFLE, null);
						break;

				case R.id.shuffle_mode_off:
						setPlaylistMode(PlayOrder.SEQUENTIAL, null);
						break;

				case R.id.repeat_mode_off:
						// Repeat choices take effect only with a playlist. Without one, result
						// stays false.
						if (playlist != null) {
								setRepeatMode(RepeatMode.OFF, null);
								result = true;
						}
						break;

				case R.id.repeat_mode_single:
						if (playlist != null) {
								setRepeatMode(RepeatMode.ONE_TRACK, null);
								result = true;
						}
						break;

				case R.id.repeat_mode_all:
						if (playlist != null) {
								setRepeatMode(RepeatMode.ALL_TRACKS, null);
								result = true;
						}
						break;
				}

				// Items not handled above go to ThemeHelper first, then to the superclass.
				if (!result) {
						if (ThemeHelper.onOptionsItemSelected(this, item)) {
								result = true;
						} else {
								result = super.onOptionsItemSelected(item);
						}
				}

				return result;
		}

		@Override
		protected Dialog onCreateDialog(int id) {
				// These are managed dialogs: each id is created once and reused, and
				// onPrepareDialog refills it before each showing. Id 0 is the about box, id 2
				// shows track info, and id 3 is the progress dialog during a fetch.
				Dialog dialog;

				switch (id) {
				case 0:
						dialog = AboutDialogFactory.createAboutDialog(this);
						break;

				// track info
				case 2:
						LayoutInflater factory = LayoutInflater.from(this);
						// The view is kept in trackInfoView so onPrepareDialog and
						// onSaveInstanceState can reach its fields.
						trackInfoView = factory.inflate(R.layout.audio_track_info, null);

						AlertDialog.Builder editDialog = new AlertDialog.Builder(this)
								.setTitle(R.string.track_info_dialog_title)
								.setView(trackInfoView)
								.setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
								.setOnCancelListener(new DialogCancelListener3(this));

						dialog = editDialog.create();
						break;

				// progress while reading track info
				case 3:
						ProgressDialog progressDialog = new ProgressDialog(this);
						progressDialog.setMessage(getString(R.string.getting_track_info));
						progressDialog.setIndeterminate(true);
						// Cancelling the progress dialog is handled by TaskCancelListener3.
						progressDialog.setOnCancelListener(new TaskCancelListener3(this));
						dialog = progressDialog;
						break;

				default:
						dialog = super.onCreateDialog(id);
						break;
				}

				return dialog;
		}


		@Override
		protected void onPrepareDialog(int id, Dialog dialog) {
				super.onPrepareDialog(id, dialog);

				switch (id) {
				case 2:
						// Fills the dialog only while showingTrackInfo is set. Each optional field
						// shows its heading, divider and text together, or hides all three when
						// the text is null or empty.
						if (showingTrackInfo && trackInfoView != null) {
								TextView textView;
								View heading;
								View line;

								textView = (TextView) trackInfoView.findViewById(R.id.title_text);
								if (textView != null) {
										if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
												textView.setText(trackInfoTitle);
										} else {
												// The title row is always shown, with a placeholder
												// when the title is empty.
												textView.setText(getString(R.string.track_has_no_title));
										}
								}

								heading = trackInfoView.findViewById(R.id.artist_heading);
								line = trackInfoView.findViewById(R.id.artist_line);
								textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

								if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
										if (heading != null) {
												heading.setVisibility(View.VISIBLE);
										}
										if (line != null) {
												line.setVisibility(View.VISIBLE);
										}
										if (textView != null) {
												textView.setText(trackInfoArtist);
												textView.setVisibility(View.VISIBLE);
										}
								} else {
										if (heading != null) {
												heading.setVisibility(View.GONE);
										}
										if (line != null) {
												line.setVisibility(View.GONE);
										}
										if (textView != null) {
												textView.setVisibility(View.GONE);
										}
								}

								heading = trackInfoView.findViewById(R.id.album_heading);
								line = trackInfoView.findViewById(R.id.album_line);
								textView = (TextView) trackInfoView.findViewById(R.id.album_text);

								if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
										if (heading != null) {
												heading.setVisibility(View.VISIBLE);
										}
										if (line != null) {
												line.setVisibility(View.VISIBLE);
										}
										if (textView != null) {
												textView.setText(trackInfoAlbum);
												textView.setVisibility(View.VISIBLE);
										}
								} else {
										if (heading != null) {
												heading.setVisibility(View.GONE);
										}
										if (line != null) {
												line.setVisibility(View.GONE);
										}
										if (textView != null) {
												textView.setVisibility(View.GONE);
										}
								}

								heading = trackInfoView.findViewById(R.id.year_heading);
								line = trackInfoView.findViewById(R.id.year_line);
								textView = (TextView) trackInfoView.findViewById(R.id.year_text);

								if (trackInfoYear != null && trackInfoYear.length() > 0) {
										if (heading != null) {
												heading.setVisibility(View.VISIBLE);
										}
										if (line != null) {
												line.setVisibility(View.VISIBLE);
										}
										if (textView != null) {
												textView.setText(trackInfoYear);
												textView.setVisibility(View.VISIBLE);
										}
								} else {
										if (heading != null) {
												heading.setVisibility(View.GONE);
										}
										if (line != null) {
												line.setVisibility(View.GONE);
										}
										if (textView != null) {
												textView.setVisibility(View.GONE);
										}
								}

								heading = trackInfoView.findViewById(R.id.shoutcast_heading);
								line = trackInfoView.findViewById(R.id.shoutcast_line);
								textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

								if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
										if (heading != null) {
												heading.setVisibility(View.VISIBLE);
										}
										if (line != null) {
												line.setVisibility(View.VISIBLE);
										}
										if (textView != null) {
												textView.setText(trackInfoShoutcast);
												textView.setVisibility(View.VISIBLE);
										}
								} else {
										if (heading != null) {
												heading.setVisibility(View.GONE);
										}
										if (line != null) {
												line.setVisibility(View.GONE);
										}
										if (textView != null) {
												textView.setVisibility(View.GONE);
										}
								}

								heading = trackInfoView.findViewById(R.id.description_heading);
								line = trackInfoView.findViewById(R.id.description_line);
								textView = (TextView) trackInfoView.findViewById(R.id.description_text);

								if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
										if (heading != null) {
												heading.setVisibility(View.VISIBLE);
										}
										if (line != null) {
												line.setVisibility(View.VISIBLE);
										}
										if (textView != null) {
												textView.setText(trackInfoDescription);
												textView.setVisibility(View.VISIBLE);

												// The scroll restore is posted, so it runs after
												// this message, once the description text is set.
												final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
												if (scrollView != null) {
														scrollView.post(new ScrollRunnable2(this, scrollView));
												}
										}
								} else {
										if (heading != null) {
												heading.setVisibility(View.GONE);
										}

										if (line != null) {
												line.setVisibility(View.GONE);
										}

										if (textView != null) {
												textView.setVisibility(View.GONE);
										}
								}
						}
						break;

				case 3:
						// Starts the fetch that matches the item: stream info for live streams,
						// metadata from an asset file descriptor for packaged tracks, and a remote
						// fetch otherwise. The task goes into infoTask so onDestroy can cancel it.
						if (gettingTrackInfoItem != null) {
								AudioItem audioItem = gettingTrackInfoItem;
								if (audioItem.getTrackType().isLiveStream()) {
										gettingTrackInfoItem = audioItem;

										StreamInfoHandler infoHandler = new StreamInfoHandler(this, audioItem);

										StreamInfoTask liveInfoTask = new StreamInfoTask(infoHandler);
										String uri = audioItem.getUri();
										infoTask = liveInfoTask;
										liveInfoTask.execute(new String[] {uri});
								} else {
										gettingTrackInfoItem = audioItem;

										TrackInfoHandler infoHandler = new TrackInfoHandler(this, audioItem);

										if (audioItem.isAsset()) {
												MetadataLoadTask artTask = new MetadataLoadTask(infoHandler);

												infoTask = artTask;

												try {
														String assetName = audioItem.getUri();
														// The asset path is folder/uri, so folder F and uri
														// a.mp3 give F/a.mp3. An empty folder leaves the uri
														// as it is.
														String addFolder = playlist != null ? playlist.getFolder() : "Audio77131/playlist_510450_442089_77131";
														if (addFolder != null && !"".equals(addFolder)) {
																assetName = addFolder + "/" + assetName;
														}

														AssetFileDescriptor assetDescriptor = getAssets().openFd(assetName);
														artTask.execute(assetDescriptor);
												} catch (IOException e) {
														e.printStackTrace();

														infoTask = null;
														gettingTrackInfoItem = null;
														if (handler != null) {
																handler.post(new ShowTrackInfoRunnable2(this, audioItem));
														}
												}
										} else {
												RemoteInfoTask fileTask = new RemoteInfoTask(infoHandler);

												infoTask = fileTask;
												String uri = audioItem.getUri();
												fileTask.execute(new String[] {uri});
										}
								}
						} else {
								// With no item to fetch, ShowErrorRunnable is posted instead.
								if (handler != null) {
										handler.post(new ShowErrorRunnable(this));
								}
						}
						break;
				}
		}

		@Override
		public void onBackPressed() {
				LifecycleHelper.onBackPressed(this);
				super.onBackPressed();
		}

		/**
		 * Maps a RingtoneManager type to its display name. Any other type throws
		 * IllegalArgumentException.
		 */
		private String getSoundTypeName(int type) {
				String result = null;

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

		@Override
		public void onClick(View view) {
				if (view != null) {
						Intent intent;

						switch(view.getId()) {
						// Play hands the local playlist to the service and starts at its current
						// index, or at 0 when there is no playlist.
						case R.id.play:
								if (audioService != null) {
										audioService.setPlaylist(playlist);

										audioService.refresh();

										intent = new Intent(
												audioService.getPlayAction(),
												null,
												this,
												audioService.getClass());
										intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
										intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
										startService(intent);
								}
								break;

						case R.id.pause:
								if (audioService != null) {
										intent = new Intent(
												audioService.getPauseAction(),
												null,
												this,
												audioService.getClass());
										startService(intent);
								}
								break;

						case R.id.stop:
								if (audioService != null) {
										intent = new Intent(
												audioService.getStopAction(),
												null,
												this,
												audioService.getClass());
										startService(intent);
								}
								break;

						case R.id.prev:
								// When the service plays this playlist, previous goes through the
								// service. Otherwise only the local current index moves and the
								// rows redraw.
								if (isPlayingCurrentPlaylist()) {
										Intent prevIntent = new Intent(
												audioService.getPreviousAction(),
												null,
												this,
												audioService.getClass());
										startService(prevIntent);
								} else if (playlist != null) {
										playlist.moveToPrevious();
										BaseAdapter adapter = (BaseAdapter) getListAdapter();
										if (adapter != null) {
												adapter.notifyDataSetChanged();
										}
								} else {
										Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
								}
								break;

						case R.id.next:
								// Works like previous, moving forward with AdvanceReason.MANUAL
								// when the service is not playing this playlist.
								if (isPlayingCurrentPlaylist()) {
										Intent nextIntent = new Intent(
																			 audioService.getNextAction(),
																			 null,
																			 this,
																			 audioService.getClass());
										startService(nextIntent);
								} else if (playlist != null) {
										playlist.moveToNext(AdvanceReason.MANUAL);
										BaseAdapter adapter = (BaseAdapter) getListAdapter();
										if (adapter != null) {
												adapter.notifyDataSetChanged();
										}
								} else {
										Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
								}
								break;

						case R.id.indicator_shuffle_box:
								// Toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
								PlayOrder mode = getPlaylistMode();
								if (mode == PlayOrder.SEQUENTIAL) {
										setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
								} else {
										setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
								}
								break;

						case R.id.indicator_repeat_box:
								// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, toasting
								// each new state.
								RepeatMode repeatMode = getRepeatMode();
								switch (repeatMode) {
								case OFF:
										setRepeatMode(
																	RepeatMode.ONE_TRACK,
																	getString(R.string.repeating_current_song));
										break;

								case ONE_TRACK:
										setRepeatMode(
																	RepeatMode.ALL_TRACKS,
																	getString(R.string.repeating_all_songs));
										break;

								case ALL_TRACKS:
										setRepeatMode(
																	RepeatMode.OFF,
																	getString(R.string.repeat_is_off));
										break;
								}
								break;
						}
				}
		}

		/**
		 * One Toast is made lazily and reused, with its text replaced on each call. Null or empty
		 * text shows nothing.
		 */
		private void showToast(String text) {
				if (text != null && text.length() > 0) {
						if (toast == null) {
								toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
						}
						if (toast != null) {
								toast.setText(text);
								toast.show();
						}
				}
		}

		// Shows the pause button only while this playlist is the one being played.
		void updatePlayPauseButtons(boolean playing) {
				// For example, while the service plays another screen's playlist, showPause is
				// false and the play button stays visible.
				boolean showPause = playing && isPlayingCurrentPlaylist();

				if (playButton == null) {
						playButton = (ImageButton) findViewById(R.id.play);
				}
				if (playButton != null) {
						if (showPause) {
								playButton.setVisibility(View.GONE);
						} else {
								playButton.setVisibility(View.VISIBLE);
						}
				}

				if (pauseButton == null) {
						pauseButton = (ImageButton) findViewById(R.id.pause);
				}
				if (pauseButton != null) {
						if (showPause) {
								pauseButton.setVisibility(View.VISIBLE);
						} else {
								pauseButton.setVisibility(View.GONE);
						}
				}
		}

		/**
		 * True only with a bound cache service, a non-empty uri, and an existing file at the cache
		 * path for that uri.
		 */
		boolean isCached(String uri) {
				return cacheService != null && uri != null && uri.length() > 0
						&& new File(cacheService.getFilePath(uri)).exists();
		}

		/**
		 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
		 * either service connects or the cache service goes away. A pass still running is
		 * cancelled.
		 */
		void resetCacheState() {
				if (cacheSyncTask != null) {
						cacheSyncTask.cancel(true);
				}
				// The activity reference is set before execute, so the task has its screen from
				// the start.
				cacheSyncTask = new CacheSyncTask4();
				cacheSyncTask.activity = this;
				cacheSyncTask.execute();
		}

		/**
		 * Shows the stored shuffle and repeat modes and the play or pause button.
		 */
		void updateViews() {
				updatePlaylistModeIcon(getPlaylistMode());
				updateRepeatIcon(getRepeatMode());
				updatePlayPauseButtons(audioService != null && audioService.isPlaying());
		}

		/**
		 * Hands this screen's playlist to the service with the service's playback state, unless
		 * the service holds another screen's playlist.
		 */
		void restorePlaylistState() {
				// Needs audioService and playlist to be set. The local playlist takes the
				// service's state before being handed over.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.matches(playlist)) {
						playlist.setState(audioService.getState());
						audioService.setPlaylist(playlist);
						audioService.refresh();
				}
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
				infoTask = null;
				gettingTrackInfoItem = null;
		}

		/**
		 * A new track information dialog opens scrolled to the top.
		 */
		void prepareTrackInfoDialog() {
				trackInfoScrollY = 0;
		}

		/**
		 * Also stores the text in statusText, so onSaveInstanceState keeps it. The view is looked
		 * up lazily and skipped if absent.
		 */
		final void setTrackTitle(String text) {
				statusText = text;

				if (trackTitleView == null) {
						trackTitleView = (TextView) findViewById(R.id.track_title);
				}

				if (trackTitleView != null) {
						trackTitleView.setText(text);
				}
		}

		/**
		 * Looked up lazily, like the title view.
		 */
		void setCurrentTime(String currentTime) {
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

		final void updateSeekBar() {
				// Always looks up the bar again, because onStop clears the field. The bar is
				// enabled only when the bound service plays this playlist, and disabled otherwise.
				seekBar = (SeekBar) findViewById(R.id.seekbar);
				if (seekBar != null) {
						boolean enabled = false;
						if (audioService != null) {
								if (isPlayingCurrentPlaylist()) {
										enabled = true;
										seekBar.setEnabled(true);

										if (audioService.hasCurrentTrack()) {
												// Max is the track duration and progress is the
												// position, both in the service's units. A value of
												// -1 counts as unknown and shows as 0:00.
												seekBar.setMax(audioService.getDuration());

												// The title is read from the service only when no
												// view is cached, which is the case after onStop or
												// playItem.
												if (trackTitleView == null) {
														setTrackTitle(audioService.getNowPlayingText());
												}

												int position = audioService.getPosition();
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

												if (audioService.isPlaying()) {
														// While playing, progressRunnable is posted a second
														// later to keep the bar moving.
														seekBar.postDelayed(progressRunnable, 1000);
												}
										} else {
												seekBar.setProgress(0);
										}

										// A new listener is attached on each call.
										seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));

										if (audioService != null) {
												updatePlayPauseButtons(audioService.isPlaying());
										}
								}
						}

						if (!enabled) {
								seekBar.setEnabled(false);
						}
				}
		}

	final void expandPlaylist() {
								// Builds a playlist shell with the stored modes and hands it to
								// the manager, then starts the EXPAND action with the resource ids
								// of the track arrays and asks for a save afterwards. If the build
								// gives null, a toast is shown and the list is rebound to the
								// current playlist.
								Intent intent = new Intent(
																	"com.lanrera.fullmp3.tatadev.Audio77131.PlaylistManager.action.EXPAND",
																	null,
																	getApplicationContext(),
																	Audio77131_PlaylistManager.class);
								Playlist sharedPlaylist = new PlaylistExpander(this)
										.setFolder("Audio77131/playlist_510450_442089_77131")
										.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
										.setPlayOrder(getPlaylistMode())
										.setRepeatMode(getRepeatMode())
										.setClassName(this.getClass().getName())
										.build();
								if (sharedPlaylist != null) {
										// The playlist object travels through a static setter
										// instead of the intent.
										Audio77131_PlaylistManager.setSharedPlaylist(sharedPlaylist);
										intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77131_track_files);
										intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77131_track_titles);
										intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77131_track_descriptions);
										intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77131_track_types);
										intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77131_playlist.json");
										intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
										startService(intent);
										showProgress();
								} else {
										Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
										refreshList(getListView());
								}
		}

	final void savePlaylist() {
				Intent intent = new Intent(
																	"com.lanrera.fullmp3.tatadev.Audio77131.PlaylistManager.action.SAVE",
																	null,
																	this,
																	Audio77131_PlaylistManager.class);
				intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77131_playlist.json");
				// The current playlist goes through the same static setter before the SAVE action
				// starts, so the manager can reach it.
				Audio77131_PlaylistManager.setSharedPlaylist(playlist);
				startService(intent);
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

	    SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
	    if (preferences != null) {
	        // The stored name wins, and OFF is used when nothing is stored. Enum.valueOf throws
	        // IllegalArgumentException for a stored name that is not a constant.
	        mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	    }

	    // The playlist, service and OFF fallbacks apply only when getSharedPreferences gives null.
	    if (mode == null) {
	        if (playlist != null) {
	            mode = playlist.getRepeatMode();
	        } else {
	        	AudioService service = audioService;
	        	if (service != null) {
	                mode = service.getRepeatMode();
	            } else {
	                mode = RepeatMode.OFF;
	            }
	        }
	    }

	    return mode;
	}

	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;

	    SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
	    if (preferences != null) {
	        // Works like getRepeatMode: a stored PLAYLIST_MODE name wins, with SEQUENTIAL when
	        // nothing is stored.
	        mode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", 
	                    PlayOrder.SEQUENTIAL.name()));
	    }

	    if (mode == null) {
	        if (playlist != null) {
	            mode = playlist.getPlayOrder();
	        } else {
	            AudioService service = audioService;
	            if (service != null) {
	                mode = service.getPlayOrder();
	            } else {
	                mode = PlayOrder.SEQUENTIAL;
	            }
	        }
	    }

	    return mode;
	}

	void updateRepeatIcon(RepeatMode repeatMode) {
	    // A missing icon view does nothing. Modes outside the three cases show the off icon.
	    ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
	    if (imageView != null) {
	        switch (repeatMode) {
            case OFF:
	        	imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	            break;

	        case ONE_TRACK:
	            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	            break;

	        case ALL_TRACKS:
	            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	            break;

	        default:
		        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	            break;
	        }
	    }
	}

	void updatePlaylistModeIcon(PlayOrder playlistMode) {
	    // A missing icon view does nothing. Orders other than SHUFFLE show the off icon.
	    ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
	    if (imageView != null) {
	        switch (playlistMode) {
	        case SEQUENTIAL:
	        	imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	            break;

	        case SHUFFLE:
	            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	            break;

	        default:
	        	imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	        	break;
	        }
	    }
	}

	/**
	 * The local playlist is shuffled on entering SHUFFLE. The service playlist is shuffled too
	 * only when hasSameOrder reports it differs from the local one, so one playlist is never
	 * shuffled twice.
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

	    AudioService service = audioService;
	    Playlist servicePlaylist = (service != null) ? service.getPlaylist() : null;
	    if (servicePlaylist != null) {
	        servicePlaylist.setPlayOrder(mode);
	        if (mode == PlayOrder.SHUFFLE) {
	            boolean shuffle = true;
	            if (playlist != null) {
	                shuffle = !servicePlaylist.hasSameOrder(playlist);
	            }

	            if (shuffle) {
	                servicePlaylist.shuffle();
	            }
	        }
	    }

	    updatePlaylistModeIcon(mode);

	    // Stored under PLAYLIST_MODE, where getPlaylistMode reads it back.
	    SharedPreferences preferences = getSharedPreferences(
                                            "com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
	    if (preferences != null) {
	        Editor editor = preferences.edit();
	        if (editor != null) {
	            editor.putString("PLAYLIST_MODE", mode.name());
	            editor.commit();
	        }
	    }

	    if (message != null && message.length() > 0) {
	        showToast(message);
	    }
	    }

	void refreshList(ListView list) {
			if (list != null) {
					// Creates the adapter on the first call, and afterwards only swaps its
					// playlist.
					if (getListAdapter() == null) {
							setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77131));
					} else {
							PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
							if (adapter != null) {
									adapter.setPlaylist(playlist);
							}
					}

					// Scrolls to the position saved by saveListPosition, with row 0 at offset 0
					// when nothing is saved.
					SharedPreferences preferences = getPreferences(MODE_PRIVATE);
					if (preferences != null) {
							int index = preferences.getInt("listIndex", 0);
							int top = preferences.getInt("listTop", 0);
							getListView().setSelectionFromTop(index, top);
					}

				// A pending restore starts track 0 when the service is idle, or when it is active
				// on another playlist. restorePending is cleared whether or not anything plays.
				if (restorePending && playlist != null && audioService != null) {
						boolean matched = playlist.matches(audioService.getPlaylist());
						if (audioService.isIdle() || (audioService.isActive() && !matched)) {
								playItem(0);
						}
						restorePending = false;
				}
		}
	}

		@Override
		public void onSaveInstanceState(Bundle outState) {
				super.onSaveInstanceState(outState);

				ListView list = getListView();
				// The list state is also kept in the field. onResume applies it and clears it.
				listState = list.onSaveInstanceState();
				outState.putParcelable("listState", listState);

				if (gettingTrackInfoItem != null) {
						outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
				}

				outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
				// The scroll offset is read from the dialog only while it shows. Otherwise the
				// last value is kept without being written.
				if (showingTrackInfo && trackInfoView != null) {
						View view = trackInfoView.findViewById(R.id.scrollview);
						if (view != null) {
								trackInfoScrollY = view.getScrollY();
								outState.putInt("TrackInfoScrollY", trackInfoScrollY);
						}
				}

				outState.putString("TrackInfoTitle", trackInfoTitle);
				outState.putString("TrackInfoAlbum", trackInfoAlbum);
				outState.putString("TrackInfoArtist", trackInfoArtist);
				outState.putString("TrackInfoYear", trackInfoYear);
				outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
				outState.putString("TrackInfoDescription", trackInfoDescription);

				// The spinner request and menu flags are saved, so onCreate and
				// onCreateOptionsMenu rebuild the same action bar.
				outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
				outState.putBoolean("NeedRefreshAction", needRefreshAction);
				outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
				outState.putString("StatusText", statusText);
		}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
				super.onRestoreInstanceState(savedInstanceState);

				// onResume applies this state to the list and then drops it.
				listState = savedInstanceState.getParcelable("listState");
		}

		private void saveListPosition() {
				// Saves the first visible row and its top offset. A row 7 scrolled 20 pixels up
				// stores 7 and -20, which refreshList passes to setSelectionFromTop.
				int index = getListView().getFirstVisiblePosition();
				View view = getListView().getChildAt(0);
				int top = view == null ? 0 : view.getTop();

				SharedPreferences preferences = getPreferences(MODE_PRIVATE);
				if (preferences != null) {
						Editor editor = preferences.edit();
						if (editor != null) {
								editor.putInt("listIndex", index);
								editor.putInt("listTop", top);

								// Also stores the playlist's state name and current index, when a
								// playlist exists.
								if (playlist != null) {
										editor.putString("playerState", playlist.getState().name());
										editor.putInt("currentTrack", playlist.getCurrentIndex());
								}

								editor.commit();
						}
				}
		}

		@Override
		public Object onRetainNonConfigurationInstance() {
				// Set when the activity is retained across a configuration change. onPause clears
				// it.
				configChanging = true;
				return super.onRetainNonConfigurationInstance();
		}

		@Override
		protected void onUserLeaveHint() {
				AudioService service = audioService;
		}

		private Intent createShareIntent() {
				String message = "";
				// Prefers the service's now-playing text unless it is empty or equals the no_track
				// string, and adds the current item's URI when it is shared.
				if (audioService != null && audioService.hasCurrentTrack()) {
						String currentTitle = audioService.getNowPlayingText();
						if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
								message = getString(R.string.listening_to, currentTitle);
						}

						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null && currentItem.isUriShared()) {
								if (message.length() > 0) {
										message += " ";
								}
								message += currentItem.getUri();
						}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
						message = getListeningText(playlist.getCurrentItem());
				}

				// When no text was found, the message falls back to the activity title.
				if (message.length() == 0) {
						message = getString(R.string.listening_to,
																	ThemeHelper.getActivityTitle(this, themeId));
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, message);

				return intent;
		}

		private void showProgress() {
				// Shows the spinner now if the refresh item exists. Otherwise the request is
				// recorded in refreshSpinning for onCreateOptionsMenu.
				if (refreshItem != null) {
						refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
						refreshSpinning = false;
				} else {
						refreshSpinning = true;
				}
		}

		final void hideProgress() {
				// Removes the spinner and any deferred request for it.
				if (refreshItem != null) {
						refreshItem.setActionView(null);
				}
				refreshSpinning = false;
		}


		final boolean isPlayingCurrentPlaylist() {
				// True when the bound service holds a playlist matching this one, whatever the
				// play state.
				return audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist());
		}

		private boolean hasTelephony() {
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Counts as telephony when there is no manager, or when the phone type is not
				// NONE.
				return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}

}
