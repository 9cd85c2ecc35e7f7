/*
 * Shows a fixed set of audio tracks as a list with play, pause, previous, next, shuffle, repeat
 * and seek controls. A long press on a track can set it as a ringtone, notification or alarm
 * sound, share it, show its information or manage its cached download. The Playlist is either
 * built at once from resource arrays or, when Playlist.isExpandable says so, loaded, expanded and
 * saved by Audio77188_PlaylistManager, which is started with intents and answers with broadcasts.
 * onStart binds AudioService and AudioCacheService and registers three broadcast receivers, and
 * onStop undoes all of it, so playback code checks the service references for null first. Play
 * order and repeat mode are kept in shared preferences and written onto both this playlist and the
 * service's playlist, while track information is fetched when progress dialog 3 is prepared and
 * shown in dialog 2 from the trackInfo fields.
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
 * List activity that owns the track list, the now-playing panel and the service bindings. Its
 * package-visible fields and final methods are the shared state that the helper objects built with
 * a reference to it (connections, receivers, runnables, listeners) work with.
 */
public class Audio77188 extends SherlockListActivity
implements View.OnClickListener {
	/**
	 * Posted on the seek bar with a one-second delay by updateSeekBar, and only while the service
	 * reports that it is playing.
	 */
	Runnable progressRunnable;
    /**
     * Created in the instance initializer, so it posts to the thread that builds the activity.
     * onPrepareDialog uses it so that error handling runs after dialog preparation has returned.
     */
    private final Handler handler;
    /**
     * Static, so every instance shares it. onCreate asks it with the key "list" whether the action
     * bar shows home-as-up.
     */
    private static HomeUpHelper sAdsHelper;
    /**
     * True when the playlist goes through the playlist manager rather than being built in
     * onCreate. It decides whether onRestart reloads or expands the playlist and whether onStop
     * saves it, and it is carried across recreation under "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    private static boolean sFirstRunFlag;
   
	/* Playlist */
	Playlist playlist;
    
	/* Services */
	AudioService audioService;
	/**
	 * Stays null until the cache connection supplies a service. While it is null, isCached returns
	 * false and the download and delete actions fall back to starting AudioCacheService with an
	 * intent.
	 */
	AudioCacheService audioCacheService;
	
	/*
	 * Panel controls
	 */
	
	/* Indeterminate action bar item */
	private MenuItem refreshItem;
	/**
	 * Pending request for the refresh spinner. It is set when showRefreshProgress runs before the
	 * menu item exists, and onCreateOptionsMenu acts on it once the item has been inflated.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the refresh item stays in the options menu or is removed from it when the
	 * menu is built.
	 */
	private boolean needRefreshAction;
	
	/* Now playing text */
	String statusText;
	/**
	 * Looked up lazily. It is set to null in playTrackAt and onStop, and while it is null the next
	 * updateSeekBar fetches the now-playing text from the service again.
	 */
	private TextView trackTitleView;
	/**
	 * Looked up lazily by setCurrentTime on first use.
	 */
	TextView currentTimeView;
	/**
	 * Looked up lazily by setTotalTime on first use.
	 */
	private TextView totalTimeView;
	/**
	 * Looked up again on every updateSeekBar call and set to null in onStop.
	 */
	SeekBar seekBar;
	/**
	 * Only one of the play and pause buttons is visible at a time. updatePlayPauseButtons swaps
	 * them by setting the other one to GONE.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * onDestroy clears both drawables of this view and then drops the reference.
	 */
	private ImageView frostingView;
	
	/* Track info dialog */
	private View trackInfoView;
	/**
	 * The track whose information is being fetched. onSaveInstanceState stores it under
	 * "GettingTrackInfo", and onCreate treats a restored value as a fetch in progress.
	 */
	AudioItem trackInfoItem;
	/**
	 * The title and the five fields after it are what onPrepareDialog writes into dialog 2. They
	 * are saved and restored with the instance state, and clearTrackInfo sets them all to null.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Set to the async task started in onPrepareDialog. onDestroy cancels it.
	 */
	InfoTask trackInfoTask;
	/**
	 * Vertical scroll offset of the description scroll view. It is saved only while dialog 2 is
	 * showing and is restored with 0 as the default.
	 */
	int trackInfoScrollY;
	boolean blinkVisible;
	/**
	 * When true, onPrepareDialog fills dialog 2, and onCreate asks for the playlist with a maximum
	 * age of 0 instead of one day.
	 */
	boolean showingTrackInfo;
	
	/* Progress timer update */
	ProgressTimer progressUpdater;
	
	/*
	 * Playlist and list position
	 */
	
	/* Position in list */
	private Parcelable listState;
	/**
	 * Added to adapter positions to get playlist indexes, and subtracted again when the list
	 * selection is set from a playlist index.
	 */
	private int listOffset;
	
	/* Playlist async task */
	private CacheRefreshTask11 playlistTask;
	
	/* Pending actions */
	PlaylistLoader pendingRingtoneTask;
	/**
	 * When true, the next updateListAdapter call that finds both a playlist and a service starts
	 * track 0 if the service is idle or is active with a different playlist, and then clears the
	 * flag.
	 */
	boolean needsPlaylistSync;
	
	/* Flag:  retaining instance state? */
	private boolean retainingInstance;
	
	/*
	 * UI component enabled flags
	 */	
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareMenuEnabled;
	
		
	/*
	 * Display rotation
	 */
	private int rotation;

	/*
	 * Other components
	 */
	private Audio77188AudioServiceReceiver audioServiceReceiver;
	/**
	 * The three receivers are created and registered in onStart only while null, and are
	 * unregistered and set back to null in onStop. This keeps each one registered at most once at
	 * a time.
	 */
	private Audio77188PlaylistManagerReceiver playlistManagerReceiver;
	private Audio77188SetRingtoneReceiver ringtoneReceiver;
	/**
	 * One toast is reused by showToast, so a quick run of mode changes replaces the message
	 * instead of queueing several toasts.
	 */
	private Toast statusToast;
	/**
	 * bindRequested is set before bindService is called. onStop unbinds when either flag is set,
	 * which covers a bind whose connection has not arrived yet.
	 */
	boolean serviceBound;
	/**
	 * Holds the return value of bindService, so a bind that fails is tried again on the next
	 * onStart.
	 */
	boolean cacheServiceBound;
	private boolean bindRequested;
	/**
	 * A value of -1 means the theme has not been resolved yet. onCreate then asks ThemeHelper, and
	 * a theme already held is kept.
	 */
	int themeId;
	
	
	/*
	 * Audio type
	 */
    private PlayerType playerType;
    
	/*
	 * Service connection callbacks
	 */
	private ServiceConnection serviceConnection;
	private ServiceConnection cacheConnection;
    	
	
	/*
	 * ====================
	 * Initialize variables
	 * ====================
	 */
    static {
    	// Runs once per class load, before any instance exists.
    	sAdsHelper = new HomeUpHelper();
    	sFirstRunFlag = true;
    }
    
    {
        // Runs for every new activity instance, before onCreate, so all fields below hold these
        // defaults when the lifecycle starts.
        handler = new Handler();
        playerType = PlayerType.STREAM;
        ringtoneEnabled = true;
        notificationEnabled = true;
        alarmEnabled = true;
        shareEnabled = true;
        shareMenuEnabled = true;
        themeId = -1;
        statusToast = null;
        serviceBound = false;
        bindRequested = false;
        blinkVisible = false;
        // Stays -1 until onCreate reads the default display's rotation.
        rotation = -1;
        
        /*
         * Service connections
         */
        serviceConnection = new SecondaryPlayerServiceConnection(this);
        // Both connections are built once per instance and reused for every bind and unbind,
        // because unbindService needs the same object that was bound.
        cacheConnection = new SecondaryCacheServiceConnection(this);
        
        /*
         * Progress timer updater
         */
        progressUpdater = new ProgressTimer(new SecondaryBlinkRunnable(this));
        // Separate from progressUpdater. This runnable is the one updateSeekBar posts on the seek
        // bar.
        progressRunnable = new SecondaryProgressUpdater(this);
    }
    

	/*
     * =====================
     * Generic list activity
     * =====================
     */
	
	/*
	 * Build a description of the playing track
	 */
	private String buildTrackLabel(AudioItem item) {
		// Example: title "Song", artist "A", year "1999", no album gives "Song (A, 1999)". If the
		// item has a link, a space and its URI follow. With no title the URI alone is used. A null
		// item, or one with no title and no URI, gives an empty label, which is not wrapped in
		// the listening_to string.
		String output;
		if (item != null) {
			String title = item.getTitle();
			if (title != null && (title.length() > 0)) {
				output = title;
				
				/* Build the sub-title */
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// The parenthesised part starts with the first field present. Example: with no
				// artist, album "B" and year "2001" it reads " (B, 2001)", and with only year
				// "2001" it reads " (2001)".
				if ((hasArtist) || (hasAlbum) || (hasYear)) {
					output += " (";
					if (hasArtist) {
						output += artist;
						if (hasAlbum) {
							output += (", " + album);
						}
						if (hasYear) {
							output += (", " + year);
						}
					} else if (hasAlbum) {
						output += album;
						if (hasYear) {
							output += (", " + year);
						}
					}
					else if (hasYear) {
						output += year;
					}
					output += ")";
				}
				
				/* Append the item's URI */
				if (item.isUriShared()) {
					// The space separates the URI from the title part. The check keeps a label
					// from starting with a space.
					if (output.length() > 0) {
						output += " ";
					}
					output += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					output = item.getUri();
				} else {
					output = "";
				}
			}
		} else {
			output = "";
		}
		
		/* Prepend with "Listening to" text */
		output = output.length() > 0 ? getString(R.string.listening_to, output) : "";
		return output;
	}

	/**
	 * Runs its checks in order: external storage mounted, a playlist, an item at the index, not a
	 * live stream, and a phone for the ringtone type. It stops with a toast at the first check
	 * that fails. Otherwise it starts SetRingtoneService, and the outcome comes back as the
	 * RINGTONE_SET or ERROR broadcast that onStart registers ringtoneReceiver for.
	 */
	private void setAsRingtone(int position, int type) {
		/* Check for external storage */
		boolean externalStorageAvailable = false;
		String sdState = android.os.Environment.getExternalStorageState();
		// Only the exact MEDIA_MOUNTED state counts. A read-only mount takes the no-storage
		// branch.
		if (android.os.Environment.MEDIA_MOUNTED.equals(sdState)) {
			externalStorageAvailable = true;
		}
		if (externalStorageAvailable) {
			if (playlist != null) {
				AudioItem item = null;
		        if (playlist.isValidIndex(position)) {
		            item = playlist.getItem(position);
		        }
				if (item != null) {
					// Live streams are refused for every type before the phone check, so a stream
					// gets the live-stream message even on a device without telephony.
					if (item.getTrackType().isLiveStream()) {
						String typeName = getRingtoneTypeName(type);
			    		String text = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					} else if ((!hasPhoneService()) && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
    		// getRingtoneTypeName throws for types other than ringtone, notification and alarm.
    		// Every caller in this class passes one of those three.
    		String typeName = getRingtoneTypeName(type);
    		String text = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();


		}
	}
	
	/*
	 * Ask the playlist manager to load the saved playlist
	 */
	private void loadPlaylist(long maxAge) {
		// maxAge travels as an extra to the playlist manager. Callers in this class pass 0 or one
		// day in milliseconds.
		Intent targetService = new Intent("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.action.LOAD", null, this, Audio77188_PlaylistManager.class);
		targetService.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77188_playlist.json");
		targetService.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(targetService);
	}
	
	/*
	 * Attach the playlist to the list and restore the list position
	 */
	final void updateListAdapter(ListView listView) {
		// The listView argument is only checked for null. The position is restored on
		// getListView() and the adapter comes from getListAdapter().
		if (listView != null) {
			// The first call creates the adapter with the row layout, and later calls hand the
			// current playlist to the existing adapter instead of replacing it.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77188));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Reads the listIndex and listTop values that saveListPosition writes. With
				// nothing saved, both default to 0 and the list opens at the top.
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// A pending sync needs both a playlist and a bound service. If either is missing the
			// flag stays set for a later call.
			if (needsPlaylistSync && (playlist != null) && (audioService != null)) {
				boolean playing = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !playing)) {
					playTrackAt(0);
				}
				needsPlaylistSync = false;
			}
		}
	}
	
	/*
	 * Hand a playlist to the audio service, keeping its current track
	 */
	final void syncServicePlaylist(Playlist targetPlaylist) {
		// Does nothing unless a service and a target playlist are both present. If the service
		// holds no playlist yet, the target is installed directly without copying any index or
		// state.
		if ((audioService != null) && (targetPlaylist != null)) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.checkState();
				// When the service's playlist is not equal to this activity's playlist and does
				// not match the target either, the method returns and leaves the service's
				// playlist in place.
				if (!currentPlaylist.isEqualTo(playlist)) {
					if (!currentPlaylist.matches(targetPlaylist)) {
						return;
					}
					
					/* Transfer track index from service playlist */
					int trackIndex = currentPlaylist.getCurrentIndex();
					// The service playlist's own index is kept only if the item at that index is
					// the item the service is playing. Otherwise the playing item is searched for
					// in the target, first as an item and then by URI.
					if ((trackIndex == -1) || (!AudioItem.isSame(currentPlaylist.getItem(trackIndex), audioService.getCurrentItem()))) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = targetPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = targetPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index that is -1 or out of range leaves the target's current index
					// unchanged.
					if (targetPlaylist.isValidIndex(trackIndex)) {
						targetPlaylist.setCurrentIndex(trackIndex);
					}
				}
				
				/* Copy the service's playback state */
				targetPlaylist.setState(audioService.getState());
			}
			
			/* Set the audio service playlist */
			audioService.setPlaylist(targetPlaylist);
			audioService.refresh();
		}
	}
	
	/*
	 * Whether the track with the given URI is in the audio cache
	 */
	final boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is not empty, and the file path the
		// service derives for that URI exists on disk.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/*
	 * Start a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	final void resetCacheState() {
		// A pass still running is cancelled before the new task gets this activity and starts.
		// onStop also cancels it and clears the reference.
		if (playlistTask != null) {
			playlistTask.cancel(true);
		}
		playlistTask = new CacheRefreshTask11();
		playlistTask.activity = this;
		playlistTask.execute();
	}

	/*
	 * Forget the track information of the last dialog before new information is filled in
	 */
	final void clearTrackInfo() {
		trackInfoTitle = null;
		trackInfoArtist = null;
		trackInfoAlbum = null;
		trackInfoYear = null;
		trackInfoShoutcast = null;
		trackInfoDescription = null;
	}

	/*
	 * The track information fetch is over: drop its task and item
	 */
	final void resetTrackInfoState() {
		trackInfoTask = null;
		trackInfoItem = null;
	}

	/*
	 * A new track information dialog opens scrolled to the top
	 */
	final void prepareTrackInfoDialog() {
		trackInfoScrollY = 0;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the base behaviour runs. No request codes are handled here.
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onBackPressed() {
		// The helper runs before the base class handles the back press.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set first, because everything below finds its views in it.
        setContentView(R.layout.audio_list);

        /* Inflate controls area */
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        // The controls are inflated from a stub. NO_ID as the inflated id lets the inflated root
        // keep its own layout id, so the play, pause, prev and next buttons are found by their own
        // ids. If inflation yields no view, the stub is hidden.
        if (controlsStub != null) {
    		controlsStub.setLayoutResource(R.layout.music_controls);
    		controlsStub.setInflatedId(View.NO_ID);
    		View controlsArea = controlsStub.inflate();
    		if (controlsArea != null) {
    	        TextView titleText = (TextView)controlsArea.findViewById(R.id.track_title);
    	        if (titleText != null) {
    	        	// If the color string cannot be parsed, the exception is swallowed and the
    	        	// title keeps its layout color.
    	        	try {
    	        		titleText.setTextColor(ColorParser.parseColor("#bebebe"));
    	            } catch (IllegalArgumentException e) {
    	            }
    	        }
    		} else {
    			controlsStub.setVisibility(View.GONE);
    		}
    	}
        
        /* Play buttons */
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        // Each control that is found gets this activity as its click listener, and onClick tells
        // them apart by view id. Missing views are skipped.
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        // The prev and next buttons are not cached. Only the play and pause buttons are kept in
        // fields.
        ImageButton controlButton = (ImageButton)findViewById(R.id.prev);
        if (controlButton != null) {
        	controlButton.setOnClickListener(this);
        }
        controlButton = (ImageButton)findViewById(R.id.next);
        if (controlButton != null) {
        	controlButton.setOnClickListener(this);
        }
        
        /* Shuffle indicator */
        View indicatorBox = findViewById(R.id.indicator_shuffle_box);
        // The whole shuffle and repeat boxes, not just their icons, are wired to onClick.
        if (indicatorBox != null) {
        	indicatorBox.setOnClickListener(this);
        }
        
        /* Repeat indicator */
        indicatorBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorBox != null) {
        	indicatorBox.setOnClickListener(this);
        }
        
        /*
         * Set the action bar theme 
         */
        if (themeId == -1) {
        	// The theme is resolved once per instance, then used to set up the action bar.
        	themeId = ThemeHelper.getThemeId(this);
        }
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The home-as-up choice comes from the shared static helper, and the theme is applied
			// after the action bar has been set up.
			ThemeHelper.setupActionBar(actionBar, false, sAdsHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);

        }

        /*
         * Register the list for context menus
         */
        ListView listView = getListView();
        // Makes long presses on list rows reach onCreateContextMenu.
        registerForContextMenu(listView);
        
        /*
         * Set the theme frosting color
         */
        View listBackground = findViewById(R.id.background_frosting);
        // Paints a semi-transparent frosting behind the list when the layout has that view.
        if (listBackground != null) {
        	/* Semi-transparent dark gray */
        	listBackground.setBackgroundColor(0x7F333333);
        }
        
        /*
         * Restore saved instance state
         */
        boolean playlistHasInfo = false;
        // Restores the dialog and title state. playlistHasInfo becomes true when dialog 2 was
        // showing or a track information fetch was under way.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
    		playlistHasInfo = showingTrackInfo;
    		if (trackInfoItem != null) {
        		playlistHasInfo = true;
    		}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The title view is set only when a status text was saved. setTrackTitle also stores
            // the text back into statusText.
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
            
            /*
             * Restore refresh action state
             */
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            // The pending spinner flag is saved under "StartProgressWhenActionReady". The menu
            // state is restored together with it.
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A fresh activity never auto-plays on adapter update. Only code outside onCreate can set
        // this flag.
        needsPlaylistSync = false;
        // When the manager is neither loading nor expanding, the playlist source is decided here.
        // Expandable playlists are requested from the manager, and all others are built right
        // away.
        if (!Audio77188_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(Audio77188.this, R.array.Audio77188_track_types, R.array.Audio77188_track_files);
            if (playlistExpandable) {
            	needRefreshAction = true;
            	long maxAge = 0;
            	// The maximum age is 0 when track information was showing or being fetched.
            	// Otherwise it is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
            	if ((!showingTrackInfo) && (!playlistHasInfo)) {
            		maxAge = 24 * 60 * 60 * 1000;
            	}
                loadPlaylist(maxAge);
            } else {
                // Built synchronously from the four resource arrays with the saved play order and
                // repeat mode. The list can therefore show it at once without the manager.
                playlist = new PlaylistExpander(Audio77188.this).setFolder("Audio77188/playlist_510450_442089_77188")
                		.setTracks(Audio77188.this, R.array.Audio77188_track_files, R.array.Audio77188_track_titles, R.array.Audio77188_track_descriptions, R.array.Audio77188_track_types)
                		.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                		.setPlayOrder(getPlaylistMode())
                		.setRepeatMode(getRepeatMode())
                		.setClassName(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
        	// A load or expand is already running. A fresh start recomputes the expandable flag,
        	// while a recreation keeps the restored flags.
        	if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(Audio77188.this, R.array.Audio77188_track_types, R.array.Audio77188_track_files);
            	needRefreshAction = playlistExpandable;
        	}
            // If an expansion is running, the spinner is requested now. It is shown once the menu
            // item exists.
            if (Audio77188_PlaylistManager.isExpanding(this)) {
            	showRefreshProgress();
            }
        }

        /*
         * Anchor volume control to music stream
         */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The hardware volume keys adjust the music stream while this activity is in front.
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);
        
        // Service set-up runs once per onCreate, after the layout and the playlist are in place.
        ServiceHelper.initialize(this);
        
        /*
         * Get current rotation
         */
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The rotation is recorded only when a display is returned.
        if (display != null) {
	        rotation = display.getRotation();
	    }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu item id is the raw adapter position and the group id selects the action.
		// onContextItemSelected adds listOffset again to reach the playlist index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
        if (playlist != null) {
            // Nothing is added for an index outside the playlist, so no menu is shown for such
            // rows.
            if (playlist.isValidIndex(index)) {
            	AudioItem item = playlist.getItem(index);
            	if (item != null) {
            		menu.setHeaderTitle(item.getTitle());
            		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            	} else {
            		menu.setHeaderTitle(R.string.audio_context_menu_title);
            	}
            	// The ringtone entry needs both the flag and a phone. The notification, alarm and
            	// share entries need only their flags.
            	if (ringtoneEnabled) {
            		if (hasPhoneService()) {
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog 0 is the about box, dialog 2 shows track information and dialog 3 is the progress
		// dialog shown while information is fetched.
		switch(id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
    		LayoutInflater inflater = LayoutInflater.from(this);
    		// The inflated view is kept in trackInfoView, and onPrepareDialog writes the fields
    		// into it each time dialog 2 is shown.
    		trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
    		dialog = new AlertDialog.Builder(this)
    			.setTitle(R.string.track_info_dialog_title)
    			.setView(trackInfoView)
    			.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
    			.setOnCancelListener(new ResetFlagOnCancelListener(this))
    			.create();
			break;
    	case 3:
    		// Indeterminate, since a fetch gives no progress count. Cancelling the dialog goes to
    		// CancelLoadOnCancelListener.
    		ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
    		progressDialog.setOnCancelListener(new CancelLoadOnCancelListener(this));
    		dialog = progressDialog;
    		break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The share intent is built when the menu is created, so the provider shares whatever
		// track is current at that moment.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
			        // Share targets chosen before are kept in this history file, which the
			        // provider uses to order its choices.
			        actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default menu is inflated after the list menu, and the refresh item is looked for
		// after both menus are in place.
		inflater.inflate(R.menu.default_options_menu, menu);
		// A spinner requested before the menu existed is shown once the refresh item has been
		// found.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/* Called when the activity is finished */
	@Override
	protected void onDestroy() {
		// Cancels any track information fetch, stops the progress timer and drops the service
		// reference and the frosting drawables after the helper and base class have run.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		@SuppressWarnings("unused")
		AudioService audioService = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		progressUpdater.stop();
		this.audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative indexes are ignored. Any other index plays that track before the base class
		// handles the click.
		int index = position + listOffset;
        if (index >= 0) {
            playTrackAt(index);
        }
		super.onListItemClick(listView, view, position, id);
	}
    
	/*
	 * Called when the menu is selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
	    // The stop item sends the service's stop action, refresh saves the list position before
	    // expanding, and share starts the chooser intent directly.
	    switch (item.getItemId()) {
	    case R.id.stop:
	        if (audioService != null) {
	            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	        }
	        handled = true;
	        break;
	    case R.id.refresh:
	    	saveListPosition();
	        expandPlaylist();
	        handled = true;
	    	break;
	    case R.id.share:
	    	Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
	    	handled = true;
	        break;
	    // The shuffle choices leave handled false, so after the mode changes the item is still
	    // offered to ThemeHelper and the base class.
	    case R.id.shuffle_mode_on:
	    	setPlaylistMode(PlayOrder.SHUFFLE, null);
	    	break;
	    case R.id.shuffle_mode_off:
	    	setPlaylistMode(PlayOrder.SEQUENTIAL, null);
	    	break;
	    case R.id.repeat_mode_off:
	        // Repeat choices count as handled only when a playlist exists.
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
	        	// Scrolls to the current track only when the service has a track, is playing this
	        	// playlist and the playlist's current index is valid. Anything else shows the
	        	// no-current-track toast.
	        	if (audioService != null && audioService.hasCurrentTrack() && playlist.matches(audioService.getPlaylist())
	        			&& playlist.isValidIndex(playlist.getCurrentIndex())) {
	        		// Subtracting listOffset turns the playlist index into a list position.
	        		getListView().setSelection(playlist.getCurrentIndex() - listOffset);
	        		handled = true;
	        		break;
	        	}
	        }
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        handled = true;
	    	break;
	    }
	    // Unhandled items go to ThemeHelper first and then to the base class, and the first one to
	    // return true stops the chain.
	    return (handled || ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item));
	}
	
	@Override
	protected void onPause() {
		// The list position is written to preferences on every pause, and the retain flag set in
		// onRetainNonConfigurationInstance is cleared.
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}
	
	/*
	 * Prepares dialogs before showing
	 */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	// Dialog 2 is filled only while showingTrackInfo is set and the view exists. An empty
    	// title is replaced by the no-title string.
    	if (id == 2) {
    		if (showingTrackInfo) {
	    		if (trackInfoView != null) {
	    			TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
	    			if (text != null) {
			    		if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
				    		text.setText(trackInfoTitle);
			    		} else {
				    		text.setText(getString(R.string.track_has_no_title));
			    		}
	    			}
		    		// Artist, album, year, shoutcast and description follow one pattern: an empty
		    		// or null value hides the heading, line and text together, and any other value
		    		// shows all three.
		    		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
		    		View artistLine = trackInfoView.findViewById(R.id.artist_line);
		    		text = (TextView)trackInfoView.findViewById(R.id.artist_text);
		    		if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)){
		    			if (artistHeading != null) {
		    				artistHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (artistLine != null) {
		    				artistLine.setVisibility(View.VISIBLE);
		    			}
		    			if (text != null) {
			    			text.setText(trackInfoArtist);
			    			text.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (artistHeading != null) {
		    				artistHeading.setVisibility(View.GONE);
		    			}
		    			if (artistLine != null) {
		    				artistLine.setVisibility(View.GONE);
		    			}
		    			if (text != null) {
			    			text.setVisibility(View.GONE);
		    			}
		    		}
		    		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
		    		View albumLine = trackInfoView.findViewById(R.id.album_line);
		    		text = (TextView)trackInfoView.findViewById(R.id.album_text);
		    		if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
		    			if (albumHeading != null) {
		    				albumHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (albumLine != null) {
		    				albumLine.setVisibility(View.VISIBLE);
		    			}
		    			if (text != null) {
			    			text.setText(trackInfoAlbum);
			    			text.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (albumHeading != null) {
		    				albumHeading.setVisibility(View.GONE);
		    			}
		    			if (albumLine != null) {
		    				albumLine.setVisibility(View.GONE);
		    			}
		    			if (text != null) {
			    			text.setVisibility(View.GONE);
		    			}
		    		}
		    		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
		    		View yearLine = trackInfoView.findViewById(R.id.year_line);
		    		text = (TextView)trackInfoView.findViewById(R.id.year_text);
		    		if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
		    			if (yearHeading != null) {
		    				yearHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (yearLine != null) {
		    				yearLine.setVisibility(View.VISIBLE);
		    			}
		    			if (text != null) {
		            		text.setText(trackInfoYear);
		            		text.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (yearHeading != null) {
		    				yearHeading.setVisibility(View.GONE);
		    			}
		    			if (yearLine != null) {
		    				yearLine.setVisibility(View.GONE);
		    			}
		    			if (text != null) {
		            		text.setVisibility(View.GONE);
		    			}
		    		}
		    		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
		    		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
		    		text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
		    		if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
		    			if (shoutcastHeading != null) {
		    				shoutcastHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (shoutcastLine != null) {
		    				shoutcastLine.setVisibility(View.VISIBLE);
		    			}
		    			if (text != null) {
		            		text.setText(trackInfoShoutcast);
		            		text.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (shoutcastHeading != null) {
		    				shoutcastHeading.setVisibility(View.GONE);
		    			}
		    			if (shoutcastLine != null) {
		    				shoutcastLine.setVisibility(View.GONE);
		    			}
		    			if (text != null) {
		            		text.setVisibility(View.GONE);
		    			}
		    		}
		    		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
		    		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
		    		text = (TextView)trackInfoView.findViewById(R.id.description_text);
		    		if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
		    			if (descriptionHeading != null) {
		    				descriptionHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (descriptionLine != null) {
		    				descriptionLine.setVisibility(View.VISIBLE);
		    			}
		    			if (text != null) {
		            		text.setText(trackInfoDescription);
		            		text.setVisibility(View.VISIBLE);
		    				
		    				/* Post a scroll update for the track info view */
		    				ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		    				// The scroll runnable is posted to the scroll view's message queue, so
		    				// it runs after the current pass rather than inside onPrepareDialog.
		    				if (scrollView != null) {
		    					scrollView.post(new ScrollToPositionRunnable12(this, scrollView));
		    				}
		    			}
		    		} else {
		    			if (descriptionHeading != null) {
		    				descriptionHeading.setVisibility(View.GONE);
		    			}
		    			if (descriptionLine != null) {
		    				descriptionLine.setVisibility(View.GONE);
		    			}
		    			if (text != null) {
		            		text.setVisibility(View.GONE);
		    			}
		    		}
	    		}
    		}
    	} else if (id == 3) {
    		// Preparing dialog 3 starts the fetch. Live streams go to StreamInfoTask, asset tracks
    		// to MetadataLoadTask and all other tracks to RemoteInfoTask, and each task is stored
    		// in trackInfoTask.
    		AudioItem item = trackInfoItem;
    		if (item != null) {
	    		if (item.getTrackType().isLiveStream()) {
	    			trackInfoItem = item;
	    	        AlternateStreamMetadataCallback alternateCallback = new AlternateStreamMetadataCallback(this, item);
	    	        StreamInfoTask streamInfoTask = new StreamInfoTask(alternateCallback);

	    	        /* Start async retrieval of track info */
	    	        trackInfoTask = streamInfoTask;
	    			String path = item.getUri();
	    	        streamInfoTask.execute(path);
	    		} else {
		    		trackInfoItem = item;
	    	        TrackInfoReadyCallback callback = new TrackInfoReadyCallback(this, item);
	    	        
	    	        /* Determine where to load track info from */
	    	        if (item.isAsset()) {
	    		        // Asset tracks are read from the APK's assets through a file descriptor
	    		        // rather than by URI.
	    		        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
	    		        
	    		        /* Start async retrieval of track info */
	    		        trackInfoTask = metadataLoadTask;
	    				try {
	    					String path = item.getUri();
	    					String folder = (playlist != null) ? playlist.getFolder() : "Audio77188/playlist_510450_442089_77188";
	    					// Example: folder "audio" and URI "t.mp3" give the asset path
	    					// "audio/t.mp3". An empty or null folder leaves the URI as it is. Until
	    					// the playlist has loaded, the folder it is built with is used.
	    					if ((folder != null) && (!"".equals(folder))) {
	    						path = folder + "/" + path;
	    					}
	    		    		// openFd throws IOException when no asset exists at the path. The
	    		    		// catch then clears the fetch state and posts ShowTrackInfoRunnable8
	    		    		// for the item.
	    		    		AssetFileDescriptor assetFd = getAssets().openFd(path);
	    		    		metadataLoadTask.execute(assetFd);
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    		    		trackInfoTask = null;
	    		    		trackInfoItem = null;
	    		    		if (handler != null) {
	    		    			handler.post(new ShowTrackInfoRunnable8(this, item));
	    		    		}
	    				}
	    	        } else {
	    		        RemoteInfoTask metadataLoadTask = new RemoteInfoTask(callback);
	    		        
	    		        /* Start async retrieval of track info */
	    		        trackInfoTask = metadataLoadTask;
	    				String path = item.getUri();
	    		        metadataLoadTask.execute(path);
	    	        }
	    		}
    		} else {
				// Without an item there is nothing to fetch, so an error toast runnable is posted
				// instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorToastRunnable(this));
				}
    		}
    	}
    }
    

	/* Prepares the options menu */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		/* Update play order */
		MenuItem playOrderMenu = menu.findItem(R.id.shuffle_mode);
		// The check marks follow the saved preferences, not the playlist object.
		if (playOrderMenu != null) {
			SubMenu subMenu = playOrderMenu.getSubMenu();
			if (subMenu != null) {
				int menuId = R.id.shuffle_mode_on;
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					menuId = R.id.shuffle_mode_off;
				}
				MenuItem item = subMenu.findItem(menuId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		/* Update repeat mode */
		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenu != null) {
			SubMenu subMenu = repeatModeMenu.getSubMenu();
			if (subMenu != null) {
				// Any repeat mode outside the three known ones checks the off entry.
				int menuId = -1;
				RepeatMode repeatMode = getRepeatMode();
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
				}
				MenuItem item = subMenu.findItem(menuId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * Reload the playlist
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart. EXPANDED status expands again, SAVED
		// status reloads with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio77188_PlaylistManager.getStatus(this);
	        if (status == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        } else if (status == PlaylistStatus.SAVED) {
	        	long checkInterval = 24 * 60 * 60 * 1000;
				loadPlaylist(checkInterval);
	        }
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The list state is kept until onResume applies it.
		listState = state.getParcelable("listState");
	}
	
	/* Called when the activity returns to the foreground */
	@Override
	protected void onResume() {
		/*
		 * Restore saved list state
		 */
  	    super.onResume();
  	    // The state is applied once and then dropped, so a later resume does not jump back to an
  	    // old position.
  	    if (listState != null) {
  	    	getListView().onRestoreInstanceState(listState);
  	    	listState = null;
  	    }
  	    LifecycleHelper.onResume(this);
        
	}
	/*
	 * Called when the activity is being recreated for a configuration change
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is being retained for a configuration change. onPause clears the
		// mark again.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the list position, any fetch in progress, the dialog fields and the refresh state,
		// so onCreate can restore them after recreation.
		super.onSaveInstanceState(outState);
		
		/*
		 * Save list position
		 */
    	listState = getListView().onSaveInstanceState();
        // The same state is kept in listState as well as in the bundle.
        outState.putParcelable("listState", listState);
		
        /*
         * If we're getting track info, save the item that the user clicked on
         */
        if (trackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        
        /*
         * Save the track info dialog state
         */
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while dialog 2 is showing. Otherwise
        // no offset is saved and onCreate restores 0.
        if (showingTrackInfo) {
        	if (trackInfoView != null) {
	        	View scrollview = trackInfoView.findViewById(R.id.scrollview);
	        	if (scrollview != null) {
	        		trackInfoScrollY = scrollview.getScrollY();
		    		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	        	}
        	}
        }
        // The strings are saved even when null, and null values come back as null.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        /*
         * Save UI control state
         */
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        // The spinner, refresh item and expandable flags are saved so onCreate can rebuild the
        // menu state before the manager reports.
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}
	
	/* Called when the activity becomes visible */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		/*
		 * Apply theme colors
		 */
        ActionBar actionBar = getSupportActionBar();
		// The theme colors are applied again on each start.
		ThemeHelper.setActionBarTheme(actionBar, themeId);
		
		/*
		 * Connect to the audio service
		 */
	    playerType = PodcastPreferences.getPlayerType(this);
        // Binds the audio service only when it is neither bound nor already requested, using the
        // START action and player type 0.
        if ((!serviceBound) && (!bindRequested)) {
        	bindRequested = true;
		    Intent startIntent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
		    startIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
		    bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
        	// Records whether the bind succeeded. A failed bind is tried again on the next start.
        	cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

		/*
		 * Create broadcast receiver for player state changes
		 */
		if (audioServiceReceiver == null) {
	        // Receives state, now-playing text, position, track and error broadcasts from the
	        // audio service.
	        IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
	        filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
	        filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
	        filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio77188AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
		        registerReceiver(audioServiceReceiver, filter);
	        }
		}
		
		if (ringtoneReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        /* Register ringtone service receiver */
	        ringtoneReceiver = new Audio77188SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
		        registerReceiver(ringtoneReceiver, filter);
	        }
		}
		
		if (playlistManagerReceiver == null) {
	        // Receives the loaded, not-loaded, saved, expanded and error broadcasts of the
	        // playlist manager.
	        IntentFilter playlistFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.broadcast.ERROR");
	        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        /* Register playlist manager receiver */
	        playlistManagerReceiver = new Audio77188PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
		        registerReceiver(playlistManagerReceiver, playlistFilter);
	        }
		}
        
        // Refreshes the controls at once. If the service has not connected yet, the seek bar is
        // disabled until a later call.
        updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		/*
		 * Save the playlist
		 */
        if (playlistExpandable) {
            // Saving is skipped while the manager is already saving or expanding, so two writes of
            // the playlist file do not overlap.
            if (!Audio77188_PlaylistManager.isSavingOrExpanding(this)) {
	        	savePlaylist();
            }
        }

		/*
		 * Cancel the playlist task
		 */
		if (playlistTask != null) {
			// The cache pass is cancelled first, so it stops before the service it uses is
			// unbound.
			playlistTask.cancel(true);
			playlistTask = null;
		}
		
		/*
		 * Unbind from audio service
		 */
		if (serviceBound || bindRequested) {
			// Unbinds when a bind was only requested as well as when it is bound, and both flags
			// are cleared.
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		/*
		 * Stop listening for audio service broadcasts
		 */
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		/*
		 * Stop listening for ringtone service broadcasts
		 */
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		/*
		 * Stop listening for playlist service broadcasts
		 */
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		/*
		 * Dereference components
		 */
		trackTitleView = null;
		// The cached title and seek bar are dropped so the next start looks them up again.
		seekBar = null;
		
		/*
		 * Remove the refresh progress item, if present
		 */
		hideRefreshProgress();
		
        // The lifecycle helper runs last, after all services and receivers are released.
        LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		@SuppressWarnings("unused")
		AudioService audioService = this.audioService;
	}
	
	
	/*
	 * =========================
	 * Audio player list methods
	 * =========================
	 */
	
	private String getRingtoneTypeName(int type) {
		// Maps the three RingtoneManager types to their display strings and throws
		// IllegalArgumentException for any other value.
		String typeName = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			/* Set as phone ringtone */
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			/* Set as notification tone */
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			/* Set as alarm */
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {

			/* Get view ID */
			int id = v.getId();
			// Play hands this playlist to the service, resets the service and starts the play
			// action at the playlist's current index, or at 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					/*
					 * Hand the playlist to the service
					 */
					audioService.setPlaylist(playlist);
						
					/* Reset the service */
					audioService.refresh();
						
					/* Create play intent */
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(playIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist, previous and next go to the service as
				// actions. Otherwise only the local current index moves and the list is redrawn to
				// show it.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
			        BaseAdapter adapter = (BaseAdapter)getListAdapter();
			        if (adapter != null) {
			        	adapter.notifyDataSetChanged();
			        }
				} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
			        BaseAdapter adapter = (BaseAdapter)getListAdapter();
			        if (adapter != null) {
			        	adapter.notifyDataSetChanged();
			        }
				} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast with the new
				// state.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves repeat one step in a cycle: OFF → ONE_TRACK → ALL_TRACKS → OFF.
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
					/* Do nothing */
					break;
				}
			}
		}

	}

	/* Called when a context menu item is selected */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item id is the adapter position stored by onCreateContextMenu. An id of -1 goes
		// straight to the base class.
		int position = item.getItemId();
		if (position != -1) {
			/* Apply list offset */
			position += listOffset;
			
			// Group ids choose the action: 1 to 3 set sounds, 4 shares and 6 shows track
			// information. Groups 11 to 19 download with or without autoplay, cancel, play, pause,
			// stop, rewind and delete.
			switch (item.getGroupId()) {
			case 1:
		    	/* Set as ringtone */
		    	if (ringtoneEnabled) {
		    		setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
		    	}
		    	break;
			case 2:
				/* Set as notification sound */
		    	if (notificationEnabled) {
		    		setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
		    	}
		    	break;
			case 3:
				/* Set as alarm sound */
		    	if (alarmEnabled) {
		    		setAsRingtone(position, RingtoneManager.TYPE_ALARM);
		    	}
		    	break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					// The share text comes from buildTrackLabel. An empty label falls back to
					// "listening to" with the activity title.
					if (playlist != null) {
				        AudioItem audioItem = playlist.getItem(position);
			            if (audioItem != null) {
							String shareText = buildTrackLabel(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				    		shareIntent.setType("text/plain");
				    		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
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
			case 6:
		    	// Sets the item before showDialog(3), because preparing that dialog reads
		    	// trackInfoItem to start the fetch.
		    	if (playlist != null) {
		            AudioItem audioItem = playlist.getItem(position);
		            if (audioItem != null) {
		            	audioItem.getTrackType().isLiveStream();
		            	trackInfoItem = audioItem;
    		    		showDialog(3);
		            }
		    	} 
				break;
			case 11:
				if (playlist != null) {
		            AudioItem audioItem = playlist.getItem(position);
					// Downloads need a downloadable item that is not a live stream. Group 11 asks
					// for autoplay and group 12 does not, either through the bound cache service
					// or through a DOWNLOAD intent.
					if ((audioItem != null) && (audioItem.isDownloadable())&& (!audioItem.getTrackType().isLiveStream())) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
	    					Intent downloadIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        				downloadIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
	        				downloadIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
	        				startService(downloadIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
		            AudioItem audioItem = playlist.getItem(position);
					if ((audioItem != null) && (audioItem.isDownloadable())&& (!audioItem.getTrackType().isLiveStream())) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
	    					Intent downloadIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        				downloadIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
	        				downloadIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
	        				startService(downloadIntent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					// Cancelling needs the bound cache service. With no service bound, nothing is
					// sent.
					if (audioCacheService != null) {
			            AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case 14:
				playTrackAt(position);
		    	break;
			case 15:
				playTrackAt(position);
				break;
			case 16:
				// Pause acts only when the service plays this playlist and the position is its
				// current index. Auto-advance is turned off before the pause action is sent.
				if (audioService != null) {
					if (playlist != null) {
						boolean playing = false;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)){
							playing = true;
						}
						if (playing) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
					        Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					        startService(playIntent);
						}
					}
				}
				break;
			case 17:
				if (audioService != null) {
					if (playlist != null) {
						boolean playing = false;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)){
							playing = true;
						}
						if (playing) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
					        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					        startService(stopIntent);
						}
					}
				}
				break;
			case 18:
				if (audioService != null) {
					if (playlist != null) {
						boolean playing = false;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)){
							playing = true;
						}
						boolean buffer = false;
						// For the playing track, rewind seeks to 0 and resets the cached progress.
						// For any other track only the cached progress is reset, which needs the
						// cache service. The list is redrawn when either happened.
						if (playing) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
					        audioService.seekTo(0);
					        buffer = true;
					        if (audioCacheService != null) {
					        	audioCacheService.setProgress(playlist.getUri(position), 0);
					        }
						} else if (audioCacheService != null) {
				        	audioCacheService.setProgress(playlist.getUri(position), 0);
				        	buffer = true;
						}
						
				        if (buffer) {
					        BaseAdapter adapter = (BaseAdapter)getListAdapter();
					        if (adapter != null) {
					        	adapter.notifyDataSetChanged();
					        }
				        }
					}
				}
				break;
			case 19:
				if (playlist != null) {
		            AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// With the cache service bound, the file is deleted directly.
							// Otherwise a DELETE intent starts the service to do it.
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
		    				Intent deleteIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    				deleteIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
		    				startService(deleteIntent);
						}
					}
				}
				break;
			default:
				// Unknown groups return the base result right away, skipping handled = true.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
	    return handled;
	}

	/*
	 * ===================
	 * Play mode settings
	 * ===================
	 */
	private void setPlaylistMode(PlayOrder playOrder, String text) {
		// The local playlist gets the order first and is shuffled if needed. The service's
		// playlist is then shuffled only when hasSameOrder says it does not already share the
		// local playlist's order.
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist targetPlaylist = null;
		if (audioService != null) {
			targetPlaylist = audioService.getPlaylist();
		}
		if (targetPlaylist != null) {
			targetPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean shufflePlaylist = true;
				if (playlist != null) {
					if (targetPlaylist.hasSameOrder(playlist)) {
						shufflePlaylist = false;
					}
				}
				if (shufflePlaylist) {
					targetPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		
		// The order is saved under PLAYLIST_MODE, which getPlaylistMode reads back. A null text,
		// as from the options menu, shows no toast.
		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		
		if (text != null) {
			if (text.length() > 0) {
				showToast(text);
			}
		}
	}
			
	/**
	 * Sets repeat on the service and on the local playlist, updates the icon and saves the mode
	 * under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		
		/* Save setting */
		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (text != null) {
			if (text.length() > 0) {
				showToast(text);
			}
		}
	}
		
	/**
	 * Null or empty text is ignored. Otherwise the shared toast is created on first use and its
	 * text replaced.
	 */
	private void showToast(String text) {
		if (text != null) {
			if (text.length() > 0) {
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(text);
					statusToast.show();
				}
			}
		}
	}
	
	final void updateShuffleIndicator(PlayOrder mode) {
		// SEQUENTIAL and any other value show the shuffle-off icon, and only SHUFFLE shows
		// shuffle-on.
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch(mode) {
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

	final void updateRepeatIndicator(RepeatMode mode) {
		// Any value other than ONE_TRACK or ALL_TRACKS shows the repeat-off icon.
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch(mode) {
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
	
	/*
	 * Show the pause button while this playlist is playing, else the play button
	 */
	final void updatePlayPauseButtons(boolean isPlaying){
		/* Show/hide the play and pause buttons */
		boolean hasControlState = isPlaying;
		// Example: the service reports playing but is on another playlist, so the play button
		// stays visible and pause is hidden.
		if (isPlaying) {
			if (isPlayingPlaylist() == false) {
				hasControlState = false;
			}
		}
		
		/* Play button */
	    if (playButton == null) {
	    	playButton = (ImageButton)findViewById(R.id.play);
	    }
		if (playButton != null) {
			if (hasControlState == true) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		/* Pause button */
	    if (pauseButton == null) {
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
	    }
		if (pauseButton != null) {
			if (hasControlState == true) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	final void playTrackAt(int index) {
        // The same index is used for the playlist and the adapter, so list positions and playlist
        // indexes have to line up.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        
    	 /* Get track */
         AudioItem item = (AudioItem)getListAdapter().getItem(index);
         // Without a service only the local current index changes. With one, the service gets this
         // playlist, is reset, has auto-advance turned off and is sent the play action for the
         // index.
         if (item != null) {
         	/*
         	 * Hand the playlist to the service
         	 */
         	if (audioService != null) {
	        	audioService.setPlaylist(playlist);
    			audioService.refresh();
    	        audioService.setAutoAdvance(false);
    			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    			
    			/* Start the selected track */
    			playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
    			startService(playIntent);
    			// Dropping the title view makes the next updateSeekBar fetch the new track's title
    			// from the service.
    			trackTitleView = null;
    			// If the service is not bound yet, it is bound with the play intent. Otherwise the
    			// controls are refreshed right away.
    			if (serviceBound == false) {
    				bindRequested = true;
    				bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    			} else {
    				updateSeekBar();
    			}
         	}
         	

         }
    }

	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	final void setTrackTitle(String text) {
		// The text is also kept in statusText so onSaveInstanceState can carry it across
		// recreation.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	final void expandPlaylist() {
	    // Builds a playlist with only the folder, order and repeat set and hands it to the manager
	    // through setCurrentPlaylist. The resource ids sent with it let the manager fill in the
	    // tracks and save the file afterwards.
	    Intent targetService = new Intent("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77188_PlaylistManager.class);

	    /* Start service to expand playlist */
        Playlist expandingPlaylist = new PlaylistExpander(Audio77188.this).setFolder("Audio77188/playlist_510450_442089_77188")
        		.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
        		.setPlayOrder(getPlaylistMode())
        		.setRepeatMode(getRepeatMode())
        		.setClassName(getClass().getName()).build();
	    // A null build shows a toast and rebinds the list to the existing playlist. Otherwise the
	    // EXPAND service is started and the spinner requested.
	    if (expandingPlaylist != null) {
	    	Audio77188_PlaylistManager.setCurrentPlaylist(expandingPlaylist);
	    	targetService.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77188_track_files);
	    	targetService.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77188_track_titles);
	    	targetService.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77188_track_descriptions);
	    	targetService.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77188_track_types);
	    	targetService.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77188_playlist.json");
	    	targetService.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(targetService);
			showRefreshProgress();
	    } else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	        updateListAdapter(getListView());
	    }
	}

	final RepeatMode getRepeatMode() {
		// The saved preference wins, with OFF as the default name. The playlist, the service and
		// OFF are reached only when no preferences object is returned.
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			String repeatModeString = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeString);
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

	final PlayOrder getPlaylistMode() {
		// Mirrors getRepeatMode: the saved PLAYLIST_MODE comes first with SEQUENTIAL as the
		// default, then the playlist, the service and SEQUENTIAL.
		PlayOrder playOrder = null;
		SharedPreferences preferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			String playOrderString = preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf(playOrderString);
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

	private void saveListPosition() {
		// Example: the first visible row is index 2, scrolled 15 px above the top, which stores
		// listIndex 2 and listTop -15 for setSelectionFromTop to restore. The player state and
		// current track are stored too when a playlist exists.
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = 0;
		if (topView != null) {
			top = topView.getTop();
		}
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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

	final boolean isPlayingPlaylist() {
		// True only when the service is present and its playlist matches this activity's playlist.
		boolean result = false;
		if (audioService != null) {
			if (playlist != null) {
	        	Playlist targetPlaylist = audioService.getPlaylist();
	        	result = playlist.matches(targetPlaylist);
			}
		}
        return result;
	}

	private boolean hasPhoneService() {
		// Assumes a phone when the telephony service is unavailable. Only PHONE_TYPE_NONE counts
		// as no phone.
		boolean hasPhone = true;
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasPhone = false;
			}
		}
		return hasPhone;
	}
	
	private Intent createShareIntent() {
		// With a current service track, the text is the now-playing text (unless it is the
		// no-track string) plus the URI if shared. Otherwise it is the label of the local current
		// item, and empty text falls back to the activity title.
		String shareText = "";
		if ((audioService != null) && (audioService.hasCurrentTrack())) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track)))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem nowPlayingItem = audioService.getCurrentItem();
	        if (nowPlayingItem != null) {
            	if (nowPlayingItem.isUriShared()) {
            		if (shareText.length() > 0) {
            			shareText = shareText + " ";
            		}
            		shareText = shareText + nowPlayingItem.getUri();
            	}
        	}
		} else {
			if (playlist != null) {
	        	int playlistTrackIndex = playlist.getCurrentIndex();
	        	if (playlistTrackIndex != -1) {
	        		AudioItem storedItem = playlist.getCurrentItem();
	        		shareText = buildTrackLabel(storedItem);
	        	}
			}

		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}


	
	/*
	 * Shows the indeterminate progress in the refresh item, or defers it until the item exists
	 */
	private void showRefreshProgress() {
		// With the item present, the spinner is shown and the pending flag cleared. Otherwise the
		// flag is set so onCreateOptionsMenu shows the spinner later.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	/*
	 * Resets the refresh item displayed in the options menu
	 */
	final void hideRefreshProgress() {
		// Removes the spinner if the item exists and always clears the pending request.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	
	final void updateSeekBar() {
        // The seek bar is disabled unless the service plays this playlist. With a current track,
        // max is the duration, and a position or duration of -1 shows 0 and "0:00".
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
	        if (audioService == null || !isPlayingPlaylist()) {
	    		seekBar.setEnabled(false);
	        } else {
	        	seekBar.setEnabled(true);
	        	boolean isPlaying = false;
	        	if (audioService.hasCurrentTrack()) {
	        		isPlaying = true;
	        	}
	        	/*
	        	 * Update progress bar
	        	 */
	        	if (isPlaying) {
		        	int duration = audioService.getDuration();
	        		seekBar.setMax(duration);
	        		if (trackTitleView == null) {
	        			String trackTitle = audioService.getNowPlayingText();
	        			setTrackTitle(trackTitle);
	        		}
	        		int position = audioService.getPosition();
	            	if (position != -1) {
	            		seekBar.setProgress(position);
	        			String currentTime = TimeFormatter.format(position);
	            		setCurrentTime(currentTime);
	            	} else {
	            		seekBar.setProgress(0);
	            		setCurrentTime("0:00");
	            	}
	            	
	        		/* Set total time */
					duration = audioService.getDuration();
	                if (duration != -1) {
		                String totalTime = TimeFormatter.format(duration);
		            	setTotalTime(totalTime);
	            	} else {
	            		setTotalTime("0:00");
	            	}
	                if (audioService.isPlaying()) {
	                	// The next progress update is posted only while the service is playing, so
	                	// a paused track leaves the seek bar still.
	                	seekBar.postDelayed(progressRunnable, 1000);
	                }
	        	} else {
	        		seekBar.setProgress(0);
	        	}
	            // A new listener is attached on each call, and the play and pause buttons follow
	            // the service's playing state.
	            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener6(this));
	            
	            /* Update buttons */
                updatePlayPauseButtons(audioService.isPlaying());
	        }
        }
	}

    final void savePlaylist() {
        // The playlist is handed to the manager through setCurrentPlaylist before the SAVE service
        // starts, so the manager has it when the intent arrives.
        Intent targetService = new Intent("com.lanrera.fullmp3.tatadev.Audio77188.PlaylistManager.action.SAVE", null, this, Audio77188_PlaylistManager.class);
        targetService.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77188_playlist.json");
        Audio77188_PlaylistManager.setCurrentPlaylist(playlist);
        startService(targetService);
    }


}
