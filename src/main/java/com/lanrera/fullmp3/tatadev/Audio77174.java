/*
 * Shows a playlist as a scrolling list with play, pause, previous, next, shuffle and repeat
 * controls, and sends playback commands as intents to AudioService. onStart binds to AudioService
 * and AudioCacheService and registers three broadcast receivers. onStop unbinds both services and
 * unregisters the receivers, so the service and receiver fields are only usable between those two
 * calls. The playlist is either built at once from four resource arrays or loaded and expanded in
 * the background by Audio77174_PlaylistManager, which is driven by LOAD, EXPAND and SAVE intents.
 * Shuffle and repeat modes are stored in a shared preferences file and copied into both this
 * activity's playlist and the service's playlist. Track info follows a fixed order: a context menu
 * choice sets pendingTrackInfoItem, the loading dialog's preparation starts a fetch task, and the
 * info dialog shows the track* fields.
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
 * Track list screen for this playlist, with the music controls. Playback runs in AudioService,
 * reached through a binding and through broadcasts. The playlist itself is loaded, expanded and
 * saved by Audio77174_PlaylistManager, whose results arrive in Audio77174PlaylistManagerReceiver.
 */
public class Audio77174 extends SherlockListActivity implements View.OnClickListener {

    /** Dialog IDs */
    private static final int DIALOG_ABOUT = 0;
    /**
     * Shown when a track's details are ready; onCreateDialog builds it around the audio_track_info
     * layout, and onPrepareDialog fills it from the track* fields each time it is shown.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * An indeterminate progress dialog; preparing it is what starts the info fetch for
     * pendingTrackInfoItem, so pendingTrackInfoItem must be set before showDialog is called with
     * this id.
     */
    private static final int DIALOG_TRACK_INFO_LOADING = 3;

    /** Maximum age of a saved playlist before it is loaded again */
    private static final long ONE_DAY_MILLISECONDS = 86400000L;

    /** Delay before the progress bar is updated again */
    private static final long SEEKBAR_UPDATE_INTERVAL = 1000L;

    /** Set as member variables so they can be enabled/disabled from somewhere else */
    private boolean notificationEnabled = true;
    /**
     * The notification, alarm, ringtone and share flags are checked twice: once when the context
     * menu entries are added, and again when a chosen entry is acted on.
     */
    private boolean alarmEnabled = true;
    private boolean ringtoneEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the share action provider or removes the share
     * item.
     */
    private boolean shareMenuVisible = true;

    boolean blinkVisible = false;

    /**
     * A value of -1 means the theme id has not been fetched yet; onCreate fetches it only in that
     * case.
     */
    int themeStyle = -1;

    /** Track type */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Stays null until it is built in onCreate or delivered by the playlist manager, so almost
     * every method checks it before use.
     */
    Playlist playlist;

    /** Audio track/service connection */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Both connection objects hold this activity. The first is bound to AudioService and the
     * second to AudioCacheService, in onStart and in playTrack.
     */
    private ServiceConnection serviceConnection = new Audio77174PlayerConnection(this);
    private ServiceConnection secondServiceConnection = new Audio77174CacheConnection(this);
    /**
     * bindingRequested is set before each bindService call so that onStart does not bind a second
     * time while a connection is pending. onStop unbinds when either flag is set and then clears
     * both.
     */
    boolean serviceBound = false;
    private boolean bindingRequested = false;

    /** Broadcast receivers */
    private Audio77174AudioServiceReceiver audioServiceReceiver;
    private Audio77174PlaylistManagerReceiver playlistManagerReceiver;
    private Audio77174SetRingtoneReceiver setRingtoneReceiver;

    /** For the "refresh" menu button */
    private MenuItem refreshMenuItem;

    /** Use this if we need to start the progress action after the menu is created */
    private boolean progressPending;

    /** Set when the "refresh" menu item should be shown */
    private boolean needRefreshAction;

    /** This is set to true if we're allowed to expand the playlist */
    private boolean playlistExpandable;

    /** Set while the activity is being recreated for a configuration change */
    private boolean retainingConfig;

    /** Saved list state, applied when the activity resumes */
    private Parcelable listState;

    /** Set when playback has to be synced up with the playlist once the list adapter is updated */
    boolean pendingSync;

    /** Used while getting track info */
    private View trackInfoView;
    /**
     * showingTrackInfo and pendingTrackInfoItem are saved in the instance state, so a pending
     * fetch or an open dialog comes back after recreation. trackInfoLoader is the running fetch
     * that onDestroy cancels.
     */
    boolean showingTrackInfo;
    AudioItem pendingTrackInfoItem;
    InfoTask trackInfoLoader;
    /**
     * Holds the pass started by resetCacheState; it is cancelled before a new pass starts and
     * again in onStop.
     */
    private Audio77174CacheRefreshTask trackInfoTask;

    /** Used while displaying track info */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Scroll offset of the info dialog's scroll view, read in onSaveInstanceState while the dialog
     * is showing.
     */
    int trackInfoScrollY;

    // Views
    private TextView trackTitleView;
    /**
     * The seek bar is looked up again on every updateSeekBar call, and onStop nulls it together
     * with trackTitleView.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView artView;
    /**
     * The play and pause buttons are cached after the first lookup and reused by
     * updatePlayPauseButtons to show exactly one of them.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /** Text last shown as the track title */
    String statusText;

    PlaylistLoader playlistLoader;

    /**
     * Holds the result of binding AudioCacheService in onStart, so onStop unbinds the second
     * connection only when that bind succeeded.
     */
    boolean playbackRequested;

    /**
     * A single Toast is reused, so a quick run of shuffle or repeat messages replaces the text on
     * screen instead of queueing more toasts.
     */
    private Toast toast = null;

    /**
     * Static, so it is shared by every instance of this activity; onCreate asks it whether the
     * action bar home button acts as up.
     */
    private static HomeUpHelper adManager = new HomeUpHelper();

