/*
 * Shows a list of audio tracks with player controls (play, pause, previous, next, shuffle, repeat
 * and a seek bar). Playback is driven through a bound AudioService and downloads through a bound
 * AudioCacheService; both are bound in onStart and released in onStop, along with three broadcast
 * receivers. The playlist is either built at once from resource arrays or loaded and expanded by
 * the Audio77096_PlaylistManager service, whose results come back as broadcasts. The playlist, the
 * two services and several UI flags are package-private or reachable through static accessors, so
 * other classes in the package can read and change them. Shuffle and repeat modes are kept in
 * named shared preferences, and the list scroll position in the activity's own preferences.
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
 * One onClick serves every control button and indicator box that onCreate registers, telling them
 * apart by view ID.
 */
public class Audio77096 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sFlagEnabled = true;
    /**
     * Shared by all instances; onCreate asks it, with the style name "list", whether the action
     * bar shows home as up.
     */
    private static HomeUpHelper styleHelper = new HomeUpHelper();

	/**
	 * Registered in onStart and set back to null after it is unregistered in onStop; the null
	 * check in onStart stops it from being registered twice.
	 */
	private Audio77096PlaylistManagerReceiver playlistReceiver;
	/**
	 * Runs the pass started by resetCacheState; it is cancelled before a new pass starts and again
	 * in onStop.
	 */
	private CacheRefreshTask17 trackInfoTask;
	/**
	 * Inflated by onCreateDialog for the track info dialog, then filled in by onPrepareDialog;
	 * onSaveInstanceState reads its scroll view.
	 */
	private View trackInfoView;
	/**
	 * The list view's own state, captured in onRestoreInstanceState and applied once in onResume,
	 * then cleared so that later resumes do not jump back to it.
	 */
	private Parcelable savedListState;

    /**
     * Set in onCreateOptionsMenu only when needRefreshAction is true; while it is null, a progress
     * request is recorded in startProgressWhenReady instead of being shown.
     */
    private MenuItem refreshMenuItem;

	/**
	 * onDestroy clears both its drawables before dropping the reference.
	 */
	private ImageView frostingImage;

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Pending progress request, set when showProgressIndicator runs before the options menu
	 * exists; onCreateOptionsMenu replays it, and it is kept in the instance state bundle.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it from whether
	 * the playlist resources are expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * Name of the shared preferences that hold the shuffle and repeat modes, separate from the
	 * getPreferences file that holds the list position.
	 */
	private static final String PREFS_NAME = "com.lanrera.fullmp3.tatadev.AudioActivity";

	/**
	 * Added to an adapter position to get a playlist index; goto_current_track subtracts it to go
	 * back from index to list row.
	 */
	private int listOffset;

	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Managed dialog ID for the indeterminate progress dialog shown while track info is fetched;
	 * onPrepareDialog starts the fetch when it is shown.
	 */
	private static final int DIALOG_INFO_PROGRESS_ID = 3;

    /**
     * Both keys store an enum's name(); getRepeatMode and getPlaylistMode read them back with
     * valueOf.
     */
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

    // Context menu entries
    private static final int CONTEXT_MENU_RING      = 1;
    private static final int CONTEXT_MENU_NOTIFY    = 2;
    private static final int CONTEXT_MENU_ALARM     = 3;
    private static final int CONTEXT_MENU_SHARE     = 4;
    /**
     * onCreateContextMenu adds the groups TRACK_INFO, RING, NOTIFY, ALARM and SHARE; in
     * onContextItemSelected the group ID picks the action while the item ID carries the list row.
     */
    private static final int CONTEXT_MENU_TRACK_INFO    = 6;
    private static final int CONTEXT_MENU_PLAY_FROM_URI = 11;
    private static final int CONTEXT_MENU_STREAM_FROM_URI = 12;
    private static final int CONTEXT_MENU_DELETE_FROM_CACHE = 13;

    private static final int CONTEXT_MENU_PLAY              = 14;
    private static final int CONTEXT_MENU_STREAM            = 15;
    private static final int CONTEXT_MENU_LOAD              = 16;
    private static final int CONTEXT_MENU_PLAY_FILE         = 17;
    private static final int CONTEXT_MENU_LOAD_FOR_PLAYBACK = 18;
    private static final int CONTEXT_MENU_DELETE_FILE       = 19;

	/**
	 * -1 means not resolved yet; onCreate fills it once from ThemeHelper.getThemeId.
	 */
	private int themeStyle = -1;

	/**
	 * Starts as STREAM and is replaced in each onStart by the value from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Package-private so stopLoadingIndicator can show it again after the blink has run; found
	 * lazily by setCurrentTimeText.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
    /**
     * Set to null in playTrackAt and onStop, so the next updateSeekBar looks it up again and fills
     * in the now-playing text from the service.
     */
    private TextView trackTitleView;

	/**
	 * One toast kept for the activity, so each showToast call replaces the text of the last
	 * message rather than creating a new toast.
	 */
	private Toast statusToast = null;

	/**
	 * Together with bindRequested, this guards the audio service binding: onStart binds only when
	 * both are false, and onStop unbinds when either is true.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * These flags gate their context menu entries twice, once when onCreateContextMenu adds the
	 * entry and again when onContextItemSelected acts on it.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a
	 * ShareActionProvider.
	 */
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	private static final int DIALOG_ID_ABOUT = 0;
	private static final int DIALOG_ID_TRACK_INFO = 2;

	// Service state management
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";

	/**
	 * Saved in the instance state bundle; onPrepareDialog fills the track info dialog only while
	 * it is true, and onSaveInstanceState saves the dialog's scroll only then.
	 */
	boolean showingTrackInfo;

	/**
	 * True when the track resources must be expanded by the playlist manager; onRestart reloads
	 * and onStop saves the playlist only in that case.
	 */
	private boolean playlistExpandable;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in the next onPause.
	 */
	private boolean retainingInstance;

    /**
     * Read from the dialog's scroll view in onSaveInstanceState and restored in onCreate with 0 as
     * the default; resetTrackInfoScroll zeroes it.
     */
    int trackInfoScrollY;
    /**
     * While true, the next updateListAdapter that sees both a playlist and a service may start
     * track 0; it is then cleared so this happens at most once per setting.
     */
    boolean playlistNeedsSync;
    /**
     * Null while the cache service is not connected; context menu actions then fall back to
     * sending intents to AudioCacheService.
     */
    AudioCacheService audioCacheService;

    /**
     * The activity's own playlist; it can differ from the service's playlist, and
     * playlist.matches(audioService.getPlaylist()) decides whether controls act on the service or
     * only on this copy.
     */
    Playlist playlist;
    /**
     * Last text given to setTrackTitle, saved in the bundle so onCreate can restore the title
     * after recreation.
     */
    String statusText;
    PlaylistLoader playlistRefresher;
    SeekBar seekBar;

    private Audio77096AudioServiceReceiver audioServiceReceiver;
    private Audio77096SetRingtoneReceiver ringtoneReceiver;

    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched; non-null means a fetch is pending, and
     * onSaveInstanceState stores it so onCreate can treat track info as active.
     */
    AudioItem trackInfoItem;
    /**
     * Background task for the current track info fetch; onDestroy cancels it.
     */
    InfoTask trackInfoLoader;
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";

    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    /**
     * Bundle key for the list view's own saved state, separate from the KEY_ preference entries
     * below.
     */
    private static final String STATE_LIST_POSITION = "listState";

    /**
     * Keys in the activity's getPreferences file, written by savePlaybackPosition;
     * updateListAdapter reads the index and top back.
     */
    private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_LIST_TOP = "listTop";
    private static final String KEY_PLAYER_STATE = "playerState";
    private static final String KEY_CURRENT_TRACK = "currentTrack";

    /**
     * Folder under the app assets that holds the tracks, used for playlist building and for
     * opening asset files.
     */
    private static final String PLAYLIST = "Audio77096/playlist_510450_442089_77096";
    private static final String PLAYLIST_FILENAME = "Audio77096_playlist.json";
    /**
     * 86,400,000 ms is 24 hours; passed as the maximum playlist age for normal loads in onCreate
     * and onRestart.
     */
    private static final long REDOWNLOAD_INTERVAL_MILLISECS = 86400000L;
    private static final String EMPTY = "";

    /**
     * Created on the thread that constructs the activity; onPrepareDialog posts result and error
     * runnables through it.
     */
    private final Handler handler = new Handler();

    private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_STATUS_TEXT = "StatusText";

    /**
     * Starts and stops the blinking of the loading display; the static start and stop helpers
     * drive it, and onDestroy stops it.
     */
    ProgressTimer loadingIndicator = new ProgressTimer(new BlinkRunnable34(this));

    /**
	 * Updates the progress bar
	 */
	Runnable progressUpdater = new ProgressUpdater16(this);

	/**
	 * Null until the service connection fills it in, and set back to null in onDestroy.
	 */
	AudioService audioService;

	/**
	 * Holds the result of binding the cache service, so onStop unbinds only a binding that was
	 * made.
	 */
	boolean serviceReady;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection13(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection54(this);

    /**
     * Package-level entry point to TimeFormatter, reachable without an activity instance.
     */
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Track text for sharing, passed through the listening_to string unless empty. With a title, empty
     * parts are left out: title "A", album "B", no artist and year "C" give "A (B, C)", and with
     * no parts it is just "A". Without a title the URI is used. A null item gives an empty
     * argument.
     */
    private String buildTrackLabel(final AudioItem audioItem) {
        String trackLabel = EMPTY;

        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();

                boolean displayAlbum = (album != null && album.length() > 0);
                boolean displayArtist = (artist != null && artist.length() > 0);
                boolean displayYear = (year != null && year.length() > 0);

                trackLabel = title;
                if (displayAlbum || displayArtist || displayYear) {
                    trackLabel += " (";

                    if (displayAlbum) {
                        trackLabel += album;
                        if (displayArtist) {
                            trackLabel += ", " + artist;
                        }
                        if (displayYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (displayArtist) {
                        trackLabel += artist;
                        if (displayYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (displayYear) {
                        trackLabel += year;
                    }

                    trackLabel += ")";
                }

                // A shared URI is appended after any metadata, so title "A", album "B" and URI "u"
                // give "A (B) u".
                if (audioItem.isUriShared()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += audioItem.getUri();
                }
            } else {
                // Use the filename
                String filename = audioItem.getUri();
                // With neither title nor URI the label stays empty, and the result below is the
                // empty string rather than a listening_to text.
                if (filename != null && filename.length() > 0) {
                    trackLabel = audioItem.getUri();
                }
            }
        }

        // Callers replace an empty result with the app title, so the empty case must reach them
        // unwrapped.
        trackLabel = trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : "";

        return trackLabel;
    }

    /**
     * Checks run in order: mounted external storage, a playlist, a valid index, not a live stream,
     * and telephony for the ringtone type; each failure shows its own toast. The work itself is
     * handed to SetRingtoneService, whose result comes back as a broadcast to ringtoneReceiver.
     * getRingtoneTypeName throws for any type other than ringtone, notification or alarm.
     */
    private void setRingtoneFromItem(int index, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;

                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }

                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        // Cannot use live streams for ringtones
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // Ringtones need telephony
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The item, the playlist folder and the type travel as extras, so the
                            // service works from copies and not from this activity's objects.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // No external storage is mounted
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a LOAD request with the playlist file name and the given maximum age; onCreate passes
     * 0 while track info is active and the one-day interval otherwise, and onRestart passes the
     * one-day interval. Results return through the playlist broadcasts registered in onStart.
     */
    private void startPlaylistLoad(final long maxAgeMillis) {
        Intent getIntent
                = new Intent("com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.action.LOAD",
                null, this, Audio77096_PlaylistManager.class);

        getIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        getIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(getIntent);
    }

    /**
     * The adapter is created once and later only given the new playlist, so the list keeps its
     * adapter across reloads. Afterwards the saved scroll position is applied, and a pending sync
     * may start playback.
     */
    private void updateListAdapter(final ListView listView) {
        if (listView != null) {
            // Get list adapter
            if (getListAdapter() == null) {
                PlaylistAdapter adapter
                    = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio77096);

                setListAdapter(adapter);
            } else {
                PlaylistAdapter audioItemAdapter = (PlaylistAdapter) getListAdapter();
                if (audioItemAdapter != null) {
                    audioItemAdapter.setPlaylist(playlist);
                }
            }

            // Reads the same activity-scoped preferences that savePlaybackPosition writes; with
            // nothing stored, the list goes to row 0 at top offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(KEY_LIST_INDEX, 0);
                int top = prefs.getInt(KEY_LIST_TOP, 0);

                getListView().setSelectionFromTop(index, top);
            }

            // Playback starts at track 0 only when the service is idle, or stopped while holding a
            // different playlist; a service that is playing or paused is left alone.
            if (playlistNeedsSync && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.getState() == PlaybackState.Stopped && !samePlaylist)) {
                    playTrackAt(0);
                }
                playlistNeedsSync = false;
            }
        }
    }

    /**
     * Static access to the private updateListAdapter for other classes in the package.
     */
    static void refreshList(Audio77096 activity, ListView listView) {
        activity.updateListAdapter(listView);
    }

    /**
     * Any play order other than SHUFFLE, including ones not listed, shows the shuffle-off
     * drawable.
     */
    private void updateShuffleIndicator(PlayOrder playlistMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (shuffleIndicator != null) {
            switch (playlistMode) {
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
     * Applies a new play order to the activity playlist, to the service playlist, to the indicator
     * and to the preferences, then shows the toast if text is given. Turning shuffle on reshuffles
     * the activity playlist each time, while the service playlist is reshuffled only as the
     * comment below describes.
     */
    private void setPlaylistMode(PlayOrder newPlaylistMode, String toastText) {
        if (playlist != null) {
            playlist.setPlayOrder(newPlaylistMode);
            if (newPlaylistMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist allTracks = null;
        if (audioService != null) {
            allTracks = audioService.getPlaylist();
        }
        if (allTracks != null) {
            allTracks.setPlayOrder(newPlaylistMode);
            if (newPlaylistMode == PlayOrder.SHUFFLE) {
                // With no activity playlist, the service list is always reshuffled. Otherwise it
                // is reshuffled only when hasSameOrder reports that the two do not share order.
                boolean update = (playlist != null) ? !allTracks.hasSameOrder(playlist) : true;
                if (update) {
                    allTracks.shuffle();
                }
            }
        }

        updateShuffleIndicator(newPlaylistMode);

        // commit() writes synchronously, so a getPlaylistMode call right after this sees the new
        // mode.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, newPlaylistMode.name());
                editor.commit();
            }
        }

        // Menu callers pass null, so no toast shows for changes made from the options menu.
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Unknown repeat modes fall to the default branch and show the repeat-off drawable.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatIndicator != null) {
            switch (repeatMode) {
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
     * The service gets the mode first, then the activity playlist, then the indicator and
     * preferences; either target may be absent and is then skipped.
     */
    private void setRepeatMode(RepeatMode newRepeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(newRepeatMode);
        }

        updateRepeatIndicator(newRepeatMode);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, newRepeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Empty or null text is ignored; otherwise the single reused toast is created on first use and
     * given the new text.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, EMPTY, Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * isPlaying is forced false unless the service holds this activity's playlist, so for a
     * different playlist play shows and pause hides even while sound is playing. Exactly one of
     * the two buttons is visible once both are found.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean playingFlag() {
        return true;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for that URI.
     */
    static boolean isCached(Audio77096 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Needs the list adapter to be set, since the item is taken from it. The activity playlist
     * gets the new index, the service gets this playlist with auto-advance off, and a play intent
     * carries the index. If the service is not bound yet, a bind is requested; otherwise the seek
     * bar is refreshed at once.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoAdvance(false);

            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());

            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
            startService(intent);

            // Clearing the cached view makes the next updateSeekBar reload the now-playing text
            // from the service.
            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Brings an incoming playlist in line with the service before handing it over. If the
     * service's list is not equal to the activity's and does not match the incoming one, it
     * returns and the service is left unchanged. Otherwise the current position comes from the
     * service list when its item there is the service's current item; failing that, the item is
     * looked up in the incoming list by identity, then by URI. Example: service index 3 holds a
     * different item, the current item is found at index 5 by URI, so the incoming playlist's
     * current index becomes 5.
     */
    static void syncServicePlaylist(Audio77096 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isEqualTo(activity.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }

                    // Find the currently playing track in the incoming playlist
                    int position = servicePlaylist.getCurrentIndex();
                    if (position == -1 || !AudioItem.isSame(servicePlaylist.getItem(position),
                            activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            position = playlist.indexOf(item);
                            if (position == -1) {
                                position = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }

                    // A position of -1 or one outside the incoming list leaves its current index
                    // unchanged.
                    if (playlist.isValidIndex(position)) {
                        playlist.setCurrentIndex(position);
                    }
                }

                // The playback state is copied even when the lists are equal and no index work was
                // done.
                playlist.setState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    static void setPlayPauseButtons(Audio77096 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    /**
     * Looks the view up once and keeps it; a layout without the view makes this a no-op.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    static boolean seekFlag() {
        return false;
    }

    /**
     * Maps a RingtoneManager type to its display string; any other type throws
     * IllegalArgumentException rather than returning null.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = null;

        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    static boolean nowPlayingFlag() {
        return true;
    }

    /**
     * These static helpers give other classes in the package access to private state; the ones
     * that clear a field return the value just stored.
     */
    static AudioItem clearTrackInfoItem(Audio77096 activity) {
        activity.trackInfoItem = null;
        return null;
    }

    /**
     * Forgets the track information of the last dialog before new information is filled in.
     */
    static void clearTrackInfo(Audio77096 activity) {
        activity.trackInfoTitle = null;
        activity.trackInfoArtist = null;
        activity.trackInfoAlbum = null;
        activity.trackInfoYear = null;
        activity.trackInfoShoutcast = null;
        activity.trackInfoDescription = null;
    }

    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    static void resetCacheState(Audio77096 activity) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
        }
        activity.trackInfoTask = new CacheRefreshTask17();
        activity.trackInfoTask.player = activity;
        activity.trackInfoTask.execute();
    }

    /**
     * Also stores the text in statusText, so onSaveInstanceState keeps the title across recreation
     * even if the view is missing.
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

    static boolean cacheFlag() {
        return false;
    }

    static int resetTrackInfoScroll(Audio77096 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Builds a playlist shell with the stored play order and repeat mode, hands it to the manager
     * through setCurrentPlaylist before startService, and sends the resource array IDs so the
     * manager can fill it and save it after expanding. On success the refresh progress indicator
     * is shown; on failure a toast appears and the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent getIntent
            = new Intent("com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio77096_PlaylistManager.class);

        PlayOrder playlistMode = getPlaylistMode();
        RepeatMode repeatMode = getRepeatMode();

        Playlist aPlaylist
            = new PlaylistExpander(this)
                .setFolder(PLAYLIST)
                .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                .setPlayOrder(playlistMode)
                .setRepeatMode(repeatMode)
                .setClassName(getClass().getName())
                .build();

        if (aPlaylist != null) {
            Audio77096_PlaylistManager.setCurrentPlaylist(aPlaylist);
            getIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio77096_track_files);
            getIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio77096_track_titles);
            getIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio77096_track_descriptions);
            getIntent.putExtra(
                    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio77096_track_types);

            getIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            getIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(getIntent);

            showProgressIndicator();
        } else {
            // Could not expand playlist
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    static InfoTask clearTrackInfoLoader(Audio77096 activity) {
        activity.trackInfoLoader = null;
        return null;
    }

    /**
     * Reads the stored name, defaulting to OFF. valueOf never returns null and throws on an
     * unknown name, so the playlist and service fallbacks below are reached only when
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to OFF when nothing is stored
            String name = prefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(name);
        }

        if (repeatMode == null) {
            if (playlist != null) {
                // Poll open playlist for repeat mode
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                // Poll service for repeat mode
                repeatMode = audioService.getRepeatMode();
            } else {
                // Return default
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same lookup order as getRepeatMode: stored name, defaulting to SEQUENTIAL, with the
     * playlist, service and SEQUENTIAL fallbacks used only when no preferences object is returned.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to sequential mode when nothing is stored
            String name = prefs.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
            playlistMode = PlayOrder.valueOf(name);
        }

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Saves the first visible row and its top offset so updateListAdapter can restore the exact
     * scroll. Example: row 5 scrolled 20 pixels up stores index 5 and top -20. An empty list
     * stores top 0.
     */
    private void savePlaybackPosition() {
        int position = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int top = (child == null) ? 0 : child.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(KEY_LIST_INDEX, position);
                editor.putInt(KEY_LIST_TOP, top);

                // The player state and current index are written only when a playlist exists;
                // otherwise earlier values stay in the file.
                if (playlist != null) {
                    // Store player state and current track
                    editor.putString(KEY_PLAYER_STATE, playlist.getState().name());
                    editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    static void setCurrentTime(Audio77096 activity, String text) {
        activity.setCurrentTimeText(text);
    }

    /**
     * True only with a bound service whose playlist matches the activity's; used to decide between
     * service commands and local cursor moves.
     */
    final boolean isPlayingCurrentPlaylist() {
        return (audioService != null && playlist != null && playlist.matches(
                audioService.getPlaylist()));
    }

    /**
     * Does nothing until the current time view has been found, so the blink keeps running until
     * the view exists; afterwards the time view is made visible again.
     */
    static void stopLoadingIndicator(Audio77096 activity) {
        if (activity.loadingIndicator != null && activity.currentTimeView != null) {
            activity.loadingIndicator.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes telephony when no TelephonyManager is returned; only a reported phone type of NONE
     * gives false.
     */
    private boolean hasTelephony() {
        boolean telephony = true;

        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                telephony = false;
            }
        }

        return telephony;
    }

    /**
     * Text comes from the first source that yields any: the service's now-playing text (skipped
     * when it equals the no_track string) plus a shared URI, else buildTrackLabel on the activity
     * playlist's current item, else listening_to with the app title. Example: with no service
     * track and no current index, the app title is used.
     */
    private Intent createShareIntent() {
        String info = EMPTY;

        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                info = getString(R.string.listening_to, trackTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isUriShared()) {
                    if (info.length() > 0) {
                        info += " ";
                    }

                    info += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            info = buildTrackLabel(item);
        }

        if (info.length() == 0) {
            String appName = ThemeHelper.getActivityTitle(this, themeStyle);
            info = getString(R.string.listening_to, appName);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, info);

        return shareIntent;
    }

    /**
     * Shows the spinner in the refresh item when the menu exists; otherwise records the request so
     * onCreateOptionsMenu can show it later.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Looks the seek bar up if needed, sets it to zero and shows "0:00" as the current time.
     */
    static void resetSeekBar(Audio77096 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    /**
     * Clears any pending request as well, so a menu built later does not show a spinner for
     * finished work.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up on every call. It is disabled unless the service is playing this
     * activity's playlist; otherwise its range is the track duration and its progress the current
     * position. A position or duration of -1 shows "0:00". While playing, the progress updater is
     * posted one second later, and the listener and play/pause buttons are refreshed on each call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);

                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // Only fills the title when the cached view was cleared, as playTrackAt and
                    // onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekListener4(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist is handed over through setCurrentPlaylist before the SAVE intent is sent, since
     * the intent carries only the file name.
     */
    final void savePlaylist() {
        // Write the entire playlist to storage
        Intent saveIntent
            = new Intent("com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.action.SAVE", null,
                this, Audio77096_PlaylistManager.class);
        saveIntent.putExtra(
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        Audio77096_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    static void startLoadingIndicator(Audio77096 activity) {
        if (activity.loadingIndicator != null) {
            activity.loadingIndicator.start();
        }
    }

    /**
     * Redraws both indicators from the stored preferences rather than from the playlist or
     * service.
     */
    static void refreshIndicators(Audio77096 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio77096 activity) {
        activity.playTrackAt(0);
    }

    static boolean clearPlaylistNeedsSync(Audio77096 activity) {
        activity.playlistNeedsSync = false;
        return false;
    }

    static PlaylistLoader clearPlaylistRefresher(Audio77096 activity) {
        activity.playlistRefresher = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * LifecycleHelper is told first, because super.onBackPressed may finish the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and starts its current index, or 0 with no playlist.
     * Previous and next go to the service when it plays this playlist; otherwise they move the
     * local cursor and redraw the list. The shuffle box toggles between sequential and shuffle,
     * and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();

            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null, this, audioService.getClass());

                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
                        (playlist != null ? playlist.getCurrentIndex() : 0));
                    // The player type extra is sent as the constant 0 here, as in onStart.
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // Without service playback of this playlist, only the highlighted row changes and
                // nothing is played.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                PlayOrder playlistMode = getPlaylistMode();

                if (playlistMode == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();

                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        // Nothing
                        break;
                }
            }
        }
    }

    /**
     * The item ID holds the list row that onCreateContextMenu stored; adding listOffset gives the
     * playlist index. An ID of -1, or an unknown group, goes to the superclass. Example: row 2
     * with offset 0 acts on playlist index 2.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;

            switch (item.getGroupId()) {
                case CONTEXT_MENU_RING:
                    if (ringtoneEnabled) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case CONTEXT_MENU_NOTIFY:
                    if (notificationEnabled) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case CONTEXT_MENU_ALARM:
                    if (alarmEnabled) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case CONTEXT_MENU_SHARE:
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(position);
                            if (item1 != null) {
                                // An empty label is replaced by listening_to with the app title,
                                // the same fallback createShareIntent uses.
                                String trackInfo = buildTrackLabel(item1);

                                // Look for empty string
                                if (trackInfo.length() == 0) {
                                    String appName = ThemeHelper.getActivityTitle(this, themeStyle);
                                    trackInfo = getString(R.string.listening_to, appName);
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            trackInfoItem = audioItem;
                            // Only the item is recorded here; onPrepareDialog for this dialog
                            // picks it up and starts the matching loader.
                            showDialog(DIALOG_INFO_PROGRESS_ID);
                        }
                    }
                    break;

                // Only downloadable items that are not live streams are handled. With the cache
                // service bound it is called directly; otherwise a DOWNLOAD intent carries the
                // URI. This case and STREAM_FROM_URI differ only in the last download argument and
                // the AUTOPLAY extra: true here, false there.
                case CONTEXT_MENU_PLAY_FROM_URI:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(),
                                        false, true);
                            } else {
                                Intent intent
                                        = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_STREAM_FROM_URI:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(),
                                        false, false);
                            } else {
                                Intent intent
                                        = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Acts only while the cache service is bound; there is no intent fallback for this
                // action.
                case CONTEXT_MENU_DELETE_FROM_CACHE:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

                // PLAY and STREAM both go through playTrackAt, so they behave the same.
                case CONTEXT_MENU_PLAY:
                    playTrackAt(position);
                    break;

                case CONTEXT_MENU_STREAM:
                    playTrackAt(position);
                    break;

                // Pauses only when the chosen row is the current track of the playlist the service
                // holds; other rows are ignored.
                case CONTEXT_MENU_LOAD:
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            startService(new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    break;

                // Same guard as LOAD, but sends the stop action instead of pause.
                case CONTEXT_MENU_PLAY_FILE:
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            startService(new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    break;

                // The chosen track's cached progress is reset to 0 when the cache service is
                // bound; if the row is also the service's current track, playback seeks to 0
                // first. The list is redrawn only when something was done.
                case CONTEXT_MENU_LOAD_FOR_PLAYBACK:
                    if (audioService != null && playlist != null) {
                        boolean actionPerformed = false;

                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(
                                        position), 0);
                            }
                            actionPerformed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(
                                    position), 0);
                            actionPerformed = true;
                        } else {
                            actionPerformed = false;
                        }

                        if (actionPerformed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes through the bound cache service, or sends a DELETE intent with the URI
                // when it is not bound.
                case CONTEXT_MENU_DELETE_FILE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Delete from disk
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                // Delete from disk
                                Intent intent
                                        = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Inflates the controls, wires listeners, applies the theme and restores saved state before
     * deciding how to load the playlist. When the manager is idle, an expandable playlist is
     * loaded through the manager and a plain one is built directly from the resource arrays and
     * shown. When the manager is busy, only the flags are set and the spinner shown if it is
     * expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own root ID instead of replacing it.
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color
                    }
                }
            }
        }

        // These lookups come after the stub is inflated, so views supplied by the inflated layout
        // can be found.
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

        View button2 = findViewById(R.id.indicator_shuffle_box);
        if (button2 != null) {
            button2.setOnClickListener(this);
        }

        button2 = findViewById(R.id.indicator_repeat_box);
        if (button2 != null) {
            button2.setOnClickListener(this);
        }

        // Resolved once; a theme ID already set is kept.
        if (themeStyle == -1) {
            themeStyle = ThemeHelper.getThemeId(this);
        }

        String activityStyle = "list";
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final boolean DISPLAY_ACTIVITY_LOGO = false;

            ThemeHelper.setupActionBar(actionBar,
                    DISPLAY_ACTIVITY_LOGO, styleHelper.shouldUseHomeAsUp(this, activityStyle));
            ThemeHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoActive;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            // A pending fetch alone counts as active, even if the dialog was not yet showing.
            trackInfoActive = trackInfoItem != null ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);

            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLLY, 0);

            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        } else {
            trackInfoActive = false;
        }

        // Reset on every creation, so only later code can request the one-time auto-start.
        playlistNeedsSync = false;

        if (!Audio77096_PlaylistManager.isLoading(this)) {
            playlistExpandable
                    = Playlist.isExpandable(this,
                R.array.Audio77096_track_types,
                R.array.Audio77096_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // Refresh immediately while track info is being shown
                startPlaylistLoad(!showingTrackInfo && !trackInfoActive
                        ? REDOWNLOAD_INTERVAL_MILLISECS : 0L);
            } else {
                playlist = new PlaylistExpander(this)
                    .setFolder(PLAYLIST)
                    .setTracks(this,
                        R.array.Audio77096_track_files,
                        R.array.Audio77096_track_titles,
                        R.array.Audio77096_track_descriptions,
                        R.array.Audio77096_track_types)
                    .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setClassName(getClass().getName())
                    .build();

                updateListAdapter(listView);
            }
        } else {
            // After recreation the bundle already restored both flags, so they are computed again
            // only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable
                        = Playlist.isExpandable(this,
                    R.array.Audio77096_track_types,
                    R.array.Audio77096_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio77096_PlaylistManager.isExpanding(this)) {
                // Use indeterminate progress indicator
                showProgressIndicator();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout root = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, root);
        ServiceHelper.initialize(this);

        // Recorded once at creation; a null display leaves it at -1.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Entries are offered only for a valid playlist index. Each item ID is the raw list row, and
     * onContextItemSelected adds listOffset again. The ringtone entry also needs telephony; a null
     * item still gets the sound and share entries under a generic header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = (info.position + listOffset);

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);

            if (audioItem != null) {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);

                // Track info is offered only when the item exists, unlike the sound and share
                // entries.
                menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_MENU_RING,
                        info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_NOTIFY,
                        info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_ALARM,
                        info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per ID and prepared on each show, so onPrepareDialog does
     * the filling and starts loaders. The track info view is kept in a field for onPrepareDialog
     * and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ID_ABOUT: {
                dialog = AboutDialogFactory.createAboutDialog(this);
            } break;

            case DIALOG_ID_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);

                builder
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissClickListener7(this))
                    .setOnCancelListener(new DismissCancelListener6(this));
                dialog = builder.create();
            } break;

            case DIALOG_INFO_PROGRESS_ID: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new CancelTaskListener16(this));
            } break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share intent is built when the menu is created, so it reflects the track at that
        // moment.
        if (shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider
                        = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    final String SHARE_HISTORY_FILE = "share_history.xml";
                    actionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE);

                    Intent shareIntent = createShareIntent();
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Only with the refresh item present can a recorded progress request be replayed here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the pending info loader and clears the pending item, then stops the blink, drops the
     * service reference and releases the frosting drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        /*
         *  Immediately cancel background tasks
         */
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        trackInfoItem = null;

        loadingIndicator.stop();
        audioService = null;

        if (frostingImage != null) {
            frostingImage.setImageDrawable(null);
            frostingImage.setBackgroundDrawable(null);
            frostingImage = null;
        }
    }

    /**
     * Negative playlist indexes are skipped; the superclass is always called.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int actualPosition = listOffset + position;

        if (actualPosition >= 0) {
            playTrackAt(actualPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                handled = true;
            } break;

            // The scroll position is saved before expanding, so the rebuilt list can return to the
            // same place.
            case R.id.refresh:
                savePlaybackPosition();

                // Expand the current playlist immediately
                expandPlaylist();
                handled = true;
                break;

            case R.id.share: {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
            } break;

            // These two leave handled false, so the item is also passed to
            // ThemeHelper.onOptionsItemSelected and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            // Without a playlist, these three fall through to ThemeHelper and the superclass.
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

            // Scrolls to the current track only when the service has one, holds this playlist and
            // the index is valid; otherwise a toast says there is none. Either way the item counts
            // as handled.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
                            && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                handled = false;
                break;
        }

        if (!handled) {
            handled = ThemeHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Saves the scroll, current index and state every time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();

        savePlaybackPosition();

        retainingInstance = false;
    }

    /**
     * For the info dialog, each field fills its section or, when empty, hides its heading, divider
     * and text; a missing title shows a fixed placeholder. For the progress dialog a loader is
     * chosen: live streams by URI, assets from an asset descriptor, others through RemoteInfoTask.
     * A missing item posts a toast runnable.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_ID_TRACK_INFO) {
            if (!showingTrackInfo || trackInfoView == null) {
                // Nothing to do here
            } else {
                // Set title
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        textView.setText(getString(R.string.track_has_no_title));
                    } else {
                        textView.setText(trackInfoTitle);
                    }
                }

                // Set artist
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                // Set album
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                // Set year
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() == 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                // Set Shoutcast info
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);

                    }
                }

                // Set description
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView
                                = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting defers the scroll until the dialog's views have been laid
                            // out.
                            scrollView.post(new ScrollRunnable11(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == DIALOG_INFO_PROGRESS_ID) {
            AudioItem item = trackInfoItem;

            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;

                    MetadataCallback12 callback
                            = new MetadataCallback12(this, item);
                    StreamInfoTask liveInfoTask = new StreamInfoTask(callback);
                    trackInfoLoader = liveInfoTask;
                    liveInfoTask.execute(new String[]{item.getUri()});
                } else {
                    trackInfoItem = item;
                    InfoCallback2 callback
                            = new InfoCallback2(this, item);

                    if (item.isAsset()) {
                        MetadataLoadTask artLoader = new MetadataLoadTask(callback);
                        trackInfoLoader = artLoader;

                        // If the asset cannot be opened, the pending state is cleared and the info
                        // dialog is still reached through ShowInfoRunnable6 with the item.
                        try {
                            String albumArtName = item.getUri();

                            // Assets sit under the playlist folder when one is set: folder "audio"
                            // and URI "track.mp3" open "audio/track.mp3". Without a playlist the
                            // shared PLAYLIST folder is used.
                            String folderName = (playlist != null) ? playlist.getFolder() : PLAYLIST;
                            if (folderName != null && !"".equals(folderName)) {
                                albumArtName = folderName + "/" + albumArtName;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(albumArtName);
                            artLoader.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new ShowInfoRunnable6(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask fileTrackLoader = new RemoteInfoTask(callback);
                        trackInfoLoader = fileTrackLoader;
                        fileTrackLoader.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new ToastRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entry for the stored modes; any play order other than SEQUENTIAL checks
     * shuffle-on, and unknown repeat modes check repeat-off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check shuffle option
        MenuItem playlistItem = menu.findItem(R.id.shuffle_mode);
        if (playlistItem != null) {
            SubMenu subMenu = playlistItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder playlistMode = getPlaylistMode();
                int id = -1;

                if (playlistMode == PlayOrder.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }

                MenuItem menuItem = subMenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        // Check repeat option
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();

                int id = -1;

                switch (repeatMode) {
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

    /**
     * Runs only for expandable playlists: an EXPANDED status expands again, a SAVED status loads
     * with the one-day maximum age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus playlistState
                    = Audio77096_PlaylistManager.readStatus(this);
            if (playlistState == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistState == PlaylistStatus.SAVED) {
                long deltaIntervalMillisecs
                        = REDOWNLOAD_INTERVAL_MILLISECS;

                startPlaylistLoad(deltaIntervalMillisecs);
            }
        }
    }

    /**
     * The list state is kept here and applied in onResume, which the platform calls after this
     * method.
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        savedListState = inState.getParcelable(STATE_LIST_POSITION);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores the list state, the pending info item, dialog texts, scroll and menu flags. The
     * scroll value is written only while the info dialog is showing, so otherwise onCreate reads
     * the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable(STATE_LIST_POSITION, savedListState);

        if (trackInfoItem != null) {
            outState.putParcelable(STATE_GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            // Save scroll value
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLLY, trackInfoScrollY);
            }
        }

        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    /**
     * Binds the audio service with a START intent if not already bound or requested, binds the
     * cache service, registers the playback, ringtone and playlist receivers, then refreshes the
     * seek bar. All of this is undone in onStop, so broadcasts reach the activity only while it is
     * started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent(
                "com.lanrera.fullmp3.tatadev.audio.action.START",
                null, this, AudioService.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);

            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!serviceReady) {
            // The bind result is kept so onStop unbinds only a binding that was made.
            serviceReady = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Initialize music service receiver and register it
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio77096AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio77096SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77096.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio77096PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache pass,
     * unbinds both services, unregisters all three receivers and clears cached views. The pending
     * spinner is hidden, since a later onStart may rebuild the menu.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audio77096_PlaylistManager.isSaving(this)) {
                // Write the entire playlist to storage
                savePlaylist();
            }
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinds even when only a bind was requested and not yet connected, since bindService was
        // already called for that connection.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (serviceReady) {
            unbindService(cacheServiceConnection);
            serviceReady = false;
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

        // Both are looked up again after the next onStart, so the title is refreshed from the
        // service.
        trackTitleView = null;

        seekBar = null;

        // If progress indicator is still active, hide it
        hideProgressIndicator();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
