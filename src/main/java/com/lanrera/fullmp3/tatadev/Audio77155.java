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

public class Audio77155 extends SherlockListActivity
	implements View.OnClickListener
{
	/**
	 * File name sent with every LOAD, SAVE and EXPAND intent, so all three playlist-manager
	 * actions refer to the same stored playlist.
	 */
	static final private String PLAYLIST_NAME = "Audio77155_playlist.json";

	// Context menu group identifiers
	static final private int CONTEXT_MENU_SET_AS_RINGTONE = 1;
	/**
	 * Each group id is paired with an item id that carries the list position, and
	 * onContextItemSelected switches on the group.
	 */
	static final private int CONTEXT_MENU_SET_AS_NOTIFICATION = 2;
	static final private int CONTEXT_MENU_SET_AS_ALARM = 3;
	static final private int CONTEXT_MENU_SHARE = 4;
	static final private int CONTEXT_MENU_TRACK_INFO = 6;
	static final private int CONTEXT_MENU_CACHE_FILE_AND_PLAY = 11;
	static final private int CONTEXT_MENU_CACHE_FILE = 12;
	static final private int CONTEXT_MENU_STOP_CACHING = 13;
	static final private int CONTEXT_MENU_PLAY = 14;
	static final private int CONTEXT_MENU_RESUME = 15;
	static final private int CONTEXT_MENU_PAUSE = 16;
	static final private int CONTEXT_MENU_STOP = 17;
	static final private int CONTEXT_MENU_RESET_POSITION = 18;
	static final private int CONTEXT_MENU_DELETE_CACHED_FILE = 19;

	// Dialog ID's
	static final private int ABOUT_DIALOG = 0;
	/**
	 * Ids passed to showDialog: onCreateDialog builds each dialog once, and onPrepareDialog
	 * refreshes it every time it is shown again.
	 */
	static final private int TRACK_INFO_DIALOG = 2;
	static final private int PROGRESS_DIALOG = 3;

	/**
	 * Shared by every instance; onCreate asks it whether the action bar's home button acts as "up"
	 * for the "list" screen.
	 */
	static private HomeUpHelper sStyleHelper = new HomeUpHelper();
	static private boolean sEnabled = true;

	/**
	 * -1 means the theme has not been resolved yet; onCreate reads it from ThemeHelper only while
	 * it is still -1.
	 */
	int themeId = -1;
	/**
	 * The activity's own playlist, which can differ from the service's; isServicePlayingPlaylist
	 * and the context actions compare them with matches() before sending commands.
	 */
	Playlist playlist;
	/**
	 * Last text passed to setTrackTitle; it is saved under "StatusText" and reapplied to the title
	 * view in onCreate.
	 */
	String statusText;
	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, so a new shuffle or repeat message updates the existing Toast
	 * rather than creating another one.
	 */
	private Toast toast = null;
	/**
	 * Null whenever no service is attached; onDestroy clears it, and each use in this class checks
	 * it for null first.
	 */
	AudioService audioService;
	/**
	 * When null, the cache actions fall back to sending intents to AudioCacheService; only
	 * stop-caching needs the live connection.
	 */
	AudioCacheService cacheService;
	/**
	 * The trackInfo strings hold the last loaded track info; onPrepareDialog copies them into the
	 * info dialog and onSaveInstanceState keeps them across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog's scroll view, read from the live view on save and reset
	 * through resetTrackInfoScrollY.
	 */
	int trackInfoScrollY;
	/**
	 * True while the info dialog's values are ready; onPrepareDialog fills the dialog's views only
	 * in that case.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is requested: set before PROGRESS_DIALOG is shown, read when that dialog is
	 * prepared, and saved so the request survives recreation.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info loader, kept so onDestroy can cancel it.
	 */
	InfoTask trackInfoTask;
	PlaylistLoader pendingLoader;

	/**
	 * At most one cache pass exists at a time: resetCacheState cancels the previous one and onStop
	 * cancels the current one.
	 */
	private CacheSyncTaskOne cacheSyncTask;
	private View trackInfoView;
	/**
	 * serviceConnected and bindPending together describe the audio-service binding; onStop unbinds
	 * when either is true, so a bind still in progress is released too.
	 */
	boolean serviceConnected = false;
	boolean needsPlaylistSync;
	private boolean bindPending = false;
	/**
	 * Return value of bindService for the cache service; onStop unbinds only when it is true.
	 */
	boolean serviceBoundFlag;
	/**
	 * List scroll state taken in onRestoreInstanceState, applied once in onResume and then
	 * dropped.
	 */
	private Parcelable savedListState;
	/**
	 * These four flags gate both the context-menu entries and the matching actions; all start true
	 * and nothing in this class changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Chooses between wiring the share action provider and removing the share item in
	 * onCreateOptionsMenu.
	 */
	private boolean showShareAction = true;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Display rotation taken in onCreate, or -1 if no display was returned.
	 */
	private int rotation = -1;
	boolean blinkVisible = false;
	/**
	 * Each receiver field is non-null exactly while registered: onStart registers only when null,
	 * and onStop unregisters and nulls it.
	 */
	private Audio77155AudioServiceReceiver audioServiceReceiver;
	private Audio77155SetRingtoneReceiver ringtoneReceiver;
	private Audio77155PlaylistManagerReceiver playlistReceiver;

	/**
	 * The no-argument Handler is bound to the thread that creates the activity, so runnables
	 * posted from onPrepareDialog run on that thread after the current call returns.
	 */
	final private Handler handler = new Handler();
	
	/**
	 * Its drawables are released in onDestroy.
	 */
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView currentTimeView;
	SeekBar seekBar;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * Request to show the refresh spinner once the refresh menu item exists; it is saved in the
	 * bundle so a recreated activity restores the spinner.
	 */
	private boolean showProgress;
	/**
	 * Keeps the refresh item in the options menu; it is set whenever the playlist is expandable.
	 */
	private boolean needsRefreshAction;
	/**
	 * Null when the options menu has not been created or has no refresh item, in which case
	 * showExpandProgress only records the request.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Whether the playlist comes from the playlist manager rather than being built directly; it
	 * controls loading in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Added to list positions to get playlist indices and subtracted again for setSelection; it is
	 * private, nothing here assigns it, so it stays 0 and positions equal indices.
	 */
	private int listOffset;

	/**
	 * Connection objects hold the activity so they can reach it when the services connect.
	 */
	private ServiceConnection audioServiceConnection = new RadioServiceConnection(Audio77155.this);
	private ServiceConnection cacheServiceConnection = new RadioCacheServiceConnection(Audio77155.this);
	/**
	 * Timer that drives the blinking of the current-time view; startTimeBlink and stopTimeBlink
	 * start and stop it.
	 */
	ProgressTimer delayedVisibility = new ProgressTimer(new RadioControlsBlinkTask(this));
	/**
	 * Posted on the seek bar one second after refreshSeekBar when the service is playing.
	 */
	Runnable progressUpdater = new RadioProgressUpdateTask(this);

	// Utility method for constructing the "Now Playing" text to be
	// sent to the share provider.
	private String buildNowPlayingText(AudioItem audioItem)
	{
		// Builds the share text from an item: the title plus a parenthesised list of album, artist
		// and year, each only if non-empty; for example title "Song", album "A", no artist, year
		// "2001" gives "Song (A, 2001)". A shared URI is appended after a space, and the whole is
		// wrapped in the listening_to string; a null item gives "".
		String nowPlayingText = "";

		if (audioItem == null)
		{
			// Leave track string empty
		}
		else if (audioItem.getTitle() == null || audioItem.getTitle().length() <= 0)
		{
			// With no title the URI is used on its own, without the metadata or the shared-URI
			// suffix.
			String title = audioItem.getUri();
			nowPlayingText = (title != null && title.length() > 0)? audioItem.getUri(): "";
		}
		else
		{
			nowPlayingText = audioItem.getTitle();

			String album = audioItem.getAlbum();
			String artist = audioItem.getArtist();
			String year = audioItem.getYear();
			boolean hasAlbum = album != null && album.length() > 0;
			boolean hasArtist = artist != null && artist.length() > 0;
			boolean hasYear = year != null && year.length() > 0;
			// The parentheses are added only when at least one of album, artist or year is
			// present, and the commas go only between present parts.
			if (hasAlbum || hasArtist || hasYear)
			{
				nowPlayingText += " (";
				if (hasAlbum)
				{
					nowPlayingText += album;
					if (hasArtist)
					{
						nowPlayingText += ", " + artist;
					}
					if (hasYear)
					{
						nowPlayingText += ", " + year;
					}
				}
				else if (hasArtist)
				{
					nowPlayingText += artist;
					if (hasYear)
					{
						nowPlayingText += ", " + year;
					}
				}
				else if (hasYear)
				{
					nowPlayingText += year;
				}
				nowPlayingText += ")";
			}
			// A shared URI follows the title text after a single space.
			if (audioItem.isUriShared())
			{
				if (nowPlayingText.length() > 0)
				{
					nowPlayingText += " ";
				}
				nowPlayingText += audioItem.getUri();
			}
		}

		// An empty text returns "" rather than a formatted string, so callers can detect it and
		// substitute their own fallback.
		return (nowPlayingText.length() > 0)? getString(R.string.listening_to, nowPlayingText): "";
	}

	private void startSetRingtone(int position, int type)
	{
		// Checks run in order: external storage mounted, a playlist present, a valid index, not a
		// live stream, and telephony when the type is a ringtone; the first failed check shows a
		// long toast and no service is started.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state))
		{	
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), 
					Toast.LENGTH_LONG).show();
		}
		else if (playlist != null)
		{
			// An out-of-range position yields null and leads to the "could not get selected item"
			// toast rather than an exception.
			AudioItem audioItem = (playlist.isValidIndex(position))? 
					playlist.getItem(position):
					null;
			if (audioItem != null)
			{
				if (audioItem.getTrackType().isLiveStream())
				{
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), 
							Toast.LENGTH_LONG).show();
				}
				else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
				{
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				}
				else
				{
					// The work is handed to SetRingtoneService with the item, the playlist folder
					// and the ringtone type; its outcome comes back as the RINGTONE_SET or ERROR
					// broadcasts registered in onStart.
					Intent serviceIntent = new Intent(this, SetRingtoneService.class);
					serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM".intern(), audioItem);
					serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER".intern(), playlist.getFolder());
					serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE".intern(), type);
					startService(serviceIntent);
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, 
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, R.string.error_no_playlist, 
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The lifecycle helper runs before super, which can finish the activity.
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(final View view)
	{
		// Every button and indicator is wired to this listener in onCreate, so the branch is
		// chosen from the view id.
		if (view != null)
		{
			int viewId = view.getId();
			if (viewId == R.id.play)
			{	
				// The activity's playlist is given to the service before the play intent, so the
				// service plays this list starting at its current index, or at 0 when there is no
				// playlist.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX".intern(), (playlist != null)? playlist.getCurrentIndex(): 0);
					// Player type 0 is the same value sent with the bind intent in onStart.
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE".intern(), 0);
					startService(intent);
				}
			}
			else if (viewId == R.id.pause)
			{
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.stop)
			{
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.prev)
			{
				// When the service holds this playlist the service moves the track; otherwise only
				// the local current index moves and the adapter redraws, changing which track will
				// play next without starting playback.
				if (isServicePlayingPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else
				{
					// Move back the index of the track we will play
					if (playlist != null)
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
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.next)
			{
				if (isServicePlayingPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else
				{
					// Advance the index of the track we will play
					if (playlist != null)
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
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				// Only SEQUENTIAL switches to SHUFFLE; any other mode switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
				{
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				// Each tap advances the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
				// toast naming the new mode.
				RepeatMode mode = getRepeatMode();
				switch (mode)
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

					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		// The item id holds the list position of the long-pressed row, and the group id chooses
		// the action.
		boolean handled = false;
		// These are all based on the position of the item selected in the list
		int menuID = item.getItemId();
		if (menuID != -1)
		{
			// Turns the list position into a playlist index; with listOffset 0, row 3 acts on
			// track 3.
			menuID += listOffset;
			switch (item.getGroupId())
			{
				case CONTEXT_MENU_SET_AS_RINGTONE:
					// The action is marked handled even when disabled, so a disabled entry never
					// reaches super.
					if (ringtoneEnabled)
					{
						startSetRingtone(menuID, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;

				case CONTEXT_MENU_SET_AS_NOTIFICATION:
					if (notificationEnabled)
					{   
						startSetRingtone(menuID, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;

				case CONTEXT_MENU_SET_AS_ALARM:
					if (alarmEnabled)
					{
						startSetRingtone(menuID, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;

				case CONTEXT_MENU_SHARE:
					if (shareEnabled)
					{
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(menuID);
							if (audioItem != null)
							{
								String nowPlayingText = buildNowPlayingText(audioItem);
								// An item with neither title nor URI falls back to the activity
								// title as the shared text.
								if (nowPlayingText.length() == 0)
								{
									nowPlayingText = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, 
									Toast.LENGTH_LONG).show();
						}

						if (intent != null)
						{
							startActivity(intent);
						}
					}
					handled = true;
					break;

				case CONTEXT_MENU_PLAY:
					playTrack(menuID);
					handled = true;
					break;

				case CONTEXT_MENU_RESUME:
					playTrack(menuID);
					handled = true;
					break;

				case CONTEXT_MENU_PAUSE:
					// Pause and stop act only when the service holds this playlist and the chosen
					// row is its current track; auto-advance is turned off before the command is
					// sent.
					if (audioService != null &&
					playlist != null &&
					playlist.matches(audioService.getPlaylist()) && 
					playlist.isCurrentIndex(menuID))
					{
						audioService.refresh();
						audioService.setAutoAdvance(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					handled = true;
					break;

				case CONTEXT_MENU_STOP:
					if (audioService != null &&
					playlist != null &&
					playlist.matches(audioService.getPlaylist()) && 
					playlist.isCurrentIndex(menuID))
					{
						audioService.refresh();
						audioService.setAutoAdvance(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					handled = true;
					break;

				// The request only records the item and opens the progress dialog; onPrepareDialog
				// then starts the matching loader.
				case CONTEXT_MENU_TRACK_INFO:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(menuID);
						if (audioItem != null)
						{
							if (audioItem.getTrackType().isLiveStream())
							{
								pendingTrackInfoItem = audioItem;
	
								// Show a progress indicator dialog
								showDialog(PROGRESS_DIALOG);
							}
							else
							{
								pendingTrackInfoItem = audioItem;
									
								// Show a progress indicator dialog
								showDialog(PROGRESS_DIALOG);
							}
						}
					}
					handled = true;
					break;

				case CONTEXT_MENU_CACHE_FILE_AND_PLAY:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(menuID);
						if (audioItem != null)
						{
							// Only downloadable items that are not live streams are cached; with
							// the cache service connected the download call is made directly,
							// otherwise the same request goes out as an intent whose AUTOPLAY
							// extra carries the same true value.
							if (audioItem.isDownloadable())
							{
								if (!audioItem.getTrackType().isLiveStream())
								{
									if (cacheService != null)
									{
										// If we're already connected, send command directly
										cacheService.download(audioItem.getUri(), false, true);
									}
									else
									{
										// If not connected, send start command via Intent
										Intent cacheIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD".intern(), 
												null, getApplicationContext(), AudioCacheService.class);
										cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI".intern(), audioItem.getUri());
										cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY".intern(), true);
										startService(cacheIntent);
									}
								}
							}
						}
					}
					handled = true;
					break;

				case CONTEXT_MENU_CACHE_FILE:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(menuID);
						if (audioItem != null)
						{
							// Same path as cache-and-play, with false in the third argument and in
							// the AUTOPLAY extra.
							if (audioItem.isDownloadable())
							{
								if (!audioItem.getTrackType().isLiveStream())
								{
									if (cacheService != null)
									{
										// If we're already connected, send command directly
										cacheService.download(audioItem.getUri(), false, false);
									}
									else
									{
										// If not connected, send start command via Intent
										Intent cacheIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD".intern(), 
												null, getApplicationContext(), AudioCacheService.class);
										cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI".intern(), audioItem.getUri());
										cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY".intern(), false);
										startService(cacheIntent);
									}
								}
							}
						}
					}
					handled = true;
					break;

				case CONTEXT_MENU_STOP_CACHING:
					// Stopping a download needs the connected cache service; there is no intent
					// fallback.
					if (playlist != null && cacheService != null)
					{
						AudioItem audioItem = playlist.getItem(menuID);
						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					handled = true;
					break;

				case CONTEXT_MENU_DELETE_CACHED_FILE:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(menuID);
						if (audioItem != null)
						{
							// Deleting uses a direct call when connected and a DELETE intent
							// otherwise.
							if (cacheService != null)
							{
								// If we're already connected, send command directly
								cacheService.deleteCachedFile(audioItem.getUri());
							}
							else
							{
								// If not connected, send delete command via Intent
								Intent cacheIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE".intern(), 
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI".intern(), audioItem.getUri());
								startService(cacheIntent);
							}
						}
					}
					handled = true;
					break;

				case CONTEXT_MENU_RESET_POSITION:
					// When the row is the service's current track of this playlist, playback seeks
					// to 0 and the cached progress is reset; for any other row only the cached
					// progress is reset, and only with the cache service connected. The list
					// redraws only when one of these changed something.
					if (audioService != null &&
					playlist != null)
					{
						boolean changed = false;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(menuID))
						{
							audioService.refresh();
							audioService.setAutoAdvance(false);
						
							// Reset the seek position of the track that is playing
							audioService.seekTo(0);

							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getUri(menuID), 0);
							}

							changed = true;
						}
						else if (cacheService != null)
						{
							cacheService.setProgress(playlist.getUri(menuID), 0);
					
							changed = true;
						}

						if (changed)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;

				default:
					break;
			}
		}
		// Only unhandled groups, or an item id of -1, reach the superclass.
		if (!handled)
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	// Basic Player Methods
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// Called when the activity is first created. 
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; with NO_ID as the inflated id the
		// inflated view keeps the id from its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View tempView = stub.inflate();
			// If nothing was inflated the stub is hidden so it takes no space.
			if (tempView == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView headerTextView = (TextView) tempView.findViewById(R.id.track_title);
				if (headerTextView != null)
				{
					try
					{
						// A color that fails to parse leaves the title with its layout color.
						headerTextView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (final IllegalArgumentException e)
					{
						// Keep the default text color
					}
				}
			}
		}
		// Buttons are looked up only when not yet cached, the same lazy lookup used by
		// updatePlayPauseButtons.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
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
		View boxView = findViewById(R.id.indicator_shuffle_box);
		if (boxView != null) {
			boxView.setOnClickListener(this);
		}
		boxView = findViewById(R.id.indicator_repeat_box);
		if (boxView != null)
		{
			boxView.setOnClickListener(this);
		}

		if (themeId == -1)
		{
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ThemeHelper.setupActionBar(actionBar, false, sStyleHelper.shouldUseHomeAsUp(this, "list"));

			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		// Append track listings to view
		ListView listView = getListView();
		// Registering the list makes a long press call onCreateContextMenu.
		registerForContextMenu(listView);

		// Semi-transparent frosting behind the list
		View view = findViewById(R.id.background_frosting);
		if (view != null)
		{
			view.setBackgroundColor(0x7f333333);
		}

		// If we're returning from a previous state, retrieve last view state
		// or track info being loaded (if any)
		boolean restoringTrackInfo;
		// A saved pending item or a visible info dialog both count as restoring track info, which
		// changes the playlist load's maximum age below.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo".intern());
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo".intern());
			restoringTrackInfo = (pendingTrackInfoItem != null)? true: showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle".intern());
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum".intern());
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist".intern());
			trackInfoYear = savedInstanceState.getString("TrackInfoYear".intern());
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast".intern());
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription".intern());
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY".intern(), 0);
			statusText = savedInstanceState.getString("StatusText".intern());
			if (statusText != null)
			{
				// Puts the saved status text back into the title view right away.
				setTrackTitle(statusText);
			}
			showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady".intern());
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction".intern());
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable".intern());
		}
		else
		{
			restoringTrackInfo = false;
		}

		// Starts false; this method never sets it to true.
		needsPlaylistSync = false;

		// While the manager is not loading or expanding: an expandable playlist is loaded asynchronously,
		// and any other playlist is built here from the resource arrays and shown immediately.
		if (!Audio77155_PlaylistManager.isLoading(this))
		{
			// An expandable playlist is fetched through loadPlaylist and shown later; any other is
			// built from the resource arrays and shown at once.
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio77155_track_types, R.array.Audio77155_track_files);
			if (playlistIsExpandable)
			{
				// Always show refresh option
				needsRefreshAction = true;
				// 86400000 ms is 24 hours; while track info is being restored the load is sent
				// with 0 instead.
				long maxAgeMilliseconds = (!showingTrackInfo && !restoringTrackInfo)? 86400000L: 0L;
				loadPlaylist(maxAgeMilliseconds);
			}
			else
			{
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
					.setFolder("Audio77155/playlist_510450_442089_77155".intern())
					.setTracks(this, R.array.Audio77155_track_files, R.array.Audio77155_track_titles, R.array.Audio77155_track_descriptions, R.array.Audio77155_track_types)
					.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setClassName(getClass().getName())
					.build();
				// The adapter is set now because the playlist already exists.
				updateListView(listView);
			}
		}
		else
		{
			// While the manager is still loading, a fresh start recomputes the flags, but a
			// restored start keeps the bundle values read above.
			if (savedInstanceState == null)
			{
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio77155_track_types, R.array.Audio77155_track_files);
				needsRefreshAction = playlistIsExpandable;
			}

			// An expansion already under way gets its spinner back.
			if (Audio77155_PlaylistManager.isExpanding(this))
			{
				showExpandProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ServiceHelper.initialize(this);

		// Captures the display rotation at creation time.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo)
	{
		// Entries are added only for a valid index; the item id stores the list position, and
		// onContextItemSelected adds listOffset back.
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int menuID = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(menuID))
		{
			AudioItem audioItem = playlist.getItem(menuID);
			// The track info entry and the track's title as header need a non-null item; otherwise
			// a generic header is used.
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs telephony, matching the check in startSetRingtone; the
			// other entries depend only on their flags.
			if (ringtoneEnabled &&hasTelephony())
			{
				menu.add(CONTEXT_MENU_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(CONTEXT_MENU_SET_AS_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(CONTEXT_MENU_SET_AS_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		// The platform calls this once per id; later showDialog calls reuse the dialog and only
		// onPrepareDialog runs.
		Dialog dialog = null;

		switch (id)
		{
			case ABOUT_DIALOG:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;

			case TRACK_INFO_DIALOG:
				// Haven't created it yet
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
				// its child views.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(Audio77155.this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogDismissFlagOne(this))
					.setOnCancelListener(new DialogCancelFlagOne(this))
					.create();
				break;

			case PROGRESS_DIALOG:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes to CancelTaskOnCancelOne with the activity.
				progressDialog.setOnCancelListener(new CancelTaskOnCancelOne(this));
				dialog = progressDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// Build order: the audio menu, then the share provider or the removal of the share item,
		// then the default menu, then keeping or removing refresh.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null)
				{
					// Share history is stored under this file name.
					actionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once here, so the provider's text reflects the
					// track at menu creation; the share case in onOptionsItemSelected builds a
					// fresh one.
					Intent intent = createShareIntent();
					actionProvider.setShareIntent(intent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needsRefreshAction)
		{
			// Save the reference to the "Refresh" icon for animating when refreshing
			refreshMenuItem = menu.findItem(R.id.refresh);
			// If we're creating because of rotation, etc., restore state
			if (showProgress)
			{
				// A spinner requested before the menu existed is applied now.
				showExpandProgress();
			}
		}
		else
		{
			refreshMenuItem = null;

			// Without a refresh action the reference is dropped and the item removed, so later
			// spinner requests only set showProgress.
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// The lifecycle helper runs before super.onDestroy.
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		// If we're loading the track info, cancel it since the dialog is gone
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		// Stops the blink timer so it does not keep running after the activity is gone.
		delayedVisibility.stop();
		audioService = null;

		// The drawables are detached from the background view before the reference is dropped.
		if (backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		// Only a non-negative playlist index is played; with offset 0 every row qualifies.
		if (position + listOffset >= 0)
		{
			playTrack(position + listOffset);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Starts true; cases that should continue to ThemeHelper and super set it to false.
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			case R.id.refresh:
				// The list scroll position is saved before the expansion replaces the list
				// contents.
				savePlaylistPosition();
				expandPlaylist();
				break;

			case R.id.share:
				Intent intent = createShareIntent();
				startActivity(intent);
				break;

			case R.id.shuffle_mode_off:
				// The mode changes but handled stays false, so the item is still offered to
				// ThemeHelper and then super.
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				handled = false;
				break;

			case R.id.repeat_mode_off:
				// Repeat choices apply only with a playlist; without one the item passes on
				// unhandled.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
				}
				else
				{
					handled = false;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else
				{
					handled = false;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else
				{
					handled = false;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService service = audioService;
					// Scrolls only when the service has a current track, holds this playlist and
					// that index is valid; the break skips the toast below.
					if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
							&& playlist.isValidIndex(playlist.getCurrentIndex()))
					{
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, 
						Toast.LENGTH_LONG).show();
				break;

			default:
				handled = false;
				break;
		}

		if (!handled)
		{
			// Unhandled items go to ThemeHelper first and then to the superclass.
			handled = ThemeHelper.onOptionsItemSelected(this, item);
			if (!handled)
			{
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);

		super.onPause();

		// Saved on every pause so updateListView can restore the same rows.
		savePlaylistPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG)
		{
			// If the info task completed, fill in the values
			if (showingTrackInfo && trackInfoView != null)
			{
				// Fill in values
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				// The title row always shows, using a placeholder when the title is empty.
				if (titleText != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleText.setText(trackInfoTitle);
					}
					else
					{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist, album, year, shoutcast and description each follow the same rule:
				// heading, divider and text are all shown when the value is non-empty and all set
				// to GONE otherwise.
				View labelView = trackInfoView.findViewById(R.id.artist_heading);
				View dividerView = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (labelView != null)
					{
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null)
					{
						dividerView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
					{	
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null)
					{
						dividerView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				labelView = trackInfoView.findViewById(R.id.album_heading);
				dividerView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (labelView != null)
					{
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null)
					{
						dividerView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
					{	
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null)
					{
						dividerView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				labelView = trackInfoView.findViewById(R.id.year_heading);
				dividerView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (labelView != null)
					{
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null)
					{
						dividerView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
					{	
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null)
					{
						dividerView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
				dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (labelView != null)
					{
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null)
					{
						dividerView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
					{	
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null)
					{
						dividerView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				labelView = trackInfoView.findViewById(R.id.description_heading);
				dividerView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (labelView != null)
					{
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null)
					{
						dividerView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// Posting the scroll lets the offset be applied after the dialog has laid
						// out its text.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							scrollView.post(new ScrollToOffsetTaskOne(this, scrollView));
						}
					}
				}
				else
				{
					if (labelView != null)
					{	
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null)
					{
						dividerView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == PROGRESS_DIALOG)
		{
			// Start up the loader for the selected play list track
			if (pendingTrackInfoItem != null)
			{
				// A loader starts every time the progress dialog is prepared. Live streams use
				// StreamInfoTask on the URL, assets use MetadataLoadTask on an asset descriptor, and
				// anything else uses RemoteInfoTask on the path. trackInfoTask keeps the running
				// task so onDestroy can cancel it.
				AudioItem audioItem = pendingTrackInfoItem;
				if (audioItem.getTrackType().isLiveStream())
				{
					pendingTrackInfoItem = audioItem;
					StreamInfoLoadedHandler callback = new StreamInfoLoadedHandler(this, audioItem);
					StreamInfoTask liveTask = new StreamInfoTask(callback);
					trackInfoTask = liveTask;
					liveTask.execute(new String[]{audioItem.getUri()});
				}
				else
				{
					pendingTrackInfoItem = audioItem;
					TrackInfoCallbackOne callback = new TrackInfoCallbackOne(this, audioItem);
					if (audioItem.isAsset())
					{
						MetadataLoadTask artLoader = new MetadataLoadTask(callback);
						trackInfoTask = artLoader;
						try
						{
							String fileName = audioItem.getUri();
							// Asset names are relative to the playlist folder, or to the fixed
							// folder string when there is no playlist; a name "a.mp3" in folder
							// "f" opens "f/a.mp3".
							String folder = playlist != null ? playlist.getFolder() : "Audio77155/playlist_510450_442089_77155";
							if (folder != null && !"".equals(folder))
							{
								fileName = folder + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							artLoader.execute(new AssetFileDescriptor[]{afd});
						}
						catch (final IOException e)
						{
							// When the asset cannot be opened the task and pending item are
							// cleared, and ShowTrackInfoTaskOne is posted with the item.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null)
							{
								handler.post(new ShowTrackInfoTaskOne(this, audioItem));
							}
						}
					}
					else
					{
						RemoteInfoTask fileLoader = new RemoteInfoTask(callback);
						trackInfoTask = fileLoader;
						fileLoader.execute(new String[]{(audioItem.getUri())});
					}
				}
			}
			else if (handler != null)
			{
				// With no pending item a toast runnable is posted instead of starting a loader.
				handler.post(new UnableTrackInfoToastOne(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		// Checks the submenu entry that matches the stored shuffle mode.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				PlayOrder mode = getPlaylistMode();
				menuItem = subMenu.findItem((mode == PlayOrder.SEQUENTIAL)? R.id.shuffle_mode_off: R.id.shuffle_mode_on);
				if (menuItem != null)
				{
					menuItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				// Maps each repeat mode to its submenu entry; any other value checks "off".
				RepeatMode mode = getRepeatMode();
				int which;
				switch (mode)
				{
					case OFF:
						which = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						which = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						which = R.id.repeat_mode_all;
						break;
					default:
						which = R.id.repeat_mode_off;
						break;
				}
				menuItem = subMenu.findItem(which);
				if (menuItem != null)
				{
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only an expandable playlist is refreshed: EXPANDED status expands again, SAVED reloads
		// with the 24-hour maximum age, and any other status leaves the playlist as it is.
		if (playlistIsExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio77155_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedState)
	{
		super.onRestoreInstanceState(savedState);

		// Held until onResume, which applies it to the list once.
		savedListState = savedState.getParcelable("listState".intern());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Applied once and cleared so a later resume does not jump back.
		if (savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleHelper.onResume(this);

	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the configuration is being retained; onPause sets it back to false.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedState)
	{
		super.onSaveInstanceState(savedState);

		// Kept in the field as well as in the bundle.
		savedListState = getListView().onSaveInstanceState();
		savedState.putParcelable("listState".intern(), savedListState);

		// Written only when non-null, so onCreate reads null and treats it as no pending request.
		if (pendingTrackInfoItem != null)
		{
			savedState.putParcelable("GettingTrackInfo".intern(), pendingTrackInfoItem);
		}

		savedState.putBoolean("ShowingTrackInfo".intern(), showingTrackInfo);
		// The scroll offset is read from the live view only while the info dialog is showing;
		// otherwise the key is not written and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				savedState.putInt("TrackInfoScrollY".intern(), trackInfoScrollY);
			}
		}
		savedState.putString("TrackInfoTitle".intern(), trackInfoTitle);
		savedState.putString("TrackInfoAlbum".intern(), trackInfoAlbum);
		savedState.putString("TrackInfoArtist".intern(), trackInfoArtist);
		savedState.putString("TrackInfoYear".intern(), trackInfoYear);
		savedState.putString("TrackInfoShoutcast".intern(), trackInfoShoutcast);
		savedState.putString("TrackInfoDescription".intern(), trackInfoDescription);
		savedState.putBoolean("StartProgressWhenActionReady".intern(), showProgress);
		savedState.putBoolean("NeedRefreshAction".intern(), needsRefreshAction);
		savedState.putBoolean("PlaylistIsExpandable".intern(), playlistIsExpandable);
		savedState.putString("StatusText".intern(), statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onStart(this);

		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);
		
		// The player type is reread from preferences on every start.
		streamType = PodcastPreferences.getPlayerType(this);
		// A bind is started only when none is connected or in progress; BIND_AUTO_CREATE creates
		// the service if it is not running.
		if (serviceConnected == false && bindPending == false)
		{
			bindPending = true;
			Intent intent = new Intent(
				"com.lanrera.fullmp3.tatadev.audio.action.START".intern(),
				null,
				this,
				AudioService.class);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE".intern(), 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache bind result is kept so onStop unbinds only a binding that was made.
		if (serviceBoundFlag == false)
		{
			serviceBoundFlag = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null, so repeated starts never
		// register twice; onStop releases all three.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".intern());
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".intern());
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".intern());
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".intern());
			filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR".intern());
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio77155AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".intern());
			filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".intern());
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio77155SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.PLAYLIST_LOADED".intern());
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".intern());
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.PLAYLIST_SAVED".intern());
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.PLAYLIST_EXPANDED".intern());
			filter.addAction("com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.broadcast.ERROR".intern());
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio77155PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Brings the seek bar and buttons up to date with whatever the service already reports.
		refreshSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving.
		if (playlistIsExpandable && !Audio77155_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}

		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Releasing the binding resets both flags so the next onStart binds again.
		if (serviceConnected || bindPending)
		{
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindPending = false;
		}
		if (serviceBoundFlag)
		{
			unbindService(cacheServiceConnection);
			serviceBoundFlag = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Dropping these references makes the next refresh look the views up again and reapply the
		// now-playing title.
		trackTitleView = null;
		seekBar = null;

		// Clears the spinner and any pending spinner request.
		hideExpandProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	private boolean hasTelephony()
	{
		// PHONE_TYPE_NONE means no telephony; a null manager is counted as telephony present.
		boolean result = false;
		
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			result = true;
		}
		
		return result;
	}

	private Intent createShareIntent()
	{
		// Text sources in order: the service's now-playing text, skipped when it equals the
		// no_track string, plus the current URI when it is shared; otherwise the local current
		// item; otherwise the activity title. For example, service text "X" with an unshared URI
		// gives the listening_to string for "X".
		String nowPlayingText = "";
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String name = audioService.getNowPlayingText();
			if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track)))
			{
				nowPlayingText = getString(R.string.listening_to, name);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShared())
			{
				if (nowPlayingText.length() > 0)
				{
					nowPlayingText += " ";
				}
				nowPlayingText += audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem audioItem = playlist.getCurrentItem();
			nowPlayingText = buildNowPlayingText(audioItem);
		}
		if (nowPlayingText.length() == 0)
		{
			nowPlayingText = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}

	private void loadPlaylist(final long maxAgeMilliseconds)
	{
		// The manager's answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
		// both in the filter registered in onStart.
		Intent serviceIntent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.action.LOAD".intern(), 
				null, 
				Audio77155.this, 
				Audio77155_PlaylistManager.class);
		serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME".intern(), PLAYLIST_NAME);
        serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS".intern(), maxAgeMilliseconds);
		startService(serviceIntent);
	}

	private void updateListView(final ListView listView)
	{
		// Does nothing without a list view.
		if (listView != null)
		{
			// Feed playlist to ListView
			if (getListAdapter() == null)
			{
				// The adapter is created once; later calls swap the playlist inside it.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77155));
			}
			else
			{
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null)
				{
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Scroll list to saved position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// Restores the first visible row and its pixel offset saved by savePlaylistPosition,
			// defaulting to the top row at offset 0.
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Sync runs once: an idle service starts the first track, an active service holding a
			// different playlist restarts from the first track, and any other case is left alone.
			if (needsPlaylistSync && playlist != null && audioService != null)
			{
				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle())
				{
					playTrack(0);
				}
				else if (audioService.isActive())
				{
					// Start over if the service holds another playlist
					if (isSamePlaylist == false)
					{
						playTrack(0);
					}
				}
				
				needsPlaylistSync = false;
			}
		}
	}
	
	private void updateShuffleIndicator(final PlayOrder playlistMode)
	{
		// Any mode other than SHUFFLE shows the "off" icon.
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null)
		{
			switch (playlistMode)
			{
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

	private void setPlaylistMode(final PlayOrder playlistMode, final String text)
	{
		// The local playlist is reordered first so the check below can compare the service's order
		// with it.
		if (playlist != null)
		{
			playlist.setPlayOrder(playlistMode);
			
			if (playlistMode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = (audioService != null)? 
				audioService.getPlaylist(): 
				null;
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(playlistMode);
			
			if (playlistMode == PlayOrder.SHUFFLE && 
				(playlist == null || servicePlaylist.hasSameOrder(playlist) == false))
			{
				// Shuffle the service's playlist unless it has the same order as ours
				servicePlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(playlistMode);

		// Stored in the same preferences file that getPlaylistMode reads, and commit writes it
		// before returning.
		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
				prefsEditor.commit();
			}
		}
		
		// Menu paths pass null, so only the indicator taps produce a toast.
		if (text != null && text.length() > 0)
		{
			showToast(text);
		}
	}

	private void updateRepeatIndicator(final RepeatMode repeatMode)
	{
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null)
		{
			switch (repeatMode)
			{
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

	private void setRepeatMode(final RepeatMode repeatMode, final String text)
	{
		// Applied to the service and the local playlist independently, then persisted for
		// getRepeatMode.
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}
		
		if (text != null && text.length() > 0)
		{
			showToast(text);
		}
	}

	private void showToast(final String message)
	{
		// Empty or null messages are ignored.
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// Pause shows only while playing and while the service holds this playlist; in every other
		// case play shows, so exactly one of the two is visible.
		boolean visible = isPlaying && isServicePlayingPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (visible)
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
			if (visible)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void playTrack(final int index)
	{
		// The local current index is set first so the playlist handed to the service already
		// points at the chosen track.
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		// The item is read from the adapter at the same index passed in.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoAdvance(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX".intern(), index);
				startService(intent);
				// Dropping the title view makes refreshSeekBar set the new now-playing title.
				trackTitleView = null; 
				// Without a live connection the play intent is reused to bind; otherwise the seek
				// bar refreshes now.
				if (!serviceConnected)
				{
					bindPending = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					refreshSeekBar();
				}
			}
		}
	}

	private void setTotalTime(final String timeText)
	{
		// The view is looked up once and cached.
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(timeText);
		}
	}

	private String getTypeName(final int type)
	{
		String name;

		// Only the three RingtoneManager types are accepted; any other value throws.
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

	private void setCurrentTime(final String timeText)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(timeText);
		}
	}

	final void setTrackTitle(final String title)
	{
		// The text is stored even when the view is missing, so it can still be saved and restored.
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	final void expandPlaylist()
	{
		// Unlike onCreate, the builder gets no tracks; the resource array ids go to the manager,
		// which is asked to save after expanding.
		Intent serviceIntent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.action.EXPAND".intern(), 
				null, 
				getApplicationContext(), 
				Audio77155_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist pendingPlaylist = expander
			.setFolder("Audio77155/playlist_510450_442089_77155".intern())
			.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setClassName(getClass().getName())
			.build();
		if (pendingPlaylist != null)
		{
			// The shell playlist is handed over through the static setter rather than in the
			// intent.
			Audio77155_PlaylistManager.setCurrentPlaylist(pendingPlaylist);
			serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID".intern(), R.array.Audio77155_track_files);
			serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID".intern(), R.array.Audio77155_track_titles);
			serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID".intern(), R.array.Audio77155_track_descriptions);
			serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID".intern(), R.array.Audio77155_track_types);
			serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME".intern(), PLAYLIST_NAME);
			serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING".intern(), true);
			startService(serviceIntent);
			
			showExpandProgress();
		}
		else
		{
			// When no playlist could be built, a toast is shown and the current playlist is
			// redrawn.
			Toast.makeText(Audio77155.this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();

			updateListView(getListView());
		}
	}

	final RepeatMode getRepeatMode()
	{
		// The stored name is used when present and OFF when the key is missing; the playlist,
		// service and OFF fallbacks apply only when no preferences object is returned.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			String modeString = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(modeString);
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

	final PlayOrder getPlaylistMode()
	{
		// Same lookup as getRepeatMode, defaulting to SEQUENTIAL.
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			String modeString = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			playlistMode = PlayOrder.valueOf(modeString);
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

	private void savePlaylistPosition()
	{
		// Stores the first visible row and the pixel top of its view; a row 5 scrolled 12 px up is
		// stored as index 5, top -12, which setSelectionFromTop restores exactly.
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = (topView == null)? 0 : topView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Player state and current track are stored only when a playlist exists.
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final boolean isServicePlayingPlaylist()
	{
		// True only when both the service and the playlist exist and the service's playlist
		// matches ours.
		return (audioService != null)?
				(playlist != null) ?
						playlist.matches(audioService.getPlaylist()):
						false:
						false;
	}

	private void showExpandProgress()
	{
		// With no refresh item yet, the request is recorded for onCreateOptionsMenu to apply.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

			// Don't need the signal anymore
			showProgress = false;
		}
		else
		{
			// Attempt to set it when the refreshMenuItem is created
			showProgress = true;
		}
	}

	final void hideExpandProgress()
	{
		if (refreshMenuItem != null)
		{
			// Removing the action view brings back the refresh icon.
			refreshMenuItem.setActionView((View)null);
		}

		showProgress = false;
	}

	final void refreshSeekBar()
	{
		// The seek bar is looked up again on every call, so it works after onStop dropped the
		// reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// The bar is enabled only while the service holds this playlist.
			if (audioService != null && isServicePlayingPlaylist())
			{
				seekBar.setEnabled(true);

				if (audioService.hasCurrentTrack())
				{
					int duration = audioService.getDuration();
					seekBar.setMax(duration);

					// The title is set only when the cached view reference was dropped, which
					// playTrack and onStop do.
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentTime = audioService.getPosition();
					// A position of -1 is shown as 0 and "0:00"; a duration of -1 shows "0:00" as
					// the total.
					if (currentTime != -1)
					{
						seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormatter.format(currentTime));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int totalTime = audioService.getDuration();
					if (totalTime != -1)
					{
						setTotalTime(TimeFormatter.format(totalTime));
					}
					else
					{
						setTotalTime("0:00");
					}

					// The progress updater is queued only while playing, one second later.
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000L);
					}

				}
				else
				{
					seekBar.setProgress(0);
				}

				// A new listener is attached on every refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerOne(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist()
	{
		// The playlist is handed over through the static setter before the SAVE intent is started.
		Intent serviceIntent = new Intent(
				"com.lanrera.fullmp3.tatadev.Audio77155.PlaylistManager.action.SAVE".intern(), 
				null, 
				this, 
				Audio77155_PlaylistManager.class);
		serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME".intern(), PLAYLIST_NAME);
		Audio77155_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	static String formatTime(final int time)
	{
		return TimeFormatter.format(time);
	}

	static void showPlaylist(final Audio77155 activity, final ListView listView)
	{
		// Gives package code access to the private list update.
		activity.updateListView(listView);
	}

	// Whether the cache service holds a downloaded copy of the given file
	static boolean isCached(final Audio77155 activity, final String uri)
	{
		// The checks short-circuit, so getFilePath is called only with a connected service and a
		// non-empty URI.
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	void resetCacheState()
	{
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new CacheSyncTaskOne();
		// The activity is set before execute so the task has it when it runs.
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}

	// Aligns the current track of a newly loaded playlist with the service's track,
	// then hands the playlist to the service
	static void syncServicePlaylist(final Audio77155 activity, final Playlist newPlaylist)
	{
		if (activity.audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkState();
				// When the service already holds the activity's current playlist, the realignment
				// is skipped and only the state is copied.
				if (!servicePlaylist.isEqualTo(activity.playlist))
				{
					// A new playlist that does not match the service's returns early, so the
					// service keeps its own playlist.
					if (!servicePlaylist.matches(newPlaylist))
					{
						return;
					}
					// When the service's index is -1 or points at a different item than its
					// current one, the current item is searched in the new playlist by item and
					// then by URI; an item found at 4 becomes index 4.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || 
					    !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))
					{
						AudioItem serviceTrack = activity.audioService.getCurrentItem();
						if (serviceTrack != null)
						{
							index = newPlaylist.indexOf(serviceTrack);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(serviceTrack.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An index not found in the new playlist leaves its current index unchanged.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's playback state before being handed over.
				newPlaylist.setState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	static void showPlayPause(final Audio77155 activity, final boolean isPlaying)
	{
		// Gives package code access to the private play/pause update.
		activity.updatePlayPauseButtons(isPlaying);
	}

	static AudioItem clearPendingTrackInfoItem(final Audio77155 activity)
	{
		// Returns the cleared value, null.
		activity.pendingTrackInfoItem = null;
		return null;
	}

	static int resetTrackInfoScrollY(final Audio77155 activity)
	{
		// Returns the cleared value, 0.
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static InfoTask clearTrackInfoTask(final Audio77155 activity)
	{
		// Returns the cleared value, null.
		activity.trackInfoTask = null;
		return null;
	}

	static void showCurrentTime(final Audio77155 activity, final String timeText)
	{
		// Gives package code access to the private current-time update.
		activity.setCurrentTime(timeText);
	}

	static void stopTimeBlink(final Audio77155 activity)
	{
		// Acts only with the time view present, leaving the time visible once blinking stops.
		if (activity.delayedVisibility != null && activity.currentTimeView != null)
		{
			activity.delayedVisibility.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(final Audio77155 activity)
	{
		// The seek bar is looked up if the cached reference was dropped, and the time text resets
		// to "0:00" either way.
		if (activity.seekBar == null)
		{
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null)
		{
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	static void startTimeBlink(final Audio77155 activity)
	{
		if (activity.delayedVisibility != null)
		{
			// Starts the blink timer created with the activity.
			activity.delayedVisibility.start();
		}
	}

	static void updateModeIndicators(final Audio77155 activity)
	{
		// Redraws both indicators from the stored modes.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(final Audio77155 activity)
	{
		// Gives package code access to the private playTrack, always at index 0.
		activity.playTrack(0);
	}

	static boolean clearNeedsPlaylistSync(final Audio77155 activity)
	{
		// Returns the cleared value, false.
		activity.needsPlaylistSync = false;
		return false;
	}

	static PlaylistLoader clearPendingLoader(final Audio77155 activity)
	{
		// Returns the cleared value, null.
		activity.pendingLoader = null;
		return null;
	}
}
