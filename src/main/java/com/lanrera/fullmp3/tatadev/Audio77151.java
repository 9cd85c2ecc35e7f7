/*
 * Shows one fixed playlist of audio tracks as a list with player controls, and drives playback
 * through a bound AudioService and downloads through a bound AudioCacheService. A playlist that
 * can be expanded is loaded, expanded and saved by Audio77151_PlaylistManager, which reports back
 * through broadcasts. A playlist that cannot be expanded is built directly from resource arrays in
 * onCreate. onStart binds both services and registers three broadcast receivers, and onStop undoes
 * all of that and saves an expandable playlist. Helper classes built with this activity read and
 * write its package-visible fields: playlist, audioService, cacheService, the track info strings
 * and the sync flags. Shuffle and repeat choices live in shared preferences and are pushed to both
 * the local playlist and the service's playlist.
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
import android.content.res.AssetManager;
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
 * Main activity for full MP3s playlist view.
 */
public class Audio77151 extends SherlockListActivity implements View.OnClickListener {

	// the current theme
	private int themeId = -1;

	// home/up actions helper
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	// the current playlist
	Playlist playlist;

	// the playlist loader
	PlaylistLoader playlistLoader;

	// the type of stream being played (normal/default, podcast, etc)
	private PlayerType streamType = PlayerType.STREAM;

    /**
     * One Toast is reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another toast behind it.
     */
    private Toast toast = null;

    // playlist load task
    private Audio77151CacheSyncTask playlistLoadTask;
	
	// playback service connection
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before the connection reports back. It stops onStart
	 * from binding twice while a connection is pending, and it makes onStop unbind even when the
	 * connection has not been reported yet.
	 */
	private boolean bindRequested = false;
	
	/**
	 * Null until the playback service is connected, and cleared again in onDestroy; every use in
	 * this class checks it for null first.
	 */
	AudioService audioService;

	/**
	 * The same connection object is used for the bind in onStart and for the bind in playTrack, so
	 * onStop's single unbindService call releases either one.
	 */
	private ServiceConnection serviceConnection = new Audio77151PlaybackConnection(this); 
	
	/**
	 * Registered in onStart and unregistered and nulled in onStop; the null check in onStart
	 * relies on this to keep at most one registration.
	 */
	private Audio77151AudioServiceReceiver audioServiceReceiver;
	        
    // buttons
    private ImageButton playButton;
    /**
     * Looked up lazily and shown or hidden opposite to playButton by updatePlayPauseButtons.
     */
    private ImageButton pauseButton;
    
    // player controls
    TextView timeCurrentView;
    /**
     * Cached on first use by setTimeTotal, like timeCurrentView by setTimeCurrent.
     */
    private TextView timeTotalView;
    private TextView trackTitleView;
    /**
     * Fetched again on every updateSeekBar call and nulled in onStop, so the stored view is never
     * kept from an older layout.
     */
    SeekBar seekBar;

    // background image
    private ImageView backgroundView;

	/**
	 * Registered for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService in onStart, and
	 * released in onStop.
	 */
	private Audio77151SetRingtoneReceiver ringtoneReceiver;

	// track info dialog fields
	private View trackInfoView;
	/**
	 * The track info strings go into the saved-instance bundle and are read back in onCreate, so
	 * an open info dialog can be filled again after rotation; onPrepareDialog hides every section
	 * whose string is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll offset of the info dialog's scroll view; it is saved only while the dialog
	 * is showing, and prepareTrackInfo sets it to 0 for a new dialog.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched. It is set before showDialog(3), read when that dialog is
	 * prepared, saved as "GettingTrackInfo" and cleared when the fetch ends or fails.
	 */
	AudioItem pendingInfoItem;

	// track info task reference
	InfoTask infoTask;
	
	// app preferences
	private boolean ringtoneEnabled = true;
	/**
	 * Together with ringtoneEnabled and alarmEnabled these flags decide which entries
	 * onCreateContextMenu adds and which groups onContextItemSelected acts on; they start out true
	 * and this class never assigns them again.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of wiring its
     * ShareActionProvider.
     */
    private boolean shareMenuEnabled = true;
	private static boolean enabledFlag = true;
	
	boolean blinkVisible = false;
	
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper; it is used
	 * to run the track info fallback and error tasks after onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();

	// the last screen rotation
	private int lastRotation = -1;
	
	// progress tick
	ProgressTimer progressTicker = new ProgressTimer(new Audio77151BlinkTask(this));

	// updater for elapsed time
	Runnable progressUpdater = new Audio77151ProgressUpdater(this);

	// text shown as track title
	String statusText;
	
	// list state
	private Parcelable listState;

	// refresh action
	private MenuItem refreshMenuItem;

	// progress action
    private boolean progressActionReady;

    // whether playlist can be expanded (if it's not already)
    private boolean playlistExpandable;

	// whether the service should be synced to the playlist once the list adapter is updated
	boolean playlistSyncPending;

	// playlist manager receiver
	private Audio77151PlaylistManagerReceiver playlistReceiver;

	// cache service connection
	boolean cacheBound;
	
	/**
	 * Whether the options menu keeps the refresh item. onCreate sets it true only for an
	 * expandable playlist, and it is saved across configuration changes.
	 */
	private boolean needRefreshAction;
	
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Saved and restored with the instance state. When it is true at creation the playlist is
	 * loaded with a maximum age of 0, and onPrepareDialog fills the info dialog only while it is
	 * true.
	 */
	boolean showingTrackInfo;

    // cache service
    AudioCacheService cacheService;

    /**
     * Used only for the AudioCacheService bind; cacheBound records whether that bind succeeded.
     */
    private ServiceConnection cacheConnection = new Audio77151CacheConnection(this);
	