    /** Display rotation when the activity was created, -1 if unknown */
    private int lastRotation = -1;

    private static boolean sFirstRun = true;

    /**
     * Created with the activity, on the thread that constructs it. It posts the info-fallback
     * runnable and the info error toast from onPrepareDialog.
     */
    private final Handler handler = new Handler();

    /** Offset added to list positions to get playlist indexes */
    private int listOffset;

    /** Indicator used for the current time display */
    ProgressTimer loadingIndicator = new ProgressTimer(new BlinkIndicatorRunnable(this));

    /** Updates the progress bar asynchronously */
    Runnable progressUpdater = new ProgressUpdateRunnable11(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view has to be set before any findViewById below; every lookup in this
        // method depends on it.
        setContentView(R.layout.audio_list);

        // The stub is swapped for the music_controls layout. Setting the inflated id to NO_ID lets
        // the inflated root keep the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(View.NO_ID);
        	View inflatedView = stub.inflate();

        	// If nothing was inflated, the stub is hidden so it takes no space.
        	if (inflatedView == null) {
        		stub.setVisibility(View.GONE);
        	} else {
				TextView v;

				v = (TextView) inflatedView.findViewById(R.id.track_title);

				if (v != null) {
					// If the color string is rejected, the title keeps the color set in the
					// layout.
					try {
						v.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						; // keep the default color
					}
				}
        	}
        }

        // Find controls contained in the layout we care about

        if (playButton == null) {
            // These fields start out null in a new instance, so the lookups always run here;
            // updatePlayPauseButtons then reuses the cached buttons.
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

        // The shuffle and repeat boxes get this activity as listener; onClick toggles or cycles
        // their mode.
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);

        if (shuffleBox != null) {
        	shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);

        if (repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }

        // Only need to fetch this once
        if (themeStyle == -1) {
        	themeStyle = ThemeHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
        	// The "list" key tells the helper which screen is asking, so it can decide whether
        	// home acts as up.
        	ThemeHelper.setupActionBar(actionBar, false, adManager.shouldUseHomeAsUp(this, "list"));
        	ThemeHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView lv = getListView();

        // The list needs a context menu
        registerForContextMenu(lv);

        View backgroundFrosting = findViewById(R.id.background_frosting);

        if (backgroundFrosting != null) {
        	backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean restoringTrackInfo;

        // Restore member variables if we're coming back
        if (savedInstanceState != null) {
        	// restoringTrackInfo is true when a fetch was pending or the info dialog was open.
        	// Either case affects the age limit given to the playlist load below.
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	restoringTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;

        	trackTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackYear = savedInstanceState.getString("TrackInfoYear");
        	trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

        	statusText = savedInstanceState.getString("StatusText");

        	if (statusText != null) {
        		// setTrackTitle stores the text in statusText again as well as showing it, so the
        		// value stays consistent for the next save.
        		setTrackTitle(statusText);
        	}

        	progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
        	restoringTrackInfo = false;
        }

        // A freshly created instance never inherits a pending sync; the flag is set again from
        // outside when a loaded playlist arrives.
        pendingSync = false;

        // When the manager is already loading or expanding, no new request is sent; the result of
        // the running job is awaited instead.
        if (!Audio77174_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio77174_track_types, R.array.Audio77174_track_files);

        	// An expandable playlist arrives later by broadcast, so no adapter is set on this
        	// path. needRefreshAction keeps the refresh item in the options menu, which is created
        	// after this method.
        	if (playlistExpandable) {
        		// Load the saved playlist; a saved list older than a day is not used unless track info is being shown
        		needRefreshAction = true;
        		startPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? ONE_DAY_MILLISECONDS : 0L);
        	} else {
				// A fixed playlist is built at once from the resource arrays, with the stored
				// shuffle and repeat modes, and the list adapter is attached right away.
				playlist = new PlaylistExpander(this)
					.setFolder("Audio77174/playlist_510450_442089_77174")
					.setTracks(this,
						R.array.Audio77174_track_files,
						R.array.Audio77174_track_titles,
						R.array.Audio77174_track_descriptions,
						R.array.Audio77174_track_types)
					.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setClassName(getClass().getName())
					.build();

				updateListAdapter(lv);
        	}
        } else {
    		// After recreation the flags come from the bundle. Only a fresh start while the
    		// manager is busy has to work out expandability again.
    		if (savedInstanceState == null) {
    			needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio77174_track_types, R.array.Audio77174_track_files);
    		}

    		// If the options menu does not exist yet, this only sets progressPending, and
    		// onCreateOptionsMenu shows the spinner later.
    		if (Audio77174_PlaylistManager.isExpanding(this)) {
    			showExpandingIndicator();
    		}
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout ll = (LinearLayout) findViewById(R.id.contentLayout);

        LifecycleHelper.onCreate(this, ll);

        ServiceHelper.initialize(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			lastRotation = display.getRotation();
		}
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // A context menu row position becomes a playlist index by adding listOffset, the same way
        // as in onListItemClick.
        int id = adapterMenuInfo.position + listOffset;

        // For an invalid index, no entries are added beyond what super put in.
        if (playlist == null || !playlist.isValidIndex(id)) {
        	return;
        }

        AudioItem selectedItem = playlist.getItem(id);

   		if (selectedItem != null) {
   			menu.setHeaderTitle(selectedItem.getTitle());

   			// The group id carries the action (1 ringtone, 2 notification, 3 alarm, 4 share, 6
   			// info), and the item id carries the row position. onContextItemSelected adds
   			// listOffset to it again, so row 4 with an offset of 0 acts on playlist index 4.
   			menu.add(6, adapterMenuInfo.position, Menu.NONE, R.string.audio_context_menu_track_info);
   		} else {
   			menu.setHeaderTitle(R.string.audio_context_menu_title);
   		}

