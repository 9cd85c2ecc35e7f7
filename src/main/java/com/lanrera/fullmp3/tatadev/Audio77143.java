/*
 * Shows one playlist as a list screen with playback controls, and drives a bound audio service, a
 * bound audio cache service and a playlist manager service through intents and direct calls. On
 * start the activity binds both services and registers receivers for their broadcasts. These
 * receivers push playback state, position, now-playing text and loaded or expanded playlists back
 * into the seek bar, title, buttons and list. The playlist is either built straight from resource
 * arrays or, when it is expandable, obtained from the manager service, which loads a saved copy or
 * expands it and exchanges the list through static accessors before broadcasting. Play order and
 * repeat mode live in a shared preferences file and are pushed into both the activity's playlist
 * and the service's. Everything bound or registered in onStart is released in onStop, where an
 * expandable playlist is also saved unless the manager is already saving or expanding.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * Main "list" activity.
 */
public class Audio77143 extends SherlockListActivity implements
        View.OnClickListener {

    // Saved instance state keys.
    private static final String LIST_STATE_KEY = "listState";

    /**
     * Bundle key for the item whose track information is being fetched. onCreate treats its
     * presence as a sign that the progress dialog was open, and then asks for a playlist load with
     * a zero max age.
     */
    private static final String STREAM_INFO_KEY = "GettingTrackInfo";

    /**
     * Bundle key for whether the track information dialog was showing. When no item was saved,
     * this flag alone decides whether progress is restored.
     */
    private static final String STREAM_INFO_DIALOG_KEY = "ShowingTrackInfo";

    private static final String TRACK_TITLE_KEY = "TrackInfoTitle";

    private static final String TRACK_ALBUM_KEY = "TrackInfoAlbum";

    private static final String TRACK_ARTIST_KEY = "TrackInfoArtist";

    private static final String TRACK_YEAR_KEY = "TrackInfoYear";

    private static final String SHOUTCAST_NAME_KEY = "TrackInfoShoutcast";

    private static final String TRACK_DESCRIPTION_KEY = "TrackInfoDescription";

    /**
     * Bundle key for the vertical scroll of the information dialog. It is written only while that
     * dialog is showing and its scroll view exists.
     */
    private static final String TRACK_DESCRIPTION_SCROLL_KEY = "TrackInfoScrollY";

    /**
     * Bundle key for refreshInProgress, the spinner request that waits until the options menu has
     * been created.
     */
    private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";

    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";

    /**
     * Bundle key so that a recreated activity still knows whether onStop must save the playlist
     * and onRestart must reload it.
     */
    private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";

    /**
     * These two are used as SharedPreferences keys by saveListPosition, not as Bundle keys, even
     * though they sit with the Bundle keys.
     */
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String CURRENT_TRACK_KEY = "currentTrack";

    // Dialog IDs.
    private static final int ABOUT_DIALOG = 0;

    /**
     * Shows the fetched title, artist, album, year, name and description, filled in by
     * onPrepareDialog from the stream fields.
     */
    private static final int STREAM_INFO_DIALOG = 2;
    /**
     * Indeterminate progress shown while the information is fetched. Showing it is what starts the
     * fetch, in onPrepareDialog.
     */
    private static final int STREAM_INFO_PROGRESS_DIALOG = 3;

    private static boolean defaultFlag = true;

    /**
     * Shared by all instances. onCreate asks it whether the action bar's home button acts as up
     * for the list screen.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    /**
     * Stays -1 until onCreate reads the theme id. The value is then reused for the action bar
     * theme in onStart and for the share text fallback.
     */
    int themeIndex = -1;

    Playlist playlist;

    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause, so it is true only between
     * that call and the next pause.
     */
    private boolean configRetained;

    AudioService audioService;

    /**
     * Holds what bindService returned for the cache service. onStart binds only while it is false,
     * and onStop unbinds only when it is true.
     */
    boolean serviceBound;

    /**
     * The bound cache service, or null before connection. Context menu actions call it directly
     * when it is set and send intents otherwise.
     */
    AudioCacheService audioCacheService;

    /**
     * Looked up lazily and dropped in onStop, so every use goes through a null check or a fresh
     * findViewById.
     */
    SeekBar seekBar;

    /**
     * Refreshed from preferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    TextView currentTimeView;

    private TextView totalTimeView;

    private TextView trackTitleView;

    private View trackInfoView;

    /**
     * Added to a list row position to get the playlist index, and subtracted to go from a playlist
     * index back to a row.
     */
    private int listOffset;

    /**
     * The refresh action item, or null when the menu was built without one. The progress spinner
     * is attached to this item.
     */
    private MenuItem refreshMenuItem;

    /**
     * Created on first use and then reused, so a new message replaces the text of the one toast
     * rather than creating another.
     */
    private Toast statusToast = null;

    /**
     * True while the track information dialog should be filled. It is saved across recreation so
     * that the dialog is filled again.
     */
    boolean showingStreamInfo;

    private ImageView frostingView;

    /**
     * True once the playback service connection has completed. It is checked together with
     * serviceBindRequested so that a bind is not requested twice.
     */
    boolean serviceConnected = false;

    /**
     * When true, the next bindListAdapter call that has a service may start track 0, and then
     * clears the flag.
     */
    boolean pendingPlaylistSync;

    /**
     * Set as soon as a bind to the playback service is asked for, before it connects, so onStop
     * still unbinds a connection that is pending.
     */
    private boolean serviceBindRequested = false;

    private int lastRotation = -1;

    /**
     * These flags decide which context menu entries are added and which selected entries are acted
     * upon.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    /**
     * When false, the share action is removed from the options menu instead of getting a
     * ShareActionProvider.
     */
    private boolean shareProviderEnabled = true;

    /**
     * Whether the track arrays describe a playlist that the manager service must expand. This
     * decides the save in onStop and the reload in onRestart.
     */
    private boolean playlistIsExpandable;

    /**
     * Whether the options menu keeps its refresh item.
     */
    private boolean needRefreshAction;

    /**
     * Set when the spinner was requested before the refresh item existed, so that
     * onCreateOptionsMenu shows it later.
     */
    private boolean refreshInProgress;

    /**
     * List scroll state taken from the Bundle, applied once in onResume and then cleared.
     */
    private Parcelable listState;

    /**
     * Created with the activity, so runnables posted to it run on the thread that created the
     * activity.
     */
    private final Handler mainHandler = new Handler();

    boolean blinkVisible = false;

    private ImageButton playButton;
    private ImageButton pauseButton;

    private PlaylistManagerReceiver playlistManagerReceiver;

    private AudioServiceReceiver audioServiceReceiver;

    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * The last text passed to setTrackTitle. It is saved in the Bundle, and the service receiver
     * compares it with the no_track placeholder.
     */
    String statusText;

    /**
     * The "get stream info" task (if running, {@code null} otherwise).
     */
    InfoTask streamInfoTask;

    /** The item for which stream info is needed. */
    AudioItem streamInfoItem;

    /**
     * Fetched track information, saved in the Bundle so that a recreated information dialog shows
     * the same values.
     */
    String streamTitle;
    String streamAlbum;
    String streamArtist;
    String streamYear;
    String streamShoutcastName;
    String streamDescription;
    /**
     * Scroll offset of the information dialog, reset to 0 for each new dialog by prepareTrackInfo.
     */
    int streamInfoScrollY;

    PlaylistLoader streamInfoLoader;

    /**
     * The running cache sync pass. It is cancelled when a new pass starts or when the activity
     * stops.
     */
    private PlayerCacheSyncTask cacheSyncTask;

    /**
     * Playback service connection, bound from onStart or playTrack and unbound in onStop.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection4(this);

    /**
     * Cache service connection, bound in onStart while serviceBound is false.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection13(this);

    /** Blinks the current time while paused. */
    ProgressTimer playbackTimer = new ProgressTimer(new BlinkRunnable10(this));

    /**
     * Posted on the seek bar one second after refreshSeekBar finds the service playing.
     */
    Runnable progressUpdater = new ProgressUpdater22(this);

    /**
     * Builds now-playing or share text for one track. It starts with the title, then adds album,
     * artist and year in parentheses, joined by a comma and space and skipping empty parts, then
     * the URI when the item shares it. Without a title, the URI alone is used. Example: title
     * Song, no album, artist Band and year 1999 give Song (Band, 1999). With a shared URI, that is
     * followed by a space and the URI.
     */
    private String buildNowPlayingText(AudioItem track) {
        String text = "";

        if (track != null) {
            text = track.getTitle();
            if (text != null && text.length() > 0) {
                // Add metadata, if any.
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getYear();

                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of the three parts is non-empty, so
                // a bare title stays bare.
                if (haveAlbum || haveArtist || haveYear) {
                    String metadata = text + " (";

                    if (haveAlbum) {
                        metadata = metadata + album;
                        if (haveArtist) {
                            metadata = metadata + ", " + artist;
                            if (haveYear) {
                                metadata = metadata + ", " + year;
                            }
                        } else if (haveYear) {
                            metadata = metadata + ", " + year;
                        }
                    } else if (haveArtist) {
                        metadata = metadata + artist;
                        if (haveYear) {
                            metadata = metadata + ", " + year;
                        }
                    } else if (haveYear) {
                        metadata = metadata + year;
                    }

                    metadata = metadata + ")";
                    text = metadata;
                }

                // Append the URI, if the item shows it.
                if (track.isUriShared()) {
                    String uri = track.getUri();
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + uri;
                }
            } else {
                // No title: use the URI, if any.
                String uri = track.getUri();
                if (uri != null && uri.length() > 0) {
                    text = track.getUri();
                } else {
                    text = "";
                }
            }
        }
        // A non-empty result is wrapped in the listening_to resource string. An empty text, for a
        // null track or an item with neither title nor URI, stays empty.
        text = text.length() > 0 ? getString(R.string.listening_to, text) : "";

        return text;
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists and has an item
     * at the index, that the item is not a live stream, and that a ringtone is set only on a
     * device with telephony. It then hands the item, the playlist folder and the type to
     * SetRingtoneService. Each failed check shows its own long toast. The type must be one of the
     * three RingtoneManager types, since getRingtoneTypeName throws for any other.
     */
    private void setRingtone(int whichItem, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audio = null;
                if (playlist.isValidIndex(whichItem)) {
                    audio = playlist.getItem(whichItem);
                }
                if (audio != null) {
                    if (audio.getTrackType().isLiveStream()) {
                        // Cannot set live streams as ringtones.
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this,
                                SetRingtoneService.class);
                        setRingtoneIntent.putExtra(
                                "com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", audio);
                        setRingtoneIntent.putExtra(
                                "com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtoneIntent.putExtra(
                                "com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file. The result arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, handled by PlaylistManagerReceiver. maxAge
     * is in milliseconds; for example, 86400000 is 24 hours.
     */
    private void loadPlaylist(long maxAge) {
        // Have the playlist manager service load the playlist.
        Intent loadPlaylist = new Intent(
                "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.action.LOAD", null,
                this, Audio77143_PlaylistManager.class);
        loadPlaylist.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                "Audio77143_playlist.json");
        loadPlaylist.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadPlaylist);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps the playlist into it, so the
     * list keeps one adapter across reloads. It then restores the row position saved by
     * saveListPosition. If a sync is pending, it may start the first track.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio77143));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                // This uses the activity's own list view, not the argument. Index and top both
                // default to 0, the top of the list, when nothing was saved.
                getListView().setSelectionFromTop(index, top);
            }

            // A pending sync starts track 0 only when the service is idle, or when it is active
            // on a different list. A list that is playing, paused or stopped on this same
            // playlist is left untouched.
            if (pendingPlaylistSync && playlist != null && audioService != null) {
                boolean togglePlayPause = false;
                Playlist curPlaylist = audioService.getPlaylist();
                boolean haveCurrentPlaylist = playlist.matches(curPlaylist);

                if (audioService.isIdle()) {
                    togglePlayPause = true;
                } else if (audioService.isActive() && !haveCurrentPlaylist) {
                    togglePlayPause = true;
                }
                if (togglePlayPause) {
                    playTrack(0);
                }
                // Cleared even when no track was started, so each request leads to at most one
                // sync attempt.
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Only SHUFFLE shows the on image. SEQUENTIAL and any other order show the off image.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        // Update the shuffle box indicator.
        ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a play order to this activity's playlist and to the service's playlist, updates the
     * indicator, stores the order under PLAYLIST_MODE, and shows toastText when it is non-empty.
     * The activity's list is reshuffled every time SHUFFLE is set, even when shuffle was already
     * on.
     */
    private void setPlaylistMode(PlayOrder order, String toastText) {
        // Set the list's play order.
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (audioService != null) {
            Playlist curPlaylist = audioService.getPlaylist();
            if (curPlaylist != null) {
                curPlaylist.setPlayOrder(order);
                if (order == PlayOrder.SHUFFLE) {
                    // The service's list is shuffled here only when it is not this activity's
                    // list, so a matching list is not shuffled a second time. With no activity
                    // playlist, it is always shuffled.
                    if (playlist == null ? true : !curPlaylist.matches(playlist)) {
                        curPlaylist.shuffle();
                    }
                }
            }
        }

        updateShuffleIndicator(order);

        // Store the setting.
        SharedPreferences settings = getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Shows one image per repeat mode; any other value shows the off image.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        // Update the repeat indicator image.
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            switch (repeatMode) {
                case OFF:
                    repeatImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the activity's playlist, either of which may be null. It
     * then updates the indicator and stores the name under REPEAT_MODE for getRepeatMode.
     * toastText may be null, as the options menu passes, to skip the toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        // Set the media player's repeat mode.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        // Store the setting.
        SharedPreferences settings = getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void showToast(String msg) {
        // A null or empty message shows nothing and does not create the toast.
        if (msg != null && msg.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(msg);
                statusToast.show();
            }
        }
    }

    /**
     * Exactly one of the two buttons is visible at a time. The pause button shows only when the
     * caller reports playing and the service's playlist matches this one, so playback of another
     * list leaves the play button showing here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = playing && isPlayingThisPlaylist();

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

    /** Whether the given URI has a file in the audio cache. */
    boolean isCached(String uri) {
        // False when the cache service is not bound or the URI is empty. Otherwise it is true only
        // if the file the service maps the URI to exists at this moment.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    void resetCacheState() {
        if (cacheSyncTask != null) {
            // The old pass is asked to stop, with an interrupt if it is running, before a new one
            // is started.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new PlayerCacheSyncTask();
        // The task reaches the activity through this field. onStop cancels the task and drops the
        // reference.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /** Forgets the stream information of the last dialog before new information is filled in. */
    void clearTrackInfo() {
        streamTitle = null;
        streamArtist = null;
        streamAlbum = null;
        streamYear = null;
        streamShoutcastName = null;
        streamDescription = null;
    }

    /** The stream information fetch is over: drops its task and item. */
    void resetTrackInfoState() {
        streamInfoTask = null;
        streamInfoItem = null;
    }

    /** A new stream information dialog opens scrolled to the top. */
    void prepareTrackInfo() {
        streamInfoScrollY = 0;
    }

    /**
     * Makes the track at the given index current in this playlist, hands the playlist to the
     * service and sends the play action with the index. Auto advance is turned off before the play
     * intent is sent. If the service is not yet connected, the same intent is also used to bind;
     * otherwise the seek bar is refreshed at once.
     */
    private void playTrack(int whichTrack) {
        // Play the selected track.
        if (playlist != null) {
            playlist.setCurrentIndex(whichTrack);
        }
        // A null item or an unbound service means nothing is played, although the playlist's
        // current index has already been changed above.
        AudioItem streamItem = (AudioItem) getListAdapter().getItem(whichTrack);
        if (streamItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoAdvance(false);
            Intent playIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            playIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", whichTrack);
            startService(playIntent);

            // Reset the track title view so that it is looked up again.
            trackTitleView = null;

            // refreshSeekBar sets the title only when trackTitleView is null, so clearing it above
            // makes the new track's text appear once the seek bar is refreshed, here or after the
            // bind.
            if (!serviceConnected) {
                serviceBindRequested = true;
                bindService(playIntent, playerConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    static void syncServicePlaylistUnused() {
    }

    /** Hands the given playlist to the audio service, keeping its current track and state. */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist curPlaylist = audioService.getPlaylist();
            if (curPlaylist != null) {
                Playlist.checkState();
                // When the service still holds a list other than this activity's current one, the
                // new list must match that list, and the current track is then carried over.
                // Example: the service's list has index 3 current. If index 3 there no longer
                // holds the service's current item, that item is searched for in the new list,
                // first as the same object and then by URI. If it is found at 5, index 5 becomes
                // current in the new list.
                if (!curPlaylist.isEqualTo(playlist)) {
                    if (!curPlaylist.matches(newPlaylist)) {
                        // Do not sync with a different playlist.
                        return;
                    }
                    int index = curPlaylist.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSame(curPlaylist.getItem(index),
                                    audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            index = newPlaylist.indexOf(currentTrack);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied even when the current index was left alone.
                newPlaylist.setState(audioService.getState());
            }
            // When the service has no playlist yet, the new list is handed over without any index
            // or state changes.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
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

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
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

    /**
     * Looks up the label on first use, and does nothing when the layout has no such view.
     */
    void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /** Stops blinking the current time and shows it. */
    private void stopBlinking() {
        if (playbackTimer != null && currentTimeView != null) {
            playbackTimer.stop();
            // The label is forced visible, because blinking may have left it hidden.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the seek bar and the time label back to the start. The service receiver calls this
     * when playback stops.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /** Starts blinking the current time. */
    void startBlinking() {
        if (playbackTimer != null) {
            playbackTimer.start();
        }
    }

    /**
     * Redraws both indicators from the stored preferences, for example after a new playlist
     * replaces the old one.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    final void setTrackTitle(String title) {
        // statusText is recorded even when the view is missing, so the Bundle and the service
        // receiver still see the latest title.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist with the folder, background defaults and current modes, without calling
     * setTracks as onCreate does. It hands the playlist to the manager service through its static
     * setter, then sends EXPAND with the resource ids of the four track arrays and asks for a save
     * afterwards. The refresh spinner shows until PLAYLIST_EXPANDED or an expansion error arrives.
     * If the builder returns null, a toast is shown and the list is rebound to the current
     * playlist.
     */
    final void expandPlaylist() {
        Intent expandPlaylist = new Intent(
                "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio77143_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this)
                .setFolder("Audio77143/playlist_510450_442089_77143");

        Playlist p = expander.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setClassName(getClass().getName())
                .build();

        if (p != null) {
            // Hand the new playlist to the playlist manager service.
            Audio77143_PlaylistManager.setPlaylist(p);

            expandPlaylist.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio77143_track_files);
            expandPlaylist.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio77143_track_titles);
            expandPlaylist.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio77143_track_descriptions);
            expandPlaylist.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio77143_track_types);
            expandPlaylist.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                    "Audio77143_playlist.json");
            expandPlaylist.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylist);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF. valueOf never returns null and throws on an unknown
     * name, so the fallback chain below is reached only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            String repeatModeName = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatModeName);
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

    /**
     * Follows the same rules as getRepeatMode, using PLAYLIST_MODE with a SEQUENTIAL default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences settings = getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            String playModeName = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            playOrder = PlayOrder.valueOf(playModeName);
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

    /**
     * Saves the first visible row and how far its top is scrolled past the list's top;
     * bindListAdapter passes both to setSelectionFromTop. Example: row 12 shown with 30 pixels
     * hidden gives index 12 and top -30. With no visible child, top is 0. When a playlist exists,
     * its state and current index are stored alongside.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());

        // Store the current index and top in the list.
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE_KEY,
                            playlist.getState().name());
                    int currentTrack = playlist.getCurrentIndex();
                    editor.putInt(CURRENT_TRACK_KEY, currentTrack);
                }
                editor.commit();
            }
        }
    }

    /**
     * True whenever the service holds a playlist that matches this one, whatever the playback
     * state. Both sides must be present.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        boolean hasTelephony = false;
        TelephonyManager telManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony, so only a device that reports
        // PHONE_TYPE_NONE is treated as having no phone.
        if (telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            hasTelephony = true;
        }
        return hasTelephony;
    }

    /**
     * Chooses the share text in order: the service's current track, else this playlist's current
     * item, else the activity title. Example: service text Song with a shared URI gives the
     * listening_to text for Song, a space and the URI. If the service text is empty or the
     * no_track placeholder but the URI is shared, the text is the bare URI.
     */
    private Intent createShareIntent() {
        String activityText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                activityText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem stream = audioService.getCurrentItem();
            if (stream != null && stream.isUriShared()) {
                String uri = stream.getUri();
                if (activityText.length() > 0) {
                    activityText = activityText + " ";
                }
                activityText = activityText + uri;
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem track = playlist.getCurrentItem();
            activityText = buildNowPlayingText(track);
        }
        // Every earlier path can end with empty text, so this step guarantees that the share text
        // is non-empty.
        if (activityText.length() == 0) {
            activityText = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, activityText);
        return shareIntent;
    }

    /**
     * The spinner replaces the refresh item's view. Before onCreateOptionsMenu has set
     * refreshMenuItem, the request is kept in refreshInProgress and carried out there.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            // Show the progress once the menu item exists.
            refreshInProgress = true;
        }
    }

    /**
     * Restores the normal refresh icon and drops any deferred request, so a later menu creation
     * shows no spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Looks up the seek bar afresh on each call, then enables it only for this playlist. Position
     * and duration come from the service; -1 is treated as unknown and shown as 0:00, and the
     * bar's maximum is the duration in the same units. While the service is playing, the progress
     * updater is posted one second later. The title is set only when trackTitleView is null, and
     * the change listener is replaced on each call.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Enable if this list's playlist is the current one.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentTime = audioService.getPosition();
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTime(TimeFormatter.format(currentTime));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                    // Leave timer and total time alone.
                }
                seekBar.setOnSeekBarChangeListener(new StreamSeekBarListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                // Leave timer and total time alone.
            }
        }
    }

    /**
     * Hands the current playlist to the manager service and asks it to save to the same file that
     * loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.action.SAVE", null,
                this, Audio77143_PlaylistManager.class);
        saveIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                "Audio77143_playlist.json");
        // Set before the intent is sent, so the service saves this list.
        Audio77143_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the superclass finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    // Defines onClick for play/pause/stop/prev/next and media indicator buttons.
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play sends the playlist's current index, or 0 when there is no playlist, so the
            // track the list points at is played rather than always the first.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent playIntent = new Intent(
                            audioService.getPlayAction(),
                            null, this, audioService
                                    .getClass());

                    int playIndex = (playlist != null ? playlist
                            .getCurrentIndex() : 0);
                    playIntent.putExtra(
                            "com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
                            playIndex);
                    playIntent
                            .putExtra(
                                    "com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE",
                                    0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(
                            audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // When another list is active, prev and next only move this list's current index
                // and redraw the rows, without touching playback.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(
                            audioService.getPreviousAction(), null, this, audioService
                                    .getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(
                            audioService.getNextAction(), null, this, audioService
                                    .getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as on, so each tap toggles between the
                // two.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to
                // OFF.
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
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Context items carry the list row as their item id and the action as their group id, and
     * listOffset turns the row into a playlist index. Each known group is handled and reported as
     * consumed. Unknown groups and items with id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;

        int whichItem = item.getItemId();
        if (whichItem != -1) {
            whichItem += listOffset;

            switch (item.getGroupId()) {
                // Groups 1 to 3 set the item as ringtone, notification sound or alarm sound, each
                // only while its flag is on.
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(whichItem, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(whichItem, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(whichItem, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // Shares only the chosen track's text, falling back to the activity title
                        // when the item has neither title nor URI.
                        Intent shareIntent;

                        if (playlist != null) {
                            AudioItem track = playlist.getItem(whichItem);
                            if (track != null) {
                                String text = buildNowPlayingText(track);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ThemeHelper.getActivityTitle(this, themeIndex));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Stores the item and opens the progress dialog, and onPrepareDialog then starts
                // the fetch for it.
                case 6:
                    if (playlist != null) {
                        AudioItem stream = playlist.getItem(whichItem);
                        if (stream != null) {
                            stream.getTrackType().isLiveStream();
                            streamInfoItem = stream;
                            showDialog(STREAM_INFO_PROGRESS_DIALOG);
                        }
                    }
                    break;
                // Groups 11 and 12 queue a download of a downloadable track that is not a live
                // stream; they differ only in the autoplay flag. A bound cache service is called
                // directly, and the break skips the intent. Otherwise an intent starts the service
                // with the URI.
                case 11:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(whichItem);
                        if (track != null && track.isDownloadable()
                                && !track.getTrackType().isLiveStream()) {
                            // Send the URI to the audio cache service to
                            // add it to its queue.
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUri(), false, true);
                                break;
                            }
                            Intent cacheIntent = new Intent(
                                    "com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                    track.getUri());
                            cacheIntent.putExtra(
                                    "com.lanrera.fullmp3.tatadev.extra.AUTOPLAY",
                                    true);
                            startService(cacheIntent);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(whichItem);
                        if (track != null && track.isDownloadable()
                                && !track.getTrackType().isLiveStream()) {
                            // Send the URI to the audio cache service to
                            // add it to its queue.
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUri(), false, false);
                                break;
                            }
                            Intent cacheIntent = new Intent(
                                    "com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                    track.getUri());
                            cacheIntent.putExtra(
                                    "com.lanrera.fullmp3.tatadev.extra.AUTOPLAY",
                                    false);
                            startService(cacheIntent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound service; without it, nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(whichItem);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen track.
                case 14:
                    playTrack(whichItem);
                    break;
                case 15:
                    playTrack(whichItem);
                    break;
                case 16:
                    // Pause and stop act only when the chosen row is the current track of the list
                    // the service is playing. Any other row is ignored.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(whichItem)) {
                        // Pause the current track in this list.
                        audioService.refresh();
                        audioService.setAutoAdvance(false);
                        Intent pauseIntent = new Intent(
                                audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(whichItem)) {
                        // Stop the current track in this list.
                        audioService.refresh();
                        audioService.setAutoAdvance(false);
                        Intent stopIntent = new Intent(
                                audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case 18:
                    // Rewinding the current track seeks to 0 and clears its stored progress. For
                    // any other row only the stored progress is cleared, which needs the cache
                    // service. The list is redrawn only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean handled;
                        if (playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(whichItem)) {
                            // Rewind the current track.
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            audioService.seekTo(0);
                            // Also reset the stored progress.
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                        playlist.getUri(whichItem), 0);
                            }
                            handled = true;
                        } else if (audioCacheService != null) {
                            // Reset progress for the selected item.
                            audioCacheService.setProgress(
                                    playlist.getUri(whichItem), 0);
                            handled = true;
                        } else {
                            handled = false;
                        }
                        if (handled) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletion goes to the bound cache service, or by intent when the service is
                    // not bound.
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(whichItem);
                        if (track != null) {
                            // Have the cache service do the I/O.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(track.getUri());
                                break;
                            }
                            Intent cacheIntent = new Intent(
                                    "com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                    track.getUri());
                            startService(cacheIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Inflates the layout and controls, wires the click listeners, applies the theme, and restores
     * saved dialog and refresh state. It then gets the playlist in one of three ways: it waits for
     * a load or expansion the manager service is already running, asks the manager to load an
     * expandable playlist, or builds a fixed playlist from the resource arrays and binds it at
     * once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id instead of giving it the stub's id.
            stub.setInflatedId(View.NO_ID);
            View titleView = stub.inflate();
            if (titleView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) titleView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Leave the color as-is.
                    }
                }
            }
        }

        // For play/pause/etc. buttons.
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

        // For the shuffle/repeat indicator boxes.
        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null) {
            box.setOnClickListener(this);
        }
        box = findViewById(R.id.indicator_repeat_box);
        if (box != null) {
            box.setOnClickListener(this);
        }

        // The theme id is read only once for each instance.
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false,
                    homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long-pressing a row builds the menu in onCreateContextMenu.
        registerForContextMenu(listView);

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(2134061875);
        }

        boolean restoreProgress = false;
        if (savedInstanceState != null) {
            showingStreamInfo = savedInstanceState
                    .getBoolean(STREAM_INFO_DIALOG_KEY);
            streamInfoItem = (AudioItem) savedInstanceState.getParcelable(STREAM_INFO_KEY);
            // A saved item means a fetch was under way, and the dialog flag alone also counts, so
            // either one makes restoreProgress true.
            if (streamInfoItem != null) {
                restoreProgress = true;
            } else {
                restoreProgress = showingStreamInfo;
            }
            streamTitle = savedInstanceState.getString(TRACK_TITLE_KEY);
            streamAlbum = savedInstanceState.getString(TRACK_ALBUM_KEY);
            streamArtist = savedInstanceState.getString(TRACK_ARTIST_KEY);
            streamYear = savedInstanceState.getString(TRACK_YEAR_KEY);
            streamShoutcastName = savedInstanceState
                    .getString(SHOUTCAST_NAME_KEY);
            streamDescription = savedInstanceState
                    .getString(TRACK_DESCRIPTION_KEY);
            streamInfoScrollY = savedInstanceState.getInt(
                    TRACK_DESCRIPTION_SCROLL_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState
                    .getBoolean(START_PROGRESS_KEY);
            needRefreshAction = savedInstanceState
                    .getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistIsExpandable = savedInstanceState
                    .getBoolean(PLAYLIST_EXPANDABLE_KEY);
        }

        pendingPlaylistSync = false;
        // When the manager is already loading or expanding, no second request is sent, and its
        // broadcast delivers the playlist.
        if (Audio77143_PlaylistManager.isLoadingOrExpanding(this)) {
            // Only a new instance computes these flags; a recreated one keeps the values restored
            // from the Bundle.
            if (savedInstanceState == null) {
                // Remember that the playlist is expandable.
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Audio77143_track_types,
                        R.array.Audio77143_track_files);
            }
            if (Audio77143_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Audio77143_track_types, R.array.Audio77143_track_files);
            if (playlistIsExpandable) {
                // Load the saved playlist, or have it expanded.
                needRefreshAction = true;
                // When there is a dialog to restore, a max age of 0 is passed instead of 24 hours.
                loadPlaylist(restoreProgress ? 0L
                        : 86400000L);
            } else {
                // A fixed playlist is built synchronously, so the list can be bound without
                // waiting for a broadcast.
                playlist = new PlaylistExpander(this)
                        .setFolder("Audio77143/playlist_510450_442089_77143")
                        .setTracks(this, R.array.Audio77143_track_files, R.array.Audio77143_track_titles,
                                R.array.Audio77143_track_descriptions,
                                R.array.Audio77143_track_types)
                        .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setClassName(getClass().getName())
                        .build();
                bindListAdapter(listView);
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ServiceHelper.initialize(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Items are added only for a valid playlist index. Each item's id is the raw row position,
     * which onContextItemSelected offsets again, and its group id picks the action. The ringtone
     * entry also needs telephony, and the info entry needs a non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;

        // Provide options that make sense.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audio = playlist.getItem(position);
            if (audio != null) {
                menu.setHeaderTitle(audio.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2,
                        info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds each dialog once. trackInfoView is kept so that onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case ABOUT_DIALOG:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case STREAM_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ResetStreamOnClick(this))
                        .setOnCancelListener(new ResetStreamOnCancel(this))
                        .create();
                break;
            case STREAM_INFO_PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelStreamOnCancel(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu and then the default menu. The share intent is built now, so its text
     * reflects the track that is current when the menu is created. The refresh item is kept and
     * referenced only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled) {
            // Set the share history file and the share intent.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running information fetch, drops the references to the service and the item, and
     * clears the frosting view's drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        if (streamInfoTask != null) {
            streamInfoTask.cancel(true);
            streamInfoTask = null;
        }
        streamInfoItem = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * A tap plays the row's track; a negative index after adding listOffset is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int whichTrack = listOffset + position;
        if (whichTrack >= 0) {
            playTrack(whichTrack);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items not marked as handled here go to ThemeHelper and then to the superclass. The shuffle
     * items apply their mode but leave result false, so they are passed on as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Launch the selected item.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                result = true;
                break;
            case R.id.refresh:
                // Saving first lets bindListAdapter return to the same row once the expanded list
                // arrives.
                saveListPosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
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
            case R.id.goto_current_track:
                // Jumps to the current row only when the service has a track from this list and
                // the index is valid. Otherwise a toast says that there is no current track.
                if (playlist != null) {
                    AudioService service = audioService;
                    if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
                            && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        result = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                break;
        }

        if (!result) {
            if (ThemeHelper.onOptionsItemSelected(this, item)) {
                result = true;
            }
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Save the list position.
        saveListPosition();

        configRetained = false;
    }

    /**
     * Runs each time a dialog is shown. For the information dialog it fills five sections, hiding
     * a section's heading, line and text when its value is empty, and the title falls back to a
     * placeholder. For the progress dialog it starts the fetch that fits the item: a live stream
     * task on the URI, a metadata task on an asset file, or a remote task on the URI.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == STREAM_INFO_DIALOG) {
            if (showingStreamInfo && trackInfoView != null) {
                // Format the text.
                TextView v = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (v != null) {
                    if (streamTitle != null && streamTitle.length() > 0) {
                        v.setText(streamTitle);
                    } else {
                        v.setText(getString(R.string.track_has_no_title));
                    }
                }

                View labelView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                v = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (streamArtist != null && streamArtist.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setText(streamArtist);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }

                labelView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                v = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (streamAlbum != null && streamAlbum.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setText(streamAlbum);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }

                labelView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                v = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (streamYear != null && streamYear.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setText(streamYear);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }

                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                v = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (streamShoutcastName != null
                        && streamShoutcastName.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setText(streamShoutcastName);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }

                labelView = trackInfoView
                        .findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                v = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (streamDescription != null && streamDescription.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setText(streamDescription);
                        v.setVisibility(View.VISIBLE);

                        // Restore the scroll position after layout.
                        ScrollView sv = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted so that the scroll runs after the text has been laid out.
                            sv.post(new ScrollToStreamInfoTask(this, sv));
                        }
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == STREAM_INFO_PROGRESS_DIALOG) {
            AudioItem stream = streamInfoItem;
            if (stream != null) {
                if (stream.getTrackType().isLiveStream()) {
                    // Start the background task for a live stream.
                    streamInfoItem = stream;
                    StreamInfoCallback4 callback =
                            new StreamInfoCallback4(this, stream);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    streamInfoTask = task;
                    task.execute(new String[] {stream.getUri()});
                } else {
                    streamInfoItem = stream;
                    StreamTrackInfoCallback callback = new StreamTrackInfoCallback(this,
                            stream);
                    if (stream.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        streamInfoTask = task;
                        try {
                            String path = stream.getUri();
                            // Assets are opened as folder/uri, using the playlist's folder or the
                            // default folder when there is no playlist. An empty folder leaves the
                            // URI as the whole path.
                            String folderName = playlist != null ? playlist.getFolder()
                                    : "Audio77143/playlist_510450_442089_77143";
                            if (folderName != null && !"".equals(folderName)) {
                                path = folderName + "/" + path;
                            }
                            task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            streamInfoTask = null;
                            streamInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new ShowStreamInfoTask(this,
                                        stream));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        streamInfoTask = task;
                        task.execute(new String[] {stream.getUri()});
                    }
                }
            } else {
                // With no item to fetch, an error toast is posted.
                if (mainHandler != null) {
                    mainHandler.post(new StreamInfoErrorToast(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored play order and repeat mode. An unknown
     * repeat mode falls through to OFF.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        RepeatMode repeatMode;
        int resId;

        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    resId = R.id.shuffle_mode_off;
                } else {
                    resId = R.id.shuffle_mode_on;
                }
                MenuItem whichItem = shuffleMenu.findItem(resId);
                if (whichItem != null) {
                    whichItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                repeatMode = getRepeatMode();
                switch (repeatMode) {
                default:
                case OFF:
                    resId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    resId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    resId = R.id.repeat_mode_all;
                    break;
                }
                MenuItem whichItem = repeatMenu.findItem(resId);
                if (whichItem != null) {
                    whichItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed here. If the manager reports EXPANDED, the playlist
     * is expanded again. If it reports SAVED, the saved file is loaded with a 24-hour max age. Any
     * other status leaves the list alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio77143_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept until onResume, which runs after this, so it is applied to a list
        // that is ready.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the item of a running fetch, the dialog flag and scroll, the
     * fetched texts, the refresh flags and the title text. All of these are read back in onCreate
     * or onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the list's state.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);
        if (streamInfoItem != null) {
            outState.putParcelable(STREAM_INFO_KEY, streamInfoItem);
        }

        outState.putBoolean(STREAM_INFO_DIALOG_KEY, showingStreamInfo);
        if (showingStreamInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                // The scroll is read from the view only while the dialog is showing. Otherwise
                // nothing is written, and onCreate defaults the scroll to 0.
                streamInfoScrollY = v.getScrollY();
                outState.putInt(TRACK_DESCRIPTION_SCROLL_KEY, streamInfoScrollY);
            }
        }
        outState.putString(TRACK_TITLE_KEY, streamTitle);
        outState.putString(TRACK_ALBUM_KEY, streamAlbum);
        outState.putString(TRACK_ARTIST_KEY, streamArtist);
        outState.putString(TRACK_YEAR_KEY, streamYear);
        outState.putString(SHOUTCAST_NAME_KEY, streamShoutcastName);
        outState.putString(TRACK_DESCRIPTION_KEY, streamDescription);
        outState.putBoolean(START_PROGRESS_KEY, refreshInProgress);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistIsExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Binds the playback service unless it is connected or a bind is already requested, binds the
     * cache service unless it is bound, and registers the three receivers. The null checks keep
     * each receiver registered only once until onStop releases it. It then refreshes the seek bar
     * and restarts blinking when this playlist is paused.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent bindIntent = new Intent(
                    "com.lanrera.fullmp3.tatadev.audio.action.START", null, this,
                    AudioService.class);
            bindIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, playerConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (!serviceBound) {
            // serviceBound holds what bindService returned, so a failed bind is tried again on the
            // next start.
            serviceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshSeekBar();
        // isPlayingThisPlaylist checks audioService first, so getState is never called on null
        // here.
        if (isPlayingThisPlaylist()
                && audioService.getState() == PlaybackState.Paused) {
            startBlinking();
        }
    }

    /**
     * Releases what onStart set up. It saves an expandable playlist unless the manager is already
     * saving or expanding, cancels the cache sync, stops blinking with the time left visible,
     * unbinds both services, unregisters the receivers, drops view references and hides the
     * spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistIsExpandable
                && !Audio77143_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // The blinking stops while the activity is not visible. onStart starts it again.
        if (playbackTimer != null) {
            playbackTimer.stop();
        }
        if (currentTimeView != null) {
            currentTimeView.setVisibility(View.VISIBLE);
        }
        // A bind that was requested but has not connected yet is unbound too. Both flags are
        // cleared so that onStart binds again.
        if (serviceConnected || serviceBindRequested) {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }
        if (serviceBound) {
            unbindService(cacheConnection);
            serviceBound = false;
        }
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

        // These views are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio77143 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to do.
        }
    }

    /**
     * Applies playback broadcasts to this screen, but only while the service's playlist matches
     * this one. Broadcasts about another list are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Audio77143 activity;

        public AudioServiceReceiver(Audio77143 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only update the UI for this list's playlist.
            if (activity.isPlayingThisPlaylist()) {
                if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent
                            .getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                    intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);

                    switch (PlaybackState.valueOf(stateName)) {
                    // Preparing shows the pause button early and resets the position to 0:00 for
                    // the new track.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    // Stopped clears the title unless it already shows the no_track placeholder.
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinking();
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity
                                        .getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    // Playing refreshes the seek bar, which also posts the progress updater.
                    case Playing:
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        break;

                    // Paused shows the play button and blinks the current time.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startBlinking();
                        break;

                    default:
                        break;
                    }

                    // Update the track title views.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                    // The seek position extra defaults to 0 when it is missing.
                    if (activity.seekBar != null) {
                        int seek = intent.getIntExtra(
                                "com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seek);
                        activity.setCurrentTime(TimeFormatter.format(seek));
                    }
                } else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                    String statusText = intent
                            .getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes the no_track placeholder. A non-empty text is blanked
                    // while the service is stopped and the title is not the placeholder, matching
                    // the Stopped case.
                    if (statusText != null && statusText.length() != 0) {
                        if (activity.audioService != null
                                && activity.audioService.getState() == PlaybackState.Stopped
                                && activity.statusText != null
                                && !activity.statusText.equals(activity
                                        .getString(R.string.no_track))) {
                            statusText = "";
                        }
                    } else {
                        statusText = activity.getString(R.string.no_track);
                    }

                    activity.setTrackTitle(statusText);
                } else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)
                        && "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                    // Show the error message as the track title.
                    String msg = intent.getStringExtra(
                            "com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                    if (msg != null) {
                        activity.setTrackTitle(msg);
                    }
                }
            }
        }
    }

    /**
     * Installs playlists that the manager service loads or expands, starts expansion when no saved
     * playlist exists, and hides the spinner on an expansion error.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio77143 activity;

        public PlaylistManagerReceiver(Audio77143 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before activity.playlist is replaced, so it compares the service's list
                // with the old one. A service with no list counts as playing this one.
                boolean isPlayingPlaylist = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().matches(
                                activity.playlist));

                // Read before the replacement, because their fallbacks read the current playlist.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();

                Playlist p = Audio77143_PlaylistManager.getPlaylist();
                if (p != null) {
                    activity.playlist = p;

                    // Do not let the loaded playlist override the current settings.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);

                    activity.syncServicePlaylist(activity.playlist);

                    activity.bindListAdapter(activity.getListView());
                    activity.updateIndicators();
                    // The loaded list is handed straight back to the manager to be saved.
                    activity.savePlaylist();

                    if (isPlayingPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }

                    activity.refreshSeekBar();

                    if (activity.audioService != null && activity.isPlayingThisPlaylist()
                            && activity.audioService.getState() == PlaybackState.Paused) {
                        activity.startBlinking();
                    }
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved playlist: expand it.
                activity.expandPlaylist();
            } else if ("com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean isPlayingPlaylist = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().matches(
                                activity.playlist));

                // Get the current play order and repeat mode.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();

                Playlist p = Audio77143_PlaylistManager.getPlaylist();
                if (p != null) {
                    activity.playlist = p;

                    // Do not let the expanded playlist override the
                    // current settings.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);

                    activity.syncServicePlaylist(activity.playlist);

                    // Show the expanded list.
                    activity.bindListAdapter(activity.getListView());
                    activity.updateIndicators();

                    if (isPlayingPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                // Hidden even when no playlist was delivered, so the spinner does not stay on.
                activity.hideRefreshProgress();
            } else if (!"com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.lanrera.fullmp3.tatadev.Audio77143.PlaylistManager.broadcast.ERROR"
                            .equals(action)) {
                // Only ERROR_EXPANDING needs a reaction here; other statuses are ignored.
                String status = intent
                        .getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus
                            .valueOf(status);
                    switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts. It is registered in
     * onStart and unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio77143 activity;

        public SetRingtoneReceiver(Audio77143 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