	/**
	 * Added to each list position to get the playlist index, for example an offset of 1 turns list
	 * row 3 into track 4; onOptionsItemSelected subtracts it again to go from a track to a row.
	 */
	private int positionOffset;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// build now playing text
	private String buildNowPlayingText(final AudioItem item) {
		// Starts empty and stays empty for a null item or one with neither a title nor a URI; an
		// empty result is returned unwrapped so callers can test its length.
		String nowPlayingText = "";
		
		if (item != null) {
			// get title
			final String title = item.getTitle();
			
			if (title != null && title.length() > 0) {
				nowPlayingText = title;

				// get additional metadata, if any
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String year = item.getYear();
				
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasYear = (year != null && year.length() > 0);
				
				// if we have additional metadata to display, add it to now playing text
				if (hasAlbum || hasArtist || hasYear) {
					// Known metadata is joined with ", " in the order album, artist, year. For
					// example album "A", no artist and year "1999" give "Song (A, 1999)"; the
					// parentheses are added only when at least one of the three is present.
					nowPlayingText += " (";
					
					if (hasAlbum) {
						nowPlayingText += album;
						
						if (hasArtist) {
							nowPlayingText += ", " + artist;
						}
						
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasArtist) {
						nowPlayingText += artist;
						
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					
					nowPlayingText += ")";
				}

                // add shoutcast metadata, if any
                if (item.isUriShared()) {
                    // For a shared URI the URI follows the text after a space, for example "Song
                    // (A) " followed by the URI.
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }

                    nowPlayingText += item.getUri();
                }
			} else {
                // Without a title the URI alone is the text, and the album, artist and year are
                // not used.
                final String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    nowPlayingText = item.getUri();
                }
            }
		}
		