        // The ringtone entry is offered only on devices whose phone type is not PHONE_TYPE_NONE.
        if (ringtoneEnabled) {
        	if (hasTelephony()) {
        		menu.add(1, adapterMenuInfo.position, Menu.NONE, R.string.audio_context_menu_ringtone);
        	}
        }

        if (notificationEnabled) {
        	menu.add(2, adapterMenuInfo.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }

        if (alarmEnabled) {
        	menu.add(3, adapterMenuInfo.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled) {
        	menu.add(4, adapterMenuInfo.position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled;
        int itemId = item.getItemId();

        // An item id of -1 is passed to super, and so is any group that the switch does not
        // handle.
        if (itemId != -1) {
        	int id = listOffset + itemId;

	        switch (item.getGroupId()) {
		    	case 1:
		    		// Each flag is checked again here, so disabling a feature takes effect even
		    		// for an entry that is already on screen.
		    		if (ringtoneEnabled) {
		    			setAudioAsSound(id, RingtoneManager.TYPE_RINGTONE);
		    		}

					break;

		    	case 2:
		    		if (notificationEnabled) {
		    			setAudioAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
		    		}

		    		break;

		    	case 3:
		    		if (alarmEnabled) {
		    			setAudioAsSound(id, RingtoneManager.TYPE_ALARM);
		    		}

		    		break;

		    	case 4:
		    		if (shareEnabled) {
	    				Intent intent = null;

	    				if (playlist != null) {
	    					AudioItem audioItem = playlist.getItem(id);

	    					if (audioItem != null) {
	    						// The share text comes from buildNowPlayingText. If the item has
	    						// no title and no uri, the text falls back to listening_to with
	    						// the activity title.
	    						String subject = buildNowPlayingText(audioItem);

	    						/* Make sure something is added */
	    						if (subject.length() == 0) {
	    							subject = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeStyle));
	    						}

	    						intent = new Intent(Intent.ACTION_SEND);

	    						intent.setType("text/plain");
	    						intent.putExtra(Intent.EXTRA_TEXT, subject);
	    					} else {
	    						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    					}
	    				} else {
	    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    				}

	    				// No activity is started when the playlist or the item is missing; a toast
	    				// is shown instead.
	    				if (intent != null) {
	    					startActivity(intent);
	    				}
		    		}

		    		break;

		    	case 6:
		    		if (playlist != null) {
		    			AudioItem audioItem = playlist.getItem(id);

		    			if (audioItem != null) {
		    				audioItem.getTrackType().isLiveStream();
		    				// The item must be stored before showDialog, because onPrepareDialog
		    				// for the loading dialog reads it to choose how to fetch the info.
		    				pendingTrackInfoItem = audioItem;
		    				showDialog(DIALOG_TRACK_INFO_LOADING);
		    			}
		    		}

		    		break;

		    	case 11:
		    		if (playlist != null) {
		    			AudioItem audioItem = playlist.getItem(id);

		    			// Live streams can't be cached
		    			if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
		    				// With the cache service bound, it is called directly, and break
		    				// leaves the switch before the fallback. Otherwise a DOWNLOAD intent
		    				// starts the service. The third argument of download mirrors the
		    				// AUTOPLAY extra, which is true here and false for group 12.
		    				if (audioCacheService != null) {
		    					audioCacheService.download(audioItem.getUri(), false, true);
		    					break;
		    				}

	    					Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

	    					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
	    					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
	    					startService(intent);
		    			}
		    		}

		    		break;

		    	case 12:
		    		if (playlist != null) {
		    			AudioItem audioItem = playlist.getItem(id);

		    			// Live streams can't be cached
		    			if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
		    				if (audioCacheService != null) {
		    					audioCacheService.download(audioItem.getUri(), false, false);
		    					break;
		    				}

	    					Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

	    					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
	    					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
	    					startService(intent);
		    			}
		    		}

		    		break;

		    	case 13:
		    		// Cancelling needs a bound cache service; unlike download and delete, it has
		    		// no intent fallback.
		    		if (playlist != null && audioCacheService != null) {
		    			AudioItem audioItem = playlist.getItem(id);

		    			if (audioItem != null) {
		    				audioCacheService.cancelDownload(audioItem.getUri());
		    			}
		    		}

		    		break;

		    	case 14:
		    		playTrack(id);
		    		break;

		    	case 15:
		    		playTrack(id);
		    		break;

		    	case 16:
		    		// A pause is sent only when this activity's list is the service's list and id
		    		// is its current track. Auto advance is turned off first.
		    		if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
	    				audioService.refresh();
	    				audioService.setAutoAdvance(false);
	    				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		    		}

		    		break;

		    	case 17:
		    		// Same rule as the pause entry, but this sends the service's stop action
		    		// instead.
		    		if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
	    				audioService.refresh();
	    				audioService.setAutoAdvance(false);
	    				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		    		}

		    		break;

		    	case 18:
		    		if (audioService != null && playlist != null) {
		       			boolean changed;

		    			// For the service's current track, playback seeks to 0 and the cached
		    			// progress is reset. For any other track, only the cached progress is
		    			// reset, and only if the cache service is bound.
		    			if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
	    					audioService.refresh();
	    					audioService.setAutoAdvance(false);
	    					audioService.seekTo(0);

	           				if (audioCacheService != null) {
	           					audioCacheService.setProgress(playlist.getUri(id), 0);
	           				}

	           				changed = true;
		    			} else if (audioCacheService != null) {
	               			audioCacheService.setProgress(playlist.getUri(id), 0);
	               			changed = true;
		    			} else {
		    				changed = false;
		    			}

