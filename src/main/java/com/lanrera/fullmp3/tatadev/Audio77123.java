/*
 * Runs a list screen for one fixed audio playlist. It builds the playlist or loads it from a saved
 * file, shows it through a PlaylistAdapter, and turns button taps, list taps and context-menu
 * picks into intents for AudioService, AudioCacheService, SetRingtoneService and the playlist
 * manager service. onStart binds the audio and cache services and registers three broadcast
 * receivers; onStop saves an expandable playlist, unbinds both services and unregisters the
 * receivers, so those fields are only live between the two calls. Shuffle and repeat modes are
 * kept in shared preferences and pushed to both the local playlist and the one the service plays.
 * Track information is fetched behind a progress dialog, kept in the trackInfo fields, and carried
 * across recreation in the saved-instance bundle.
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

public class Audio77123 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; a new
     * dialog needs a distinct value here and a case in both methods.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static boolean firstRunDone = true;
    private int themeId = -1;
    /**
     * Static, so one helper serves every instance of this screen; onCreate asks it whether the
     * action bar's home button should act as "up".
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * One toast is reused by showToast, so a new message replaces the text of the toast already
     * shown rather than queueing another one.
     */
    private Toast toast = null;
    /**
     * The three receivers are created and registered in onStart only while null, and unregistered
     * and set back to null in onStop, so each is registered at most once per start.
     */
    private Audio77123SetRingtoneReceiver ringtoneReceiver;
    private Audio77123AudioServiceReceiver audioServiceReceiver;
    private Audio77123PlaylistManagerReceiver playlistReceiver;

    /**
     * Connection for AudioService. Its callbacks live in PlayerServiceConnection3, which gets this
     * activity; every playback path here checks audioService for null first.
     */
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection3(this);
    AudioService audioService;
    /**
     * Holds the result of binding AudioCacheService, so onStop unbinds only a bind that was
     * accepted.
     */
    boolean serviceBound;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection3(this);
    AudioCacheService audioCacheService;
    /**
     * Cache pass started by resetCacheState. It is cancelled and replaced there, and cancelled in
     * onStop.
     */
    CacheCleanupTask trackLoadTask;
    /**
     * serviceConnected and bindPending together stop onStart and playTrack from binding the audio
     * service a second time; onStop clears both.
     */
    boolean serviceConnected = false;
    private boolean bindPending = false;
    /**
     * Feature switches, all true here. The first four gate the ringtone, notification, alarm and
     * share context-menu entries and their handlers; shareMenuEnabled keeps or removes the share
     * action in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    PlaylistLoader trackLoader;
    boolean blinkVisible = false;
    /**
     * Built in the constructor around BlinkRunnable and stopped in onDestroy.
     */
    ProgressTimer progressHelper;

    /**
     * Used to post track-information results so they run after onPrepareDialog has returned.
     */
    private final Handler handler = new Handler();
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable positionUpdater;
    /**
     * These views are looked up lazily and cached. onStop drops trackTitleView and seekBar, and
     * playTrack drops trackTitleView so the next updateSeekBar writes the new title.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;
    private TextView trackTitleView;

    private View trackInfoView;
    /**
     * True while the track information dialog is meant to be shown. onPrepareDialog fills the
     * views only then, and the flag survives recreation through the bundle.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog. It is read from the scroll view when state is saved,
     * restored in onCreate, and set to 0 by prepareTrackInfoDialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose information is being fetched. A non-null value also marks a fetch in progress: it
     * is saved in the bundle, and onCreate derives gettingTrackInfo from it.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Fetch task started by onPrepareDialog, cancelled in onDestroy.
     */
    InfoTask currentInfoTask;

    /**
     * When true, the next updateListAdapter may start track 0 and then clears the flag; onCreate
     * sets it false.
     */
    boolean pendingSelectionRestore;
    /**
     * List scroll state. It is read in onRestoreInstanceState and applied once in onResume, then
     * cleared so a later resume does not jump back.
     */
    private Parcelable savedListState;
    /**
     * Set true in onRetainNonConfigurationInstance and false again in every onPause.
     */
    private boolean retainingInstance;

    /**
     * Released in onDestroy by clearing both its image and its background.
     */
    private ImageView frostingView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Whether the track arrays need expanding through the playlist manager. It decides loading in
     * onCreate, saving in onStop and reloading in onRestart, and it is kept in the bundle.
     */
    private boolean playlistExpandable;
    /**
     * Set when refresh progress is wanted before the refresh menu item exists; onCreateOptionsMenu
     * shows the spinner once the item is found. Saved as "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;
    private MenuItem refreshMenuItem;
    /**
     * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * Added to list row positions to get playlist indexes, and subtracted when selecting a
     * playlist index in the list.
     */
    private int listOffset;
    private int displayRotation = -1;

    /**
     * Last title written by setTrackTitle. It is saved in the bundle and written back in onCreate
     * so a recreated screen shows the same title.
     */
    String statusText;

    /**
     * Local playlist shown in the list. It stays null until built in onCreate or delivered by the
     * playlist manager, so every user checks it first.
     */
    Playlist playlist;


    /**
     * The helpers get this activity before onCreate runs: progressHelper drives BlinkRunnable, and
     * positionUpdater is the runnable updateSeekBar posts.
     */
    public Audio77123() {
        progressHelper = new ProgressTimer(new BlinkRunnable(this));
        positionUpdater = new ProgressUpdateRunnable(this);
    }

    /**
     * Builds the share and "listening to" text. The optional details go in parentheses after the
     * name, and the URI is appended when visible. Example: name "Surah", title "T", no album,
     * artist "A", URI "s.mp3" gives "Surah (T, A) s.mp3". Without a name, only the URI is used, or
     * "" when that is empty too. A null item gives "", without the resource.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";

        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                // The first detail inside the parentheses comes from getYear, held in the variable
                // title; album and artist follow it.
                String title = item.getYear();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean hasTitle = title != null && title.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                // Parentheses are added only when at least one detail is non-empty, and commas go
                // only between details that are present. Example: no year, album "B", artist "A"
                // gives " (B, A)"; only artist "A" gives " (A)".
                if (hasTitle || hasAlbum || hasArtist) {
                    text += " (";
                    if (hasTitle) {
                        text += title;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                    }
                    else if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                    }
                    else if (hasArtist) {
                        text += artist;
                    }
                    text += ")";
                }
                // The URI is appended only for items that mark it as shared, after a separating
                // space.
                if (item.isUriShared()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
            else {
                text = item.getUri();
                if (text == null || text.length() <= 0) {
                    text = "";
                }
            }
        }

        // Non-empty text is wrapped in the listening_to string. An empty result stays empty, so
        // createShareIntent and the share menu entry can detect it and fall back to the activity
        // title.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Asks SetRingtoneService to install the track at a playlist index as ringtone, notification
     * or alarm sound. It checks in turn that external storage is mounted, a playlist exists, the
     * index is valid, the track is not a live stream and, for ringtones only, the device has
     * telephony. Each failed check shows its own toast. type must be one of the three
     * RingtoneManager types, because getSoundTypeName throws for anything else.
     */
    private void setItemAsSound(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        // The service gets the item, the playlist folder and the type as extras;
                        // its outcome comes back as RINGTONE_SET or ERROR broadcasts, which the
                        // receiver registered in onStart listens for.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads previously saved playlist.
     */
    private void loadPlaylistFromFile(long maxAge) {
        // The playlist manager service reads the JSON file in the background. maxAge is in
        // milliseconds: callers pass one day (86400000) or 0. The result arrives as a
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to playlistReceiver.
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77123.PlaylistManager.action.LOAD", null, this, Audio77123_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77123_playlist.json");
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Puts the current playlist into the list. The adapter is created on the first call and only
     * given the new playlist afterwards, which keeps the list's adapter instance stable.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77123));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the row and pixel offset saved by savePlaybackPosition from this activity's
            // own preferences; both default to 0, the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (pendingSelectionRestore && playlist != null && audioService != null) {
                boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||: track 0 starts when the service is idle, or when it is
                // active with a different playlist. Example: the service is active on this same
                // playlist, so playback is left alone.
                if (audioService.isIdle() || audioService.isActive() && !isPlaylistPlaying) {
                    playTrack(0);
                }
                pendingSelectionRestore = false;
            }
        }
    }

    /**
     * Maps the play order to its indicator icon; any order other than SHUFFLE shows the "off"
     * icon.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (mode) {
            case SEQUENTIAL:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies a play order to the local playlist and to the service's playlist, updates the
     * indicator, stores the order under PLAYLIST_MODE, and shows message when it is non-empty. The
     * same preferences file is read back by getPlaylistMode.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service's playlist is reshuffled only when there is no local playlist or
                // hasSameOrder reports that its order differs from the freshly shuffled local one.
                if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the new mode is on disk before the toast
                // appears.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Maps each repeat mode to its indicator icon; OFF and any unknown value share the "off" icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
            case OFF:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Same pattern as setPlaylistMode: the service is updated first, then the local playlist, the
     * indicator and the REPEAT_MODE preference. Options-menu callers pass a null message, so no
     * toast appears for them.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Ignores null or empty text. The shared toast is created on first use and reused afterwards.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(Audio77123.this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the service is playing and
     * its playlist matches the local one; playing another playlist still shows play.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the track at a playlist index. The index is set on the local playlist, the playlist
     * is handed to the service with auto-advance off, and a play intent carries TRACK_INDEX. The
     * item is read through the list adapter, so the adapter must already be set. Nothing is sent
     * while audioService is null.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoAdvance(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, Audio77123.this, audioService.getClass());
                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", position);
                startService(intent);
                // Dropping the cached title view makes the next updateSeekBar fetch the service's
                // now-playing text again.
                trackTitleView = null;
                // If the service is not connected yet, the same play intent is used to bind, and
                // bindPending stops onStart from binding again.
                if (!serviceConnected) {
                    bindPending = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                }
                else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * The total-time view is looked up once and cached; if the layout lacks it, the call does
     * nothing.
     */
    void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Localized name of a RingtoneManager sound type for toast messages. Any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String typeName;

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

    /**
     * The current-time view is looked up once and cached; if the layout lacks it, the text is
     * dropped.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is stored even when no title view exists, so the text is still saved in the
     * bundle and shown after recreation.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty playlist carrying only the asset folder, modes and class name, publishes it
     * through the manager's static setCurrentPlaylist, then asks the manager service to fill it
     * from the four resource arrays and save it to the JSON file. The refresh spinner runs until
     * hideExpandingProgress is called. If the build fails, the current playlist is simply redrawn
     * after a toast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77123.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77123_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(Audio77123.this);
        Playlist expandedPlaylist = expander
                                        .setFolder("Audio77123/playlist_510450_442089_77123")
                                        .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                                        .setPlayOrder(getPlaylistMode())
                                        .setRepeatMode(getRepeatMode())
                                        .setClassName(getClass().getName())
                                        .build()
                                        ;
        if (expandedPlaylist != null) {
            Audio77123_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77123_track_files);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77123_track_titles);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77123_track_descriptions);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77123_track_types);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77123_playlist.json");
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showExpandingProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The stored REPEAT_MODE, default OFF, wins. The playlist, then the service, then OFF are
     * consulted only when no mode came from preferences. valueOf throws IllegalArgumentException
     * for a stored name that is not a RepeatMode constant.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same lookup for the play order: the stored PLAYLIST_MODE, default SEQUENTIAL, then the
     * playlist, the service and SEQUENTIAL. An unknown stored name makes valueOf throw.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder order = null;
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                order = audioService.getPlayOrder();
            }
            else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Stores the first visible row and its top offset so updateListAdapter can restore the scroll
     * position. Example: row 12 scrolled 30 pixels under the top edge is saved as listIndex 12,
     * listTop -30. An empty list saves top 0. The playlist's state and current index are stored
     * too when there is a playlist.
     */
    private void savePlaybackPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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

    /**
     * True when the service has this playlist loaded; it does not say whether audio is actually
     * playing.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * False when the cache service is not bound or the URI is null or empty; otherwise true when
     * the file at the service's cache path for that URI exists.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    void resetCacheState() {
        if (trackLoadTask != null) {
            trackLoadTask.cancel(true);
        }
        trackLoadTask = new CacheCleanupTask();
        // The activity is set before execute, so the task already has it when it starts running.
        trackLoadTask.activity = this;
        trackLoadTask.execute();
    }

    /**
     * Shows the stored shuffle and repeat modes and the play or pause button.
     */
    void updateViews() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
        updatePlayPauseButtons(audioService != null && audioService.isPlaying());
    }

    /**
     * Forgets the track information of the last dialog before new information is filled in.
     */
    void clearTrackInfo() {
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
    void resetTrackInfoState() {
        currentInfoTask = null;
        pendingTrackInfoItem = null;
    }

    /**
     * A new track information dialog opens scrolled to the top.
     */
    void prepareTrackInfoDialog() {
        trackInfoScrollY = 0;
    }

    /**
     * A missing TelephonyManager counts as telephony. Only PHONE_TYPE_NONE, as on a Wi-Fi-only
     * tablet, returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the plain-text share intent from the first source that yields text. The first source
     * is the service's current track: its now-playing text unless that equals the no_track string,
     * plus the URI when shared. Next comes the local playlist's current item through
     * getNowPlayingText. Last comes "listening to" plus the activity title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShared()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            text = getNowPlayingText(item);
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ThemeHelper.getActivityTitle(Audio77123.this, themeId));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Shows the spinner in the refresh item when the menu exists. Otherwise it records the request
     * in refreshInProgress, so onCreateOptionsMenu shows the spinner later.
     */
    private void showExpandingProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            refreshInProgress = true;
        }
    }

    /**
     * Restores the plain refresh icon and clears any pending progress request, so a menu created
     * later does not show a spinner.
     */
    final void hideExpandingProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Looks the seek bar up again on every call. It is enabled only while the service has this
     * playlist. A position or duration of -1 shows "0:00". The bar's maximum is the service
     * duration, so progress and max use the same units.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    // The position updater is scheduled only while playing, so a paused track
                    // shows a still bar.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is attached on each enabled update, and the play or pause
                // buttons are synced with the service at the same time.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist travels through the manager's static setCurrentPlaylist rather than the intent.
     * It is set before startService, so the service finds it when it handles SAVE.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77123.PlaylistManager.action.SAVE", null, Audio77123.this, Audio77123_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77123_playlist.json");
        Audio77123_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * LifecycleHelper runs before the default handling, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the music-control buttons and the two indicator boxes by view id. Prev and next
     * go to the service when it plays this playlist; otherwise they only move the local current
     * index and redraw the list. Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles
     * OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, Audio77123.this, audioService.getClass());
                    // Plays from the local current index; with no playlist the service is told
                    // index 0.
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Audio77123.this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audio77123.this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When the service plays another playlist or none, prev only moves the local
                // selection and starts nothing.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Audio77123.this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, Audio77123.this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeat = getRepeatMode();
                switch (repeat) {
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
     * The menu item id is the list row position, set in onCreateContextMenu; adding listOffset
     * turns it into a playlist index. The group id picks the action. An id of -1 or an unknown
     * group goes to the superclass, and every other group counts as handled even when it does
     * nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id != -1) {
            int position = id + listOffset;
            switch (item.getGroupId()) {
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        boolean isStream = audioItem.getTrackType().isLiveStream();
                        // The item is stored before showDialog, because onPrepareDialog reads
                        // pendingTrackInfoItem to start the fetch.
                        pendingTrackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
                
            case 1:
                if (ringtoneEnabled) {
                    setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled) {
                    setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled) {
                    setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String text = getNowPlayingText(audioItem);
                            // An item that yields no text is shared as "listening to" plus the
                            // activity title.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ThemeHelper.getActivityTitle(Audio77123.this, themeId));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // Group 12 downloads without autoplay and group 11 with autoplay. Both skip live
            // streams and items that are not downloadable. A bound cache service is called
            // directly; otherwise a DOWNLOAD intent starts the service with the same choice.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            // A download can be cancelled only through a bound cache service; there is no intent
            // fallback here.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            // Deletes the cached copy, directly through the bound service or with a DELETE intent
            // when it is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        }
                        else {
                            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            // Groups 15 and 14 both start the selected track.
            case 15:
                playTrack(position);
                break;

            case 14:
                playTrack(position);
                break;

            // Pause and stop (group 17 below) act only when the selected row is the current track
            // of the playlist the service plays; otherwise nothing happens.
            case 16:
                if (audioService != null) {
                    if (playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, Audio77123.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

            case 17:
                if (audioService != null) {
                    if (playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, Audio77123.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

            // Rewind. On the playing track it seeks to 0 and, when cached, resets the stored
            // progress. On any other track it only resets the stored progress, which needs the
            // cache service. The list is redrawn only after a change.
            case 18:
                if (audioService != null) {
                    boolean changed = false;
                    if (playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            changed = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            changed = true;
                        }
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets up the screen in order: controls, listeners, theme, context menu, then restored state,
     * then the playlist. When the playlist manager is idle, an expandable playlist is loaded from
     * its saved file and a plain one is built directly from the resource arrays. When the manager
     * is busy, only the flags are set and expansion progress is shown; the playlist arrives later
     * by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                View view = inflated.findViewById(R.id.track_title);
                if (view != null) {
                    TextView textView = (TextView)view;
                    // If the colour cannot be parsed, the title keeps its default colour.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(Audio77123.this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(Audio77123.this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);
        
        view = findViewById(R.id.background_frosting);
        if (view != null) {
            // Semi-transparent dark grey over the background.
            view.setBackgroundColor(0x7F333333);
        }

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved item means a track-information fetch was under way; the flag is passed into
            // the load below.
            gettingTrackInfo = pendingTrackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared so this creation does not auto-start track 0 in updateListAdapter.
        pendingSelectionRestore = false;
        if (!Audio77123_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio77123_track_types, R.array.Audio77123_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Any saved playlist is accepted while track info is being shown or fetched.
                loadPlaylistFromFile(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
            }
            else {
                PlaylistExpander expander = new PlaylistExpander(Audio77123.this);
                playlist = expander
                                .setFolder("Audio77123/playlist_510450_442089_77123")
                                .setTracks(this, R.array.Audio77123_track_files, R.array.Audio77123_track_titles, R.array.Audio77123_track_descriptions, R.array.Audio77123_track_types)
                                .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                                .setPlayOrder(getPlaylistMode())
                                .setRepeatMode(getRepeatMode())
                                .setClassName(getClass().getName())
                                .build()
                                ;
                updateListAdapter(listView);
            }
        }
        else {
            // A recreated activity already restored these flags from the bundle; only a fresh
            // start recomputes them from the resource arrays.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio77123_track_types, R.array.Audio77123_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio77123_PlaylistManager.isExpanding(this)) {
                showExpandingProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        ServiceHelper.initialize(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-track context menu. Items use the row position as id, and
     * onContextItemSelected adds listOffset back. A null item gives a generic header and no info
     * entry, but the sound and share entries are still offered. The ringtone entry also needs
     * telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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

    /**
     * Under managed dialogs this runs once per id and the dialog is reused. trackInfoView is kept
     * so onPrepareDialog can fill the same views on every showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(Audio77123.this).inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(Audio77123.this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new ConfirmCloseListenerV2(this))
                .setOnCancelListener(new CancelCloseListenerV2(this))
                ;
            dialog = builder.create();
            break;

        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(Audio77123.this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelDialogListener(this));
            break;

        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * The share provider gets an intent built now, so it shares the track current when the menu
     * was created. The refresh item is kept only when needRefreshAction is set, and a progress
     * request made before the menu existed is applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showExpandingProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info fetch, stops the blink timer and drops service and view references
     * after the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (currentInfoTask != null) {
            currentInfoTask.cancel(true);
            currentInfoTask = null;
        }
        pendingTrackInfoItem = null;
        progressHelper.stop();
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * List rows map to playlist indexes by adding listOffset; negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackPosition = position + listOffset;
        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles this screen's menu ids first. "Go to current track" scrolls only when the service
     * has a current track from this playlist at a valid index; otherwise it shows a toast. The
     * repeat items need a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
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

        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, Audio77123.this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;

        case R.id.refresh:
            savePlaybackPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;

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

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;
        }

        // Unhandled ids are offered to ThemeHelper and then to the superclass, and the result is
        // true when any of the three takes the item. The shuffle items set handled to false, so
        // their result comes from those two.
        if (!handled && !ThemeHelper.onOptionsItemSelected(Audio77123.this, item) && !super.onOptionsItemSelected(item)) {
            handled = false;
        }
        else {
            handled = true;
        }

        return handled;
    }

    /**
     * The scroll position is saved on every pause, so updateListAdapter can restore it after any
     * return.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingInstance = false;
    }

    /**
     * Runs before each showing. The info dialog shows each of five sections (artist, album, year,
     * stream data, description) with its heading and divider only when its text is non-empty, and
     * falls back to track_has_no_title for the title. The progress dialog starts the fetch that
     * suits the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted, so the saved scroll offset is applied after the description
                            // has been laid out.
                            scrollView.post(new ScrollPositionRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live streams go to StreamInfoTask. Asset tracks go to MetadataLoadTask with a
                // file descriptor. Any other track goes to RemoteInfoTask with its URI.
                boolean isStream = item.getTrackType().isLiveStream();
                if (isStream) {
                    pendingTrackInfoItem = item;
                    MetadataCallback callback = new MetadataCallback(this, item);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    currentInfoTask = task;
                    task.execute(item.getUri());
                }
                else {
                    pendingTrackInfoItem = item;
                    TrackInfoCallbackV2 callback = new TrackInfoCallbackV2(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        currentInfoTask = task;
                        try {
                            String filename = item.getUri();
                            // Example: folder "audio" and URI "a.mp3" open the asset "audio/a.mp3";
                            // an empty folder opens "a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : "Audio77123/playlist_510450_442089_77123";
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(afd);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            currentInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnableV2(this, item));
                            }
                        }
                    }
                    else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        currentInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else {
                // With no pending item, an error runnable is posted rather than leaving the
                // progress dialog open.
                if (handler != null) {
                    handler.post(new ShowTrackErrorRunnableV2(Audio77123.this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens; a missing submenu or entry is skipped.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem selected;

        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu subMenu = shuffleMenu.getSubMenu();
            if (subMenu != null) {
                selected = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (selected != null) {
                    selected.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu subMenu = repeatMenu.getSubMenu();
            if (subMenu != null) {
                int id;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
                selected = subMenu.findItem(id);
                if (selected != null) {
                    selected.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react. A manager status of EXPANDED expands again; SAVED reloads
     * the file if it is at most one day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio77123_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000;
                loadPlaylistFromFile(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only read here; onResume applies it to the list.
        savedListState = savedInstanceState.getParcelable("listState");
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flag set just before a configuration-change recreation; onPause clears it again.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. The dialog scroll offset
     * is taken from the live view only while the info dialog is shown; otherwise the last stored
     * value is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        savedListState = getListView().onSaveInstanceState();

        bundle.putParcelable("listState", savedListState);
        if (pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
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

    /**
     * Binds AudioService with the START action unless it is connected or a bind is pending, and
     * binds the cache service unless it is already bound. Each receiver is registered only while
     * null, matching the unregistering in onStop. The seek bar is then synced with whatever state
     * the service reports.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, Audio77123.this, AudioService.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!serviceBound) {
            serviceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio77123AudioServiceReceiver(Audio77123.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio77123SetRingtoneReceiver(Audio77123.this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77123.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77123.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77123.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77123.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77123.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio77123PlaylistManagerReceiver(Audio77123.this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The save is skipped while the manager is already saving or expanding.
        if (playlistExpandable && !Audio77123_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackLoadTask != null) {
            trackLoadTask.cancel(true);
            trackLoadTask = null;
        }
        // unbindService runs for a live or still pending connection. Clearing both flags lets the
        // next onStart bind again.
        if (serviceConnected || bindPending) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindPending = false;
        }
        if (serviceBound) {
            unbindService(cacheServiceConnection);
            serviceBound = false;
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
        // Cached views are dropped so the next start looks them up again, and any refresh spinner
        // is removed.
        trackTitleView = null;
        seekBar = null;
        hideExpandingProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
