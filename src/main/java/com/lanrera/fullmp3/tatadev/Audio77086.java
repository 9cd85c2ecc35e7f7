/*
 * Shows one fixed playlist of tracks as a list with play, pause, previous, next, shuffle and
 * repeat controls, and hands playback to a bound AudioService and downloads to a bound
 * AudioCacheService. onCreate builds the controls and gets the playlist in one of two ways: it
 * asks the Audio77086_PlaylistManager service to load a saved copy (when the playlist is
 * expandable), or it builds the playlist straight from resource arrays. onStart binds both
 * services and registers three broadcast receivers, and onStop undoes all of that, so those two
 * callbacks must stay paired. The playlist field is shared with the service through setPlaylist,
 * and applyPlaylistToService reconciles the two. Shuffle and repeat choices are persisted in the
 * "com.lanrera.fullmp3.tatadev.AudioActivity" preferences, and track details are fetched behind
 * progress dialog 3 and then shown in dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Fields without a private modifier are package-private, so other classes in this package, such as
 * the helper objects constructed here with this, can read and write them.
 */
public class Audio77086 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Static, so one instance is shared by every instance of this activity; onCreate uses it only
	 * to decide whether the home button acts as up.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();
	private Audio77086PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Set in onCreate from the resource arrays or restored from the bundle. It decides whether the
	 * playlist goes through the manager service: it is loaded there in onCreate, saved there in
	 * onStop and re-synced in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Null until the player connection supplies it, and nulled again in onDestroy. Every use is
	 * null-checked, except prev and next in onClick, where isPlayingPlaylist has already required
	 * it to be non-null.
	 */
	AudioService audioService;
	private Audio77086AudioServiceReceiver audioServiceReceiver;
	/**
	 * The item whose details dialog 3 is fetching. It is saved under "GettingTrackInfo" so a
	 * recreated activity knows a lookup was under way.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running details fetch; onDestroy cancels it so it cannot report to a destroyed activity.
	 */
	InfoTask trackInfoTask;
	/**
	 * When true, the next refreshListAdapter may start track 0 and then clears the flag; onCreate
	 * resets it to false.
	 */
	boolean needsPlaylistRefresh;
	private boolean configurationChanging;
	/**
	 * List scroll state taken from the saved bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	TextView currentTimeView;
	SeekBar seekBar;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	/**
	 * The refresh action item. It stays null until onCreateOptionsMenu runs with needRefreshAction
	 * set.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Whether the refresh action stays in the options menu; it is true whenever the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * A spinner request made before refreshMenuItem existed; onCreateOptionsMenu replays it once
	 * the item is available.
	 */
	private boolean refreshInProgress;
	private static boolean sDebugEnabled = true;
	private PlaylistCacheTaskB cacheTask;
	AudioCacheService audioCacheService;
	private Toast toast = null;
	/**
	 * True from a bindService call until onStop unbinds. It stops onStart from binding again while
	 * a bind is still pending.
	 */
	private boolean serviceBinding = false;
	/**
	 * The last text passed to setTrackTitle. It is saved and restored so the title line survives
	 * recreation.
	 */
	String statusText;
	/**
	 * Holds the result of binding AudioCacheService in onStart and decides whether onStop unbinds
	 * cacheConnection.
	 */
	boolean isPlayerActive;
	private ImageView backgroundView;
	boolean serviceConnected = false;
	/**
	 * This field and the five after it hold the details shown by dialog 2. clearTrackInfo empties
	 * them, and onSaveInstanceState and onCreate carry them across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * True while the details dialog is meant to be visible. onPrepareDialog fills dialog 2 only
	 * when this is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the details dialog, captured in onSaveInstanceState;
	 * prepareTrackInfoDialog resets it to 0.
	 */
	int trackInfoScrollY;
	private final Handler handler = new Handler();
	boolean blinkVisible = false;
	/**
	 * The playlist shown in the list. It is built from resources in onCreate, or arrives later
	 * from the manager when the playlist is expandable.
	 */
	Playlist playlist;
	/**
	 * Added to list positions to get playlist indices. It is private and no method here assigns
	 * it, so it stays 0 and row 5 is playlist index 5.
	 */
	private int playlistOffset;
	PlaylistLoader pendingLoader;
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * These four flags are private and keep their initial true. The ringtone entry still needs
	 * isTelephonyAvailable before it is shown.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Both connections receive this activity. onStart binds them and onStop unbinds them, guarded
	 * by serviceConnected, serviceBinding and isPlayerActive.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnectionB2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionB2(this);
	private Audio77086SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * progressTimer is driven by a BlinkRunnableB2, and progressRunnable is what updateSeekBar
	 * posts on the seek bar every 1000 ms while the service plays.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnableB2(this));
	Runnable progressRunnable = new ProgressUpdateRunnable22(this);
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it in from
	 * ThemeHelper.getThemeId.
	 */
	int themeIndex = -1;
	private boolean shareActionEnabled = true;
	/**
	 * The display rotation recorded at the end of onCreate; -1 until then or when no display is
	 * returned.
	 */
	private int displayRotation = -1;

	public Audio77086()
	{
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's playing track and state. If the
	 * service already holds a playlist that is neither this.playlist nor a match for newPlaylist,
	 * the method returns without changing anything. Otherwise the current track is moved across
	 * before setPlaylist and refresh. Example: the service plays an item that sits at index 4 in
	 * its own list and at index 6 in newPlaylist, and the item at index 4 is no longer that item,
	 * so indexOf finds 6 and newPlaylist's current index becomes 6.
	 */
	final void applyPlaylistToService(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkState();

				// The track search is skipped when the service holds this activity's own playlist;
				// only its state is copied below.
				if (!servicePlaylist.isEqualTo(this.playlist))
				{
					if (!servicePlaylist.matches(newPlaylist))
					{
						return;
					}
					// The service's own index is tried first, and it is reused as an index into
					// newPlaylist as long as the item stored there is still the one being played.
					int trackIndex = servicePlaylist.getCurrentIndex();

					// Locate the track the service is playing in the new playlist
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null)
						{
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1)
							{
								// The URI lookup catches an item that is an equal track but not
								// found by indexOf.
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else
						{
							trackIndex = -1;
						}
					}

					// A miss leaves -1, or an index past the end, so newPlaylist keeps whatever
					// current index it already had.
					if (newPlaylist.isValidIndex(trackIndex))
					{
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				// The play state is copied in both branches, so the list shows the service's
				// playing or paused state.
				newPlaylist.setState(audioService.getState());
			}
			// Sitting outside the servicePlaylist check means a service with no playlist simply
			// takes the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Formats "Title (Album, Artist, Year)" and leaves out any empty part. For example, title T,
	 * artist Ar and year Y give "T (Ar, Y)", and a title alone gives "T". With no title, the URI
	 * is used instead. isUriShared() appends " " + URI. A non-empty result is wrapped in
	 * R.string.listening_to; a null item gives "".
	 */
	private String buildNowPlayingText(AudioItem audioItem)
	{
		boolean albumFlag = false;
		boolean artistFlag = false;
		boolean yearFlag = false;
		String trackDescription = "";

		if (audioItem != null)
		{
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0)
			{
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				if (album != null && album.length() > 0)
				{
					albumFlag = true;
				}
				if (artist != null && artist.length() > 0)
				{
					artistFlag = true;
				}
				if (year != null && year.length() > 0)
				{
					yearFlag = true;
				}

				String text = trackDescription;
				if (albumFlag || artistFlag || yearFlag)
				{
					text = trackDescription + title + " (";

					if (albumFlag)
					{
						text = text + album;
						if (artistFlag)
						{
							text = text + ", " + artist;
						}

						if (yearFlag)
						{
							text = text + ", " + year;
						}
					} else if (artistFlag)
					{
						text = text + artist;
						if (yearFlag)
						{
							text = text + ", " + year;
						}
					} else if (yearFlag)
					{
						text = text + year;
					}

					text = text + ")";
				} else
				{
					text = trackDescription + title;
				}

				// When the URI is shared it is appended after a space, giving for example "T (Ar)
				// uri".
				if (audioItem.isUriShared())
				{
					trackDescription = text;
					if (text.length() > 0)
					{
						trackDescription = text + " ";
					}

					text = trackDescription + audioItem.getUri();
					trackDescription = text;
				} else
				{
					trackDescription = text;
				}
			} else
			{
				// Without a title the bare URI is used, and the isUriShared flag makes no
				// difference.
				String uri = audioItem.getUri();

				if (uri != null && uri.length() > 0)
				{
					trackDescription = audioItem.getUri();
				} else
				{
					trackDescription = "";
				}
			}
		}

		// The description is passed as the single format argument of the listening_to string.
		return trackDescription.length() > 0 ? getString(R.string.listening_to, new Object[]
				{
						trackDescription
				}) : "";
	}

	/**
	 * Returns true when no TelephonyManager is returned or the phone type is anything but
	 * PHONE_TYPE_NONE, so a null manager counts as a phone.
	 */
	private boolean isTelephonyAvailable()
	{
		// "phone" is the name of the telephony system service.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * maxAgeMillis is the maximum age in milliseconds passed to the manager. Callers pass 0 or 86400000 (24
	 * h).
	 */
	private void loadPlaylistFromStorage(long maxAgeMillis)
	{
		// Asks the manager service to read the saved JSON playlist. Its answer comes back as one
		// of the PlaylistManager broadcasts that onStart registers playlistManagerReceiver for.
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.action.LOAD", null, this, Audio77086_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77086_playlist.json");
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * trackIndex is a playlist index and is also used as the adapter position. Callers add playlistOffset
	 * before calling.
	 */
	final void playTrackAt(int trackIndex)
	{
		// The current index is set on the local playlist first, so the service, which receives
		// this same playlist just below, starts at that track.
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}

		// The same number indexes the adapter, which relies on adapter rows matching playlist
		// indices while playlistOffset is 0.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);

		if (audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoAdvance(false);
			// This same intent both starts playback at TRACK_INDEX and, when the service is not
			// yet connected, is used to bind to it.
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing the cached view makes updateSeekBar look it up again and refresh the title
			// from the service's now-playing text.
			trackTitleView = null;
			if (!serviceConnected)
			{
				// Flag set before bindService so onStart does not start a
				// second bind while this one is in flight.
				serviceBinding = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else
			{
				updateSeekBar();
			}
		}
	}

	/**
	 * Accepts only RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM.
	 * Any other value throws, and the toasts in setRingtoneForItem also call this.
	 */
	private String ringtoneTypeName(int type)
	{
		// Every case either assigns typeName or throws, so the empty default is never returned.
		String typeName = "";
		switch (type)
		{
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
			throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(type).toString());
		}
		return typeName;
	}

	/**
	 * position is a playlist index and ringtoneType a RingtoneManager type. The checks run in order: storage
	 * mounted, playlist present, valid index, not a live stream, and for a phone ringtone only, a
	 * telephony device. Notification and alarm sounds are allowed without telephony.
	 */
	private void setRingtoneForItem(int position, int ringtoneType)
	{
		// "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state ends in the
		// no-storage toast.
		if ("mounted".equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem audioItem;
				// An out-of-range position is treated like a null item and ends in the
				// could-not-get-item toast.
				if (playlist.isValidIndex(position))
				{
					audioItem = playlist.getItem(position);
				} else
				{
					audioItem = null;
				}
				if (audioItem != null)
				{
					if (audioItem.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { ringtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
					} else if (isTelephonyAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
					{
						// SetRingtoneService does the work; its RINGTONE_SET and ERROR broadcasts
						// reach setRingtoneReceiver, registered in onStart.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);

					} else
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { ringtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Looks up the total-time view once and caches it; nothing happens if the layout has no such
	 * view.
	 */
	private void setTotalTimeText(String totalTime)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * The pause button is shown only when enable is true and the service is playing this activity's
	 * playlist; otherwise only play shows. The hidden one is View.GONE, the shown one View.VISIBLE.
	 */
	final void updatePlayPauseButtons(boolean enable)
	{
		// Pause is shown only when enable is true and the service holds this playlist. The same
		// test is repeated for the pause button below, so exactly one of the two buttons is
		// visible.
		boolean showPause = true;
		if (!enable || !isPlayingPlaylist())
		{
			showPause = false;
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			} else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		showPause = true;
		if (!enable || !isPlayingPlaylist())
		{
			showPause = false;
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			} else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any order other than SHUFFLE, including SEQUENTIAL, shows the "off" icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode)
	{
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			switch (mode)
			{
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			}
		}
	}

	/**
	 * OFF and any value outside the listed cases share the "off" icon; ALL_TRACKS and ONE_TRACK
	 * each have their own icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (mode)
			{
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			}
		}
	}

	/**
	 * Builds an empty playlist carrying the folder, the current shuffle and repeat choices and
	 * this class name, registers it with the manager, and then asks the manager to fill it in from
	 * the four resource arrays. SAVE_AFTER_EXPANDING makes the manager store the result in the
	 * same JSON file that loadPlaylistFromStorage reads.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77086_PlaylistManager.class);
		Playlist newPlaylist = (new PlaylistExpander(this)).setFolder("Audio77086/playlist_510450_442089_77086").setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
		if (newPlaylist != null)
		{
			Audio77086_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77086_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77086_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77086_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77086_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77086_playlist.json");
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner runs until hideRefreshProgress is called; onStop also calls it.
			showRefreshProgress();
		} else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// When building fails, the adapter is re-bound to the playlist the activity already
			// holds.
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Reads the saved mode name and defaults to OFF. RepeatMode.valueOf returns a constant or
	 * throws on a name that is not one, so the fallback chain below runs only when no preferences
	 * object is returned.
	 */
	final RepeatMode getRepeatMode()
	{
		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		RepeatMode mode = null;
		if (settings != null)
		{
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			} else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			} else
			{
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Same scheme as getRepeatMode, defaulting to SEQUENTIAL and falling back only when no
	 * preferences object is returned.
	 */
	final PlayOrder getShuffleMode()
	{
		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		PlayOrder mode = null;
		if (settings != null)
		{
			mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlayOrder();
			} else if (audioService != null)
			{
				mode = audioService.getPlayOrder();
			} else
			{
				mode = PlayOrder.SEQUENTIAL;
			}
		}

		return mode;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed()
	{
		// The helper runs before the default back handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control views whose listeners onCreate set.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int viewId = view.getId();

			if (viewId == R.id.play)
			{
				if (audioService != null)
				{
					// The service is given this activity's playlist before the play intent, so it
					// plays this list from the current index, or from 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex;
					if (playlist != null)
					{
						trackIndex = playlist.getCurrentIndex();
					} else
					{
						trackIndex = 0;
					}

					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause)
			{
				if (audioService != null)
				{
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop)
			{
				if (audioService != null)
				{
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev)
			{
				// When the service holds this playlist it moves the track itself. Otherwise only
				// the local cursor moves, and the list is redrawn so the highlighted row follows.
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else
				{
					if (playlist != null)
					{
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					} else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

					if (listAdapter != null)
					{
						listAdapter.notifyDataSetChanged();
					}

				} else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (viewId == R.id.indicator_shuffle_box)
			{
				PlayOrder mode = getShuffleMode();

				// Anything other than SEQUENTIAL counts as on, so a click turns shuffle off.
				if (mode == PlayOrder.SEQUENTIAL)
				{
					applyShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else
				{
					applyShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box)
			{
				RepeatMode mode = getRepeatMode();

				// Clicks cycle OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
				// toast for each step.
				switch (mode)
				{
				default:
					break;

				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * The menu item id carries the row position set in onCreateContextMenu, and the group id
	 * carries the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1)
		{
			// The row position is turned into a playlist index. An id of -1 is not a row and goes
			// straight to the superclass.
			int position = playlistOffset + itemId;
			AudioItem audioItem;

			// Group ids match the ones used when the context menu is built
			switch (item.getGroupId())
			{
			case 1:
				if (ringtoneMenuEnabled)
				{
					setRingtoneForItem(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationMenuEnabled)
				{
					setRingtoneForItem(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmMenuEnabled)
				{
					// Group 3 is the alarm entry, so it maps to TYPE_ALARM rather than 3.
					setRingtoneForItem(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareMenuEnabled)
				{
					// If the item yields no text, the theme's activity title is shared instead.
					Intent shareIntent;
					if (playlist != null)
					{
						audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							String shareMessage = buildNowPlayingText(audioItem);
							if (shareMessage.length() == 0)
							{
								shareMessage = getString(R.string.listening_to, new Object[] { ThemeHelper.getActivityTitle(this, themeIndex) });
							}

							shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("text/plain");
							shareIntent.putExtra("android.intent.extra.TEXT", shareMessage);
						} else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}

					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;

			// Stores the item and opens progress dialog 3; the fetch itself starts in
			// onPrepareDialog.
			case 6:
				if (playlist != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						audioItem.getTrackType().isLiveStream();
						pendingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;

			// Group 11 downloads with autoplay and group 12 without. A bound cache service is
			// called directly and the break skips the fallback intent; otherwise a DOWNLOAD intent
			// starts the service.
			case 11:
				if (playlist != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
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
				if (playlist != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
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

			// Cancelling needs a bound cache service; without one the request is dropped.
			case 13:
				if (playlist != null && audioCacheService != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case 14:
				playTrackAt(position);
				break;

			case 15:
				playTrackAt(position);
				break;

			// Only the item the service is currently on can be paused; any other position does
			// nothing.
			case 16:
				// Pause and stop apply only when position is the current item of the playlist the service
				// is playing.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.refresh();
					audioService.setAutoAdvance(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case 17:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.refresh();
					audioService.setAutoAdvance(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			// Resets a track's saved progress. Example: if the service is on this position, it
			// seeks to 0 and the cached progress becomes 0 too. For any other track only the
			// cached progress is reset, which needs a bound cache service, and the list is redrawn
			// only when something changed.
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean changed;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.refresh();
						audioService.setAutoAdvance(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(position), 0);
						changed = true;
					} else
					{
						changed = false;
					}

					if (changed)
					{
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Deletes the cached file, directly through the bound service or else through a DELETE
			// intent.
			case 19:
				if (playlist != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteCachedFile(audioItem.getUri());
							break;
						}
						Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
						startService(intent);
					}
				}
				break;

			// Unknown groups return the superclass answer without reaching handled = true.
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);

		// The music controls sit in a ViewStub and are inflated here; if inflation yields no view,
		// the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID lets the inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null)
			{
				stub.setVisibility(View.GONE);
			} else
			{
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						// A colour string the parser rejects throws IllegalArgumentException,
						// which is swallowed so the layout's own colour stays.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e)
					{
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

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
		{
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
		{
			repeatBox.setOnClickListener(this);
		}

		// A theme index already set is kept rather than looked up again.
		if (themeIndex == -1)
		{
			themeIndex = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			ThemeHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		// A long press on a row triggers onCreateContextMenu.
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7f333333);
		}

		// These values are read back under the keys that onSaveInstanceState writes.
		boolean haveSavedTrackInfo;
		if (bundle != null)
		{
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			// haveSavedTrackInfo is true when the track-info dialog was open or a lookup was in progress before
			// recreation.
			haveSavedTrackInfo = showingTrackInfo;
			if (pendingTrackInfoItem != null)
			{
				haveSavedTrackInfo = true;
			}
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = bundle.getBoolean("NeedRefreshAction");

			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else
		{
			haveSavedTrackInfo = false;
		}

		needsPlaylistRefresh = false;

		// If the manager is idle, an expandable playlist is loaded from storage. A max age of 0 is
		// passed when details were open or being fetched, otherwise 24 hours. A fixed playlist is
		// instead built from the four arrays and bound at once.
		if (!Audio77086_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77086_track_types, R.array.Audio77086_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;
				long maxAgeMillis;
				if (showingTrackInfo || haveSavedTrackInfo)
				{
					maxAgeMillis = 0L;
				} else
				{
					maxAgeMillis = 86400000L;
				}
				loadPlaylistFromStorage(maxAgeMillis);
			} else
			{
				playlist = (new PlaylistExpander(this)).setFolder("Audio77086/playlist_510450_442089_77086").setTracks(this, R.array.Audio77086_track_files, R.array.Audio77086_track_titles, R.array.Audio77086_track_descriptions, R.array.Audio77086_track_types).setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();

				refreshListAdapter(listView);
			}
		} else
		{
			// A load or expansion is already running and its broadcast will deliver the playlist.
			// A fresh start recomputes the flags, while a restore keeps the bundle values.
			if (bundle == null)
			{
				needRefreshAction = Playlist.isExpandable(this, R.array.Audio77086_track_types, R.array.Audio77086_track_files);
				playlistExpandable = needRefreshAction;
			}

			if (Audio77086_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// With STREAM_MUSIC the volume keys adjust media volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Lifecycle and service helpers are set up last, once the content layout exists.
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ServiceHelper.initialize(this);
		// "window" is the name of the window manager service.
		Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();

		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu. Each entry's item id is the row position and its group id is the
	 * action that onContextItemSelected switches on. Positions outside the playlist get no
	 * entries, and Track info is offered only when the item exists.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem audioItem = playlist.getItem(position);

			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);

			} else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneMenuEnabled && isTelephonyAvailable())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationMenuEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmMenuEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareMenuEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 is About, 2 shows fetched details and 3 is the spinner while they are fetched;
	 * 1 and any other id go to the superclass. Dialog 2's view is kept in trackInfoView so
	 * onPrepareDialog and onSaveInstanceState can reach its fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case 1:
		default:
			dialog = super.onCreateDialog(id);
			break;

		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogOkListener7(this)).setOnCancelListener(new DialogCancelListener18(this)).create();
			break;

		case 3:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogCancelTaskListener3(this));
			break;
		}
		}
		return dialog;
	}

	/**
	 * The share provider receives createShareIntent as it is when the menu is built. The refresh
	 * item is kept only when needRefreshAction is set, and a spinner requested earlier is shown on
	 * it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();

				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else
		{
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
			{
				showRefreshProgress();
			}
		} else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// The helper runs before the superclass, and the running details fetch is then cancelled
		// with interruption.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;

		progressTimer.stop();
		audioService = null;

		// Drawables are detached so the background image is not held by the view after
		// destruction.
		if (backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		int index = position + playlistOffset;

		// A negative index is ignored, and the click still reaches the superclass.
		if (index >= 0)
		{
			playTrackAt(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		boolean handled = false;
		switch (itemId)
		{
		default:
			break;

		// Only stop, share, refresh and the repeat items return true here. The shuffle items leave
		// handled false, so they also pass to ThemeHelper.onOptionsItemSelected and the superclass.
		case R.id.stop:
			handled = true;
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			applyShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			applyShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			handled = false;
			if (playlist != null)
			{
				applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			handled = false;
			if (playlist != null)
			{
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			handled = false;
			if (playlist != null)
			{
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		// Scrolls to the playing row when the service holds this playlist with a valid current
		// index. Example: current index 7 with offset 0 gives setSelection(7); any other case
		// shows no_current_track.
		case R.id.goto_current_track:
			if (playlist != null)
			{
				if (audioService != null && audioService.hasCurrentTrack() && playlist.matches(audioService.getPlaylist())
						&& playlist.isValidIndex(playlist.getCurrentIndex()))
				{
					getListView().setSelection(playlist.getCurrentIndex() - playlistOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		// Items not handled above pass first to ThemeHelper and then to the superclass.
		return (handled || ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position and the player state are saved here, and refreshListAdapter restores
		// the position later.
		saveListPosition();
		configurationChanging = false;
	}

	/**
	 * Fills dialog 2 from the stored detail fields, or starts the fetch for dialog 3.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// Each section below follows one rule: a non-empty value shows its heading, divider
			// line and text, and an empty or null value hides all three. The title alone falls
			// back to track_has_no_title.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (titleText != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleText.setText(trackInfoTitle);
					} else
					{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// The scroll is posted so it runs after the description has been laid
							// out.
							scrollView.post(new ScrollToBottomRunnable5(this, scrollView));
						}
					}
				} else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else
		{
			if (id == 3)
			{
				// The fetcher is chosen by item kind. A live stream is queried by URI through
				// StreamInfoTask; a bundled asset has its metadata read from the asset file;
				// anything else goes through RemoteInfoTask by URI. Each callback gets this
				// activity and the item.
				AudioItem audioItem = pendingTrackInfoItem;
				if (audioItem != null)
				{
					if (audioItem.getTrackType().isLiveStream())
					{
						pendingTrackInfoItem = audioItem;
						StreamInfoCallbackB streamInfoCallback = new StreamInfoCallbackB(this, audioItem);
						StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoCallback);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[]
								{
										audioItem.getUri()
								});
					} else
					{
						pendingTrackInfoItem = audioItem;
						TrackInfoCallback26 trackInfoLoadListener = new TrackInfoCallback26(this, audioItem);

						if (audioItem.isAsset())
						{
							MetadataLoadTask metadataTask = new MetadataLoadTask(trackInfoLoadListener);
							trackInfoTask = metadataTask;
							try
							{
								String fileName = audioItem.getUri();
								// Example: folder "music" and file "a.mp3" give the asset path
								// "music/a.mp3". A null or empty folder uses the file name alone.
								String folder = playlist != null ? playlist.getFolder() : "Audio77086/playlist_510450_442089_77086";
								String path = fileName;

								if (folder != null && !"".equals(folder))
								{
									path = (new StringBuilder()).append(folder).append("/").append(fileName).toString();
								}

								metadataTask.execute(new AssetFileDescriptor[]
										{
												getAssets().openFd(path)
										});
							} catch (IOException e)
							{
								// When the asset cannot be opened, the fetch state is cleared and
								// the dialog step is posted with the item as it is.
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackInfoItem = null;

								if (handler != null)
								{
									handler.post(new ShowTrackInfoRunnable12(this, audioItem));
								}
							}
						} else
						{
							RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoLoadListener);
							trackInfoTask = remoteInfoTask;
							remoteInfoTask.execute(new String[]
									{
											audioItem.getUri()
									});
						}
					}
				} else if (handler != null)
				{
					// With no pending item an error step is posted instead; posting lets it run
					// after this callback returns.
					handler.post(new TrackInfoErrorRunnable17(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the saved shuffle and repeat modes each time the menu
	 * is about to show.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu shuffleMenu = shuffleItem.getSubMenu();

			if (shuffleMenu != null)
			{
				int shuffleId;
				if (getShuffleMode() == PlayOrder.SEQUENTIAL)
				{
					shuffleId = R.id.shuffle_mode_off;
				} else
				{
					shuffleId = R.id.shuffle_mode_on;
				}

				MenuItem shuffleChoice = shuffleMenu.findItem(shuffleId);
				if (shuffleChoice != null)
				{
					shuffleChoice.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu repeatMenu = repeatItem.getSubMenu();

			if (repeatMenu != null)
			{
				int repeatId;
				switch (getRepeatMode())
				{
				default:
					repeatId = R.id.repeat_mode_off;
					break;

				case OFF:
					repeatId = R.id.repeat_mode_off;
					break;

				case ALL_TRACKS:
					repeatId = R.id.repeat_mode_all;
					break;

				case ONE_TRACK:
					repeatId = R.id.repeat_mode_single;
					break;
				}

				MenuItem repeatChoice = repeatMenu.findItem(repeatId);

				if (repeatChoice != null)
				{
					repeatChoice.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Re-syncs an expandable playlist from the manager's stored status: EXPANDED expands again
		// and SAVED reloads with a 24 hour max age. Any other status changes nothing.
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio77086_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylistFromStorage(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The list state restored from the bundle is applied once, then dropped so a later resume
		// keeps the live scroll.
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
		// The flag is set only in this callback and cleared in onPause.
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		// Writes the keys that onCreate reads back. The dialog scroll is captured only while the
		// details dialog is showing.
		super.onSaveInstanceState(bundle);
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null)
		{
			bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		// onStart binds the player with the START action and PLAYER_TYPE 0 unless it is already
		// connected or binding. It stores whether the cache bind succeeded and registers each
		// receiver only when its field is null, so a second onStart before onStop does not
		// register twice. The seek bar is updated last.
		super.onStart();
		LifecycleHelper.onStart(this);
		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		if (!isPlayerActive)
		{
			isPlayerActive = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null)
		{
			IntentFilter audioServiceFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			audioServiceFilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio77086AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Audio77086SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter playlistFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio77086PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		// An expandable playlist is saved unless the manager is already saving or expanding.
		super.onStop();

		if (playlistExpandable && !Audio77086_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// serviceBinding is included so that a bind still pending is also undone.
		if (serviceConnected || serviceBinding)
		{
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (isPlayerActive)
		{
			unbindService(cacheConnection);
			isPlayerActive = false;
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

		// Cached views are dropped so that the next lookup finds the current views.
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
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	final void resetCacheState()
	{
		// The activity is set on the new task before execute.
		if (cacheTask != null)
		{
			cacheTask.cancel(true);
		}
		cacheTask = new PlaylistCacheTaskB();
		cacheTask.activity = this;
		cacheTask.execute();
	}

	/**
	 * Forgets the track information of the last dialog before new information is filled in.
	 */
	final void clearTrackInfo()
	{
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
	final void resetTrackInfoState()
	{
		trackInfoTask = null;
		pendingTrackInfoItem = null;
	}

	/**
	 * A new track information dialog opens scrolled to the top.
	 */
	final void prepareTrackInfoDialog()
	{
		trackInfoScrollY = 0;
	}

	final void refreshIndicators()
	{

		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist. It then restores
	 * the scroll saved by saveListPosition, with 0 and 0 when none is stored. Finally it may start
	 * playback when needsPlaylistRefresh is set.
	 */
	final void refreshListAdapter(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77086));
			} else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{

					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences data = getPreferences(MODE_PRIVATE);
			if (data != null)
			{
				int listIndex = data.getInt("listIndex", 0);
				int listTop = data.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsPlaylistRefresh && playlist != null && audioService != null)
			{
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());

				// && binds tighter than ||, so track 0 starts when the service is idle, or when it
				// is active on another playlist.
				if (audioService.isIdle() || audioService.isActive() && !samePlaylist)
				{
					playTrackAt(0);
				}
				needsPlaylistRefresh = false;
			}
		}

	}

	/**
	 * Puts the bar at 0 and the current-time text at "0:00".
	 */
	final void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Stops progressTimer and makes the current-time view visible. It acts only once that view has
	 * been looked up.
	 */
	final void showProgressTimer()
	{
		if (progressTimer != null && currentTimeView != null)
		{
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts progressTimer; showProgressTimer is the call that stops it.
	 */
	final void stopProgressTimer()
	{
		if (progressTimer != null)
		{
			progressTimer.start();
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * service gives; the file check runs on the calling thread.
	 */
	boolean isTrackCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * The seek bar is looked up again on each call and is enabled only while the service holds
	 * this playlist. Its maximum is the track duration, and a position or duration of -1 shows as
	 * "0:00". While playing, progressRunnable is posted 1000 ms ahead. A new change listener
	 * replaces the old one on each call.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack())
				{
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalTimeText(TimeFormatter.format(duration));
					} else
					{
						setTotalTimeText("0:00");
					}

					// Keep the position display ticking while playing
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else
				{
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener10(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	final void setCurrentTimeText(String currentTime)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(currentTime);
		}
	}

	final void setTrackTitle(String newTitle)
	{
		// statusText is stored even when no title view exists, so onSaveInstanceState still has
		// it.
		statusText = newTitle;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(newTitle);
		}
	}

	/**
	 * Without a menu item yet, the request is only remembered in refreshInProgress;
	 * onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else
		{
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}

		refreshInProgress = false;
	}

	/**
	 * True when the service's playlist matches this one; it does not check that audio is actually
	 * playing.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean playing = false;

		if (audioService != null && playlist != null)
		{
			playing = playlist.matches(audioService.getPlaylist());
		} else
		{
			playing = false;
		}

		return playing;
	}

	final void savePlaylist()
	{
		// The playlist is handed to the manager before the SAVE intent is sent, and the manager
		// writes it to the same JSON file that loading reads.
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.action.SAVE", null, this, Audio77086_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77086_playlist.json");
		Audio77086_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Saves the first visible row and its top offset in pixels. Example: row 12 scrolled 40 px
	 * above the top saves 12 and -40, and setSelectionFromTop restores exactly that. The player
	 * state name and current track are stored as well.
	 */
	private void saveListPosition()
	{
		int firstVisible = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int firstTop;
		if (firstView == null)
		{
			firstTop = 0;
		} else
		{
			firstTop = firstView.getTop();
		}

		SharedPreferences data = getPreferences(MODE_PRIVATE);

		if (data != null)
		{
			SharedPreferences.Editor editor = data.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", firstVisible);
				editor.putInt("listTop", firstTop);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getState().name());
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}
				editor.commit();
			}
		}
	}

	/**
	 * The local playlist is reshuffled on SHUFFLE. The service's playlist is reshuffled only when
	 * its order differs from the local one, or when there is no local playlist. The choice is then
	 * shown, persisted under PLAYLIST_MODE and, if a message is given, toasted.
	 */
	private void applyShuffleMode(PlayOrder order, String message)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
			{
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(order);
		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * The mode goes to the service and the local playlist, then to the indicator, then to
	 * preferences under REPEAT_MODE, which getRepeatMode reads back.
	 */
	private void applyRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * One Toast is reused and only its text changes, so quick repeated toggles update it instead
	 * of creating a new toast each time.
	 */
	private void showToast(String message)
	{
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

	/**
	 * The share text comes from the first available source: the service's now-playing text
	 * (skipping the no_track placeholder) plus the URI when isUriShared() is true, then the
	 * playlist's current item, then the theme name.
	 */
	private Intent createShareIntent()
	{
		String trackDescription = "";

		if (audioService != null && audioService.hasCurrentTrack())
		{
			String playerTitle = audioService.getNowPlayingText();

			// The service's placeholder no_track text is skipped so that "listening to" is not
			// shared with no real title.
			if (playerTitle != null && playerTitle.length() > 0 && !playerTitle.equals(getString(R.string.no_track)))
			{
				trackDescription = getString(R.string.listening_to, new Object[] { playerTitle });
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShared())
			{
				if (trackDescription.length() > 0)
				{
					trackDescription = trackDescription + " ";
				}

				trackDescription = trackDescription + audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			trackDescription = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (trackDescription.length() == 0)
		{
			trackDescription = getString(R.string.listening_to, new Object[] { ThemeHelper.getActivityTitle(this, themeIndex) });
		}

		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", trackDescription);
		return intent;
	}

}