	    				// The rows are redrawn only if some progress was actually reset.
	    				if (changed) {
	           				BaseAdapter adapter = (BaseAdapter) getListAdapter();

	           				if (adapter != null) {
	               				adapter.notifyDataSetChanged();
	               			}
	               		}
		    		}

		    		break;

		    	case 19:
		    		if (playlist != null) {
		    			AudioItem audioItem = playlist.getItem(id);

		    			if (audioItem != null) {
		    				// Deletion uses the same pattern as download: call the bound service
		    				// directly, or else send a DELETE intent carrying the uri.
		    				if (audioCacheService != null) {
		    					audioCacheService.deleteCachedFile(audioItem.getUri());
		    					break;
		    				}

	    					Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

	    					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
		    				startService(intent);
		    			}
		    		}

		    		break;

		    	default:
		    		// An unknown group returns super's answer directly and skips setting handled.
		    		return super.onContextItemSelected(item);
	        }

	        handled = true;
        } else {
        	handled = super.onContextItemSelected(item);
        }

       return handled;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The list position plus listOffset gives the playlist index; a negative result starts no
    	// playback.
    	int playlistPosition = listOffset + position;

    	if (playlistPosition >= 0) {
    		playTrack(playlistPosition);
    	}

    	super.onListItemClick(l, v, position, id);
    }

    /**
     * The current index is set on the local playlist first, then the item is read from the list
     * adapter at the same index, so the adapter must already be attached. Nothing is sent unless
     * the audio service is bound.
     */
    void playTrack(int id) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(id);
    	}

    	AudioItem audioItem = (AudioItem) getListAdapter().getItem(id);

		if (audioItem != null) {
			if (audioService != null) {
				// The order matters: the service gets this playlist, refreshes, and stops auto
				// advancing before the play intent names the track index.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoAdvance(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", id);
	      		startService(intent);

	      		// Clearing the cached title view makes the next updateSeekBar call take the title
	      		// from the service again.
	      		trackTitleView = null;

	      		// If the service is not bound yet, the same play intent is used to bind it. If it
	      		// is bound, the seek bar is refreshed right away.
	      		if (!serviceBound) {
	      			bindingRequested = true;
	      			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	      		} else {
	      			updateSeekBar();
	      		}
			}
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuVisible) {
    		MenuItem shareItem = menu.findItem(R.id.share);

    		if (shareItem != null) {
    			// The share intent is built once, when the menu is created, from the state at that
    			// moment. The provider records its history in the named file.
    			ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

    			if (shareActionProvider != null) {
	    			shareActionProvider.setShareHistoryFileName("share_history.xml");

	    			Intent intent = createShareIntent();

	    			shareActionProvider.setShareIntent(intent);
    			}
    		}
		} else {
			menu.removeItem(R.id.share);
		}

    	// The default menu is inflated after the list menu, so its items follow the list items.
    	inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set. A spinner requested before
		// the menu existed is shown now that the item can be found.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showExpandingIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
     }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem item;

    	item = menu.findItem(R.id.shuffle_mode);

        if (item != null) {
        	SubMenu sub = item.getSubMenu();

        	if (sub != null) {
        		// Any order other than SEQUENTIAL checks the "on" entry.
        		item = sub.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

        		if (item != null) {
        			item.setChecked(true);
        		}
        	}
        }

    	item = menu.findItem(R.id.repeat_mode);

        if (item != null) {
        	SubMenu sub = item.getSubMenu();

        	if (sub != null) {
				RepeatMode repeatMode = getRepeatMode();
				int menuId;

				// Each repeat mode checks its own radio entry; any other value falls back to
				// "off".
				switch (repeatMode) {
					case OFF:
						menuId = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						menuId = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						menuId = R.id.repeat_mode_all;
						break;

					default:
						menuId = R.id.repeat_mode_off;
						break;
				}

				item = sub.findItem(menuId);

				if (item != null) {
					item.setChecked(true);
				}
        	}
        }

    	return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;

        // A case leaves handled false to pass the item on to ThemeHelper and then to super. The
        // shuffle entries always do this, and the repeat entries do it when there is no playlist.
        switch (item.getItemId()) {
        	case R.id.stop:
        		if (audioService != null) {
        			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        		}

        		break;

        	case R.id.refresh:
        		savePositionState();
	        	expandPlaylist();
        		break;

        	case R.id.share:
        		startActivity(createShareIntent());
        		break;

        	/* Shuffle mode menu items */

        	case R.id.shuffle_mode_on:
        		setPlaylistMode(PlayOrder.SHUFFLE, null);
        		handled = false;
        		break;

        	case R.id.shuffle_mode_off:
        		setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        		handled = false;
        		break;

        	/* Repeat mode menu items */

        	case R.id.repeat_mode_off:
        		if (playlist != null) {
        			setRepeatMode(RepeatMode.OFF, null);
        		} else {
        			handled = false;
        		}

        		break;

        	case R.id.repeat_mode_single:
        		if (playlist != null) {
        			setRepeatMode(RepeatMode.ONE_TRACK, null);
        		} else {
        			handled = false;
        		}

        		break;

        	case R.id.repeat_mode_all:
        		if (playlist != null) {
        			setRepeatMode(RepeatMode.ALL_TRACKS, null);
        		} else {
        			handled = false;
        		}

        		break;

        	case R.id.goto_current_track:
        		// Scrolling is allowed only when the service has a current track in this same list
        		// and that index is valid. The index is turned back into a row position by
        		// subtracting listOffset; otherwise a toast is shown.
        		if (playlist != null && audioService != null && audioService.hasCurrentTrack()
        				&& playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(playlist.getCurrentIndex())) {
        			getListView().setSelection(playlist.getCurrentIndex() - listOffset);
        			break;
        		}
        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		break;

        	default:
        		handled = false;
        }

        /* Let the system have a go at it */

        return handled ? true : ThemeHelper.onOptionsItemSelected(this, item) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);

    	super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    @Override
    protected void onStart() {
    	super.onStart();

       	LifecycleHelper.onStart(this);

       	ThemeHelper.setActionBarTheme(getSupportActionBar(), themeStyle);

       	// The player type is read again on every start, so a preference change made elsewhere
       	// applies here.
       	playerType = PodcastPreferences.getPlayerType(this);

		// Binds only when neither bound nor already requested. The START intent carries player
		// type 0.
		if (!serviceBound && !bindingRequested) {
			bindingRequested = true;

			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);

			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!playbackRequested) {
			// The bind result is stored so that onStop unbinds only a connection that was actually
			// requested.
			playbackRequested = bindService(new Intent(this, AudioCacheService.class), secondServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The receiver fields are null after onStop, so each start registers a fresh set of the
		// three receivers for the service, ringtone and playlist manager broadcasts.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");

			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");

			audioServiceReceiver = new Audio77174AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");

			setRingtoneReceiver = new Audio77174SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");

			playlistManagerReceiver = new Audio77174PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the seek bar, times and buttons up to date with whatever the service already
		// knows.
		updateSeekBar();
    }

    @Override
    protected void onRestart() {
    	super.onRestart();

    	// Only expandable playlists refresh on restart. A manager status of EXPANDED triggers a
    	// new expansion, and SAVED reloads the file with the one-day limit.
    	if (playlistExpandable) {
    		LifecycleHelper.onRestart();

    		PlaylistStatus status = Audio77174_PlaylistManager.getStatus(this);

    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			startPlaylistLoad(ONE_DAY_MILLISECONDS);
    		}
    	}
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore the list position
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

        LifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
    	LifecycleHelper.onPause(this);

        super.onPause();
        // The scroll position and playlist state are written on every pause; retainingConfig is
        // reset at the same time.
        savePositionState();
        retainingConfig = false;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Marks that the activity is being recreated for a configuration change.
    	retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    private void savePositionState() {
    	// Records the first visible row and its pixel offset. For example, row 12 scrolled up by
    	// 30 px is stored as listIndex 12 and listTop -30, and updateListAdapter restores it with
    	// setSelectionFromTop.
    	int listIndex = getListView().getFirstVisiblePosition();

    	View listItemView = getListView().getChildAt(0);

		int listTop = (listItemView == null ? 0 : listItemView.getTop());

		SharedPreferences savedState = getPreferences(MODE_PRIVATE);

		if (savedState != null) {
			SharedPreferences.Editor editor = savedState.edit();

			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					// The playlist state name and current index are stored only when a playlist
					// exists. commit writes synchronously.
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
    }

    @Override
    protected void onStop() {
        super.onStop();

		// The playlist is saved on stop unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio77174_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }

		// Unbinding happens whether the bind finished or was only requested, and both flags are
		// cleared so that the next onStart binds again.
		if (serviceBound || bindingRequested) {
        	unbindService(serviceConnection);
        	serviceBound = false;
        	bindingRequested = false;
        }

		if (playbackRequested) {
			unbindService(secondServiceConnection);
			playbackRequested = false;
		}

		// Unregistering here matches the registration in onStart, and nulling each field lets
		// onStart register again.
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

		/* Null out these views so they are looked up again after a restart. */

		trackTitleView = null;
		seekBar = null;

		// This also clears progressPending, so no spinner request carries over a stop.
		hideExpandingIndicator();

		LifecycleHelper.onStop(this);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

		// A running info fetch is cancelled, and its target item dropped, when the activity is
		// destroyed.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		pendingTrackInfoItem = null;

		loadingIndicator.stop();
		audioService = null;

		// Drawables are detached from the art view before the field is cleared.
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
   		Dialog dialog = null;

        switch (id) {
        	case DIALOG_ABOUT:
        		dialog = AboutDialogFactory.createAboutDialog(this);
        		break;

        	case DIALOG_TRACK_INFO:
        		LayoutInflater factory = LayoutInflater.from(this);

        		// The inflated view is kept in a field so that onPrepareDialog and
        		// onSaveInstanceState can reach its children.
        		trackInfoView = factory.inflate(R.layout.audio_track_info, null);

        		dialog = new AlertDialog.Builder(this)
        			.setTitle(R.string.track_info_dialog_title)
				    .setView(trackInfoView)
				    .setPositiveButton(android.R.string.ok, new Audio77174ClearFlagOnClick(this))
				    .setOnCancelListener(new Audio77174ClearFlagOnCancel(this))
				    .create();

        	    break;

        	case DIALOG_TRACK_INFO_LOADING:
        		ProgressDialog pd = new ProgressDialog(this);

        		dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
		   		// Cancelling the progress dialog is handed to a listener bound to this activity.
		   		pd.setOnCancelListener(new Audio77174CancelLoadOnCancel(this));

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

    	if (id == DIALOG_TRACK_INFO) {
    		// onPrepareDialog runs each time the dialog is shown, so the fields are filled again
    		// from the current track* values, but only while showingTrackInfo is set.
    		if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (textView != null) {
					// A null or empty title shows the track_has_no_title text instead.
					if (trackTitle != null && trackTitle.length() > 0) {
						textView.setText(trackTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

        		View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
        		View artistLineView = trackInfoView.findViewById(R.id.artist_line);

				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				// Each optional field hides or shows its heading, separator line and text
				// together, so an empty artist leaves no empty heading behind. Album, year,
				// shoutcast and description follow the same rule.
				if (trackArtist != null && trackArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}

					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}

					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

        		View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
        		View albumLineView = trackInfoView.findViewById(R.id.album_line);

				textView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}

					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}

					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

        		View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
        		View yearLineView = trackInfoView.findViewById(R.id.year_line);

				textView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackYear != null && trackYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}

					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}

					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

        		View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        		View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);

				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}

					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}

					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

        		View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
        		View descriptionLineView = trackInfoView.findViewById(R.id.description_line);

				textView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackDescription != null && trackDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}

					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackDescription);
						textView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Posting to the scroll view delays the runnable until the dialog has
							// been laid out.
							scrollView.post(new Audio77174ScrollToBottom(this, scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}

					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
    		}
    	} else if (id == DIALOG_TRACK_INFO_LOADING) {
			// Here is where we decide how we're going to query the track

    		AudioItem audioItem = pendingTrackInfoItem;

    		if (audioItem != null) {
    	        // The fetch method is chosen by item type: live streams use StreamInfoTask on the
    	        // uri, assets use MetadataLoadTask on an opened file descriptor, and anything else
    	        // uses RemoteInfoTask on the uri.
    	        if (audioItem.getTrackType().isLiveStream()) {
    	        	pendingTrackInfoItem = audioItem;

    	        	StreamInfoTask streamTask = new StreamInfoTask(new Audio77174MetadataCallback(this, audioItem));

    				trackInfoLoader = streamTask;
    				streamTask.execute(new String[]{audioItem.getUri()});
    	        } else {
    	        	pendingTrackInfoItem = audioItem;

    	        	Audio77174InfoCallback callback = new Audio77174InfoCallback(this, audioItem);

    	        	if (audioItem.isAsset()) {
    	        		MetadataLoadTask metadataTask = new MetadataLoadTask(callback);

    	        		trackInfoLoader = metadataTask;

						try {
					        String pathName = audioItem.getUri();
					        // Before the playlist has loaded, the folder it is built with is used.
					        String dirName = playlist != null ? playlist.getFolder() : "Audio77174/playlist_510450_442089_77174";

					        // Assets are read relative to the playlist folder, if there is one
					        String assetPath = dirName != null && !"".equals(dirName) ? dirName + "/" + pathName : pathName;

							metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackInfoItem = null;

				    		if (handler != null) {
		    					handler.post(new Audio77174ShowInfoRunnable(this, audioItem));
		    				}
						}
    	        	} else {
    	        		RemoteInfoTask remoteTask = new RemoteInfoTask(callback);

    	        		trackInfoLoader = remoteTask;
    	        		remoteTask.execute(new String[]{audioItem.getUri()});
    	        	}
    	        }
    		} else {
        		// A missing target item posts an error toast instead of starting a fetch.
        		if (handler != null) {
        			handler.post(new TrackInfoErrorToaster(this));
        		}
    		}
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is also kept in the field, so onResume can apply it even when it comes
        // from this same save.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // A pending fetch is saved only when there is one, so onCreate reads null back in the
        // other case.
        if (pendingTrackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read only while the info dialog is showing; otherwise the last
        // saved value is written back.
        if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
        }

        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);

   	 	// onResume picks this up and applies it to the list.
   	 	listState = savedInstanceState.getParcelable("listState");
    }

    private Intent createShareIntent() {
        String subject = "";

        // The service's now-playing text is preferred unless it is empty or equals the no_track
        // text, and the uri is appended if the item shares it. For example, text S with a shared
        // uri U becomes listening_to(S) followed by " U".
        if (audioService != null && audioService.hasCurrentTrack()) {
        	String statusText = audioService.getNowPlayingText();

        	if (statusText != null && statusText.length() > 0 && !statusText.equals(getString(R.string.no_track))) {
              	subject = getString(R.string.listening_to, statusText);
        	}

        	AudioItem currentItem = audioService.getCurrentItem();

        	if (currentItem != null) {
	        	if (currentItem.isUriShared()) {
	            	if (subject.length() > 0) {
	            		subject += " ";
	            	}

	            	subject += currentItem.getUri();
	            }
        	}
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
       		// With no service track, the local current item's text is used, provided the current
       		// index is not -1.
       		subject = buildNowPlayingText(playlist.getCurrentItem());
        }

        /* Make sure something is added */

        if (subject.length() == 0) {
			subject = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeStyle));
        }

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, subject);

        return intent;
    }

    /**
     * Puts any of artist, album and year in brackets after the title, separated by commas, then
     * adds the uri if the item shows it. For example, title T, artist A, no album and year Y give
     * "T (A, Y)". Without a title only the uri is used, or an empty string. A non-empty result is
     * passed through listening_to.
     */
    private String buildNowPlayingText(AudioItem currentItem) {
    	String title = "";

    	if (currentItem != null) {
    		title = currentItem.getTitle();

    		// With a title present, the optional details and the uri are appended to it. With no
    		// title, only the uri is used.
    		if (title != null && title.length() > 0) {
				String artist = currentItem.getArtist();
				String album = currentItem.getAlbum();
				String year = currentItem.getYear();
				boolean artistPresent = (artist != null && artist.length() > 0);
				boolean albumPresent = (album != null && album.length() > 0);
				boolean yearPresent = (year != null && year.length() > 0);

    			if (artistPresent || albumPresent || yearPresent) {
    				title += " (";

    				if (artistPresent) {
    					title += artist;

    					if (albumPresent) {
    						title += ", " + album;
    					}

    					if (yearPresent) {
    						title += ", " + year;
    					}
    				} else if (albumPresent) {
    					title += album;

    					if (yearPresent) {
    						title += ", " + year;
    					}
    				} else if (yearPresent) {
    					title += year;
    				}

    				title += ")";
    			}

    			if (currentItem.isUriShared()) {
    				if (title.length() > 0) {
    					title += " ";
    				}

    				title += currentItem.getUri();
    			}
    		} else {
    			String src = currentItem.getUri();

    			if (src != null && src.length() > 0) {
    				title = currentItem.getUri();
    			} else {
    				title = "";
    			}
    		}
    	}

        // An empty result stays empty, so callers can detect it and choose their own fallback.
        return title.length() > 0 ? getString(R.string.listening_to, title) : "";
	}

	/**
	 * Requires mounted external storage and a valid item that is not a live stream; a ringtone
	 * also needs telephony. SetRingtoneService does the work and broadcasts its result to
	 * Audio77174SetRingtoneReceiver.
	 */
	private void setAudioAsSound(int indexInList, int soundType) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
	        if (playlist != null) {
	        	AudioItem selectedItem = null;

	       		// An invalid index leaves selectedItem null, which leads to the could-not-get-item
	       		// toast.
	       		if (playlist.isValidIndex(indexInList)) {
	       			selectedItem = playlist.getItem(indexInList);
	       		}

	        	if (selectedItem != null) {
		        	/* don't allow live streams as ringtones/notifications/alarms */

	        		if (selectedItem.getTrackType().isLiveStream()) {
	        			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		        	} else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
		        		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		        	} else {
		        		// The item, the playlist folder and the sound type go to
		        		// SetRingtoneService as extras.
		        		Intent intent = new Intent(this, SetRingtoneService.class);

		        		intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", selectedItem);
		        		intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		        		intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", soundType);
		        		startService(intent);
		        	}
	        	} else {
	        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	        	}
	        } else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	private String getSoundTypeName(int soundType) {
		String typeName;

		switch (soundType) {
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
				// Only the three RingtoneManager types are accepted; anything else throws.
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return typeName;
	}

    private void setPlaylistMode(PlayOrder order, String label) {
    	if (playlist != null) {
    		// The local playlist takes the new order and is reshuffled when the order is SHUFFLE.
    		playlist.setPlayOrder(order);

    		if (order == PlayOrder.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}

    	Playlist audioServicePlaylist;

    	if (audioService != null) {
    		audioServicePlaylist = audioService.getPlaylist();
    	} else {
    		audioServicePlaylist = null;
    	}

    	if (audioServicePlaylist != null) {
    		audioServicePlaylist.setPlayOrder(order);

    		if (order == PlayOrder.SHUFFLE) {
    			// The service's list is reshuffled only if it does not already share the local
    			// list's order, or if there is no local list.
    			if (playlist == null || !audioServicePlaylist.hasSameOrder(playlist)) {
    				audioServicePlaylist.shuffle();
    			}
    		}
    	}

    	updateShuffleIndicator(order);

    	// Write out the playlist mode to the shared preferences of this activity

		SharedPreferences preferenceManager = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);

		if (preferenceManager != null) {
			SharedPreferences.Editor editor = preferenceManager.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}

		// The menu passes a null label, so only the on-screen shuffle box shows a toast.
		if (label != null && label.length() > 0) {
			showToast(label);
		}
    }

    final PlayOrder getPlaylistMode() {
    	PlayOrder order = null;

		SharedPreferences preferenceManager = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);

		if (preferenceManager != null) {
			// Reads the stored name, defaulting to SEQUENTIAL. valueOf throws
			// IllegalArgumentException for a name that is not a PlayOrder constant.
			order = PlayOrder.valueOf(preferenceManager.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		// The fallbacks are the local playlist's order, then the service's order, then SEQUENTIAL.
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
		    } else {
		    	order = PlayOrder.SEQUENTIAL;
		    }
		}

		return order;
    }

	void updateShuffleIndicator(PlayOrder order) {
        ImageView v = (ImageView) findViewById(R.id.indicator_shuffle);

    	if (v != null) {
    		switch (order) {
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

	private void setRepeatMode(RepeatMode mode, String label) {
    	if (audioService != null) {
    		// The service and the local playlist both take the mode, so playback and display stay
    		// consistent.
    		audioService.setRepeatMode(mode);
    	}

    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}

    	updateRepeatIndicator(mode);

		// Write out the repeat mode to the shared preferences of this activity

		SharedPreferences preferenceManager = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);

    	if (preferenceManager != null) {
			SharedPreferences.Editor editor = preferenceManager.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
    	}

		if (label != null && label.length() > 0) {
			showToast(label);
		}
    }

	final RepeatMode getRepeatMode() {
    	RepeatMode mode = null;

		SharedPreferences preferenceManager = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);

		if (preferenceManager != null) {
			// Reads the stored name, defaulting to OFF. valueOf throws for a name that is not a
			// RepeatMode constant.
			mode = RepeatMode.valueOf(preferenceManager.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	void updateRepeatIndicator(RepeatMode mode) {
        ImageView v = (ImageView) findViewById(R.id.indicator_repeat);

    	if (v != null) {
    		switch (mode) {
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

	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			// The toast is created once with empty text, and each later message only replaces that
			// text.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// The pause button appears only if the service is playing this activity's own playlist;
		// otherwise the play button shows.
		playing = playing && isPlaybackActive();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** True if the cache service holds a file for the given track URI */
	boolean isCached(String uri) {
		// A null or empty uri, or an unbound cache service, counts as not cached without touching
		// the file system.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a pass that brings the tracks' cache entries into line with connectivity and
	 * playback, once either service connects or the cache service goes away. A pass still running
	 * is cancelled.
	 */
	void resetCacheState() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		}
		// The task receives the activity before it is executed.
		trackInfoTask = new Audio77174CacheRefreshTask();
		trackInfoTask.audio = this;
		trackInfoTask.execute();
	}

    final void updateSeekBar() {
    	// The seek bar is looked up again here because onStop clears the field.
    	seekBar = (SeekBar) findViewById(R.id.seekbar);

    	if (seekBar != null) {
    		// The bar is enabled only when the service is playing this activity's list; in every
    		// other case it is disabled.
    		if ((audioService != null) && isPlaybackActive()) {
    			seekBar.setEnabled(true);

    			if (audioService.hasCurrentTrack()) {
					// The maximum is the duration in milliseconds, so progress maps directly to
					// the position. A position or duration of -1 is shown as 0:00.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getPosition(); // In milliseconds

					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
			            setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
		    			seekBar.setProgress(0);
		    			setCurrentTime("0:00");
					}

					int duration = audioService.getDuration(); // In milliseconds

					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
		    			setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
    					// The next update is scheduled only while the service is actually playing.
    					seekBar.postDelayed(progressUpdater, SEEKBAR_UPDATE_INTERVAL);
    				}
				} else {
				    seekBar.setProgress(0);
				}

    			// A new listener is set on every call, replacing the previous one.
    			seekBar.setOnSeekBarChangeListener(new Audio77174SeekBarListener(this));

    			updatePlayPauseButtons(audioService.isPlaying());
    		} else {
    			seekBar.setEnabled(false);
    		}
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

    void setCurrentTime(String currentTime) {
    	if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	}

    	if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
    }

	final void setTrackTitle(String title) {
		// statusText is written on every call, so onSaveInstanceState always saves the last title
		// shown.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

    final void savePlaylist() {
		// Store the playlist so that it's readily available at startup

		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.action.SAVE", null, this, Audio77174_PlaylistManager.class);

		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77174_playlist.json");
		// The playlist reaches the manager through a static setter rather than the intent, so it
		// has to be set before the service is started.
		Audio77174_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    private void startPlaylistLoad(long timeLimit) {
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.action.LOAD", null, this, Audio77174_PlaylistManager.class);

		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77174_playlist.json");
		// The time limit is passed to the manager as the maximum age in milliseconds for the saved
		// file.
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", timeLimit);
		startService(intent);
    }

	public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // Play hands over the playlist and sends the current index, or 0 when
                        // there is no playlist.
                        audioService.setPlaylist(playlist);
                        audioService.refresh();

                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                        startService(intent);
                    }

                    break;

                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }

                    break;

                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }

                    break;

                case R.id.prev:
					// When the service is playing this list, it is told to skip. Otherwise only
					// the local current index moves and the rows are redrawn to show the change.
					if (isPlaybackActive()) {
						startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
					if (isPlaybackActive()) {
						startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
                	// The shuffle box toggles between SEQUENTIAL and SHUFFLE, using the stored
                	// mode as the starting point.
                	if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                		setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                	} else {
                		setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                	}

                	break;

                case R.id.indicator_repeat_box:
                	RepeatMode mode = getRepeatMode();

                	// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a
                	// toast for each step.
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
                    }

                default:
                    break;
            }
        }
    }

    private boolean hasTelephony() {
    	// With no TelephonyManager, the device is assumed to have telephony.
    	boolean telephony = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
        	telephony = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return telephony;
    }

    final void expandPlaylist() {
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77174.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77174_PlaylistManager.class);

		// The playlist is built without setTracks. The four resource array ids are sent to the
		// manager as extras instead, and the manager saves the result after expanding.
		Playlist expandedPlaylist = new PlaylistExpander(this)
			.setFolder("Audio77174/playlist_510450_442089_77174")
			.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setClassName(getClass().getName())
			.build();

		if (expandedPlaylist != null) {
			Audio77174_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77174_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77174_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77174_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77174_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77174_playlist.json");
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showExpandingIndicator();
		} else {
			// If no playlist could be built, the list is refreshed with the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			updateListAdapter(getListView());
		}
	}

	private void showExpandingIndicator() {
		// When the menu item is not there yet, progressPending records the request, and
		// onCreateOptionsMenu applies it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final boolean isPlaybackActive() {
		// True only when the service is bound and its playlist matches this activity's playlist.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the service's current track
	 * selected in it when the service was playing an equivalent list.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentList = audioService.getPlaylist();

			if (currentList != null) {
				Playlist.checkState();

				// If the service still holds a list equal to this activity's old one, its index is
				// left as is. Otherwise the service's list must match newPlaylist, or the method
				// returns without handing anything over.
				if (!currentList.isEqualTo(playlist)) {
					if (!currentList.matches(newPlaylist)) {
						return;
					}

					int playlistIndex = currentList.getCurrentIndex();

					// The service list's index is kept only while it still points at the service's
					// current item. Otherwise that item is searched for in newPlaylist, first as
					// an item and then by uri.
					if (playlistIndex == -1 || !AudioItem.isSame(currentList.getItem(playlistIndex), audioService.getCurrentItem())) {
						AudioItem trackToSelect = audioService.getCurrentItem();

						if (trackToSelect != null) {
							playlistIndex = newPlaylist.indexOf(trackToSelect);

							if (playlistIndex == -1) {
								playlistIndex = newPlaylist.indexOfUri(trackToSelect.getUri());
							}
						} else {
							playlistIndex = -1;
						}
					}

					// Only a valid index is applied, and the service's state is copied whenever it
					// had a list.
					if (newPlaylist.isValidIndex(playlistIndex)) {
						newPlaylist.setCurrentIndex(playlistIndex);
					}
				}

				newPlaylist.setState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void updateListAdapter(ListView lv) {
		if (lv != null) {
			// The adapter is created on the first call; later calls only give it the new playlist.
			if (getListAdapter() == null) {
				/* Set up the track listing */
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77174));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the saved list position

			SharedPreferences savedState = getPreferences(MODE_PRIVATE);

			if (savedState != null) {
				// Restores the position written by savePositionState, or the top of the list if
				// nothing was saved.
				int index = savedState.getInt("listIndex", 0);
				int top = savedState.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			// Start playback from the first track if the service is out of sync with this list

			if (pendingSync && playlist != null && audioService != null) {
				boolean sync = playlist.matches(audioService.getPlaylist());

				// Reads as isIdle() || (isActive() && !sync). A stopped service, or one busy
				// with another list, starts track 0 of this list.
				if (audioService.isIdle() || audioService.isActive() && !sync) {
					playTrack(0);
				}

				// pendingSync is cleared only after the sync check has run, so it waits until both
				// the playlist and the service are present.
				pendingSync = false;
			}
		}
	}

    final void hideExpandingIndicator() {
    	// Removes the spinner action view and drops any pending request to show it.
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}

		progressPending = false;
    }
}
