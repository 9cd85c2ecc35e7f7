package com.lanrera.fullmp3.tatadev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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
 * List screen for one fixed playlist, built from the Audio77086_* resource arrays. Transport
 * controls act on the bound AudioService. The three receivers are registered in onStart and
 * unregistered in onStop, so broadcasts are only handled while the activity is started.
 */
public class Audio77086 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Static, so all instances of this activity share one helper.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();
	private Audio77086$PlaylistManagerReceiver playlistManagerReceiver;
	private boolean playlistExpandable;
	AudioService audioService;
	private Audio77086$AudioServiceReceiver audioServiceReceiver;
	AudioItem pendingTrackInfoItem;
	InfoTask trackInfoTask;
	boolean needsPlaylistRefresh;
	private boolean configurationChanging;
	private Parcelable listState;
	TextView currentTimeView;
	SeekBar seekBar;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	private boolean refreshInProgress;
	private static boolean sDebugEnabled = true;
	private PlaylistCacheTaskB cacheTask;
	AudioCacheService audioCacheService;
	private Toast toast = null;
	private boolean serviceBinding = false;
	String statusText;
	boolean isPlayerActive;
	private ImageView backgroundView;
	boolean serviceConnected = false;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	private final Handler handler = new Handler();
	boolean debugFlag = false;
	Playlist playlist;
	private int playlistOffset;
	PlaylistLoader pendingLoader;
	private PlayerType streamType = PlayerType.STREAM;
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Used by both onStart and playTrackAt to bind; serviceBinding and serviceConnected keep the
	 * two from binding twice.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnectionB2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionB2(this);
	private Audio77086$SetRingtoneReceiver setRingtoneReceiver;
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnableB2(this));
	Runnable progressRunnable = new ProgressUpdateRunnable22(this);
	/**
	 * -1 means not resolved yet; onCreate fills it from ThemeHelper only while it is still -1.
	 */
	int themeIndex = -1;
	private boolean shareActionEnabled = true;
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	public Audio77086()
	{
	}

	/**
	 * Hands a newly loaded or expanded playlist to the service. If the service holds a playlist
	 * that is neither this activity's nor the same playlist as newPlaylist, the method returns and
	 * the service is left untouched. If the service has no playlist, newPlaylist is set without
	 * copying index or playback state.
	 */
	final void applyPlaylistToService(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkState();

				// When the service already holds this activity's playlist object, the index is not
				// recomputed; only the playback state is carried over below.
				if (!servicePlaylist.isEqualTo(this.playlist))
				{
					if (!servicePlaylist.matches(newPlaylist))
					{
						return;
					}
					// Start from the service's own index and keep it only while it still points at
					// the item the service is playing.
					int i = servicePlaylist.getCurrentIndex();

					// Locate the track the service is playing in the new playlist
					if (i == -1 || !AudioItem.isSame(servicePlaylist.getItem(i), audioService.getCurrentItem()))
					{
						AudioItem audioitem = audioService.getCurrentItem();

						if (audioitem != null)
						{
							// Match by item first, then by URI, so a track whose object changed
							// between loads is still found.
							i = newPlaylist.indexOf(audioitem);
							if (i == -1)
							{
								i = newPlaylist.indexOfUri(audioitem.getUri());
							}
						} else
						{
							i = -1;
						}
					}

					// An index that is not found (-1) is never applied; newPlaylist then keeps
					// whatever index it already had.
					if (newPlaylist.isValidIndex(i))
					{
						newPlaylist.setCurrentIndex(i);
					}
				}

				newPlaylist.setState(audioService.getState());
			}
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
		String s = "";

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

				String s2 = s;
				if (albumFlag || artistFlag || yearFlag)
				{
					s2 = s + title + " (";

					if (albumFlag)
					{
						s2 = s2 + album;
						if (artistFlag)
						{
							s2 = s2 + ", " + artist;
						}

						if (yearFlag)
						{
							s2 = s2 + ", " + year;
						}
					} else if (artistFlag)
					{
						s2 = s2 + artist;
						if (yearFlag)
						{
							s2 = s2 + ", " + year;
						}
					} else if (yearFlag)
					{
						s2 = s2 + year;
					}

					s2 = s2 + ")";
				} else
				{
					s2 = s + title;
				}

				if (audioItem.isUriShared())
				{
					s = s2;
					if (s2.length() > 0)
					{
						s = s2 + " ";
					}

					s2 = s + audioItem.getUri();
					s = s2;
				} else
				{
					s = s2;
				}
			} else
			{
				String uri = audioItem.getUri();

				if (uri != null && uri.length() > 0)
				{
					s = audioItem.getUri();
				} else
				{
					s = "";
				}
			}
		}

		return s.length() > 0 ? getString(R.string.listening_to, new Object[]
				{
						s
				}) : "";
	}

	/**
	 * Returns true when no TelephonyManager is returned or the phone type is anything but
	 * PHONE_TYPE_NONE (0), so a null manager counts as a phone.
	 */
	private boolean isTelephonyAvailable()
	{
		TelephonyManager telephonymanager = (TelephonyManager) getSystemService("phone");
		return telephonymanager == null || telephonymanager.getPhoneType() != 0;
	}

	/**
	 * l is the maximum age in milliseconds passed to the manager. Callers pass 0 or 86400000 (24
	 * h).
	 */
	private void loadPlaylistFromStorage(long l)
	{
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.action.LOAD", null, this, Audio77086_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77086_playlist.json");
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
		startService(intent);
	}

	/**
	 * i is a playlist index and is also used as the adapter position. Callers add playlistOffset
	 * before calling.
	 */
	final void playTrackAt(int i)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(i);
		}

		AudioItem audioItem = (AudioItem) getListAdapter().getItem(i);

		if (audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoAdvance(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", i);
			startService(intent);
			// Clearing the cached view makes updateSeekBar re-read the now-playing text from the
			// service.
			trackTitleView = null;
			if (!serviceConnected)
			{
				// Flag set before bindService (1 = BIND_AUTO_CREATE) so onStart does not start a
				// second bind while this one is in flight.
				serviceBinding = true;
				bindService(intent, playerConnection, 1);
			} else
			{
				updateSeekBar();
			}
		}
	}

	/**
	 * 1, 2 and 4 are the RingtoneManager TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM values.
	 * Any other value throws, and the toasts in setRingtoneForItem also call this.
	 */
	private String ringtoneTypeName(int i)
	{
		String s = "";
		switch (i)
		{
		case 1:
			s = getString(R.string.ringtone);
			break;

		case 2:
			s = getString(R.string.notification_sound);
			break;

		case 4:
			s = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(i).toString());
		}
		return s;
	}

	/**
	 * i is a playlist index and j a RingtoneManager type. The checks run in order: storage
	 * mounted, playlist present, valid index, not a live stream, and for a phone ringtone only, a
	 * telephony device. Notification and alarm sounds are allowed without telephony.
	 */
	private void setRingtoneForItem(int i, int j)
	{
		if ("mounted".equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem audioItem;
				if (playlist.isValidIndex(i))
				{
					audioItem = playlist.getItem(i);
				} else
				{
					audioItem = null;
				}
				if (audioItem != null)
				{
					if (audioItem.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { ringtoneTypeName(j) }), 1).show();
					} else if (isTelephonyAvailable() || j != 1)
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", j);
						startService(intent);

					} else
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
					}
				} else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
				}
			} else
			{
				Toast.makeText(this, R.string.error_no_playlist, 1).show();
			}
		} else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { ringtoneTypeName(j) }), 1).show();
		}
	}

	private void setTotalTimeText(String s)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(s);
		}
	}

	/**
	 * The pause button is shown only when flag is true and the service is playing this activity's
	 * playlist; otherwise only play shows. Visibility 8 is GONE and 0 is VISIBLE.
	 */
	final void updatePlayPauseButtons(boolean flag)
	{
		boolean flag2 = true;
		boolean flag1 = flag2;
		if (!flag || !isPlayingPlaylist())
		{
			flag1 = false;
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (flag1)
			{
				playButton.setVisibility(8);
			} else
			{
				playButton.setVisibility(0);
			}
		}

		flag1 = flag2;
		if (!flag || !isPlayingPlaylist())
		{
			flag1 = false;
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (flag1)
			{
				pauseButton.setVisibility(0);
			} else
			{
				pauseButton.setVisibility(8);
			}
		}
	}

	private void updateShuffleIndicator(PlayOrder playorder)
	{
		ImageView imageview = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageview != null)
		{
			switch (playorder)
			{
			// Any other order shows the off icon, the same as SEQUENTIAL.
			default:
				imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SEQUENTIAL:
				imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			}
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatmode)
	{
		ImageView imageview = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageview != null)
		{
			switch (repeatmode)
			{
			// Unknown modes show the off icon, the same as OFF.
			default:
				imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case OFF:
				imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ALL_TRACKS:
				imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			case ONE_TRACK:
				imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			}
		}
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the resource arrays and save it to
	 * the JSON file. The playlist is passed through the manager's static current-playlist slot,
	 * which PlaylistManagerReceiver reads back on PLAYLIST_EXPANDED. The id must stay the same as
	 * the one used in onCreate.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77086_PlaylistManager.class);
		Playlist playlist1 = (new PlaylistExpander(this)).setFolder("Audio77086/playlist_510450_442089_77086").setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
		if (playlist1 != null)
		{
			Audio77086_PlaylistManager.setCurrentPlaylist(playlist1);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77086_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77086_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77086_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77086_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77086_playlist.json");
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * The stored preference always wins. It is written by applyRepeatMode, and OFF is the default.
	 * valueOf throws if the stored name is not a RepeatMode. The playlist and service fallbacks
	 * are used only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode()
	{
		SharedPreferences sharedpreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", 0);
		RepeatMode repeatmode = null;
		if (sharedpreferences != null)
		{
			repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatmode == null)
		{
			if (playlist != null)
			{
				repeatmode = playlist.getRepeatMode();
			} else if (audioService != null)
			{
				repeatmode = audioService.getRepeatMode();
			} else
			{
				repeatmode = RepeatMode.OFF;
			}
		}

		return repeatmode;
	}

	/**
	 * Same rules as getRepeatMode, using key PLAYLIST_MODE written by applyShuffleMode, with
	 * SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode()
	{
		SharedPreferences sharedpreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", 0);
		PlayOrder playorder = null;
		if (sharedpreferences != null)
		{
			playorder = PlayOrder.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playorder == null)
		{
			if (playlist != null)
			{
				playorder = playlist.getPlayOrder();
			} else if (audioService != null)
			{
				playorder = audioService.getPlayOrder();
			} else
			{
				playorder = PlayOrder.SEQUENTIAL;
			}
		}

		return playorder;
	}

	@Override
	protected void onActivityResult(int i, int j, Intent intent)
	{
		super.onActivityResult(i, j, intent);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int j = view.getId();
			int i = j;

			if (j == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					// Without a playlist, play asks for track 0. PLAYER_TYPE 0 matches the value
					// used when binding in onStart.
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int k;
					if (playlist != null)
					{
						k = playlist.getCurrentIndex();
					} else
					{
						k = 0;
					}

					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", k);
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (i == R.id.pause)
			{
				if (audioService != null)
				{
					final Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent1);
				}
			} else if (i == R.id.stop)
			{
				if (audioService != null)
				{
					final Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent2);
				}
			} else if (i == R.id.prev)
			{
				// When the service is on this playlist, the service moves. Otherwise only the
				// local cursor moves and the rows are redrawn, with no playback.
				if (isPlayingPlaylist())
				{
					Intent intent3 = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent3);
				} else
				{
					if (playlist != null)
					{
						playlist.moveToPrevious();
						BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
						if (baseadapter != null)
						{
							baseadapter.notifyDataSetChanged();
						}
					} else
					{
						Toast.makeText(this, R.string.error_no_playlist, 1).show();
					}
				}
			} else if (i == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent intent4 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent4);
				} else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter baseadapter1 = (BaseAdapter) getListAdapter();

					if (baseadapter1 != null)
					{
						baseadapter1.notifyDataSetChanged();
					}

				} else
				{
					Toast.makeText(this, R.string.error_no_playlist, 1).show();
				}

			} else if (i == R.id.indicator_shuffle_box)
			{
				PlayOrder playorder = getShuffleMode();

				if (playorder == PlayOrder.SEQUENTIAL)
				{
					applyShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else
				{
					applyShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (i == R.id.indicator_repeat_box)
			{
				RepeatMode repeatmode = getRepeatMode();

				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (repeatmode)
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
	 * The item id is the adapter position set in onCreateContextMenu; adding playlistOffset turns
	 * it into a playlist index. Id -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuitem)
	{
		int itemId = menuitem.getItemId();
		boolean flag;
		if (itemId != -1)
		{
			int k = playlistOffset + itemId;
			AudioItem audioItem;

			// Group ids match the ones used when the context menu is built
			switch (menuitem.getGroupId())
			{
			case 1:
				if (ringtoneMenuEnabled)
				{
					setRingtoneForItem(k, 1);
				}
				break;

			case 2:
				if (notificationMenuEnabled)
				{
					setRingtoneForItem(k, 2);
				}
				break;

			case 3:
				if (alarmMenuEnabled)
				{
					// Group 3 is the alarm entry, so it maps to type 4 rather than 3.
					setRingtoneForItem(k, 4);
				}
				break;

			case 4:
				if (shareMenuEnabled)
				{
					Intent shareIntent;
					if (playlist != null)
					{
						audioItem = playlist.getItem(k);
						if (audioItem != null)
						{
							String s = buildNowPlayingText(audioItem);
							if (s.length() == 0)
							{
								s = getString(R.string.listening_to, new Object[] { ThemeHelper.getActivityTitle(this, themeIndex) });
							}

							shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("text/plain");
							shareIntent.putExtra("android.intent.extra.TEXT", s);
						} else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
							shareIntent = null;
						}
					} else
					{
						Toast.makeText(this, R.string.error_no_playlist, 1).show();
						shareIntent = null;
					}

					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;

			case 6:
				if (playlist != null)
				{
					audioItem = playlist.getItem(k);
					if (audioItem != null)
					{
						audioItem.getTrackType().isLiveStream();
						pendingTrackInfoItem = audioItem;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the lookup for
						// pendingTrackInfoItem.
						showDialog(3);
					}
				}
				break;

			case 11:
				if (playlist != null)
				{
					audioItem = playlist.getItem(k);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
					{
						// The bound cache service is used when present; otherwise a DOWNLOAD
						// intent is sent. Group 11 asks for autoplay and group 12 does not.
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
					audioItem = playlist.getItem(k);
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

			case 13:
				// Cancelling works only through the bound cache service; no intent fallback
				// exists.
				if (playlist != null && audioCacheService != null)
				{
					audioItem = playlist.getItem(k);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case 14:
				playTrackAt(k);
				break;

			case 15:
				playTrackAt(k);
				break;

			case 16:
				// Pause and stop apply only when k is the current item of the playlist the service
				// is playing.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(k))
				{
					audioService.refresh();
					audioService.setAutoAdvance(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case 17:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(k))
				{
					audioService.refresh();
					audioService.setAutoAdvance(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			case 18:
				if (audioService != null && playlist != null)
				{
					boolean changed;
					// Rewinds the track to 0. A live seek happens only for the item now playing;
					// otherwise only the cached saved position is reset. Rows are redrawn only
					// when something changed.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(k))
					{
						audioService.refresh();
						audioService.setAutoAdvance(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(k), 0);
						}
						changed = true;
					} else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(k), 0);
						changed = true;
					} else
					{
						changed = false;
					}

					if (changed)
					{
						BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
						if (baseadapter != null)
						{
							baseadapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				if (playlist != null)
				{
					audioItem = playlist.getItem(k);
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

			default:
				return super.onContextItemSelected(menuitem);
			}
			flag = true;
		} else
		{
			flag = super.onContextItemSelected(menuitem);
		}

		return flag;
	}

	/**
	 * Order matters: the layout and controls must exist before the saved title is restored and
	 * before the playlist is loaded or built.
	 */
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);

		ViewStub viewstub = (ViewStub) findViewById(R.id.music_controls);
		if (viewstub != null)
		{
			viewstub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			viewstub.setInflatedId(-1);
			View controls = viewstub.inflate();
			if (controls == null)
			{
				viewstub.setVisibility(8);
			} else
			{
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null)
				{
					// An unparsable colour leaves the layout's default text colour.
					try
					{
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException illegalargumentexception)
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

		if (themeIndex == -1)
		{
			themeIndex = ThemeHelper.getThemeId(this);
		}

		ActionBar actionbar = getSupportActionBar();

		if (actionbar != null)
		{
			ThemeHelper.setupActionBar(actionbar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionbar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean flag;
		if (bundle != null)
		{
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			// flag is true when the track-info dialog was open or a lookup was in progress before
			// recreation.
			flag = showingTrackInfo;
			if (pendingTrackInfoItem != null)
			{
				flag = true;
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
			flag = false;
		}

		// Cleared so the refreshListAdapter calls below never auto-start track 0.
		needsPlaylistRefresh = false;

		// If the manager is already loading or expanding, no new request is sent; its broadcast
		// will deliver the playlist.
		if (!Audio77086_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77086_track_types, R.array.Audio77086_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;
				long l;
				// Max age 0 is passed instead of 24 h (86400000 ms) when track info is being
				// restored.
				if (showingTrackInfo || flag)
				{
					l = 0L;
				} else
				{
					l = 86400000L;
				}
				loadPlaylistFromStorage(l);
			} else
			{
				playlist = (new PlaylistExpander(this)).setFolder("Audio77086/playlist_510450_442089_77086").setTracks(this, R.array.Audio77086_track_files, R.array.Audio77086_track_titles, R.array.Audio77086_track_descriptions, R.array.Audio77086_track_types).setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();

				refreshListAdapter(listView);
			}
		} else
		{
			// Only a fresh start recomputes expandability here; on recreation the values come from
			// the bundle.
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

		// 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
		setVolumeControlStream(3);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ServiceHelper.initialize(this);
		Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();

		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
	{
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);

		AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
		// The position is offset to read the item, but menu items store the raw position as their
		// id; onContextItemSelected adds the offset back.
		int i = adaptercontextmenuinfo.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(i))
		{
			AudioItem audioItem = playlist.getItem(i);

			if (audioItem != null)
			{
				contextmenu.setHeaderTitle(audioItem.getTitle());
				contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);

			} else
			{
				contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is hidden on devices without telephony, matching the check in
			// setRingtoneForItem.
			if (ringtoneMenuEnabled && isTelephonyAvailable())
			{
				contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationMenuEnabled)
			{
				contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmMenuEnabled)
			{
				contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareMenuEnabled)
			{
				contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * 0 is the about dialog, 2 is track info, and 3 is the progress dialog shown while track info
	 * loads. 1 and others go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int i)
	{
		Dialog dialog;
		switch (i)
		{
		case 1:
		default:
			dialog = super.onCreateDialog(i);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuinflater = getSupportMenuInflater();
		menuinflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled)
		{
			MenuItem menuitem = menu.findItem(R.id.share);
			if (menuitem != null)
			{
				ShareActionProvider shareactionprovider = (ShareActionProvider) menuitem.getActionProvider();

				if (shareactionprovider != null)
				{
					shareactionprovider.setShareHistoryFileName("share_history.xml");
					shareactionprovider.setShareIntent(createShareIntent());
				}
			}
		} else
		{
			menu.removeItem(R.id.share);
		}
		menuinflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists. A refresh requested before the
		// menu existed shows its spinner now.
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
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioservice = audioService;
		if (trackInfoTask != null)
		{
			// Cancels any running track-info lookup so it does not report back to a destroyed
			// activity.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;

		progressTimer.stop();
		audioService = null;

		if (backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listview, View view, int i, long l)
	{
		int index = i + playlistOffset;

		// Negative indexes are ignored.
		if (index >= 0)
		{
			playTrackAt(index);
		}
		super.onListItemClick(listview, view, i, l);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int j = item.getItemId();
		boolean flag = false;
		switch (j)
		{
		default:
			break;

		// Only stop, share, refresh and the repeat items return true here. The shuffle items leave
		// flag false, so they also pass to ThemeHelper.handleMenuItem and the superclass.
		case R.id.stop:
			flag = true;
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;

		case R.id.share:
			startActivity(createShareIntent());
			flag = true;
			break;

		case R.id.refresh:
			// The list position is saved first so refreshListAdapter can restore it after the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			flag = true;
			break;

		case R.id.shuffle_mode_on:
			applyShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			applyShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			flag = false;
			if (playlist != null)
			{
				applyRepeatMode(RepeatMode.OFF, null);
				flag = true;
			}
			break;

		case R.id.repeat_mode_single:
			flag = false;
			if (playlist != null)
			{
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				flag = true;
			}
			break;

		case R.id.repeat_mode_all:
			flag = false;
			if (playlist != null)
			{
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				flag = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService audioservice = audioService;
				if (audioservice != null && audioservice.hasCurrentTrack() && playlist.matches(audioservice.getPlaylist())
						&& playlist.isValidIndex(playlist.getCurrentIndex()))
				{
					getListView().setSelection(playlist.getCurrentIndex() - playlistOffset);
					flag = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, 1).show();
			flag = true;
			break;
		}

		return (flag || ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position and current track on every pause.
		saveListPosition();
		configurationChanging = false;
	}

	@Override
	protected void onPrepareDialog(int i, Dialog dialog)
	{
		super.onPrepareDialog(i, dialog);
		// Dialog 2 fills each field. An empty field hides its heading, divider line and text
		// together.
		if (i == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textview = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (textview != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textview.setText(trackInfoTitle);
					} else
					{
						textview.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(0);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(0);
					}
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(0);
					}
				} else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(8);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(8);
					}
					if (artistText != null)
					{
						artistText.setVisibility(8);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(0);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(0);
					}
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(0);
					}
				} else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(8);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(8);
					}
					if (albumText != null)
					{
						albumText.setVisibility(8);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(0);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(0);
					}
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(0);
					}
				} else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(8);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(8);
					}
					if (yearText != null)
					{
						yearText.setVisibility(8);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(0);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(0);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(0);
					}
				} else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(8);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(8);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(8);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(0);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(0);
					}
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(0);
						ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null)
						{
							// Posted so the scroll happens after the dialog has laid out its
							// content.
							scrollview.post(new ScrollToBottomRunnable5(this, scrollview));
						}
					}
				} else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(8);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(8);
					}
					if (descriptionText != null)
					{
						descriptionText.setVisibility(8);
					}
				}
			}
		} else
		{
			// Dialog 3 starts the lookup. Live streams use StreamInfoTask, assets use
			// MetadataLoadTask on an asset descriptor, and anything else uses RemoteInfoTask on
			// the URI.
			if (i == 3)
			{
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
								String folder = playlist != null ? playlist.getFolder() : "Audio77086/playlist_510450_442089_77086";
								String path = fileName;

								// A null or empty folder means the asset is opened by file name
								// alone.
								if (folder != null && !"".equals(folder))
								{
									path = (new StringBuilder()).append(folder).append("/").append(fileName).toString();
								}

								metadataTask.execute(new AssetFileDescriptor[]
										{
												getAssets().openFd(path)
										});
							} catch (IOException ioexception)
							{
								// If opening fails, the lookup state is cleared and the error is
								// posted rather than shown inline.
								ioexception.printStackTrace();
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
					handler.post(new TrackInfoErrorRunnable17(this));
				}
			}
		}
	}

	/**
	 * Radio items are re-checked from the stored modes each time the menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			SubMenu submenu = item.getSubMenu();

			if (submenu != null)
			{
				int shuffleId;
				if (getShuffleMode() == PlayOrder.SEQUENTIAL)
				{
					shuffleId = R.id.shuffle_mode_off;
				} else
				{
					shuffleId = R.id.shuffle_mode_on;
				}

				MenuItem item2 = submenu.findItem(shuffleId);
				if (item2 != null)
				{
					item2.setChecked(true);
				}
			}
		}

		MenuItem item1 = menu.findItem(R.id.repeat_mode);
		if (item1 != null)
		{
			SubMenu submenu1 = item1.getSubMenu();

			if (submenu1 != null)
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

				MenuItem item3 = submenu1.findItem(repeatId);

				if (item3 != null)
				{
					item3.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// EXPANDED status triggers a new expansion and SAVED reloads with a 24 h max age; other
		// statuses do nothing.
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus playliststatus = Audio77086_PlaylistManager.readStatus(this);
			if (playliststatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			} else if (playliststatus == PlaylistStatus.SAVED)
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
		// Applied once and then cleared, so later resumes keep the user's scroll position.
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
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// The bundle keys here must match the ones read in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null)
		{
			bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is recorded only while the track-info dialog is showing.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null)
			{
				trackInfoScrollY = scrollview.getScrollY();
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
		super.onStart();
		LifecycleHelper.onStart(this);
		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getPlayerType(this);
		// Binds only when neither connected nor already binding; playTrackAt may have started a
		// bind.
		if (!serviceConnected && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, 1);
		}
		if (!isPlayerActive)
		{
			isPlayerActive = bindService(new Intent(this, AudioCacheService.class), cacheConnection, 1);
		}
		// Each receiver is registered only while its field is null. onStop nulls them, so every
		// start registers them again.
		if (audioServiceReceiver == null)
		{
			IntentFilter intentfilter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
			intentfilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentfilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
			intentfilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
			intentfilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
			intentfilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio77086$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, intentfilter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter intentfilter1 = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
			intentfilter1.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
			intentfilter1.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Audio77086$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, intentfilter1);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter intentfilter2 = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentfilter2.addAction("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentfilter2.addAction("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentfilter2.addAction("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentfilter2.addAction("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.broadcast.ERROR");
			intentfilter2.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio77086$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, intentfilter2);
			}
		}
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Saving is skipped while the manager is already saving or expanding.
		if (playlistExpandable && !Audio77086_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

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

		// Cleared so the views are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioservice = audioService;
	}

	/**
	 * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	 * either service connects or the cache service goes away. A pass still running is cancelled.
	 */
	final void resetCacheState()
	{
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
	 * The first call creates the adapter and later calls swap in the current playlist. The saved
	 * scroll position is then restored.
	 */
	final void refreshListAdapter(ListView listview)
	{
		if (listview != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77086));
			} else
			{
				PlaylistAdapter playlistadapter = (PlaylistAdapter) getListAdapter();
				if (playlistadapter != null)
				{

					playlistadapter.setPlaylist(playlist);
				}
			}

			SharedPreferences sharedpreferences = getPreferences(0);
			if (sharedpreferences != null)
			{
				int i = sharedpreferences.getInt("listIndex", 0);
				int j = sharedpreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(i, j);
			}

			if (needsPlaylistRefresh && playlist != null && audioService != null)
			{
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());

				// Reads as isIdle() || (isActive() && !samePlaylist): track 0 starts when the
				// service is idle or busy with another playlist. The flag is cleared either way.
				if (audioService.isIdle() || audioService.isActive() && !samePlaylist)
				{
					playTrackAt(0);
				}
				needsPlaylistRefresh = false;
			}
		}

	}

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

	final void showProgressTimer()
	{
		// Does nothing until currentTimeView has been looked up by setCurrentTimeText.
		if (progressTimer != null && currentTimeView != null)
		{
			progressTimer.stop();
			currentTimeView.setVisibility(0);
		}
	}

	final void stopProgressTimer()
	{
		if (progressTimer != null)
		{
			progressTimer.start();
		}
	}

	boolean isTrackCached(String uri)
	{
		// False without a bound cache service or with a null or empty URI.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	final void updateSeekBar()
	{
		// Always looked up again, because onStop clears the field.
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
					// -1 from the service means unknown; the display falls back to 0:00.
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
						// Re-posts the one-second tick only while playing.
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

	final void setCurrentTimeText(String s)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(s);
		}
	}

	final void setTrackTitle(String s)
	{
		// Stored even when the view is missing, so onSaveInstanceState keeps the text.
		statusText = s;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(s);
		}
	}

	private void showRefreshProgress()
	{
		// Before the menu exists, the request is remembered in refreshInProgress and
		// onCreateOptionsMenu shows the spinner later.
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

	final boolean isPlayingPlaylist()
	{
		boolean flag = false;

		if (audioService != null && playlist != null)
		{
			flag = playlist.matches(audioService.getPlaylist());
		} else
		{
			flag = false;
		}

		return flag;
	}

	final void savePlaylist()
	{
		Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77086.PlaylistManager.action.SAVE", null, this, Audio77086_PlaylistManager.class);
		intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77086_playlist.json");
		// The playlist travels through the manager's static slot, which must be set before the
		// service starts.
		Audio77086_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void saveListPosition()
	{
		// Saves the first visible row and its top offset in pixels, the pair refreshListAdapter
		// passes to setSelectionFromTop. An empty list saves an offset of 0.
		int i = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int j;
		if (view == null)
		{
			j = 0;
		} else
		{
			j = view.getTop();
		}

		SharedPreferences sharedpreferences = getPreferences(0);

		if (sharedpreferences != null)
		{
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", i);
				editor.putInt("listTop", j);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getState().name());
					int k = playlist.getCurrentIndex();
					editor.putInt("currentTrack", k);
				}
				editor.commit();
			}
		}
	}

	private void applyShuffleMode(PlayOrder playorder, String s)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(playorder);
			if (playorder == PlayOrder.SHUFFLE)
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
			servicePlaylist.setPlayOrder(playorder);
			// The service's copy is reshuffled only when there is no local playlist or
			// hasSameOrder reports a different order from the local one.
			if (playorder == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
			{
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(playorder);
		SharedPreferences sharedpreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", 0);
		if (sharedpreferences != null)
		{
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playorder.name());
				editor.commit();
			}
		}

		// Menu callers pass null, so only the indicator taps show a toast.
		if (s != null && s.length() > 0)
		{
			showToast(s);
		}
	}

	private void applyRepeatMode(RepeatMode repeatmode, String s)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatmode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatmode);
		}
		updateRepeatIndicator(repeatmode);

		SharedPreferences sharedpreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", 0);
		if (sharedpreferences != null)
		{
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatmode.name());
				editor.commit();
			}
		}

		if (s != null && s.length() > 0)
		{
			showToast(s);
		}
	}

	/**
	 * One Toast is reused, so repeated taps update its text instead of queueing new toasts.
	 */
	private void showToast(String s)
	{
		if (s != null && s.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", 0);
			}

			if (toast != null)
			{
				toast.setText(s);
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
		String s = "";

		if (audioService != null && audioService.hasCurrentTrack())
		{
			String s1 = audioService.getNowPlayingText();

			if (s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
			{
				s = getString(R.string.listening_to, new Object[] { s1 });
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShared())
			{
				if (s.length() > 0)
				{
					s = s + " ";
				}

				s = s + audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			s = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (s.length() == 0)
		{
			s = getString(R.string.listening_to, new Object[] { ThemeHelper.getActivityTitle(this, themeIndex) });
		}

		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", s);
		return intent;
	}

}