		// The text is wrapped in the listening_to format; an empty text stays empty.
		return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
	}

	// start set ringtone service
	private void startSetRingtone(final int position, final int ringtoneType) {
		// guard against no sd card
		final String state = Environment.getExternalStorageState();

		// The service is started only when external storage is mounted; otherwise a toast names
		// the ringtone type that could not be set.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				
				// An index outside the playlist leaves selectedItem null, which leads to the
				// "could not get selected item" toast rather than an exception.
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				}
				
				if (selectedItem != null) {
					// guard against live streams
					if (selectedItem.getTrackType().isLiveStream()) {
						// Live streams cannot become ringtones; getRingtoneTypeName puts the type
						// into the message and throws IllegalArgumentException for any type other
						// than ringtone, notification or alarm.
						final String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!isNonGsmPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// ringtones can't be set on devices without telephony
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The service gets everything it needs in the intent: the item, the
						// playlist's asset folder and the RingtoneManager type constant. Its
						// result comes back as a broadcast to ringtoneReceiver.
						final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", selectedItem);
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			final String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	// handle back key
	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the back press before the activity handles it and finishes.
		LifecycleHelper.onBackPressed(this);

		// hand off to super
		super.onBackPressed();
	}

	/**
	 * Click handler for the player controls.
	 */
	@Override
	public void onClick(final View view) {
		// Each branch that sends a service action checks audioService first, so clicks made before
		// the playback service connects are ignored.
		if (view != null) {
			final int viewId = view.getId();

			if (viewId == R.id.play) {
				if (audioService != null) {
					// The service is given this playlist and refreshed before the play intent, so
					// TRACK_INDEX refers to this playlist. The index is the playlist's current
					// index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null, Audio77151.this, audioService.getClass());
					final int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);

					final int playerType = 0;
					intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", playerType);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, Audio77151.this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, Audio77151.this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// When the service holds this playlist, previous and next go through the service.
				// Otherwise only the local cursor moves and the list is redrawn, which changes the
				// highlighted row without starting playback.
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, Audio77151.this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, Audio77151.this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as shuffled, so this click always toggles
                // between the two modes and shows the matching toast.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
			} else if (viewId == R.id.indicator_repeat_box) {
				// Each click advances the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF;
				// setRepeatMode stores the choice and updates the indicator.
				final RepeatMode playMode = getRepeatMode();

				switch (playMode) {
					// repeat is off... switch to single track repeat
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
						
					// repeat is single... switch to all
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
						
					// repeat is set to all... so switch to no repeat
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
						
					default:
						break;
				}
			}
		}
	}

	/**
	 * The menu item id is the list row that was long-pressed (onCreateContextMenu uses
	 * info.position as the id), and the group id chooses the action. An id of -1 is passed on to
	 * super unhandled.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// flag for handling result
		boolean handledOk = true;
		
		// get selected position
		final int itemId = item.getItemId();
		
		// ignore any selection at index -1
		if (itemId != -1) {
			// add the current offset
			final int selectedPosition = positionOffset + itemId;
			
			// now get the context menu group id and execute the menu action
			final int groupId = item.getGroupId(); 
			
			// onCreateContextMenu adds groups 1, 2, 3, 4 and 6; every group this switch does not
			// know goes to super.
			switch (groupId) {
				// ringtone
				case 1:
					if (ringtoneEnabled) {
						startSetRingtone(selectedPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
					
				// notification sound
				case 2:
					if (notificationEnabled) {
						startSetRingtone(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				// alarm sound
				case 3:
					if (alarmEnabled) {
						startSetRingtone(selectedPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
					
				// share now playing with someone
				case 4:
					if (shareEnabled) {
						Intent shareIntent = null;
						
						if (playlist != null) {
							final AudioItem selectedItem = playlist.getItem(selectedPosition);
							
							if (selectedItem != null) {
								String nowPlaying;
								final String selectedNowPlaying = buildNowPlayingText(selectedItem);
								
								// When the item has neither a title nor a URI, the shared text
								// uses the activity title from the current theme, for example
								// "listening to" followed by that title.
								if (selectedNowPlaying.length() == 0) {
									final String themeName = ThemeHelper.getActivityTitle(this, themeId);
									nowPlaying = getString(R.string.listening_to, themeName);
								} else {
									nowPlaying = selectedNowPlaying;
								}
								
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						// start share activity
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;

				// track info
				case 6:
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(selectedPosition);
						
						if (selectedItem != null) {
							selectedItem.getTrackType().isLiveStream();
							pendingInfoItem = selectedItem;
							// Dialog 3 is the progress dialog; when it is prepared,
							// onPrepareDialog reads pendingInfoItem and starts the matching
							// metadata task.
							showDialog(3);
						}
					}
					break;
					
				// cache and play
				case 11:
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(selectedPosition);
						
						if (selectedItem != null) {
							// Only downloadable items that are not live streams are cached. With
							// the cache service bound the download is requested directly, and
							// otherwise the same request is sent as a DOWNLOAD intent with
							// AUTOPLAY set to true.
							if (selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									// cache and autoplay
									cacheService.download(selectedItem.getUri(), false, true);
								} else {
									// hand the download over to the cache service
									final Intent cacheIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", selectedItem.getUri());
									cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
									startService(cacheIntent);
								}
							}
						}
					}
					break;
					
				// download only
				case 12:
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(selectedPosition);
						
						if (selectedItem != null) {
							// Same as the cache-and-play case except that autoplay is false in
							// both the direct call and the intent.
							if (selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									// cache only
									cacheService.download(selectedItem.getUri(), false, false);
								} else {
									// hand the download over to the cache service
									final Intent cacheIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", selectedItem.getUri());
									cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
									startService(cacheIntent);
								}
							}
						}
					}
					break;
					
				// cancel download
				case 13:
					// Cancelling needs the bound cache service; no intent is sent when it is absent.
					if (playlist != null && cacheService != null) {
						final AudioItem selectedItem = playlist.getItem(selectedPosition);
						
						if (selectedItem != null) {
							cacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;

				// play
				case 14:
					// Groups 14 and 15 both play the selected track.
					playTrack(selectedPosition);
					break;

				// play
				case 15:
					playTrack(selectedPosition);
					break;
					
				// pause
				case 16:
					// Pause takes effect only when the service holds this playlist and the
					// selected row is its current track. Auto advance is turned off before the
					// pause intent is sent.
					if (audioService != null && playlist != null
							&& (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition))) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						startService(new Intent(audioService.getPauseAction(), null, Audio77151.this, audioService.getClass()));
					}
					break;
					
				// stop
				case 17:
					if (audioService != null && playlist != null
							&& (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition))) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						startService(new Intent(audioService.getStopAction(), null, Audio77151.this, audioService.getClass()));
					}
					break;
					
				// reset playback position
				case 18:
					// For the current track of the service's playlist this seeks to 0 and also
					// clears the cached progress. For any other track only the cached progress is
					// cleared, which needs the cache service to be bound. The list is redrawn only
					// when something changed.
					if (audioService != null && playlist != null) {
						boolean playlistChanged = false;
						
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)) {
							audioService.refresh();
							audioService.setAutoAdvance(false);
							audioService.seekTo(0);
							
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(selectedPosition), 0);
							}
							
							playlistChanged = true;
						} else {
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(selectedPosition), 0);
								playlistChanged = true;
							}
						}
						
						if (playlistChanged) {
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
					
				// clear from cache
				case 19:
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(selectedPosition);
						
						if (selectedItem != null) {
							// Deletes the cached file through the bound cache service, or with a
							// DELETE intent when the service is not bound.
							if (cacheService != null) {
								cacheService.deleteCachedFile(selectedItem.getUri());
							} else {
								final Intent clearIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								clearIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", selectedItem.getUri());
								startService(clearIntent);
							}
						}
					}
					break;
					
				default:
					handledOk = super.onContextItemSelected(item);
					break;
			}
		} else {
			handledOk = super.onContextItemSelected(item);
		}
		
		return handledOk;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The stub is inflated with NO_ID, so the inflated controls keep the ids from their own
		// layout and the later findViewById calls for play, pause, prev and next can find them.
		final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);

		if (musicControlsStub != null) {
			// inflate music controls manually
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(View.NO_ID);
			final View inflatedControls = musicControlsStub.inflate();

			if (inflatedControls == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				// apply track title color override
				final TextView trackTitle = (TextView) inflatedControls.findViewById(R.id.track_title);

				if (trackTitle != null) {
					try {
						// The track title colour is replaced by a fixed grey; if parsing throws,
						// the layout's colour stays.
						final int titleColor = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(titleColor);
					} catch (IllegalArgumentException iae) {
						// keep the default color
					}
				}
			}
		}
		
		// get the playback buttons and register as click listener
		if (playButton == null) {
			// The buttons are cached in fields so updatePlayPauseButtons can reuse them; the prev
			// and next buttons are only wired to this listener.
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
        
		// get audio indicator controls and register listener on them (for shuffle and repeat click action(s))
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		// set default theme
		if (themeId == -1) {
			// The theme is looked up only once, because themeId keeps its value after it leaves
			// -1.
			themeId = ThemeHelper.getThemeId(this);
		}

		// set up action bar
		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		// context menu for the list
		final ListView lv = getListView();
		registerForContextMenu(lv);

        // set background frosting
        final View frostingView = findViewById(R.id.background_frosting);

        if (frostingView != null) {
            // The colour is ARGB: alpha 0x7F, about half opacity, over dark grey 0x333333, which
            // lightly dims the background behind the list.
            frostingView.setBackgroundColor(0x7F333333);
        }

		boolean gettingInfo = false;

        // A non-null bundle means a recreation: dialog state, status text and menu flags come
        // back, and a saved status text is written straight to the title view.
        if (savedInstanceState != null) {
            // start with track info if dialog was visible prior to rotation
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            gettingInfo = (pendingInfoItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // set status text if we got something from restore
            statusText = savedInstanceState.getString("StatusText");
            
            if (statusText != null) {
				setTrackTitle(statusText);
            }

            progressActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // A sync with the service is never carried over from an earlier instance; only code that
        // later sets this flag makes updateListAdapter start playback.
        playlistSyncPending = false;
        
		// Only when no load or expansion is running. An expandable playlist is loaded from its
		// saved file, accepting a copy up to 86400000 ms old (24 × 60 × 60 × 1000, one day); a
		// fixed playlist is built in place and shown at once.
		if (!Audio77151_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77151_track_types, R.array.Audio77151_track_files);

			if (playlistExpandable) {
				// set flag so we remember to add refresh action
				needRefreshAction = true;

                // load playlist; when restoring the track info, use 0 millisecs in order to force a refresh
				long maxAgeMillisecs = 86400000L;

				if (showingTrackInfo || gettingInfo) {
					maxAgeMillisecs = 0;
				}
				
				loadPlaylist(maxAgeMillisecs);
			} else {
				// The fixed playlist takes its files, titles, descriptions and types from resource
				// arrays and its shuffle and repeat modes from the saved preferences.
				final PlaylistExpander expander = new PlaylistExpander(this);
				final String folder = "Audio77151/playlist_510450_442089_77151";
			
				// non-expandable playlist, so initialize now
				playlist = expander.setFolder(folder)
						.setTracks(this, R.array.Audio77151_track_files, R.array.Audio77151_track_titles,
								R.array.Audio77151_track_descriptions, R.array.Audio77151_track_types)
						.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setClassName(getClass().getName())
						.build();

				// update list adapter						
				updateListAdapter(lv);
			}
		} else {
			// a load or expansion is already running
            if (savedInstanceState == null) {
                // On a fresh start the flags are computed again; after a recreation the restored
                // values are kept because the running job still belongs to them.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio77151_track_types, R.array.Audio77151_track_files);
                
                // refresh action is only needed for expandable playlists
                needRefreshAction = playlistExpandable;
            }

			// if playlist is expanding, we need to show action progress
			if (Audio77151_PlaylistManager.isExpanding(this)) {
                // If the menu does not exist yet, showProgressAction only sets
                // progressActionReady, and onCreateOptionsMenu shows the spinner once the refresh
                // item exists.
                showProgressAction();
            }
        }

        // volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);

        ServiceHelper.initialize(this);

        final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();

        if (d != null) {
            // The rotation is recorded when the activity is created.
            lastRotation = d.getRotation();
        }

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast relies on the context menu being registered only for the list view in onCreate,
		// whose menu info is an AdapterContextMenuInfo.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		final int selectedPosition = info.position + positionOffset;
		
		// is this playable?
		if (playlist != null && playlist.isValidIndex(selectedPosition)) {
			final AudioItem selectedItem = playlist.getItem(selectedPosition);
			
			if (selectedItem != null) {
				// put the track title in the context menu header
				menu.setHeaderTitle(selectedItem.getTitle());

                // add Track Info... menu item
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// add ringtone only if the device has telephony
			if (ringtoneEnabled && isNonGsmPhone()) {
				// The ringtone entry appears only when isNonGsmPhone reports telephony, matching
				// the check startSetRingtone makes again.
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			// add sharing, if enabled
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Dialog ids: 2 is the track info dialog, 3 the progress dialog shown while info is
		// fetched, and 0 the about dialog; any other id goes to super.
		switch (id) {
			// track info dialog
			case 2: {
				final LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept in a field because onPrepareDialog fills it and
				// onSaveInstanceState reads its scroll position.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio77151ResetOnClick(this))
                    .setOnCancelListener(new Audio77151ResetOnCancel(this))
                    .create();
			}
				
			// progress while getting track info
			case 3:
				// An indeterminate spinner, since the fetch gives no progress; its cancel listener
				// receives this activity.
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Audio77151CancelTaskOnCancel(this));

				return progressDialog;
				
			// about dialog
			case 0:
				return AboutDialogFactory.createAboutDialog(this);
				
			default:
				break;
		}

		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();

        // add the media playback menu (share and shuffle)
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // enable share, if active
        if (shareMenuEnabled) {
            // The provider stores its share history under the given file name, and its intent is
            // built once here, so it carries the now-playing text from the time the menu was
            // created.
            final MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                final ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // add the default options menu
		inflater.inflate(R.menu.default_options_menu, menu);

		// show refresh icon if enabled
		if (needRefreshAction) {
			// The refresh item is kept only when a refresh action is needed. A spinner requested
			// before the menu existed (progressActionReady) is shown now.
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressActionReady) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			// With the field null, showProgressAction and hideProgressAction leave the menu alone.
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu); 
	}

	@Override
	protected void onDestroy() {
		// LifecycleHelper runs before super; the track info fetch and the progress ticker are
		// stopped after it.
		LifecycleHelper.onDestroy(this);

		super.onDestroy();
		
		if (infoTask != null) {
			// cancel(true) also interrupts the task's thread if it is running, and dropping the
			// reference keeps a late result from being tied to this instance.
			infoTask.cancel(true);
	
			infoTask = null;
		}
		
		pendingInfoItem = null;

		progressTicker.stop();
		audioService = null;

		// Clearing both drawables releases the images held by the background view.
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
        	backgroundView.setBackgroundDrawable(null);
        	backgroundView = null;
        }
    }

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// account for header view
		final int offsetPosition = positionOffset + position;
		
		// Rows whose offset position is negative are not played.
		if (offsetPosition >= 0) {
			this.playTrack(offsetPosition);
		}

		super.onListItemClick(l, v, position, id);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// whether the selection was handled here
		boolean optionSelected;
		
		// optionSelected false means the item falls through to ThemeHelper and then to super, as
		// the return statement shows.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Audio77151.this, audioService.getClass()));
				}
				optionSelected = true;
				break;

			case R.id.refresh: {
				// refresh playlist and update list adapter
				saveListPosition();
				expandPlaylist();
				optionSelected = true;
				break;
			}

			case R.id.share:
				final Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				optionSelected = true;
				break;

			// The shuffle items change the mode but still report false, so ThemeHelper and super
			// also see them.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				optionSelected = false;
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				optionSelected = false;
				break;

			// The repeat items are handled only when a playlist exists; without one they fall
			// through like unknown items.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					optionSelected = true;
					break;
				}
				optionSelected = false;
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					optionSelected = true;
					break;
				}
				optionSelected = false;
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					optionSelected = true;
					break;
				}
				optionSelected = false;
				break;

			case R.id.goto_current_track:
				if (playlist != null) {
					final AudioService service = audioService;
					if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
							&& playlist.isValidIndex(playlist.getCurrentIndex())) {
						// Scrolls to the current track's row, the playlist index minus
						// positionOffset.
						getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
						optionSelected = true;
						break;
					}
				}
				
				// Without a current track of this playlist, a toast says so.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				// The toast case also counts as handled, so the item never reaches ThemeHelper or
				// super.
				optionSelected = true;
				break;
				
			default:
				optionSelected = false;
				break;
		}

		// otherwise let the theme helper, then the super handle it
		return optionSelected || ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// LifecycleHelper runs first; then the scroll position is saved on every pause so that
		// updateListAdapter can restore it later.
		LifecycleHelper.onPause(this);

		super.onPause();

		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// For the info dialog, each section (artist, album, year, stream metadata, description) is
		// shown with its heading and underline when its string is non-empty, and hidden as a whole
		// when it is empty.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				// populate dialog with AudioItem info
				TextView tv = null;
	
				// title
				tv = (TextView) trackInfoView.findViewById(R.id.title_text);
	
				// The title row is always shown, with the "no title" text when the title is null
				// or empty.
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
		
				// artist
				View heading, underline;
		
				heading = trackInfoView.findViewById(R.id.artist_heading);
				underline = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}

					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (underline != null) {
						underline.setVisibility(View.GONE);
					}

					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
		
				// album
				heading = trackInfoView.findViewById(R.id.album_heading);
				underline = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
		
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}

					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (underline != null) {
						underline.setVisibility(View.GONE);
					}

					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				// year
				heading = trackInfoView.findViewById(R.id.year_heading);
				underline = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
		
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}

					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (underline != null) {
						underline.setVisibility(View.GONE);
					}

					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

                // shoutcast metadata
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                underline = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (underline != null) {
                        underline.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (underline != null) {
                        underline.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

				// description
				heading = trackInfoView.findViewById(R.id.description_heading);
				underline = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
		
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}

					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

                        // get the text view's scroll view ancestor
                        final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        // The scroll is posted so it runs after the dialog's current setup, once
                        // the description text is in place; the posted task receives this activity
                        // and the scroll view.
                        if (sv != null) {
                            // execute scroll in runnable
                            sv.post(new Audio77151ScrollToPosition(this, sv));
                        }
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (underline != null) {
						underline.setVisibility(View.GONE);
					}

					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem item = pendingInfoItem;

			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					pendingInfoItem = item;

					// start the shoutcast metadata loading task
					final StreamInfoTask shoutcastTask = new StreamInfoTask(new TrackMetadataCallbackAlt(this, item));
					infoTask = shoutcastTask;
					shoutcastTask.execute(item.getUri());
				} else {
					pendingInfoItem = item;

					final Audio77151TrackInfoCallback callback = new Audio77151TrackInfoCallback(this, item);

					if (item.isAsset()) {
						// start the metadata loading task on the asset file
						final MetadataLoadTask task = new MetadataLoadTask(callback);
						infoTask = task;
				
						try {
							final String fileName = item.getUri();
							// Without a playlist the same fixed asset folder that onCreate uses is
							// assumed.
							final String folderPart = playlist != null ? playlist.getFolder() : "Audio77151/playlist_510450_442089_77151";
				
							String fullFileName;
				
							// The folder and file name are joined with a slash, for example folder
							// "Audio77151/playlist_510450_442089_77151" and "a.mp3" give
							// ".../a.mp3"; a null or empty folder leaves the file name alone.
							if (folderPart != null && !"".equals(folderPart)) {
								fullFileName = folderPart + "/" + fileName;
							} else {
								fullFileName = fileName;
							}
				
							final AssetManager assets = getAssets();
							// openFd throws an IOException when the asset cannot be opened as a
							// file descriptor, and the catch below handles that.
							task.execute(assets.openFd(fullFileName));
						} catch (final IOException e) {
							e.printStackTrace();
				
			    			// on failure, just display the available metadata (may be empty)
			    			infoTask = null;
			    			pendingInfoItem = null;

							if (handler != null) {
								handler.post(new Audio77151TrackInfoFallback(this, item));
							}
						}
					} else {
						// start the metadata loading task on the track's uri
						final RemoteInfoTask task = new RemoteInfoTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// With no pending item, an error task is posted instead of a fetch.
				handler.post(new Audio77151TrackInfoErrorTask(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// shuffle mode
		final MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);

		if (shuffleMode != null) {
			final SubMenu shuffleSubMenu = shuffleMode.getSubMenu();

			if (shuffleSubMenu != null) {
				// init shuffle mode
				final PlayOrder playOrder = getPlaylistMode();
				// The submenu entry matching the saved shuffle mode is checked; any order other
				// than SEQUENTIAL checks "on".
				final int shuffleItem = (playOrder == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				
				final MenuItem shuffleButton = shuffleSubMenu.findItem(shuffleItem);

				if (shuffleButton != null) {
					shuffleButton.setChecked(true);
				}
			}
		}

		// repeat mode
		final MenuItem repeatMode = menu.findItem(R.id.repeat_mode);

		if (repeatMode != null) {
			final SubMenu repeatSubMenu = repeatMode.getSubMenu();

			if (repeatSubMenu != null) {
				// init repeat mode
				final RepeatMode playMode = getRepeatMode();
				
				int repeatItem;
				
				// Unknown repeat modes check "off", the same default getRepeatMode falls back to.
				switch (playMode) {
					case OFF:
						repeatItem = R.id.repeat_mode_off;
						break;
						
					case ONE_TRACK:
						repeatItem = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						repeatItem = R.id.repeat_mode_all;
						break;

					default:
						repeatItem = R.id.repeat_mode_off;
						break;
				}

				final MenuItem repeatButton = repeatSubMenu.findItem(repeatItem);

				if (repeatButton != null) {
					repeatButton.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists react to a restart. An EXPANDED status starts a new expansion,
		// a SAVED status loads the saved file with the one-day maximum age, and any other status
		// does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			final PlaylistStatus status = Audio77151_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
				// expand and show progress
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // load the saved playlist
                loadPlaylist(86400000L);
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
			
		// The list state is kept until onResume, after the list has its data, and applied there.
		listState = savedInstanceState.getParcelable("listState");
	}

    @Override
    protected void onResume() {
    	super.onResume();
		
		// restore list position
		if (listState != null) {
			final ListView listView = getListView();
			listView.onRestoreInstanceState(listState);

			// Cleared after use so a later resume does not jump back to an old position.
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is being kept for a configuration change; onPause sets it back
		// to false.
		retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// save list position
		final ListView listView = getListView();
		final Parcelable state = listView.onSaveInstanceState();

		// The list state goes both into the bundle and into the field, so a resume without
		// recreation also restores it.
		listState = state;
		outState.putParcelable("listState", state);

		final AudioItem item = pendingInfoItem;

		// The item is stored only when a fetch is pending, so a restore without it reads null and
		// gettingInfo stays false.
		if (item != null) {
			outState.putParcelable("GettingTrackInfo", item);
		}

		// flag indicating whether track info dialog is visible
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read from the live scroll view only while the dialog is showing;
		// otherwise no value is stored and onCreate reads the default of 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View sv = trackInfoView.findViewById(R.id.scrollview);

			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// flag indicating whether to start progress when action bar is ready
		outState.putBoolean("StartProgressWhenActionReady", progressActionReady);
			
        // flag indicating whether we need a refresh action
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        // flag indicating whether playlist can be expanded (if it's not already)
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// The status text is restored in onCreate and written back into the title view.
		outState.putString("StatusText", statusText);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// LifecycleHelper, the action bar theme and the player type come first, then the service
		// binds, then the receivers.
		LifecycleHelper.onStart(this);
		
		// set the action bar theme
		ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);

		// get stream type from prefs
		streamType = PodcastPreferences.getPlayerType(this);

    	// bind to the service, if we aren't already bound
       	if (!serviceBound && !bindRequested) {
       		// The bind intent's START action and PLAYER_TYPE 0 reach the service through the
       		// binding, and bindRequested blocks a second bind until onStop clears it.
       		bindRequested = true;

        	final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
        	intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
        	bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
       	// bind to the cache service, if we aren't already bound
       	if (!cacheBound) {
       		// cacheBound holds bindService's return value, so a failed bind leaves it false and
       		// the bind is tried again at the next start.
       		cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
       	}

		// set up broadcast receiver for audio playback, unless it's already set up
		if (audioServiceReceiver == null) {
	    	// These playback broadcasts (state, now-playing text, position, track and error) are
	    	// what keep the controls current while the activity is visible.
	    	final IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
	    	filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
	        filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	
	    	audioServiceReceiver = new Audio77151AudioServiceReceiver(this);
			
	    	if (audioServiceReceiver != null) {
		    	registerReceiver(audioServiceReceiver, filter);
			}
		}

		// set up broadcast receiver if it's not already set up (for ringtone messages)
		if (ringtoneReceiver == null) {
	    	final IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
	    	filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio77151SetRingtoneReceiver(this);
			
	    	if (ringtoneReceiver != null) {
	    		registerReceiver(ringtoneReceiver, filter);
	    	}
		}

		// set up playlist manager broadcast receiver if it's not already set up
		if (playlistReceiver == null) {
	    	// The playlist manager reports loaded, not loaded, saved, expanded and error through
	    	// these actions; loadPlaylist, savePlaylist and expandPlaylist depend on this receiver
	    	// to learn the outcome.
	    	final IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	filter.addAction("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	filter.addAction("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio77151PlaylistManagerReceiver(this);
			
	    	if (playlistReceiver != null) {
	    		registerReceiver(playlistReceiver, filter);
	    	}
		}
		
		// update player
		updateSeekBar();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving or expanding it, so
		// two jobs are not run on the same file.
		if (playlistExpandable && !Audio77151_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
        }
		
		// cancel any running playlist load task
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);

			playlistLoadTask = null;
		}

		// if bound to service, or a bind is pending, unbind from it
		if (serviceBound || bindRequested) {
			// The unbind also runs when only a bind was requested, because bindService was already
			// called for it.
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// if bound to the cache service, unbind from it
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}

		// unregister the audio service receiver
		if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
		}

		// unregister the set ringtone receiver
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// unregister the playlist manager receiver
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Clearing trackTitleView makes the next updateSeekBar write the service's now-playing
		// text into the title again.
		trackTitleView = null;
		seekBar = null;

		// hide refresh/progress action
		hideProgressAction();

		// Spinner cleanup happens before LifecycleHelper.onStop, which runs last.
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

	private void saveListPosition() {
		// get current list position
		final int currentPosition = this.getListView().getFirstVisiblePosition();
		final View topItem = getListView().getChildAt(0);
		final int offset = (topItem == null) ? 0 : topItem.getTop();

		// save preference
		final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", currentPosition);
				prefsEditor.putInt("listTop", offset);

                if (playlist != null) {
                    // The playback state name and the current index are stored only when a
                    // playlist exists.
                    prefsEditor.putString("playerState", playlist.getState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

				// commit writes synchronously, so the values are on disk before onPause returns.
				prefsEditor.commit();
			}
		}
	}

	private Intent createShareIntent() {
		String nowPlaying = "";

		final boolean trackLoaded;

		// Prefers the service's view. The now-playing text is used unless it equals the "no track"
		// text, and a shared URI of the current item is appended after a space.
		if (audioService != null) {
			trackLoaded = audioService.hasCurrentTrack();
		} else {
			trackLoaded = false;
		}

		if (trackLoaded) {
			final String title = audioService.getNowPlayingText();
			String status = "";

			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				status = getString(R.string.listening_to, title);
			}

			final AudioItem item = audioService.getCurrentItem();

			// if current track has shoutcast metadata, append it to the status
			if ((item != null) && item.isUriShared()) {
				if (status.length() > 0) {
					status += " ";
				}

				status += item.getUri();
			}

			nowPlaying = status;
		} else {
			// Without a loaded track in the service, the playlist's current item is described
			// instead; an index of -1 leaves the text empty.
			if (playlist != null) {
				final int currentTrack = playlist.getCurrentIndex();

				if (currentTrack != -1) {
					final AudioItem item = playlist.getCurrentItem();

					nowPlaying = buildNowPlayingText(item);
				}
			}
		}

		// if no title, use theme name
		if (nowPlaying.length() == 0) {
			// An empty text falls back to "listening to" plus the theme's activity title, so the
			// shared text is never empty.
			final String themeName = ThemeHelper.getActivityTitle(this, themeId);

			nowPlaying = getString(R.string.listening_to, themeName);
		}

		// create share intent
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return shareIntent;
	}

	// indicator that playlist is updating
	private void showProgressAction() {
		// With a refresh item present it shows a spinner and clears the pending flag. Without one
		// it only sets progressActionReady, and onCreateOptionsMenu shows the spinner later.
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

            progressActionReady = false;
		} else {
			progressActionReady = true;
		}
	}

	// update player
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// seek bar is only enabled while the service plays this playlist
			if (audioService != null && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);

				final boolean seekable = audioService.hasCurrentTrack();

				if (seekable) {
					final int max = audioService.getDuration();
					// Duration and position share the same unit, so the duration serves as the
					// maximum and the position can be used as progress directly.
					seekBar.setMax(max);
				
					if (trackTitleView == null) {
						final String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}

					final int position = audioService.getPosition();

					// A position of -1 means none is known and shows as 0:00; the total time is
					// handled the same way.
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					final int duration = audioService.getDuration();

					if (duration != -1) {
    					setTimeTotal(TimeFormatter.format(duration));
    				} else {
						setTimeTotal("0:00");
					}

					if (audioService.isPlaying()) {
						// The progress updater runs one second later and only while audio plays,
						// so a paused track is not polled.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// add seekbar listener
				seekBar.setOnSeekBarChangeListener(new Audio77151ProgressSeekListener(this));

				// update buttons
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

    // updates the list adapter with the playlist object
	void updateListAdapter(final ListView listView) {
		if (listView != null) {
			// The first call creates the adapter with this playlist; later calls only swap the
			// playlist into the existing adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77151));
			} else {
				final PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();

				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			// return to previous list scroll position
			final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int position = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				// Restores the row and pixel offset that saveListPosition stored, or 0 and 0 when
				// nothing has been saved.
				getListView().setSelectionFromTop(position, top);
			}

			// A pending sync starts track 0 when the service is idle, or when it is active on a
			// playlist that does not match this one; in every other case nothing plays. The flag
			// is cleared either way.
			if (playlistSyncPending && playlist != null && audioService != null) {
				final Playlist servicePlaylist = audioService.getPlaylist();
				
				final boolean playlistMatches = playlist.matches(servicePlaylist);

				if (audioService.isIdle()) {
					playTrack(0);
				} else {
					if (audioService.isActive() && !playlistMatches) {
						// it's playing something not from this playlist, so start from the first item
						playTrack(0);
					}
				}
				
				// clear the flag
				playlistSyncPending = false;
			}
		}
	}

    // update the UI indicator for the current play order
    private void updateShuffleIndicator(final PlayOrder playOrder) {
        final ImageView shuffleImage = (ImageView) this.findViewById(R.id.indicator_shuffle);

        if (shuffleImage != null) {
            // Any order other than SEQUENTIAL or SHUFFLE shows the "off" icon.
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

	// set shuffle mode
	private void setPlaylistMode(final PlayOrder playOrder, final String message) {
		if (playlist != null) {
			// Switching to SHUFFLE reshuffles the local playlist each time; SEQUENTIAL only
			// changes the order flag.
			playlist.setPlayOrder(playOrder);

            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
		}

		Playlist servicePlaylist = null;

		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		// The service's playlist gets the same order, but is reshuffled only when it does not
		// match this playlist or there is no local playlist.
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);

            if (playOrder == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    // don't reshuffle the service playlist if it matches this one
                    final boolean playlistMatch = servicePlaylist.matches(playlist);

                    if (!playlistMatch) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
		}

        // update indicator
		updateShuffleIndicator(playOrder);

		// save the setting in preferences
		final SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				// The enum name is stored, which getPlaylistMode reads back with valueOf, so
				// renaming a PlayOrder constant breaks stored preferences.
				prefsEditor.putString("PLAYLIST_MODE", playOrder.name());
			    prefsEditor.commit();
			}
		}

		// show toast message, if any specified
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}

    // update the UI indicator for the current repeat mode
    private void updateRepeatIndicator(final RepeatMode repeatMode) {
        final ImageView repeatImage = (ImageView) this.findViewById(R.id.indicator_repeat);

        if (repeatImage != null) {
            switch (repeatMode) {
                // Any other mode shows the "off" icon.
                case OFF:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

	// update both play order and repeat indicators from the saved settings
	final void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	// set repeat mode
	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		// The mode is set on the service and the local playlist separately, then stored as the
		// enum name under REPEAT_MODE for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

        // update indicator
		updateRepeatIndicator(repeatMode);

		// save the setting in preferences
		final SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
			    prefsEditor.commit();
			}
		}

		// show toast message, if any specified
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}

    // display a toast notification
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text and then only has its text replaced and is
            // shown again.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

	// update play pause buttons
	void updatePlayPauseButtons(final boolean isPlaying) {
		// The pause button shows only when audio is playing and the service holds this playlist;
		// for example, playing another playlist still shows play here.
		final boolean isServicePlaying = isPlaying && isServicePlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (isServicePlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (isServicePlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// whether the given track has been downloaded to the cache
	final boolean isFileCached(final String uri) {
		// The checks run in order, so getFilePath is called only with a bound cache service and a
		// non-empty URI; the result is whether that path exists on disk.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	// Starts a pass that matches the tracks' cache entries to connectivity and playback, once
	// either service connects or the cache service goes away. A pass still running is cancelled.
	void resetCacheState() {
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
		}
		playlistLoadTask = new Audio77151CacheSyncTask();
		// The task gets this activity before execute, and the field also lets onStop cancel it.
		playlistLoadTask.player = this;
		playlistLoadTask.execute();
	}

	// forget the track info of the last dialog before new info is filled in
	void clearTrackInfo() {
		trackInfoTitle = null;
		trackInfoArtist = null;
		trackInfoAlbum = null;
		trackInfoYear = null;
		trackInfoShoutcast = null;
		trackInfoDescription = null;
	}

	// the track info fetch is over: drop its task and item
	void resetTrackInfoState() {
		infoTask = null;
		pendingInfoItem = null;
	}

	// a new track info dialog opens scrolled to the top
	void prepareTrackInfo() {
		trackInfoScrollY = 0;
	}
	
	// play an individual audio item selected from the list
    void playTrack(final int trackIndex) {
		if (playlist != null) {
			// The local cursor moves even when the service is not connected, so the list can
			// highlight the choice.
			playlist.setCurrentIndex(trackIndex);
		}

		final AudioItem selectedItem = (AudioItem) getListAdapter().getItem(trackIndex);

		if (selectedItem != null && audioService != null) {
			// hand the playlist to the service
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// The service receives this playlist and auto advance is turned off before the play
			// intent with TRACK_INDEX is sent.
			audioService.setAutoAdvance(false);

			// build the intent to start the service with
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// Clearing the title view makes the next updateSeekBar write the new track's
			// now-playing text.
			trackTitleView = null;

			// If the service is not bound yet, the same play intent is used to bind, and
			// updateSeekBar is left until the connection arrives; otherwise the controls refresh
			// now.
			if (!serviceBound) {
				bindRequested = true;

				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
    }

	// set total time
	private void setTimeTotal(final String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}
	
	// format a ringtone type for display
	private String getRingtoneTypeName(final int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);

			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);

			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);

			default:
				// Only the three RingtoneManager types have names; callers pass one of these
				// constants.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}
	
	// set current time
	void setTimeCurrent(final String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
	
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	// reset seek bar and current time
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setTimeCurrent("0:00");
	}
	
	final void setTrackTitle(final String trackTitle) {
		// statusText is updated even when no title view exists, so it can still be saved and
		// restored.
		statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	// expand playlist
	final void expandPlaylist() {
		// Builds an empty playlist shell (folder, background, order, repeat, class name) and hands
		// it to the manager through a static setter before the start intent. The intent carries
		// the resource ids of the track arrays, the save file name and a request to save after
		// expanding.
		final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio77151_PlaylistManager.class);

		final PlaylistExpander expander = new PlaylistExpander(this);
		final String folder = "Audio77151/playlist_510450_442089_77151";

		final Playlist localPlaylist = expander.setFolder(folder)
				.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setClassName(getClass().getName())
				.build();

		if (localPlaylist != null) {
            // hand the playlist instance to the playlist manager
            Audio77151_PlaylistManager.setCurrentPlaylist(localPlaylist);
		
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77151_track_files);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77151_track_titles);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77151_track_descriptions);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77151_track_types);
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77151_playlist.json");
			intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

            // and show user some progress
            showProgressAction();
		} else {
			// When the shell cannot be built, the list is refreshed with the current playlist
			// instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	// get the repeat mode from preferences
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;

		final SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			// The stored enum name is converted with valueOf, which throws
			// IllegalArgumentException for a name that matches no constant. The playlist, service
			// and OFF fallbacks below apply only when the preferences object is null.
			final String playMode = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			result = RepeatMode.valueOf(playMode);
		}
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					result = audioService.getRepeatMode();
				} else {
					result = RepeatMode.OFF;
				}
			}
		}
		
		return result;
	}

	// get the shuffle mode from preferences
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;

		final SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			// Same scheme as getRepeatMode, with SEQUENTIAL as the default name.
			final String playMode = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			result = PlayOrder.valueOf(playMode);
		}
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					result = audioService.getPlayOrder();
				} else {
					result = PlayOrder.SEQUENTIAL;
				}
			}
		}
		
		return result;
	}

    // returns true if the device has telephony (or the phone type can't be determined)
	private boolean isNonGsmPhone() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns
		// false.
		return (tm == null || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }
	
	// check to see if the service is playing this playlist
	final boolean isServicePlayingPlaylist() {
		boolean result = false;
		
		final AudioService service = audioService;
		
		if (service != null && playlist != null) {
			// True whenever the service's playlist matches this one, whether or not audio is
			// currently playing.
			result = playlist.matches(service.getPlaylist());
		}
		
		return result;
	}
	
	// hide progress action
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
		}

        // always clear flag
        progressActionReady = false;
	}

    // start progress blinker/timer
    final void startProgressTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    // stop progress blinker/timer and show the current time again
    final void stopProgressTicker() {
        // Stops the ticker and makes the current time visible again, but only once the time view
        // has been looked up.
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    // hand a loaded playlist to the service, keeping the service's current track when possible
    final void syncServicePlaylist(final Playlist newPlaylist) {
        // Needs both the service and a new playlist. When the service has no playlist yet, the new
        // one is handed over as it is.
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.checkState();

                // If the service already holds this activity's playlist, the index work is
                // skipped. If it holds a playlist that does not match the new one, the method
                // returns without handing anything over.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // The service playlist's index is kept when it still points at the service's
                    // current item. Otherwise the item is looked up in the new playlist, first as
                    // an item and then by URI; for example, an item missing from both gives -1 and
                    // the index is left unchanged.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        // look up the service's current track in the new playlist
                        final AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // update new playlist to reflect service state
                newPlaylist.setState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    // save the playlist
    final void savePlaylist() {
    	final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.action.SAVE", null,
    			this, Audio77151_PlaylistManager.class);
    	intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77151_playlist.json");
    	// The manager reads the playlist through the static setter, so the setter must be called
    	// before the SAVE intent starts the service.
    	Audio77151_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
    }

    // load the saved playlist
    private void loadPlaylist(final long maxAgeMillisecs) {
    	final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77151.PlaylistManager.action.LOAD", null,
    			this, Audio77151_PlaylistManager.class);
    	intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77151_playlist.json");
    	// The manager gets the file name and the maximum age; onCreate passes 0 to force a fresh
    	// load, and the outcome comes back as a loaded or not-loaded broadcast to
    	// playlistReceiver.
    	intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

}
