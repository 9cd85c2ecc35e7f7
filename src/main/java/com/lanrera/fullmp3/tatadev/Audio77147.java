/*
 * Runs a track-list screen for one bundled playlist: it lists the tracks, steers a separately
 * running AudioService with start-service intents, and mirrors playback in a seek bar, play and
 * pause buttons and a status line. The playlist is either built straight from resource arrays or,
 * when expandable, loaded, expanded and saved by Audio77147_PlaylistManager, whose broadcasts hand
 * it back through that class's static current playlist. onStart binds the player and cache
 * services and registers three receivers, and onStop undoes each of these. Shuffle and repeat
 * choices live in shared preferences and are copied onto both the listed playlist and the service.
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

public class Audio77147 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Theme resource chosen for this screen; -1 means not yet resolved, and onCreate only asks
     * ThemeHelper when it still holds -1. The same id styles the action bar and picks the title
     * used as the last resort for share text.
     */
    int themeId = -1;
    
	/**
	 * Created and registered in onStart only when null, then unregistered and nulled in onStop, so
	 * at most one registration exists at a time.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
    
	/**
	 * Playlist shown in the list. It may be a different object from the one the service plays;
	 * controls compare the two with matches() to decide whether a command goes to the service or
	 * only moves the local selection.
	 */
	Playlist playlist;
	PlaylistLoader playlistLoader;
    
	/**
	 * Content view of the track-info dialog (id 2), kept when the dialog is created so
	 * onPrepareDialog can fill it and onSaveInstanceState can read its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of that dialog's scroll view; onSaveInstanceState stores it only
	 * while the dialog is showing, and prepareTrackInfo resets it to 0.
	 */
	int trackInfoScrollY;
	/**
	 * Track-info fields for the dialog, saved and restored through the instance-state bundle so a
	 * recreated dialog shows the same text; clearTrackInfo nulls all six.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Item whose details are being fetched behind the progress dialog (id 3). It is saved under
	 * GettingTrackInfo, and a non-null value on restore makes onCreate load the playlist with a
	 * maximum age of 0.
	 */
	AudioItem pendingItem;
	/**
	 * The fetch running for pendingItem; onDestroy cancels it and resetTrackInfoState drops it.
	 */
	InfoTask infoTask;
	/**
	 * Cache synchronisation task; resetCacheState replaces it after cancelling the old one, and
	 * onStop cancels and drops it.
	 */
	private CacheSyncTask9 infoLoader;
	/**
	 * Whether the track arrays describe a playlist that must go through the playlist manager; it
	 * decides between loading from the manager and building directly, and whether onRestart and
	 * onStop talk to the manager at all.
	 */
	private boolean playlistExpandable;
	/**
	 * Asks the next updateList call to start track 0; onCreate clears it, and updateList clears it
	 * once it has run with both a service and a playlist.
	 */
	boolean selectionPending;
	private boolean retaining;
	/**
	 * List view state saved by onSaveInstanceState or read back by onRestoreInstanceState, then
	 * applied and cleared in onResume.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item, null until the options menu exists or when the menu drops the refresh
	 * entry; showRefreshProgress needs it to swap in the progress view.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a progress request made before refreshItem existed, so onCreateOptionsMenu can start
	 * the spinner once the item is found; saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh entry; set only for expandable playlists and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track-info dialog is on screen; saved so a recreated activity knows to keep
	 * the dialog's scroll position and to load the playlist with age 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices, and subtracted again when scrolling to a
	 * playlist index; every conversion between the two here goes through it.
	 */
	private int positionOffset;
    
	// Controls
	SeekBar seekBar;
	/**
	 * Looked up the first time a setter needs it and then reused.
	 */
	TextView timeCurrent;
	private TextView timeTotal;
	/**
	 * refreshSeekBar rewrites the status line only while this is null, so playItem and onStop null
	 * it to force the now-playing text to be shown again.
	 */
	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last status text, stored even when the title view is missing so it can be saved across
	 * recreation and compared with the no_track string by the service receiver.
	 */
	String statusText;
    
	/**
	 * Re-read from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Single toast reused by showToast, so a new message replaces the text of the previous one
	 * instead of creating another toast.
	 */
	private Toast toast = null;
    
	/**
	 * Like playlistManagerReceiver, each is registered in onStart only when null and unregistered
	 * and nulled in onStop.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
    
    /**
     * Player service reference; onDestroy sets it to null, and code here checks it for null, or
     * calls isPlaybackActive, before using it.
     */
    AudioService audioService;
    /**
     * serviceBound and binding together mark a live or pending binding: onStart binds only when
     * both are false, playItem binds only when serviceBound is false, and onStop unbinds when
     * either is true and then clears both, so there is neither a second bindService nor an unbind
     * without a bind.
     */
    boolean serviceBound = false;
    private boolean binding = false;
    
    /**
     * True while the activity is bound to the cache service.
     */
    boolean pendingRestore;
    
    /**
     * Cache service reference; when null, download and delete requests fall back to start-service
     * intents, while cancel requests and stored-progress resets do nothing.
     */
    AudioCacheService cacheService;
    
	private static boolean enabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button acts as up
	 * for the "list" screen.
	 */
	private static HomeUpHelper adHelper = new HomeUpHelper();
	/**
	 * Each flag gates one context-menu group, both when the menu is built and when an entry is
	 * chosen: ringtone group 1, notification 2, alarm 3, share 4. shareMenuEnabled instead decides
	 * whether the options menu keeps its share action.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	boolean blinkVisible = false;
	
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted to it run
	 * there; onPrepareDialog uses it to report fetch problems after it has returned.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation captured at the end of onCreate; -1 until then or when no display is
	 * returned.
	 */
	private int rotation = -1;
    
	/**
	 * Builds the "listening to" text for one item. Example: title "T", album "A", no artist, year
	 * "Y" gives "T (A, Y)". A link item also gets its URI appended after a space. With no title
	 * the URI alone is used and the metadata is skipped; a null item yields an empty string
	 * without the template.
	 */
	private String getItemText(AudioItem item)
    {
		CharSequence title = "";
    	
    	if (item != null)
    	{
        	title = item.getTitle();
        	if (title == null || title.length() <= 0)
        	{
        		title = item.getUri();
        		if (title == null || title.length() <= 0)
            	{
        			title = "";
            	}
        	}
        	else
        	{
            	String album = item.getAlbum();
            	String artist = item.getArtist();
            	String year = item.getYear();
            	boolean haveAlbum = (album != null && album.length() > 0);
            	boolean haveArtist = (artist != null && artist.length() > 0);
            	boolean haveYear = (year != null && year.length() > 0);
        		// Only the parts that are present are joined with ", " inside one pair of
        		// parentheses, in album, artist, year order; with none present no parentheses are
        		// added. Example: title T with only artist R gives "T (R)".
        		if (haveAlbum || haveArtist || haveYear)
        		{
                	title = title + " (";
        			if (haveAlbum)
        			{
        				title = title + album;
        				if (haveArtist)
        				{
            				title = title + ", " + artist;
        				}
        				if (haveYear)
        				{
            				title = title + ", " + year;
        				}
        			}
        			else if (haveArtist)
        			{
        				title = title + artist;
        				if (haveYear)
        				{
            				title = title + ", " + year;
        				}
        			}
        			else if (haveYear)
        			{
        				title = title + year;
        			}
                	title = title + ")";
        		}
        		// The URI is appended only on this branch, where a title exists; a titleless item
        		// already shows its URI.
        		if (item.isUriShared())
        		{
                	if (title.length() > 0)
                	{
                		title = title + " ";
                	}
                	title = title + item.getUri();
        		}
        	}
    	}
    	return title.length() > 0 ? getString(R.string.listening_to, title) : "";
    }
	
	/**
	 * Hands one track to SetRingtoneService to become the sound of the given RingtoneManager type.
	 * Checks run in order: storage mounted, playlist present, index valid and item found, not a
	 * live stream, and for TYPE_RINGTONE a device isPhone accepts; the first failing check shows
	 * its toast and nothing is started. position is already a playlist index, and type must be one
	 * getTypeName knows, because the toast paths call it.
	 */
	private void setAsSound(int position, int type)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(position))
				{
					selectedItem = playlist.getItem(position);
				}
				if (selectedItem != null)
				{
		    		if (selectedItem.getTrackType().isLiveStream())
		    		{
		    			//Cannot use live stream as ringtone or notification sound
		    			Toast.makeText(Audio77147.this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
		    		}
		    		else if (isPhone() || type != RingtoneManager.TYPE_RINGTONE)
		    		{
						// Reached for notification and alarm sounds on any device, and for a
						// ringtone only where isPhone is true; the service receives the item, the
						// playlist folder and the type.
						Intent intent = new Intent(Audio77147.this, SetRingtoneService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
		    		}
		    		else
		    		{
		    			//Cannot use ringtone on WiFi
		    			Toast.makeText(Audio77147.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    		}
				}
				else
				{
					Toast.makeText(Audio77147.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(Audio77147.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			//Cannot read external storage
			Toast.makeText(Audio77147.this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the playlist saved as Audio77147_playlist.json;
	 * PlaylistManagerReceiver reacts to the manager's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
	 * broadcasts. The age limit is only forwarded: callers pass 24 * 60 * 60 * 1000 = 86,400,000
	 * ms, or 0 from onCreate when track info was showing or being fetched.
	 */
	private void startLoadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77147.PlaylistManager.action.LOAD", null, Audio77147.this, Audio77147_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77147_playlist.json");
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Shows the listed playlist, then restores the scroll position that saveListState wrote to
	 * this activity's preferences, and finally honours selectionPending. A null listView does
	 * nothing at all; a null playlist is handed to the adapter as it is.
	 */
	void updateList(ListView listView)
	{
		if (listView != null)
		{
			// The first call creates the adapter; later calls swap the playlist into the existing
			// adapter instead of replacing it.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(Audio77147.this, playlist, R.layout.audio_list_row_audio77147));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
	        // Restore previous state if we have it
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				// Both default to 0, so with nothing saved the list shows its first row at the
				// top.
				int firstVisiblePosition = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisiblePosition, top);
			}
	        
	        // Needs both a playlist and a bound service; otherwise the request stays pending for a
	        // later call.
	        if (selectionPending && playlist != null && audioService != null)
	        {
	        	boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            	boolean playing = audioService.isIdle();
            	// Start playback only if the service is idle, or is active on a different
            	// playlist. Playback of this same playlist is left alone.
            	boolean startPlaying = playing || (audioService.isActive() && !samePlaylist);
                if (startPlaying)
                {
                	playItem(0);
                }
                // Cleared whether or not playback started, so one request starts at most one
                // track.
                selectionPending = false;
	        }
		}
	}

	/**
	 * Any play order other than SHUFFLE shows the off icon; when the layout has no shuffle
	 * indicator nothing changes.
	 */
	void updateShuffleIcon(PlayOrder playlistMode)
	{
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			switch (playlistMode)
			{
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

	/**
	 * Maps each repeat mode to its icon, with the off icon for anything else; nothing happens if
	 * the indicator is missing.
	 */
	void updateRepeatIcon(RepeatMode repeatMode)
	{
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (repeatMode)
			{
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

	/**
	 * Applies a play order to the listed playlist and to the service's playlist, reshuffling when
	 * shuffle is chosen, updates the icon, stores the order under PLAYLIST_MODE for
	 * getPlaylistMode, and shows the message if one is given. The step for a playlist that is null
	 * is skipped.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String toastMessage)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = null;
		if (audioService != null)
		{
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null)
		{
			currentPlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE)
			{
				// The service playlist is shuffled only when its order differs from the listed
				// playlist just shuffled, so list and playback keep the same order when they
				// already agree.
				if (playlist == null || !currentPlaylist.hasSameOrder(playlist))
				{
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(playlistMode);
		SharedPreferences prefs = Audio77147.this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}
	
	/**
	 * Works like setPlaylistMode for repeat, except that the mode goes to the service itself
	 * rather than to the service's playlist; it is stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIcon(repeatMode);
		SharedPreferences prefs = Audio77147.this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}

	/**
	 * Null or empty messages are ignored; the toast is created once and afterwards only has its
	 * text replaced.
	 */
	private void showToast(String message)
    {
		if (message != null && message.length() > 0)
		{
	        if (toast == null)
	        {
				toast = Toast.makeText(Audio77147.this, "", Toast.LENGTH_SHORT);
	        }
	        if (toast != null)
	        {
	        	toast.setText(message);
	        	toast.show();
	        }
		}
    }

    /**
     * Shows exactly one of the play and pause buttons when both exist.
     */
    void updatePlayButtons(boolean playing)
    {
    	// A playing service counts only when it plays the listed playlist. Example: the service
    	// plays another playlist, so playing becomes false and the play button shows.
    	playing = (playing && isPlaybackActive());
    	
		//Set play button status
    	if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (playing)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
    	if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (playing)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts the track at playlist index trackIndex: selects it locally, hands the listed playlist
	 * to the service with auto-advance off, and sends the play action with TRACK_INDEX. The item
	 * is read through the list adapter at the same index, and nothing is sent when that yields
	 * null or no service is bound.
	 */
	void playItem(int trackIndex)
	{
    	if (playlist != null)
    	{
        	playlist.setCurrentIndex(trackIndex);
    	}
    	AudioItem selectedItem = (AudioItem) getListAdapter().getItem(trackIndex);
    	if (selectedItem != null)
    	{
    		if (audioService != null)
        	{
    			audioService.setPlaylist(playlist);
    			audioService.refresh();
    			audioService.setAutoAdvance(false);
    			Intent intent = new Intent(audioService.getPlayAction(), null, Audio77147.this, audioService.getClass());
    			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);
    			startService(intent);
    			// Forces the next refreshSeekBar to look the title view up again and write the
    			// now-playing text.
    			trackTitleView = null;
    			// binding is set before bindService so onStart does not bind again and onStop
    			// knows to unbind; when already bound, the seek bar is refreshed right away
    			// instead.
    			if (!serviceBound)
    			{
			        binding = true;
    				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
    			}
    			else
    			{
    				refreshSeekBar();
    			}
        	}
    	}
	}
	
	/**
	 * Installs newPlaylist in the service and refreshes it, carrying over the playback state and,
	 * where possible, the track being played. When the service holds a playlist that neither
	 * equals the listed one nor matches newPlaylist, it returns without touching the service,
	 * leaving another playlist's playback alone. With no service or a null newPlaylist nothing
	 * happens.
	 */
	void applyPlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null)
			{
				Playlist.checkState();
				if (!currentPlaylist.isEqualTo(playlist))
				{
					if (!currentPlaylist.matches(newPlaylist))
					{
						return;
					}
					// Keep the track loaded in the service selected in the new playlist
					int currentIndex = currentPlaylist.getCurrentIndex();
					// The service's own index is kept while its item is still the service's
					// current item; otherwise the current item is searched in newPlaylist, first
					// as an item and then by URI. Example: index -1 and a current item that
					// indexOf misses but whose URI sits at position 4 of newPlaylist gives 4.
					if (currentIndex == -1 || !AudioItem.isSame(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1)
							{
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							currentIndex = -1;
						}
					}
					// An index isValidIndex rejects, such as -1, leaves newPlaylist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(currentIndex))
					{
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service's state is copied even when the two playlists were equal and no
				// index was carried over.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

    private void setTimeTotal(String timeStamp)
    {
		if (timeTotal == null)
		{
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null)
		{
			timeTotal.setText(timeStamp);
		}
    }

    /**
     * Names the three RingtoneManager sound types; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeName(int type)
    {
    	String name = "";
    	switch (type)
    	{
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	return name;
    }
    
    void setTimeCurrent(String timeStamp)
    {
		if (timeCurrent == null)
		{
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null)
		{
			timeCurrent.setText(timeStamp);
		}
    }
    
    /**
     * The text is stored before the view is touched, so a missing title view loses nothing.
     */
    final void setStatusText(String text)
    {
    	statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
    }
    
    /**
     * Asks the playlist manager to expand the playlist from the four track resource arrays and
     * save the result to Audio77147_playlist.json. A playlist built without setTracks, carrying
     * the folder, background defaults, stored order and repeat mode and this class name, is first
     * published as the manager's current playlist, and the refresh spinner starts;
     * PlaylistManagerReceiver stops it on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77147.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio77147_PlaylistManager.class);
    	PlaylistExpander playlistExpander = new PlaylistExpander(this);
    	Playlist playlist = playlistExpander.setFolder("Audio77147/playlist_510450_442089_77147").setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setClassName(this.getClass().getName()).build();
    	if (playlist != null)
    	{
    		Audio77147_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77147_track_files);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77147_track_titles);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77147_track_descriptions);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77147_track_types);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77147_playlist.json");
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
    	}
    	else
    	{
    		// If the builder yields null, the user is told and the list is redrawn with the
    		// playlist it already had.
    		Toast.makeText(Audio77147.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateList(getListView());
    	}
    }

    /**
     * Reads the stored REPEAT_MODE name, defaulting to OFF. valueOf either returns a constant or
     * throws on an unknown name, so the fallbacks below are reached only when getSharedPreferences
     * returns null.
     */
    final RepeatMode getRepeatMode()
    {
    	RepeatMode repeatMode = null;
    	SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
    	if (prefs != null)
    	{
    		repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    	}
    	if (repeatMode == null)
    	{
    		if (playlist != null)
    		{
    			repeatMode = playlist.getRepeatMode();
    		}
    		else if (audioService != null)
    		{
    			repeatMode = audioService.getRepeatMode();
    		}
    		else
    		{
    			repeatMode = RepeatMode.OFF;
    		}
    	}
    	return repeatMode;
    }

    /**
     * Same scheme as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode()
    {
    	PlayOrder playlistMode = null;
		SharedPreferences prefs = Audio77147.this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
    	if (playlistMode == null)
    	{
    		if (playlist != null)
    		{
    			playlistMode = playlist.getPlayOrder();
    		}
    		else if (audioService != null)
    		{
    			playlistMode = audioService.getPlayOrder();
    		}
    		else
    		{
    			playlistMode = PlayOrder.SEQUENTIAL;
    		}
    	}
    	return playlistMode;
    }

    /**
     * Stores the first visible row and its top edge in this activity's private preferences for
     * updateList, plus the listed playlist's state and current index. Example: row 12 first with
     * 30 px scrolled off the top saves listIndex 12 and listTop -30.
     */
    private void saveListState()
	{
        // Save list position
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
    	{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
		        editor.putInt("listIndex", firstVisiblePosition);
		        editor.putInt("listTop", top);
		        if (playlist != null)
		        {
		        	editor.putString("playerState", playlist.getState().name());
		        	editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
		        editor.commit();
			}
    	}
	}

    /**
     * True only when the service is bound and plays a playlist that matches the listed one;
     * controls use it to choose between commanding the service and moving the local selection.
     */
    final boolean isPlaybackActive()
    {
    	return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    // True when the given track is already in the download cache
    boolean isCached(String uri)
    {
    	// Also false while the cache service is not bound or for a null or empty URI; the file
    	// path comes from the cache service.
    	return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    void resetCacheState()
    {
    	if (infoLoader != null)
    	{
    		infoLoader.cancel(true);
    	}
    	infoLoader = new CacheSyncTask9();
    	// The new task is given this activity before execute, so it has its owner from its first
    	// step.
    	infoLoader.audio = this;
    	infoLoader.execute();
    }

    /**
     * Forgets the track information of the last dialog before new information is filled in.
     */
    void clearTrackInfo()
    {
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
    void resetTrackInfoState()
    {
    	infoTask = null;
    	pendingItem = null;
    }

    /**
     * A new track information dialog opens scrolled to the top.
     */
    void prepareTrackInfo()
    {
    	trackInfoScrollY = 0;
    }
    
    /**
     * True when the device reports a phone type other than NONE, and also when no TelephonyManager
     * is returned, so a missing service counts as a phone.
     */
    private boolean isPhone()
    {
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds the ACTION_SEND text/plain intent for sharing. The text comes from the first source
     * that applies: the service's now-playing text when it has a current track, else the listed
     * playlist's current item through getItemText, else the activity title; each is wrapped in the
     * listening_to string.
     */
    private Intent createShareIntent()
	{
    	Intent intent = null;
    	CharSequence title = "";
    	
    	if (audioService != null && audioService.hasCurrentTrack())
    	{
        	title = audioService.getNowPlayingText();
        	// Empty text or the no_track placeholder counts as no text; the shared URI may still
        	// be added below.
        	if (title == null || title.length() <= 0 || title.equals(getString(R.string.no_track)))
        	{
        		title = "";
        	}
        	else
        	{
    	    	title = getString(R.string.listening_to, title);
        	}
    		AudioItem item = audioService.getCurrentItem();
    		if (item != null && item.isUriShared())
    		{
            	if (title.length() > 0)
            	{
            		title = title + " ";
            	}
            	title = title + item.getUri();
    		}
    	}
    	else if (playlist != null && playlist.getCurrentIndex() != -1)
    	{
        	title = getItemText(playlist.getCurrentItem());
    	}
    	if (title.length() == 0)
    	{
        	title = getString(R.string.listening_to, ThemeHelper.getActivityTitle(Audio77147.this, themeId));
    	}
    	
	    intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, title);
	    return intent;
	}

	/**
	 * LifecycleHelper sees the back press before the superclass handles it.
	 */
	@Override
	public void onBackPressed() 
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Saves the list position and the track-info dialog's data under the keys onCreate reads back.
	 * The scroll offset is taken from the live scroll view only while the dialog is showing;
	 * otherwise TrackInfoScrollY is absent and restores as 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState(outState);

        // Save list position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingItem != null)
        {
        	outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
	        View mainLayout = trackInfoView.findViewById(R.id.scrollview);
	        if (mainLayout != null)
	        {
	        	trackInfoScrollY = mainLayout.getScrollY();
	            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	        }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

    /**
     * Swaps the refresh item's icon for the indeterminate progress layout; before the options menu
     * exists it only records the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else
        {
        	startProgressWhenReady = true;
        }
    }

    /**
     * Zeroes the seek bar and the current-time label of the given activity, looking the bar up if
     * needed.
     */
    static void resetSeekBar(Audio77147 activity)
    {
    	if (activity.seekBar == null)
    	{
    		activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
    	}
		if (activity.seekBar != null)
		{
			activity.seekBar.setProgress(0);
		}
		activity.setTimeCurrent("0:00");
    }
    
    /**
     * Clears any deferred request too, so a menu built later does not start the spinner.
     */
    final void hideRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Brings the seek bar in line with the service; it is looked up anew on each call because
     * onStop drops it. The bar is enabled only while the service plays the listed playlist: its
     * maximum is the duration, a position or duration of -1 shows 0:00, and while playing
     * progressUpdater is posted to run once 1000 ms later. The seek listener and play buttons are
     * reset on every enabled call.
     */
    final void refreshSeekBar()
    {
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
        	if (audioService != null && isPlaybackActive())
        	{
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack())
                {
                	seekBar.setMax(audioService.getDuration());
                	if (trackTitleView == null)
                	{
                		setStatusText(audioService.getNowPlayingText());
                	}
                	int position = audioService.getPosition();
		    		if (position != -1)
		    		{
		                seekBar.setProgress(position);
		        		setTimeCurrent(TimeFormatter.format(position));
		    		}
		    		else
		    		{
		                seekBar.setProgress(0);
		                setTimeCurrent("0:00");
		    		}
                	int duration = audioService.getDuration();
		    		if (duration != -1)
		    		{
		        		setTimeTotal(TimeFormatter.format(duration));
		    		}
		    		else
		    		{
		        		setTimeTotal("0:00");
		    		}
		    		if (audioService.isPlaying())
		    		{
		    			seekBar.postDelayed(progressUpdater, 1000);
		    		}
                }
                else
                {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
                updatePlayButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Publishes the listed playlist through the manager's static field before sending SAVE, so the
     * value is in place before the request is handled; the file name is the one loading reads.
     */
    final void savePlaylistState()
	{
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77147.PlaylistManager.action.SAVE", null, this, Audio77147_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77147_playlist.json");
		Audio77147_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Play hands the listed playlist to the service and starts at its current index, or 0 without
     * a playlist. Pause and stop only send the action. Previous and next go to the service while
     * it plays the listed playlist, else move the local selection and redraw the list, or show a
     * toast without a playlist.
     */
    @Override
    public void onClick(View v) 
    {
    	if (v != null)
    	{
	    	int id = v.getId();
	    	if (id == R.id.play)
	    	{
	    		if (audioService != null)
		    	{
	    			audioService.setPlaylist(playlist);
	    			audioService.refresh();
		    		Intent intent = new Intent(audioService.getPlayAction(), null, Audio77147.this, audioService.getClass());
    				intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
		    		intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
		    		startService(intent);
		    	}
	    	}
	    	else if (id == R.id.pause)
	    	{
	    		if (audioService != null)
	    		{
	    			Intent intent = new Intent(audioService.getPauseAction(), null, Audio77147.this, audioService.getClass());
	    			startService(intent);
	    		}
	    	}
	    	else if (id == R.id.stop)
	    	{
	    		if (audioService != null)
	    		{
	    			Intent intent = new Intent(audioService.getStopAction(), null, Audio77147.this, audioService.getClass());
	    			startService(intent);
	    		}
	    	}
	    	else if (id == R.id.prev)
	    	{
	    		if (isPlaybackActive())
	    		{
	    			Intent intent = new Intent(audioService.getPreviousAction(), null, Audio77147.this, audioService.getClass());
	    			startService(intent);
	    		}
	    		else if (playlist != null)
	    		{
	    			playlist.moveToPrevious();
	    			BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    			if (adapter != null)
	    			{
	    				adapter.notifyDataSetChanged();
	    			}
	    		}
	    		else
	    		{
					Toast.makeText(Audio77147.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	else if (id == R.id.next)
	    	{
	    		if (isPlaybackActive())
	    		{
	    			Intent intent = new Intent(audioService.getNextAction(), null, Audio77147.this, audioService.getClass());
	    			startService(intent);
	    		}
	    		else if (playlist != null)
	    		{
	    			playlist.moveToNext(AdvanceReason.MANUAL);
	    			BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    			if (adapter != null)
	    			{
	    				adapter.notifyDataSetChanged();
	    			}
	    		}
	    		else
	    		{
					Toast.makeText(Audio77147.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	else if (id == R.id.indicator_shuffle_box)
	    	{
	    		// Toggles between the two orders; any order other than SEQUENTIAL counts as
	    		// shuffle and is switched off.
	    		PlayOrder currentMode = getPlaylistMode();
	    		if (currentMode == PlayOrder.SEQUENTIAL)
	    		{
	    			setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	    		}
	    		else
	    		{
	    			setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	    		}
	    	}
	    	else if (id == R.id.indicator_repeat_box)
	    	{
	    		RepeatMode repeatMode = getRepeatMode();
	    		// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	    		switch (repeatMode)
	    		{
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

    /**
     * The menu item id carries the list position and the group id selects the action; an id of -1
     * or an unknown group goes to the superclass. The position plus positionOffset is the playlist
     * index every case uses.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) 
    {
    	boolean result = false;
    	
    	int index = menuItem.getItemId();
    	if (index != -1)
    	{
    		result = true;
            index += positionOffset;
    		switch (menuItem.getGroupId())
    		{
    		case 1:
    			if (ringtoneEnabled)
    			{
    				setAsSound(index, RingtoneManager.TYPE_RINGTONE);
    			}
    			break;
    			
    		case 2:
    			if (notificationEnabled)
    			{
    				setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
    			}
    			break;

    		case 3:
    			if (alarmEnabled)
    			{
    				setAsSound(index, RingtoneManager.TYPE_ALARM);
    			}
    			break;

    		// Shares text for the chosen item rather than the playing one, with the activity title
    		// as the last resort.
    		case 4:
    			if (shareEnabled)
    			{
    				Intent intent = null;
    				if (playlist != null)
    				{
    					AudioItem selectedItem = playlist.getItem(index);
    					if (selectedItem != null)
    					{
    				    	CharSequence title = getItemText(selectedItem);
    			        	if (title.length() == 0)
    			        	{
    				        	title = getString(R.string.listening_to, ThemeHelper.getActivityTitle(Audio77147.this, themeId));
    			        	}
    				    	intent = new Intent(android.content.Intent.ACTION_SEND);
    						intent.setType("text/plain");
    					    intent.putExtra(Intent.EXTRA_TEXT, title);
    					}
    					else
    					{
    						Toast.makeText(Audio77147.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    					}
    				}
    				else
    				{
						Toast.makeText(Audio77147.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    				if (intent != null)
    				{
    					startActivity(intent);
    				}
    			}
    			break;

    		// Only remembers the item and shows the progress dialog; onPrepareDialog for id 3
    		// starts the fetch.
    		case 6:
        		if (playlist != null)
        		{
        			AudioItem selectedItem = playlist.getItem(index);
        			if (selectedItem != null)
        			{
        	    		pendingItem = selectedItem;
    					showDialog(3);
        			}
        		}
    			break;

			// Groups 11 and 12 queue a download, with and without autoplay. Live streams and items
			// that are not downloadable are skipped. With the cache service bound its download
			// method is called, whose third argument matches the AUTOPLAY extra of the intent sent
			// otherwise.
			case 11:
				if (playlist != null)
        		{
        			AudioItem selectedItem = playlist.getItem(index);
        			if (selectedItem != null && selectedItem.isDownloadable())
        			{
	        	    	TrackType type = selectedItem.getTrackType();
	        	    	if (!type.isLiveStream())
	        	    	{
	        	    		if (cacheService != null)
	        	    		{
	        	    			cacheService.download(selectedItem.getUri(), false, true);
	        	    		}
	    		        	else
	    		        	{
	    		    			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    		    			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", selectedItem.getUri());
	    		    			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
	    		            	startService(intent);
	    		        	}
	        	    	}
        			}
        		}
	    		break;
    			
			case 12:
				if (playlist != null)
        		{
        			AudioItem selectedItem = playlist.getItem(index);
        			if (selectedItem != null && selectedItem.isDownloadable())
        			{
	        	    	TrackType type = selectedItem.getTrackType();
	        	    	if (!type.isLiveStream())
	        	    	{
	        	    		if (cacheService != null)
	        	    		{
	        	    			cacheService.download(selectedItem.getUri(), false, false);
	        	    		}
	    		        	else
	    		        	{
	    		    			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    		    			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", selectedItem.getUri());
	    		    			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
	    		            	startService(intent);
	    		        	}
	        	    	}
        			}
        		}
	    		break;
    			
			// Cancelling needs the bound cache service; there is no intent to fall back on.
			case 13:
				if (playlist != null && cacheService != null)
        		{
        			AudioItem selectedItem = playlist.getItem(index);
        			if (selectedItem != null)
        			{
        				cacheService.cancelDownload(selectedItem.getUri());
        			}
        		}
	    		break;
    			
			// Groups 14 and 15 both play the chosen index.
			case 14:
				playItem(index);
    			break;
    			
			case 15:
				playItem(index);
    			break;
    			
			// Pause (16) and stop (17) act only when the chosen item is the current one in the
			// playlist the service plays; auto-advance is switched off first.
			case 16:
    			if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
    			{
                	audioService.refresh();
                	audioService.setAutoAdvance(false);
    				Intent intent = new Intent(audioService.getPauseAction(), null, Audio77147.this, audioService.getClass());
    				startService(intent);
    			}
    			break;
    			
			case 17:
    			if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
    			{
                	audioService.refresh();
                	audioService.setAutoAdvance(false);
    				Intent intent = new Intent(audioService.getStopAction(), null, Audio77147.this, audioService.getClass());
    				startService(intent);
    			}
    			break;

			// Restarts the chosen track from 0: when it is the one playing, the service seeks to 0
			// and its stored progress is zeroed; otherwise only the stored progress is zeroed,
			// which needs the cache service. The list is redrawn only if something changed.
			case 18:
    			if (audioService != null && playlist != null)
    			{
    				boolean updated = false;
    				if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
        			{
	                	audioService.refresh();
	                	audioService.setAutoAdvance(false);
	                	audioService.seekTo(0);
	    				if (cacheService != null)
	    	        	{
	    	    			cacheService.setProgress(playlist.getUri(index), 0);
	    	        	}
	                	updated = true;
        			}
                	else
                	{
						if (cacheService != null)
			        	{
			    			cacheService.setProgress(playlist.getUri(index), 0);
			                updated = true;
			        	}
                	}
                	if (updated)
                	{
                		BaseAdapter adapter = (BaseAdapter) getListAdapter();
    	    			if (adapter != null)
    	    			{
    	    				adapter.notifyDataSetChanged();
    	    			}
                	}
    			}
    			break;
    			
			// Deletes the cached copy through the bound service or, when unbound, through a DELETE
			// intent.
			case 19:
				if (playlist != null)
        		{
        			AudioItem selectedItem = playlist.getItem(index);
        			if (selectedItem != null)
        			{
        	    		if (cacheService != null)
        	    		{
        	    			cacheService.deleteCachedFile(selectedItem.getUri());
        	    		}
    		        	else
    		        	{
    		    			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    		    			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", selectedItem.getUri());
    		            	startService(intent);
    		        	}
        			}
        		}
	    		break;
    			
    		default:
    			result = super.onContextItemSelected(menuItem);
    			break;
    		}
    	}
    	else
    	{
    		result = super.onContextItemSelected(menuItem);
    	}
    	
        return result;
    }

	/**
	 * Builds the controls from a ViewStub, wires the buttons to onClick, applies the theme and
	 * restores saved dialog and menu state, then gets the playlist one of three ways: if the
	 * manager is already loading or expanding it waits for its broadcast; if the playlist is
	 * expandable it asks for a load; otherwise it builds the playlist from the resource arrays and
	 * shows it at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Build UI
		setContentView(R.layout.audio_list);
        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null)
        {
        	musicControlsStub.setLayoutResource(R.layout.music_controls);
        	// View.NO_ID keeps the inflated layout's own root id.
        	musicControlsStub.setInflatedId(View.NO_ID);
        	View musicControls = musicControlsStub.inflate();
        	// If inflation yields no view the stub is hidden.
        	if (musicControls == null)
        	{
        		musicControlsStub.setVisibility(View.GONE);
        	}
        	else
        	{
        		TextView titleView = (TextView)musicControls.findViewById(R.id.track_title);
        		if (titleView != null)
        		{
        			try
            		{
            			// A color string ColorParser rejects leaves the layout's own color.
            			titleView.setTextColor(ColorParser.parseColor("#bebebe"));
            		}
            		catch (IllegalArgumentException ex)
            		{
            			//Do nothing
            		}
        		}
        	}
        }
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
    	if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
        {
        	prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
        {
        	nextButton.setOnClickListener(this);
        }
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null)
        {
        	shuffleIndicator.setOnClickListener(this);
        }
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null)
        {
        	repeatIndicator.setOnClickListener(this);
        }
		if (themeId == -1)
		{
			themeId = ThemeHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
        	ThemeHelper.setupActionBar(actionBar, false, adHelper.shouldUseHomeAsUp(this, "list"));
        	ThemeHelper.applyTheme(this, actionBar, themeId);
        }
		ListView listView = getListView();
		
        registerForContextMenu(listView);

        View v = findViewById(R.id.background_frosting);
    	if (v != null)
    	{
			v.setBackgroundColor(0x7f333333);
    	}

    	// True when the previous instance was fetching track info; together with showingTrackInfo
    	// it sets the load age to 0 below.
    	boolean gettingTrackInfo = false;
        if (savedInstanceState != null)
        {
	        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	if (pendingItem != null)
        	{
        		gettingTrackInfo = true;
        	}
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	        startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	        statusText = savedInstanceState.getString("StatusText");
	        if (statusText != null)
	        {
	        	setStatusText(statusText);
	        }
        }
		// Recreation never starts a track by itself; selectionPending must be set again for that.
		selectionPending = false;
		if (Audio77147_PlaylistManager.isLoadingOrExpanding(this))
        {
        	// On a fresh start the flags are computed here; after recreation they already came
        	// from the bundle.
        	if (savedInstanceState == null)
        	{
        		playlistExpandable = Playlist.isExpandable(this, R.array.Audio77147_track_types, R.array.Audio77147_track_files);
        		needRefreshAction = playlistExpandable;
        	}
    		// The spinner shows only for an expansion already under way, not for a load.
    		if (Audio77147_PlaylistManager.isExpanding(this))
    		{
    			showRefreshProgress();
    		}
        }
        else
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio77147_track_types, R.array.Audio77147_track_files);
            if (playlistExpandable)
            {
        		needRefreshAction = true;
            	// 86,400,000 ms (24 hours) normally; 0 when track info was showing or being
            	// fetched.
            	startLoadPlaylist((!showingTrackInfo && !gettingTrackInfo) ? 24 * 60 * 60 * 1000 : 0);
            }
            else
            {
            	PlaylistExpander expander = new PlaylistExpander(this);
            	// A playlist that is not expandable is built in full here, with its tracks, and
            	// shown without the manager.
            	playlist = expander.setFolder("Audio77147/playlist_510450_442089_77147").setTracks(this, R.array.Audio77147_track_files, R.array.Audio77147_track_titles, R.array.Audio77147_track_descriptions, R.array.Audio77147_track_types).setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setClassName(this.getClass().getName()).build();
            	updateList(listView);
            }
        }
        
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ServiceHelper.initialize(this);

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			rotation = display.getRotation();
		}
	}

	/**
	 * Both connections exist from construction, before onStart binds them; onStop must pass the
	 * same objects to unbindService.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection7(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection15(this);

	/**
	 * Offers actions only for a valid playlist index. Entry ids are list positions, not playlist
	 * indices; onContextItemSelected adds positionOffset back. The ringtone entry appears only on
	 * devices isPhone accepts, and the track-info entry only when the item exists.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

    	int index = info.position + positionOffset;

		AudioItem selectedItem = null;
		if (playlist != null && playlist.isValidIndex(index))
		{
	        selectedItem = playlist.getItem(index);
			if (selectedItem != null)
			{
		        menu.setHeaderTitle(selectedItem.getTitle());
		        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isPhone())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
	    		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Id 0 is the about dialog, 2 the track-info dialog whose view is kept in trackInfoView, and 3
	 * an indeterminate progress dialog shown while details are fetched; cancelling 2 or 3 goes to
	 * their reset and cancel listeners.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch (id)
		{
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(Audio77147.this);
			break;

		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Audio77147.this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
				.setOnCancelListener(new CancelResetListener(this))
				.create();
			break;

		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener8(this));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so its text reflects playback as it was when
	 * the menu was created; share history goes to share_history.xml. The refresh entry stays only
	 * when needRefreshAction is set, and a deferred spinner request is replayed once the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
	    	if (item != null)
	    	{
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
    	if (needRefreshAction)
        {
        	refreshItem = menu.findItem(R.id.refresh);
        	if (startProgressWhenReady)
        	{
        		showRefreshProgress();
        	}
       	}
    	else
    	{
    		refreshItem = null;
        	menu.removeItem(R.id.refresh);
    	}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the track-info fetch, stops the blink timer, drops the service reference and clears
	 * the frosting view's drawables.
	 */
	@Override
	protected void onDestroy() 
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		
		actionHandler.stop();
		audioService = null;
		
		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
	/**
	 * A negative index, which needs a negative positionOffset, is not played.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		int index = position + positionOffset;
        if (index >= 0)
        {
            playItem(index);
        }
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * close means handled. Stop, refresh, share and go-to-current always set it; the repeat
	 * entries only with a playlist; the shuffle entries never. An item left unhandled is offered
	 * to ThemeHelper and then the superclass, and true is returned if ThemeHelper takes it.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) 
	{
		boolean close = false;
		
		switch (item.getItemId()) 
		{
		case R.id.stop:
	    	if (audioService != null)
	    	{
	    		Intent intent = new Intent(audioService.getStopAction(), null, Audio77147.this, audioService.getClass());
	    		startService(intent);
	    	}
			close = true;
			break;
			
		case R.id.refresh:
			// The scroll position is saved before expanding so updateList can restore it when the
			// new playlist arrives.
			saveListState();
			expandPlaylist();
			close = true;
			break;
			
		case R.id.share:
			startActivity(createShareIntent());
			close = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null)
			{
    			setRepeatMode(RepeatMode.OFF, null);
    			close = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
    			setRepeatMode(RepeatMode.ONE_TRACK, null);
    			close = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			close = true;
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null && audioService != null && audioService.hasCurrentTrack()
					&& playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(playlist.getCurrentIndex())) {
				// Converts the playlist index back to a list position; without a current track in
				// the listed playlist a toast is shown instead.
				getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
				close = true;
				break;
			}
			Toast.makeText(Audio77147.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			close = true;
			break;
			
		default:
			break;
		}
		
		if (!close && !ThemeHelper.onOptionsItemSelected(this, item))
		{
			close = super.onOptionsItemSelected(item);
		}
		else
		{
			close = true;
		}
		
		return close;
	}

	/**
	 * The scroll position is saved after LifecycleHelper and the superclass have run.
	 */
	@Override
	protected void onPause() 
	{
		LifecycleHelper.onPause(this);

		super.onPause();

		saveListState();
		
		retaining = false;
	}
	
	/**
	 * For id 2 it fills the track-info view from the saved fields, using a placeholder for a
	 * missing title and hiding the heading, line and text of every empty section. For id 3 it
	 * starts the fetch for pendingItem: a live stream uses StreamInfoTask on its URI, an asset
	 * uses MetadataLoadTask on the asset file, and any other item uses RemoteInfoTask on its URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
		case 2:
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null)
				{
					if (trackTitle != null && trackTitle.length() > 0)
					{
						text.setText(trackTitle);
					}
					else
					{
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}
				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}
				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}
				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}
				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
		        if (trackDescription != null && trackDescription.length() > 0)
		        {
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(trackDescription);
						text.setVisibility(View.VISIBLE);
			            // Posted so it runs after the current message, once the view has taken in
			            // its new text.
			            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
				        if (scrollView != null)
				        {
				        	scrollView.post(new ScrollToBottomRunnable3(this, scrollView));
				        }
					}
		        }
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}
			}
			break;
			
		case 3:
    		//Get track info and show dialog
    		AudioItem item = pendingItem;
    		if (item != null)
    		{
    	    	TrackType type = item.getTrackType();
    	    	if (type.isLiveStream())
    	    	{
            		//Get live stream info and show dialog on completion
            		pendingItem = item;
            		MetadataCallback4 callback = new MetadataCallback4(this, item);
        			StreamInfoTask task = new StreamInfoTask(callback);
        			infoTask = task;
        			task.execute(item.getUri());
    	    	}
    	    	else
    	    	{
            		//Get track info and show dialog on completion
            		pendingItem = item;
            		SongInfoCallback callback = new SongInfoCallback(this, item);
            		if (item.isAsset())
            		{
            			MetadataLoadTask loader = new MetadataLoadTask(callback);
                		infoTask = loader;
            			try
						{
            				String trackFile = item.getUri();
							// The asset path is folder/uri: uri a.mp3 in folder F opens F/a.mp3,
							// and a null or empty folder opens the uri alone. Without a playlist
							// the fixed asset folder is used.
							String trackFolder = (playlist != null) ? playlist.getFolder() : "Audio77147/playlist_510450_442089_77147";
	            			if (trackFolder != null && !"".equals(trackFolder))
							{
								trackFile = trackFolder + "/" + trackFile;
							}
	            			loader.execute(this.getAssets().openFd(trackFile));
						}
						catch (IOException e)
						{
							e.printStackTrace();
							if (infoTask != null)
							{
		    	        		infoTask = null;
		    	        	}
	    	        		pendingItem = null;
            				if (handler != null)
            				{
            					handler.post(new ResetInfoTask(this, item));
            				}
						}
            		}
            		else
            		{
            			RemoteInfoTask loader = new RemoteInfoTask(callback);
                		infoTask = loader;
            			loader.execute(item.getUri());
            		}
    	    	}
    		}
    		else
    		{
				// With no pending item nothing is fetched and TrackInfoErrorTask2 is posted
				// instead.
				if (handler != null)
				{
					handler.post(new TrackInfoErrorTask2(this));
				}
    		}
			break;
		}
	}
	
	/**
	 * Checks the shuffle and repeat submenu entries that match the stored modes each time the menu
	 * is about to show.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
    	MenuItem item = menu.findItem(R.id.shuffle_mode);
    	if (item != null)
    	{
        	SubMenu subMenu = item.getSubMenu();
        	if (subMenu != null)
        	{
        		MenuItem subItem = subMenu.findItem((getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        		if (subItem != null)
        		{
                    subItem.setChecked(true);
        		}
        	}
    	}
    	item = menu.findItem(R.id.repeat_mode);
    	if (item != null)
    	{
        	SubMenu subMenu = item.getSubMenu();
        	if (subMenu != null)
        	{
				int mode = 0;
	    		RepeatMode repeatMode = getRepeatMode();
	    		switch (repeatMode)
	    		{
				case ALL_TRACKS:
					mode = R.id.repeat_mode_all;
					break;

				case ONE_TRACK:
					mode = R.id.repeat_mode_single;
					break;
					
				case OFF:
					mode = R.id.repeat_mode_off;
					break;
					
				default:
					mode = R.id.repeat_mode_off;
					break;
	    		}
	    		
        		MenuItem subItem = subMenu.findItem(mode);
        		if (subItem != null)
        		{
                    subItem.setChecked(true);
        		}
        	}
    	}
	    return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed on restart: status EXPANDED expands again, SAVED
	 * reloads with the 24-hour age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() 
	{
		super.onRestart();

		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio77147_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				startLoadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	/**
	 * Only keeps the list state; onResume applies it once the list is live and clears it.
	 */
	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

        // Restore list position
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Binds the player service with a START intent unless a binding exists or is pending, binds
	 * the cache service and records in pendingRestore whether that bind succeeded, registers the
	 * three receivers if they are not registered yet, and finally refreshes the seek bar from
	 * whatever service state is known.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();

		LifecycleHelper.onStart(this);

		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
        
        if (!serviceBound && !binding)
        {
	       	binding = true;
        	
            //Start and bind to audio player service
        	Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
	    	bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!pendingRestore)
        {
        	pendingRestore = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

        if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
        
        if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77147.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77147.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77147.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77147.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77147.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
        
        refreshSeekBar();
	}

	/**
	 * Undoes onStart: saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache sync, unbinds both services, unregisters the receivers and
	 * drops cached views so they are looked up again later.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		if (playlistExpandable && !Audio77147_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylistState();
		}

		if (infoLoader != null)
		{
			 infoLoader.cancel(true);
			 infoLoader = null;
		}

		if (serviceBound || binding)
        {
        	unbindService(playerConnection);
        	serviceBound = false;
        	binding = false;
        }
        if (pendingRestore)
        {
        	unbindService(cacheConnection);
        	pendingRestore = false;
        }
        
		if (audioServiceReceiver != null)
		{
	    	unregisterReceiver(audioServiceReceiver);
	    	audioServiceReceiver = null;
		}
		
        if (setRingtoneReceiver != null)
		{
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
		}
		
        if (playlistManagerReceiver != null)
		{
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
		}
        
    	trackTitleView = null;
    	seekBar = null;
        hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}
    
    @Override
    protected void onUserLeaveHint() 
    {
    }

	/**
	 * Timer running BlinkTask; the service receiver starts it when playback pauses and stops it on
	 * other states, making timeCurrent visible after each stop, and onDestroy stops it.
	 */
	ProgressTimer actionHandler = new ProgressTimer(new BlinkTask(this));

	/**
	 * Posted by refreshSeekBar to run 1000 ms after a refresh while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater5(this);

}
