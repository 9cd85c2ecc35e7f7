/*
 * Drives a playlist screen for one bundled set of tracks: it builds or loads a Playlist from
 * resource arrays, lists it, and sends play, pause, stop, skip and mode commands to a bound
 * AudioService as intents. Loading, saving and expanding the playlist run in a separate manager
 * service, whose results come back as broadcasts caught by receivers that onStart registers and
 * onStop unregisters, together with the service bindings. Shuffle and repeat modes are kept in one
 * shared preferences file and pushed to both the local playlist and the service's playlist. A long
 * press opens a context menu whose group id picks the action and whose item id is the row
 * position. Track details are fetched by background tasks and shown in a dialog whose fields
 * survive rotation through the saved instance state.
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

/** Shows an interactive list of playlist tracks. */
public class Audio77165 extends SherlockListActivity implements View.OnClickListener {
	//---------------------------------------------------------------------------------------------
	/** Theme ID. */
	int themeId = -1;

	/** Called when activity is first created. */
	@Override
	public void onCreate(Bundle state) {
		// The superclass must run first so the window exists before setContentView and the
		// findViewById calls below.
		super.onCreate(state);

		// Set up UI elements
		setContentView(R.layout.audio_list);

		// The playback controls come from a ViewStub, so they exist only after inflate(); every
		// button lookup below depends on this block running first.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(com.lanrera.fullmp3.tatadev.R.layout.music_controls);
			// With NO_ID the inflated root keeps the id from its own layout instead of taking an
			// id from the stub.
			musicControls.setInflatedId(View.NO_ID);
			View inflated = musicControls.inflate();
			// If inflation yields nothing, the stub is hidden so it takes no space; the null
			// checks on each button below then skip the missing controls.
			if (inflated == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflated.findViewById(com.lanrera.fullmp3.tatadev.R.id.track_title);
				if (titleView != null) {
					try {
						// The colour string is parsed at run time; if parsing throws
						// IllegalArgumentException, the title keeps the colour set by its layout.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}

		// Play and pause are cached in fields because updatePlayPauseButtons switches their
		// visibility later; a lookup runs only if the field is still empty.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		// Previous, next and the two mode boxes all go to onClick, which tells them apart by view
		// id.
		ImageButton prevButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(com.lanrera.fullmp3.tatadev.R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = findViewById(com.lanrera.fullmp3.tatadev.R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// Apply any theme changes
		if (themeId == -1) {
			// -1 marks the theme as not yet chosen, so ThemeHelper is asked only once per
			// instance.
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The home-as-up choice comes from the shared static helper, queried with the "list"
			// key for this screen.
			ThemeHelper.setupActionBar(actionBar, false, Audio77165.actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Registering the list makes long presses call onCreateContextMenu, which builds the
		// per-track menu.
		registerForContextMenu(listView);

		// Set window background
		View layout = findViewById(R.id.background_frosting);
		if (layout != null) {
			// ARGB colour with alpha 0x7f, so the frosting layer is about half transparent over
			// what lies behind it.
			layout.setBackgroundColor(0x7f333333);
		}
		// Restore saved state
		boolean validTrackInfo = false;
		// A non-null bundle means the activity is being recreated; every key read here is written
		// by onSaveInstanceState under the same name.
		if (state != null) {
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) state.getParcelable("GettingTrackInfo");
			// A saved item means a track info fetch was in progress, which later makes the
			// playlist load ask for a max age of zero.
			if (trackInfoItem != null) {
				validTrackInfo = true;
			}

			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			trackInfoDescription = state.getString("TrackInfoDescription");

			// The default 0 opens the dialog at the top when no scroll position was saved.
			trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);

			statusText = state.getString("StatusText");
			// Re-showing the saved status text restores the "now playing" line without waiting for
			// the service to connect.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// This flag records that the refresh spinner was wanted before the menu item existed;
			// onCreateOptionsMenu reads it to start the spinner.
			refreshInProgress = state.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = state.getBoolean("NeedRefreshAction");
			playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}

		// Set up the playlist
		pendingPlaylistSync = false;
		// When the manager service is already loading or expanding, no new request is sent; its
		// broadcast will deliver the playlist instead.
		if (!Audio77165_PlaylistManager.isLoadingOrExpanding(this)) {
			// Whether the playlist needs expanding is judged from the track type and file arrays;
			// an expandable list gets a refresh action in the menu.
			playlistExpandable = Playlist.isExpandable(this, com.lanrera.fullmp3.tatadev.R.array.Audio77165_track_types, com.lanrera.fullmp3.tatadev.R.array.Audio77165_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 0 when a track info dialog was showing or pending, otherwise 1000
				// × 60 × 60 × 24 = 86,400,000 ms, which is one day.
				loadPlaylist(showingTrackInfo || validTrackInfo ? 0 : 1000 * 60 * 60 * 24);
			} else {
				// No expansion required
				playlist = new PlaylistExpander(this).setFolder("Audio77165/playlist_510450_442089_77165").setTracks(this,
						com.lanrera.fullmp3.tatadev.R.array.Audio77165_track_files,
						com.lanrera.fullmp3.tatadev.R.array.Audio77165_track_titles,
						com.lanrera.fullmp3.tatadev.R.array.Audio77165_track_descriptions,
						com.lanrera.fullmp3.tatadev.R.array.Audio77165_track_types)
						.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setClassName(getClass().getName())
						.build();
				// In the non-expandable branch the playlist is built directly from the folder and
				// the four resource arrays with the saved shuffle and repeat modes, then handed to
				// the list.
				updateListAdapter(listView);
			}
		} else {
			// On a fresh start while the manager is busy, expandability is worked out here,
			// because no saved flag exists to restore it.
			if (state == null) {
				playlistExpandable = Playlist.isExpandable(this, com.lanrera.fullmp3.tatadev.R.array.Audio77165_track_types, com.lanrera.fullmp3.tatadev.R.array.Audio77165_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner call comes before the menu exists, so showRefreshProgress only sets
			// refreshInProgress and the spinner appears once the menu is built.
			if (Audio77165_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Set volume control stream type for the UI
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout2 = (LinearLayout) findViewById(R.id.contentLayout);
		// The helper receives the content layout; its matching onStart, onResume, onPause, onStop,
		// onBackPressed and onDestroy calls follow the lifecycle below.
		LifecycleHelper.onCreate(this, layout2);
		ServiceHelper.initialize(this);

		// Remember the display rotation
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The rotation is stored in displayRotation for later comparison; a null display leaves it
		// at -1.
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/** Called when activity receives the user's result. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Called when Back is hit. */
	@Override
	public void onBackPressed() {
		// The helper is told before the superclass finishes the activity.
		com.lanrera.fullmp3.tatadev.LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/** Called when a button is clicked. */
	@Override
	public void onClick(View view) {
		// Views without an id matching one of the branches fall through without effect.
		if (view != null) {
			int viewId = view.getId();
			if (viewId == com.lanrera.fullmp3.tatadev.R.id.play) {
				// Play hands the activity's playlist to the service, then asks it to start at the
				// playlist's current index; nothing happens until the service is bound.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(),
											   null,
											   this,
											   audioService.getClass());
					// With no playlist the service is told to start at index 0.
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
									playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == com.lanrera.fullmp3.tatadev.R.id.pause) {
				if (audioService != null) {
					// Pause and stop only send the service's own action intents; the track list is
					// left unchanged.
					Intent intent = new Intent(audioService.getPauseAction(),
											   null,
											   this,
											   audioService.getClass());
					startService(intent);
				}
			} else if (viewId == com.lanrera.fullmp3.tatadev.R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
											   null,
											   this,
											   audioService.getClass());
					startService(intent);
				}
			} else if (viewId == com.lanrera.fullmp3.tatadev.R.id.prev) {
				// When the service already plays this playlist, the skip goes to the service;
				// otherwise only the local playlist moves and the list redraws to show the new
				// current row.
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
											   null,
											   this,
											   audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Without a bound service playing this playlist, the move changes which row
					// counts as current but starts no playback.
					playlist.moveToPrevious();

					// Update list display
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == com.lanrera.fullmp3.tatadev.R.id.next) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getNextAction(),
											   null,
											   this,
											   audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// MANUAL marks this advance as user-requested, unlike an automatic advance at
					// the end of a track.
					playlist.moveToNext(AdvanceReason.MANUAL);

					// Update list display
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == com.lanrera.fullmp3.tatadev.R.id.indicator_shuffle_box) {
				// Tapping the shuffle box toggles: SEQUENTIAL becomes SHUFFLE and any other order
				// becomes SEQUENTIAL, each with a toast.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
									getString(com.lanrera.fullmp3.tatadev.R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
									getString(com.lanrera.fullmp3.tatadev.R.string.audio_shuffle_is_off));
				}
			} else if (viewId == com.lanrera.fullmp3.tatadev.R.id.indicator_repeat_box) {
				// Tapping the repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
				// each step showing a toast.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
									  getString(com.lanrera.fullmp3.tatadev.R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
									  getString(com.lanrera.fullmp3.tatadev.R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,
									  getString(com.lanrera.fullmp3.tatadev.R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/** Creates the options and action bar menus. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The list menu is inflated before the default menu, so its items come first.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(com.lanrera.fullmp3.tatadev.R.menu.audio_list_options_menu, menu);

		// Set up the share action
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(com.lanrera.fullmp3.tatadev.R.id.share);
			if (shareItem != null) {
				// The provider gets its intent now, so the share text reflects the track at menu
				// creation time.
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					// The provider keeps the user's recent share targets in this history file.
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(com.lanrera.fullmp3.tatadev.R.id.share);
		}

		// The default menu supplies the refresh item that the block below keeps or removes.
		inflater.inflate(com.lanrera.fullmp3.tatadev.R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			// The item is kept in a field so showRefreshProgress and hideRefreshProgress can swap
			// its action view later.
			refreshMenuItem = menu.findItem(com.lanrera.fullmp3.tatadev.R.id.refresh);

			// Start the progress icon if needed
			if (refreshInProgress) {
				// Starts the spinner that was requested before this menu existed.
				showRefreshProgress();
			}
		} else {
			// Remove reference to item
			refreshMenuItem = null;

			// Remove the old refresh item
			menu.removeItem(com.lanrera.fullmp3.tatadev.R.id.refresh);
		}

		// Returning the superclass result lets it add its own items and decide whether the menu
		// shows.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The helper runs before the superclass tears down the activity.
		com.lanrera.fullmp3.tatadev.LifecycleHelper.onDestroy(this);
		super.onDestroy();

		// Clean up
		if (pendingTask != null) {
			// Cancelling the running info fetch keeps its callback from touching the finished
			// activity.
			pendingTask.cancel(true);
			pendingTask = null;
		}
		trackInfoItem = null;
		// The loading indicator is stopped here so it does not keep running after the activity is
		// gone.
		loadingIndicator.stop();
		audioService = null;

		if (backgroundImage != null) {
			// Both the image and the background drawable are cleared before the view reference is
			// dropped.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/** Handles user selection of a playlist item. */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The row position is relative to the list, so listOffset is added to get the playlist
		// index; for example offset 2 and row 3 play track 5.
		int playPosition = listOffset + position;
		if (playPosition >= 0) {
			playFromPosition(playPosition);
		}

		super.onListItemClick(list, view, position, id);
	}

	/** Called when a menu item is selected. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Each branch sets handled only when it has done something; unhandled ids reach
		// ThemeHelper and then the superclass.
		switch (item.getItemId()) {
			case com.lanrera.fullmp3.tatadev.R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
											   null,
											   this,
											   audioService.getClass());
					startService(intent);
				}

				handled = true;
				break;

			case com.lanrera.fullmp3.tatadev.R.id.refresh:
				// The list position is stored first so the list can return to the same spot once
				// the expanded playlist is loaded.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;

			case com.lanrera.fullmp3.tatadev.R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;

			case com.lanrera.fullmp3.tatadev.R.id.shuffle_mode_on:
				// The shuffle items leave handled false, so the item is still offered to
				// ThemeHelper and the superclass after the mode change.
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;

			case com.lanrera.fullmp3.tatadev.R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;

			case com.lanrera.fullmp3.tatadev.R.id.repeat_mode_off:
				// Repeat items act only when a playlist exists; without one they fall through to
				// the later handlers.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case com.lanrera.fullmp3.tatadev.R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case com.lanrera.fullmp3.tatadev.R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case com.lanrera.fullmp3.tatadev.R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
					// The jump works only when the service has a track, plays this same playlist
					// and the current index is valid.
					if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
							&& playlist.isValidIndex(playlist.getCurrentIndex())) {
						// Subtracting listOffset turns the playlist index into a list row; for
						// example index 10 with offset 2 selects row 8.
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						handled = true;
						break;
					}
				}
				// Without a current track of this playlist, a toast says so.
				Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			default:
				break;
		}

		// ThemeHelper and then the superclass are asked only when no case here handled the item.
		if (handled || ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	/** Called when activity will no longer be the user's primary focus. */
	@Override
	protected void onPause() {
		// The helper runs before the superclass pause.
		com.lanrera.fullmp3.tatadev.LifecycleHelper.onPause(this);
		super.onPause();

		// Save the current List position
		saveListPosition();

		// The flag is cleared on each pause and set again only by
		// onRetainNonConfigurationInstance, which marks a configuration change.
		isRetainingConfig = false;
	}

	/** Modifies options menu before showing it. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Check the menu items for the current shuffle mode
		MenuItem shuffleMode = menu.findItem(com.lanrera.fullmp3.tatadev.R.id.shuffle_mode);
		if (shuffleMode != null) {
			SubMenu shuffleSubmenu = shuffleMode.getSubMenu();
			if (shuffleSubmenu != null) {
				// Only the submenu entry matching the saved shuffle mode is checked; SEQUENTIAL
				// maps to the off item and any other order to the on item.
				MenuItem shuffleSubmenuItem = shuffleSubmenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? com.lanrera.fullmp3.tatadev.R.id.shuffle_mode_off
									    : com.lanrera.fullmp3.tatadev.R.id.shuffle_mode_on);
				if (shuffleSubmenuItem != null) {
					shuffleSubmenuItem.setChecked(true);
				}
			}
		}

		// Check the menu items for the current repeat mode
		MenuItem repeatMode = menu.findItem(com.lanrera.fullmp3.tatadev.R.id.repeat_mode);
		if (repeatMode != null) {
			SubMenu repeatSubmenu = repeatMode.getSubMenu();
			if (repeatSubmenu != null) {
				int repeatSubmenuItemId;
				RepeatMode mode = getRepeatMode();
				// Modes without a matching case fall back to checking the off item.
				switch (mode) {
					case OFF:
						repeatSubmenuItemId = com.lanrera.fullmp3.tatadev.R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatSubmenuItemId = com.lanrera.fullmp3.tatadev.R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatSubmenuItemId = com.lanrera.fullmp3.tatadev.R.id.repeat_mode_all;
						break;
					default:
						repeatSubmenuItemId = com.lanrera.fullmp3.tatadev.R.id.repeat_mode_off;
						break;
				}
				MenuItem repeatSubmenuItem = repeatSubmenu.findItem(repeatSubmenuItemId);
				if (repeatSubmenuItem != null) {
					repeatSubmenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only an expandable playlist is synced when coming back from the stopped state.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio77165_PlaylistManager.getStatus(this);
			// An EXPANDED status triggers a fresh expansion, while SAVED reloads the saved file if
			// it is no older than one day (86,400,000 ms).
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}

	/** Restores instance state. */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// The list state is kept until onResume, which the lifecycle runs after this method, when
		// the list can apply it.
		listState = state.getParcelable("listState");
	}

	/** Called when the activity is visible. */
	@Override
	protected void onResume() {
		super.onResume();

		// Restore the List state
		if (listState != null) {
			// The state is applied once and then cleared, so later resumes keep the user's current
			// scroll position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		isRetainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/** Saves instance state. */
	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);

		// Save the List state
		listState = getListView().onSaveInstanceState();
		// The list scroll state travels under "listState" and comes back in
		// onRestoreInstanceState.
		saveState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			saveState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		// Save flag for showing dialog
		saveState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing; otherwise the last stored
		// trackInfoScrollY is not written.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();

					// Save scroll position
					saveState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		// The fetched track fields are saved so a recreated dialog can show them without fetching
		// again.
		saveState.putString("TrackInfoTitle", trackInfoTitle);
		saveState.putString("TrackInfoAlbum", trackInfoAlbum);
		saveState.putString("TrackInfoArtist", trackInfoArtist);
		saveState.putString("TrackInfoYear", trackInfoYear);
		saveState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		saveState.putString("TrackInfoDescription", trackInfoDescription);

		// Save refresh action state
		saveState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		// These three flags let onCreate and onCreateOptionsMenu rebuild the refresh action and
		// its spinner after recreation.
		saveState.putBoolean("NeedRefreshAction", needRefreshAction);
		saveState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		saveState.putString("StatusText", statusText);
	}

	/** Called when the activity becomes visible. */
	@Override
	protected void onStart() {
		super.onStart();

	    // The helper is called before the service bindings and receivers are set up.
	    com.lanrera.fullmp3.tatadev.LifecycleHelper.onStart(this);

		// Update the action bar
		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);

		// The player type is read again on every start, so a preference change takes effect when
		// the screen returns.
		playerType = PodcastPreferences.getPlayerType(this);

		// Start and bind to AudioService
		if (!serviceBound && !serviceBinding) {
			// serviceBinding marks a bind in progress, so a second onStart before the connection
			// arrives does not bind twice.
			serviceBinding = true;
			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START",
									   null,
									   this,
									   AudioService.class);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if needed; the connection object sets
			// audioService once it is connected.
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!serviceStarted) {
			// bindService returns whether the bind was accepted, and only then does onStop unbind
			// the cache connection.
			serviceStarted = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Create filters for intents from AudioService and subscribe to intents
		if (audioServiceReceiver == null) {
			// One receiver takes all five AudioService broadcasts: state, now-playing text,
			// position, track change and error.
			IntentFilter audioServiceFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			// The filter adds CATEGORY_DEFAULT, so it lists the same category as the broadcasts it
			// is meant to catch.
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio77165AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		// This receiver reports the outcome of the SetRingtoneService started by setAsSound,
		// success or error.
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio77165SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}

		// The manager's load, save, expand and error results arrive here; the null guard keeps a
		// second onStart from registering a duplicate.
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio77165PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}

		// Update the SeekBar
		updateSeekBar();
	}

	/** Called when activity is no longer visible. */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// An expandable playlist is saved on stop unless the manager is already saving or
			// expanding, which would race with this save.
			if (!Audio77165_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		// Clean up
		if (loadTask != null) {
			// The cache pass is cancelled because its activity reference loses its bindings and
			// receivers below.
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbind from AudioService
		if (serviceBound || serviceBinding) {
			// Unbinding also covers a binding that is still pending.
			unbindService(audioServiceConnection);
			// Both flags are reset together so the next onStart binds again.
			serviceBound = serviceBinding = false;
		}
		// The cache connection is unbound only if the bind in onStart succeeded.
		if (serviceStarted) {
			unbindService(cacheServiceConnection);
			serviceStarted = false;
		}

		// Unregister Receivers
		if (audioServiceReceiver != null) {
			// Each receiver is set to null after unregistering, which lets onStart register a
			// fresh one next time.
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

		// Drop view references and remove the progress spinner
		trackTitleView = null;
		// The view references are dropped so they are looked up again on the next start; the
		// spinner is removed because the menu may be rebuilt.
		seekBar = null;
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	/** Called when Home is hit. */
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	//---------------------------------------------------------------------------------------------
 	Runnable positionUpdater = new ProgressUpdateTask165(this);

	private static boolean sFirstRun = true;
	/**
	 * Set false in onCreate; when true, updateListAdapter may start playback from track 0 and then
	 * clears it.
	 */
	boolean pendingPlaylistSync;
	/**
	 * True while a spinner was requested but no refresh menu item existed yet to show it.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item; it is set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Whether the track list comes from expansion by the manager service instead of a direct
	 * build.
	 */
	private boolean playlistExpandable;
	/**
	 * Offset between list rows and playlist indices, added to row positions before indexing the
	 * playlist.
	 */
	private int listOffset;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then cleared.
	 */
	private Parcelable listState;
	private boolean isRetainingConfig;
	/**
	 * Package-visible so helpers outside this class can update the elapsed time text.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * Last status text shown in the title view, saved under "StatusText" and shown again on
	 * recreation.
	 */
	String statusText;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The activity's own playlist; it may differ from the one the service is playing, which
	 * isPlaylistActive checks.
	 */
	Playlist playlist;
	boolean blinkVisible;

	/**
	 * Set while the cache service is connected; the download and delete actions fall back to
	 * intents when it is null.
	 */
	AudioCacheService audioCacheService;

	//---------------------------------------------------------------------------------------------
	/** Connection to the AudioService. */
	private ServiceConnection audioServiceConnection = new PlaybackConnection(this);

	/** Connection to the AudioCacheService. */
	private ServiceConnection cacheServiceConnection = new CacheConnection165(this);

	/**
	 * Each receiver is non-null only between its registration in onStart and its removal in
	 * onStop.
	 */
	private Audio77165AudioServiceReceiver audioServiceReceiver;
	private Audio77165SetRingtoneReceiver setRingtoneReceiver;
	private Audio77165PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The bound playback service, or null when not connected; most commands check it before
	 * building an intent.
	 */
	AudioService audioService;
	/**
	 * True while the cache service bind from onStart is held.
	 */
	boolean serviceStarted;
	/**
	 * True once the playback connection reports the service; onStop resets it.
	 */
	boolean serviceBound = false;
	/**
	 * True from the bind call until onStop, so onStop also unbinds a bind that has not connected
	 * yet.
	 */
	private boolean serviceBinding = false;
	boolean cacheServiceFound = false;

	// Feature flags
	private boolean canSetRingtone = true;
	/**
	 * These switches decide which context menu items are added and whether their actions run.
	 */
	private boolean canSetNotificationSound = true;
	private boolean canSetAlarmSound = true;
	private boolean canShare = true;
	private boolean showShareAction = true;

	/**
	 * Refreshed in onStart from PodcastPreferences; the field starts at STREAM.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	//---------------------------------------------------------------------------------------------
	/** Sets the shuffle mode. */
	private void setPlaylistMode(PlayOrder playOrder, String message) {
		// The activity's playlist is shuffled when SHUFFLE is picked, so its order changes at
		// once.
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				// The service's playlist is shuffled only when it is not in the same order as the
				// activity's playlist; a null activity playlist also triggers it.
				if ((playlist == null) || (!audioPlaylist.hasSameOrder(playlist))) {
					audioPlaylist.shuffle();
				}
			}
		}

		// The indicator image follows the chosen mode even when neither playlist exists.
		updateShuffleIndicator(playOrder);

		// Save the mode
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		// The mode is stored by enum name under "PLAYLIST_MODE", which getShuffleMode reads back.
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/** Returns the saved repeat mode. */
	final RepeatMode getRepeatMode() {
		// Reads "REPEAT_MODE" from the shared mode preferences, defaulting to OFF; valueOf throws
		// IllegalArgumentException if the stored text is not a RepeatMode name.
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	/** Returns the saved shuffle mode. */
	final PlayOrder getShuffleMode() {
		// Reads "PLAYLIST_MODE" the same way, defaulting to SEQUENTIAL; the name must match a
		// PlayOrder constant or valueOf throws.
		PlayOrder playOrder = null;
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/** Toast reused for short messages. */
	private Toast toast = null;

	/** Updates the repeat mode indicator. */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		// Each repeat mode gets its own icon; unknown values show the off icon.
		ImageView repeatIndicator = (ImageView) findViewById(com.lanrera.fullmp3.tatadev.R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/** Updates the SeekBar and time displays from the service. */
	final void updateSeekBar() {
		// The SeekBar is looked up on each call because onStop clears the field; it is enabled
		// only while the service plays this activity's playlist.
		seekBar = (SeekBar) findViewById(com.lanrera.fullmp3.tatadev.R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && (isPlaylistActive())) {
				seekBar.setEnabled(true);

				// Get duration from the service
				if (audioService.hasCurrentTrack()) {
					// The maximum is the track duration, so progress values are positions on the
					// same scale.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// Get position from the service
					int position = audioService.getPosition();
					// A position of -1 means the service has none, so the bar goes to 0 and the
					// time shows "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					// Get duration again incase it was updated
					int duration = audioService.getDuration();
					// A duration of -1 shows "0:00" as the total time.
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}

					// Check for playing so we can update the position
					if (audioService.isPlaying()) {
						// The position updater is posted once, one second later, and only while
						// playing, so a paused track leaves the bar still.
						seekBar.postDelayed(positionUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// Update PLAY/PAUSE buttons
				seekBar.setOnSeekBarChangeListener(new SeekBarListener15(this));
				// A new listener is attached on each update, then the play or pause button is
				// shown to match the service.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/** Builds the "listening to" text for a track. */
	private String describeTrack(AudioItem currentItem) {
		// With a title, artist, album and year are added in brackets; for example "Song", artist
		// "A", no album, year "1999" gives "Song (A, 1999)".
		String title;
		if (currentItem != null) {
			title = currentItem.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String artist = currentItem.getArtist();
				String album = currentItem.getAlbum();
				String year = currentItem.getYear();
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				// The bracket is added only if at least one of the three fields is non-empty, so a
				// bare title stays as it is.
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";

					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}

					title += ")";
				}

				// Items marked for shared URIs get their URI appended after a space.
				if (currentItem.isUriShared()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += currentItem.getUri();
				}
			} else {
				// Without a title the URI stands in, or "" when it is also empty; an empty result
				// then returns "" instead of the listening_to text.
				title = currentItem.getUri();
				if ((title == null) || (title.length() <= 0)) {
					title = "";
				} else {
					title = currentItem.getUri();
				}
			}
		} else {
			title = "";
		}
		// The result is wrapped in the listening_to format, unless the title is "".
		return title.length() > 0 ? getString(com.lanrera.fullmp3.tatadev.R.string.listening_to, title) : "";
	}

	/**
	 * The position is used both as the playlist index and as the adapter position, so the two must
	 * line up.
	 */
	void playFromPosition(int position) {
		if (playlist != null) {
			// The current index is set even if playback cannot start, so the list still marks the
			// chosen track.
			playlist.setCurrentIndex(position);
		}

		// Start playback
		if (((AudioItem) getListAdapter().getItem(position) != null) && (audioService != null)) {
			// The service gets the playlist and refreshes before the play intent, so TRACK_INDEX
			// refers to this playlist.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-advance is turned off for a track chosen by hand.
			audioService.setAutoAdvance(false);

			// Start the AudioService
			Intent intent = new Intent(audioService.getPlayAction(),
					null,
					this, audioService.getClass());
			// After the intent is sent, the cached title view is cleared so the next setTrackTitle
			// looks it up afresh.
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", position);
			startService(intent);

			// Reset the track title view
			trackTitleView = null;

			// Bind to the service if not bound yet
			if (!serviceBound) {
				// When the service is not yet bound, the play intent itself is used to bind;
				// otherwise the SeekBar is updated at once.
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * The total time view is found once and cached; the text is dropped if the layout has no such
	 * view.
	 */
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(com.lanrera.fullmp3.tatadev.R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its label for toasts; setAsSound passes one of the three
	 * types handled here.
	 */
	private String getSoundTypeName(int type) {
		String soundTypeName;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				soundTypeName = getString(com.lanrera.fullmp3.tatadev.R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				soundTypeName = getString(com.lanrera.fullmp3.tatadev.R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				soundTypeName = getString(com.lanrera.fullmp3.tatadev.R.string.alarm_sound);
				break;
			default:
				// Any type outside ringtone, notification and alarm is rejected with an exception.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return soundTypeName;
	}

	/**
	 * Like setTotalTimeText, the elapsed time view is found once and reused.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(com.lanrera.fullmp3.tatadev.R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/** Updates the shuffle mode indicator. */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		// SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon.
		ImageView shuffleIndicator = (ImageView) findViewById(com.lanrera.fullmp3.tatadev.R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playOrder) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/** Called when creating the dialog. */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		// Dialog 0 is the about box, 2 shows track details and 3 is the spinner while details are
		// fetched; other ids go to the superclass.
		Dialog dialog = null;

		switch (dialogId) {
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(Audio77165.this);
				break;
			case 2: {
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its fields and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(com.lanrera.fullmp3.tatadev.R.layout.audio_track_info, null);
				android.content.DialogInterface.OnClickListener trackInfoDialogListener = new DialogClickResetListener(this);
				android.content.DialogInterface.OnCancelListener trackInfoCancelListener = new DialogCancelResetListener(this);
				dialog = new AlertDialog.Builder(Audio77165.this).setTitle(com.lanrera.fullmp3.tatadev.R.string.track_info_dialog_title).
						setView(trackInfoView).
						setPositiveButton(android.R.string.ok, trackInfoDialogListener).
						setOnCancelListener(trackInfoCancelListener).
						create();
				break;
			}
			case 3: {
				// The spinner has no fixed end; its cancel listener handles the user backing out
				// of a fetch.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(com.lanrera.fullmp3.tatadev.R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener9(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(dialogId);
				break;
		}

		return dialog;
	}

	/** Called before the dialog is shown. */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		// The superclass runs first, then the dialog's contents are filled for its id.
		super.onPrepareDialog(dialogId, dialog);

		switch (dialogId) {
			case 2:
				// The fields are filled only while showingTrackInfo is set, from the saved
				// trackInfo strings, not from the item.
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView valueView;

						// Display track info
						valueView = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.title_text);
						if (valueView != null) {
							if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
								valueView.setText(trackInfoTitle);
							} else {
								valueView.setText(getString(com.lanrera.fullmp3.tatadev.R.string.track_has_no_title));
							}
						}

						View artistHeading = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.artist_heading);
						View artistLine = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.artist_line);
						valueView = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.artist_text);
						// Each section hides its heading, divider line and value together when the
						// value is empty, so no empty heading remains.
						if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
							if (artistHeading != null) {
								artistHeading.setVisibility(View.VISIBLE);
							}
							if (artistLine != null) {
								artistLine.setVisibility(View.VISIBLE);
							}
							if (valueView != null) {
								valueView.setText(trackInfoArtist);
								valueView.setVisibility(View.VISIBLE);
							}
						} else {
							if (artistHeading != null) {
								artistHeading.setVisibility(View.GONE);
							}
							if (artistLine != null) {
								artistLine.setVisibility(View.GONE);
							}
							if (valueView != null) {
								valueView.setVisibility(View.GONE);
							}
						}

						View albumHeading = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.album_heading);
						View albumLine = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.album_line);
						valueView = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.album_text);
						if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
							if (albumHeading != null) {
								albumHeading.setVisibility(View.VISIBLE);
							}
							if (albumLine != null) {
								albumLine.setVisibility(View.VISIBLE);
							}
							if (valueView != null) {
								valueView.setText(trackInfoAlbum);
								valueView.setVisibility(View.VISIBLE);
							}
						} else {
							if (albumHeading != null) {
								albumHeading.setVisibility(View.GONE);
							}
							if (albumLine != null) {
								albumLine.setVisibility(View.GONE);
							}
							if (valueView != null) {
								valueView.setVisibility(View.GONE);
							}
						}

						View yearHeading = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.year_heading);
						View yearLine = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.year_line);
						valueView = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.year_text);
						if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
							if (yearHeading != null) {
								yearHeading.setVisibility(View.VISIBLE);
							}
							if (yearLine != null) {
								yearLine.setVisibility(View.VISIBLE);
							}
							if (valueView != null) {
								valueView.setText(trackInfoYear);
								valueView.setVisibility(View.VISIBLE);
							}
						} else {
							if (yearHeading != null) {
								yearHeading.setVisibility(View.GONE);
							}
							if (yearLine != null) {
								yearLine.setVisibility(View.GONE);
							}
							if (valueView != null) {
								valueView.setVisibility(View.GONE);
							}
						}

						View shoutcastHeading = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.shoutcast_heading);
						View shoutcastLine = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.shoutcast_line);
						valueView = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.shoutcast_text);
						if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
							if (shoutcastHeading != null) {
								shoutcastHeading.setVisibility(View.VISIBLE);
							}
							if (shoutcastLine != null) {
								shoutcastLine.setVisibility(View.VISIBLE);
							}
							if (valueView != null) {
								valueView.setText(trackInfoShoutcast);
								valueView.setVisibility(View.VISIBLE);
							}
						} else {
							if (shoutcastHeading != null) {
								shoutcastHeading.setVisibility(View.GONE);
							}
							if (shoutcastLine != null) {
								shoutcastLine.setVisibility(View.GONE);
							}
							if (valueView != null) {
								valueView.setVisibility(View.GONE);
							}
						}

						View descriptionHeading = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.description_heading);
						View descriptionLine = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.description_line);
						valueView = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.description_text);
						if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
							if (descriptionHeading != null) {
								descriptionHeading.setVisibility(View.VISIBLE);
							}
							if (descriptionLine != null) {
								descriptionLine.setVisibility(View.VISIBLE);
							}
							if (valueView != null) {
								valueView.setText(trackInfoDescription);
								valueView.setVisibility(View.VISIBLE);

								// Scroll the view to the saved scroll position
								ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.scrollview);
								if (scrollView != null) {
									// The scroll is posted so it runs after layout, when the
									// description's height is known and the saved offset can be
									// reached.
									scrollView.post(new ScrollToRunnable2(this, scrollView));
								}
							}
						} else {
							if (descriptionHeading != null) {
								descriptionHeading.setVisibility(View.GONE);
							}
							if (descriptionLine != null) {
								descriptionLine.setVisibility(View.GONE);
							}
							if (valueView != null) {
								valueView.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			case 3: {
				// Dialog 3 starts the fetch for trackInfoItem; the spinner stays until the task's
				// callback reports.
				AudioItem currentItem = trackInfoItem;

				if (currentItem != null) {
					// Live streams read metadata from the stream URI; other tracks read tags from
					// an asset or a remote file.
					if (currentItem.getTrackType().isLiveStream()) {
						trackInfoItem = currentItem;

						final Audio77165 activity = Audio77165.this;
						StreamMetadataCallback6 metadataCallback = new StreamMetadataCallback6(activity, currentItem);

						// pendingTask keeps the running fetch so onDestroy can cancel it.
						StreamInfoTask infoTask = new StreamInfoTask(metadataCallback);
						pendingTask = infoTask;
						infoTask.execute(new String[] {currentItem.getUri()});
					} else {
						trackInfoItem = currentItem;

						TrackInfoDialogCallback metadataDownloadCallback = new TrackInfoDialogCallback(Audio77165.this, currentItem);

						// Assets are opened through the asset manager, so their metadata is read
						// without a network request.
						if (currentItem.isAsset()) {
							MetadataLoadTask metadataTask = new MetadataLoadTask(metadataDownloadCallback);
							pendingTask = metadataTask;
							try {
								String uri = currentItem.getUri();
								// The folder comes from the playlist when one exists, otherwise
								// the fixed playlist folder.
								String assetpath = playlist != null ? playlist.getFolder() : "Audio77165/playlist_510450_442089_77165";
								String path = null;
								// A null or empty folder uses the URI alone; otherwise they are
								// joined with "/", so folder "music" and "a.mp3" become
								// "music/a.mp3".
								if ((assetpath == null) || ("".equals(assetpath))) {
									path = uri;
								} else {
									path = assetpath + "/" + uri;
								}
								// openFd throws IOException if the asset cannot be opened, which
								// is handled in the catch below.
								metadataTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
							} catch (IOException e) {
								e.printStackTrace();

								// Remove the saved values if set
								pendingTask = null;
								// The pending state is cleared before the failure runnable is
								// posted, so the dialog is not left waiting on a task that never
								// started.
								trackInfoItem = null;

								final Audio77165 activity = Audio77165.this;
								// The failure is reported through the handler instead of directly,
								// so it runs after onPrepareDialog returns.
								Handler localHandler = handler;
								if (localHandler != null) {
									localHandler.post(new TrackInfoRunnable5(activity, currentItem));
								}
							}
						} else {
							// Remote tracks are fetched by URI in the background.
							RemoteInfoTask infoTask = new RemoteInfoTask(metadataDownloadCallback);
							pendingTask = infoTask;
							infoTask.execute(new String[] {currentItem.getUri()});
						}
					}
				} else {
					// Without an item there is nothing to fetch, so an error runnable is posted
					// instead.
					Handler localHandler = handler;
					if (localHandler != null) {
						localHandler.post(new TrackInfoErrorRunnable8(Audio77165.this));
					}
				}

				break;
			}
		}
	}

	/** Starts loading the saved playlist. */
	private void loadPlaylist(long maxAge) {
		// Loading is asked of the manager service by intent; the result comes back as a
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.action.LOAD",
			null,
			this,
			Audio77165_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77165_playlist.json");
		// The age limit in milliseconds tells the manager how old a saved file may be.
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/** Starts saving the playlist. */
	final void savePlaylist() {
		// Uses the same file name as loadPlaylist and expandPlaylist, so a saved playlist can be
		// loaded later.
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.action.SAVE",
			null,
			this,
			Audio77165_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77165_playlist.json");
		// The playlist goes to the manager through a static setter, not the intent, and is set
		// before the service is started.
		Audio77165_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/** Starts the expand task. */
	final void expandPlaylist() {
		// The application context is used so the request is not tied to this activity instance.
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77165.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Audio77165_PlaylistManager.class);

		// The template has folder, modes and class name but no tracks; the manager fills it from
		// the resource arrays sent as extras.
		Playlist newPlaylist = new PlaylistExpander(this).setFolder("Audio77165/playlist_510450_442089_77165").setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio77165_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", com.lanrera.fullmp3.tatadev.R.array.Audio77165_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", com.lanrera.fullmp3.tatadev.R.array.Audio77165_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.lanrera.fullmp3.tatadev.R.array.Audio77165_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.lanrera.fullmp3.tatadev.R.array.Audio77165_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77165_playlist.json");
			// SAVE_AFTER_EXPANDING asks the manager to write the result to the playlist file once
			// the expansion finishes.
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner shows while the expansion runs and is hidden when a manager result
			// arrives.
			showRefreshProgress();
		} else {
			// If the template cannot be built, the user is told and the list is refreshed with the
			// current playlist.
			Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/** Creates the Share Intent. */
	private Intent createShareIntent() {
		// The share text comes first from the service's now-playing text, then from the playlist's
		// current item, and last from the activity title.
		String title = "";
		if ((audioService != null) && (audioService.hasCurrentTrack())) {
			String songTitle = audioService.getNowPlayingText();
			// The "no track" placeholder is skipped, so it is never shared as a title.
			if ((songTitle != null) && (songTitle.length() > 0) && (!songTitle.equals(getString(R.string.no_track)))) {
				title += getString(R.string.listening_to, songTitle);
			}

			// Add the track URI if the item asks for it
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				// The item's URI is appended only when the item allows sharing it.
				if (item.isUriShared()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			// Without a playing service, a valid current index in the local playlist is described
			// instead.
			AudioItem currentItem = playlist.getCurrentItem();
			title = describeTrack(currentItem);
		}

		// An empty text is replaced by the activity title, so the share always says what is being
		// listened to.
		if (title.length() == 0) {
			String showTitle = ThemeHelper.getActivityTitle(this, themeId);
			title = getString(R.string.listening_to, showTitle);
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;
	}

	/** Sets the state of the refresh icon. */
	private void showRefreshProgress() {
		// With a menu item, the spinner layout replaces its icon at once; without one, the request
		// is stored for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/** Sets the state of the refresh icon. */
	final void hideRefreshProgress() {
		// Clears both the spinner and any deferred request, so a later menu does not restart it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * The text is stored before the view is updated, so it is saved and shown again even if the
	 * view is missing now.
	 */
	final void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(com.lanrera.fullmp3.tatadev.R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * True only when both exist and the service's playlist matches this one; the skip buttons and
	 * the play/pause state depend on it.
	 */
	final boolean isPlaylistActive() {
		return ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())));
	}

	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only while playing this playlist; in every other case play shows and
		// pause is hidden, so just one of the two is visible.
		final boolean showPause = playing && isPlaylistActive();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Returns true if the file for the given track URI is in the cache. */
	boolean isTrackCached(String uri) {
		// A track counts as cached when the cache service is bound, the URI is non-empty and the
		// file at the service's path for it exists.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/** Synchronizes a newly loaded playlist with the service's playlist. */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens until both the service and a new playlist are present.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.checkState();
				// When the service plays a playlist other than the activity's current one, it must
				// match the new playlist or the service is left as it is.
				if (!audioPlaylist.isEqualTo(playlist)) {
					// Returning here keeps the service on its unrelated playlist and does not hand
					// over the new one.
					if (!audioPlaylist.matches(newPlaylist)) {
						return;
					}

					// Synchronize track index
					int playlistIndex = audioPlaylist.getCurrentIndex();
					// The service playlist's index is kept unless it is -1 or does not point at
					// the service's current item, in which case that item is searched for.
					if ((playlistIndex == -1) || (!AudioItem.isSame(audioPlaylist.getItem(playlistIndex), audioService.getCurrentItem()))) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// The item is looked up in the new playlist by identity first, then by
							// URI if that fails.
							playlistIndex = newPlaylist.indexOf(currentItem);
							if (playlistIndex == -1) {
								// Fall back to a lookup by URI
								playlistIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							playlistIndex = -1;
						}
					}

					// Only a valid index is applied, so a track that cannot be found leaves the
					// new playlist's index unchanged.
					if (newPlaylist.isValidIndex(playlistIndex)) {
						newPlaylist.setCurrentIndex(playlistIndex);
					}
				}

				// The new playlist takes the service's playback state, so the list shows what the
				// service is doing.
				newPlaylist.setState(audioService.getState());
			}

			// The service switches to the new playlist and refreshes from it.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/** Stops the loading indicator and shows the current time. */
	void stopLoadingIndicator() {
		// Both the indicator and the time view are needed; the time view becomes visible again
		// when the indicator stops.
		if ((loadingIndicator != null) && (currentTimeView != null)) {
			loadingIndicator.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** Starts the loading indicator. */
	void startLoadingIndicator() {
		if (loadingIndicator != null) {
			loadingIndicator.start();
		}
	}

	/** Resets the SeekBar and the current time display. */
	void resetSeekBar() {
		// The SeekBar is looked up again if onStop has cleared the field.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(com.lanrera.fullmp3.tatadev.R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/** Updates the shuffle and repeat indicators from the saved modes. */
	void updateModeIndicators() {
		// Both indicators are drawn from the stored preferences, not from the playlist.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/** Returns true if the device has phone capability. */
	private boolean isNonGsmPhone() {
		boolean result = false;

		// Returns true when the device reports any phone type other than none, and also when no
		// telephony service is available.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				result = true;
			}
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Setting a sound needs mounted external storage, a playlist and a valid track that is not a
	 * live stream.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An invalid position leaves item null, which gives the "could not get item" toast
				// below.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						// A ringtone is refused when isNonGsmPhone returns false; notification and
						// alarm sounds skip this check.
						if (!isNonGsmPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// Start the service
							Intent intent = new Intent(this, SetRingtoneService.class);
							// The service receives the item, its folder and the sound type; its
							// outcome comes back through the receiver registered in onStart.
							intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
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

	/** Shows a short text message. */
	private void showToast(String message) {
		// A single Toast is reused, so repeated mode changes update one message instead of
		// stacking new ones.
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				// The toast is created with empty text the first time and filled below.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/** Updates the List adapter. */
	void updateListAdapter(ListView listView) {
		// On the first call the adapter is created; later calls pass the new playlist to the
		// existing adapter.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77165));
			} else {
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Restore the saved list position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			// The position stored by saveListPosition is restored, or row 0 at offset 0 if none
			// was saved.
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// A pending sync starts track 0 when the service is idle, or active on a playlist
			// other than this one; then the request is cleared.
			if (pendingPlaylistSync && (playlist != null) && (audioService != null)) {
				boolean playlistActive = playlist.matches(audioService.getPlaylist());
				if ((audioService.isIdle()) || ((audioService.isActive()) && (!playlistActive))) {
					playFromPosition(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}

	/** Saves the current list position. */
	private void saveListPosition() {
		// The first visible row and its pixel offset are stored; for example row 12 with top -30
		// comes back as setSelectionFromTop(12, -30).
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		// An empty list has no child, so the offset is stored as 0.
		int top = (topView == null) ? 0 : topView.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					// The playback state and current track index are stored with the position, but
					// only when a playlist exists.
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/** Called when an item's context menu is selected. */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// The menu item id holds the list row and the group id holds the action chosen in
		// onCreateContextMenu.
		boolean handled = false;

		int menuId = menuItem.getItemId();
		if (menuId != -1) {
			// The row is turned into a playlist index the same way as in onListItemClick.
			int position = listOffset + menuId;
			// Groups 1 to 3 set sounds, 4 shares, 6 shows details and 11 to 19 handle downloads,
			// playback, resume position and deletion.
			switch (menuItem.getGroupId()) {
				case 1:
					if (canSetRingtone) {
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (canSetNotificationSound) {
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (canSetAlarmSound) {
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (canShare) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem item = playlist.getItem(position);
							if (item != null) {
								// The per-track share text is built like the current-track text,
								// with the same fallback to the activity title.
								String title = describeTrack(item);
								if (title.length() == 0) {
									String showTitle = ThemeHelper.getActivityTitle(this, themeId);
									title = getString(R.string.listening_to, showTitle);
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, title);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;

				case 6: // Track Info
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							item.getTrackType().isLiveStream();
							// The item is kept for onPrepareDialog, which starts the fetch when
							// dialog 3 is shown.
							trackInfoItem = item;
							showDialog(3);
						}
					}
					break;

				case 11: // Download and Play
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						// Download is offered only for downloadable items that are not live
						// streams.
						if ((item != null) && (item.isDownloadable()) && !item.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								// With the cache service bound the download is requested directly;
								// the third argument turns autoplay on here and off for a plain
								// download.
								audioCacheService.download(item.getUri(), false, true);
							} else {
								// Without a bound cache service the same request is sent as a
								// DOWNLOAD intent with the URI and autoplay flag.
								Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item.getUri());
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}

					break;

				case 12: // Download
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if ((item != null) && (item.isDownloadable()) && !item.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item.getUri());
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}

					break;

				case 13: // Cancel Download
					// Cancelling needs the bound cache service; there is no intent fallback here.
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem item = playlist.getItem(position);

						if (item != null) {
							audioCacheService.cancelDownload(item.getUri());
						}
					}
					break;

				case 14: // Play
					playFromPosition(position);
					break;

				case 15: // Play
					playFromPosition(position);
					break;

				case 16: // Pause
					if ((audioService != null) && (playlist != null)) {
						// Pause and stop act only when the row is the current track of the
						// playlist the service plays.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoAdvance(false);

							// Notify service to pause
							Intent intent = new Intent(audioService.getPauseAction(),
																   null,
																   this,
																   audioService.getClass());
							startService(intent);
						}
					}
					break;

				case 17: // Stop
					if ((audioService != null) && (playlist != null)) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoAdvance(false);

							Intent intent = new Intent(audioService.getStopAction(),
																   null,
																   this,
																   audioService.getClass());
							startService(intent);
						}
					}
					break;

				case 18: // Clear Resume Position
					if ((audioService != null) && (playlist != null)) {
						boolean updated = false;
						// For the playing track the service also seeks to 0 and the stored
						// progress is cleared in the cache.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
							audioService.seekTo(0);
							updated = true;

							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
						}
						// For any other track only the cached progress is reset, which needs the
						// cache service; the list redraws after a change.
						if (!updated) {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
								updated = true;
							}
						}
						if (updated) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 19: // Delete
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							if (audioCacheService != null) {
								// Deleting goes to the bound cache service, or to a DELETE intent
								// when it is not bound.
								audioCacheService.deleteCachedFile(item.getUri());
							} else {
								Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item.getUri());
								startService(intent);
							}
						}
					}
					break;

				default:
					// Unknown groups return the superclass result at once, so handled stays false
					// for them.
					return super.onContextItemSelected(menuItem);
			}
			handled = true;
		} else {
			// An item id of -1 does not point at a row, so the superclass handles it.
			handled = super.onContextItemSelected(menuItem);
		}

		return handled;
	}

	/** Creates a context menu for a playlist item. */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// The cast assumes the menu comes from the list registered in onCreate, whose info is an
		// AdapterContextMenuInfo.
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row position plus listOffset gives the playlist index used to check and fetch the
		// item.
		int adapterPosition = adapterContextMenuInfo.position + listOffset;

		// Only show the context menu for a valid playlist item
		if ((playlist != null) && (playlist.isValidIndex(adapterPosition))) {
			AudioItem currentItem = playlist.getItem(adapterPosition);
			if (currentItem != null) {
				// Add menu items
				menu.setHeaderTitle(currentItem.getTitle());
				// Each item stores the list row as its id; onContextItemSelected adds listOffset
				// again.
				menu.add(6, adapterContextMenuInfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_title);
			}

			// Media menu items
			if (canSetRingtone) {
				// The ringtone entry is offered only when isNonGsmPhone returns true, matching the
				// check in setAsSound.
				if (isNonGsmPhone()) {
					menu.add(1, adapterContextMenuInfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_ringtone);
				}
			}
			if (canSetNotificationSound) {
				menu.add(2, adapterContextMenuInfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarmSound) {
				menu.add(3, adapterContextMenuInfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(4, adapterContextMenuInfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_share);
			}
		}
	}

	/** Saves task information and waits for track info dialog to be shown. */
	AudioItem trackInfoItem = null;

	/**
	 * The running metadata task, cancelled in onDestroy and cleared once the fetch ends or fails
	 * to start.
	 */
	InfoTask pendingTask = null;

	/** Saves track information to restore after rotation. */
	String trackInfoTitle = null;

	/**
	 * The track fields are written by the fetch callbacks, saved on rotation and shown by
	 * onPrepareDialog.
	 */
	String trackInfoAlbum = null;

	String trackInfoArtist = null;

	String trackInfoYear = null;

	String trackInfoShoutcast = null;

	String trackInfoDescription = null;

	/** Saves ScrollView position to restore after rotation. */
	int trackInfoScrollY = 0;

	/** Saves the track info dialog view to update it after metadata is loaded. */
	private View trackInfoView = null;

	/** Saves whether the track info dialog is showing. */
	boolean showingTrackInfo = false;

	/**
	 * Applies the mode to the service and the playlist, updates the indicator, stores the name
	 * under "REPEAT_MODE" and shows an optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// The indicator is updated even when neither the service nor a playlist exists.
		updateRepeatIndicator(mode);

		// Save the mode
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		// The same preferences file as the shuffle mode is used, so getRepeatMode reads it back.
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/** Handler for posting to the UI thread. */
	private final Handler handler = new Handler();

	/** Stores the display rotation to monitor rotation changes. */
	private int displayRotation = -1;

	/** Manages support actionbar interactions. */
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();

	/** Background load task. */
	private CacheSyncTask13 loadTask = null;

	/** Loading indicator. */
	ProgressTimer loadingIndicator = new ProgressTimer(new ButtonBlinkTask(this));

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState() {
		// A pass still running is cancelled before the new one is created, so only one runs at a
		// time.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new CacheSyncTask13();
		// The activity reference is set before execute so the task can reach the activity as soon
		// as it runs.
		loadTask.activity = this;
		loadTask.execute();
	}

	/** Forgets the track information of the last dialog before new information is filled in. */
	void clearTrackInfo() {
		// All six fields are cleared together, so no value from an earlier track shows in the next
		// dialog.
		trackInfoTitle = null;
		trackInfoArtist = null;
		trackInfoAlbum = null;
		trackInfoYear = null;
		trackInfoShoutcast = null;
		trackInfoDescription = null;
	}

	/** The track information fetch is over: drops its task and item. */
	void resetTrackInfoState() {
		// Clearing both fields lets a later dialog start a new fetch without a stale task or item.
		pendingTask = null;
		trackInfoItem = null;
	}

	/** A new track information dialog opens scrolled to the top. */
	void prepareTrackInfoDialog() {
		// Resetting the stored offset makes the next dialog open at the top.
		trackInfoScrollY = 0;
	}
}
