/*
 * Shows a bundled set of tracks as a list screen with play, pause, previous, next, shuffle and
 * repeat controls, and drives playback through a bound AudioService instead of playing audio
 * itself. The playlist is either built at once from string-array resources or, when expandable,
 * loaded, expanded and saved by the Audio77126_PlaylistManager service, whose broadcast actions
 * reach a receiver registered in onStart. AudioCacheService handles downloads and cached progress,
 * and SetRingtoneService turns a track into a ringtone, notification or alarm sound. onStart binds
 * both services and registers three receivers and onStop undoes each one, so these pairs must stay
 * balanced. Shuffle and repeat choices are stored in one named preferences file and applied to
 * both the activity's playlist and the service's, while list position and playback state go to the
 * activity's own preferences.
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
import android.content.res.Resources;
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
 * Serves as the click listener for every control wired in onCreate; onClick tells them apart by
 * view id, so a new control only needs an id branch there and a setOnClickListener call in
 * onCreate.
 */
public class Audio77126 extends SherlockListActivity 
    implements View.OnClickListener {

    /**
     * Static, so all instances share it; onCreate asks it whether the action bar's home button
     * should act as up for the "list" screen.
     */
    private static HomeUpHelper mLoader = new HomeUpHelper();

    private static boolean sDebugMode = true;

    /**
     * Asset folder that holds the tracks. expandPlaylist and the non-expandable build in onCreate
     * set it as the playlist folder, and onPrepareDialog prefixes it to an asset URI when no
     * playlist is loaded.
     */
    private final static String PLAYLIST_SOURCE_NAME = 
        "Audio77126/playlist_510450_442089_77126";
    /**
     * The same file name is sent with the LOAD, EXPAND and SAVE intents, so all three manager
     * actions work on one saved playlist file.
     */
    private final static String PLAYLIST_FILENAME = 
        "Audio77126_playlist.json";
    int listIndex = -1; // Let the theme helper choose the list index
    /**
     * Ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for
     * each one, so a new id needs a branch in both.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Replaced in onStart with the value read from PodcastPreferences each time the activity
     * becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;
 
    /**
     * Created on first use by showStatusToast and then reused, so each new status message changes
     * the text of the same toast object.
     */
    private Toast statusToast = null;

    /**
     * Content view of the track info dialog, kept from onCreateDialog so onPrepareDialog can fill
     * its fields and onSaveInstanceState can read its scroll offset; null until that dialog is
     * first created.
     */
    private View trackInfoView;
    /**
     * Track info dialog state; each of these fields is written to the saved-state bundle and read
     * back in onCreate, so the dialog contents and scroll position survive a recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
    String trackInfoShoutcast, trackInfoDescription;
    /**
     * Item whose info is being fetched or shown. onPrepareDialog reads it to pick a loader,
     * onSaveInstanceState saves it when non-null, and a restored value makes onCreate load the
     * playlist with a maximum age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * Background fetch started in onPrepareDialog; onDestroy cancels it, and a failed asset open
     * clears it at once.
     */
    InfoTask infoTask;

    /**
     * Whether the options menu keeps its Refresh item; set in onCreate from whether the playlist
     * is expandable and saved across recreation.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
   
    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and set back to null in onStop, so at most one of each is registered at a time.
     */
    private Audio77126AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceBinding is set as soon as bindService is called, so onStart and playTrack do not bind
     * twice; onStop unbinds when either flag is set and then clears both.
     */
    boolean serviceStarted = false;
    private boolean serviceBinding = false;
    /**
     * Bound AudioService, null until the connection reports it and set to null again in onDestroy;
     * almost every use is guarded by a null test.
     */
    AudioService audioService;
    /**
     * Playlist shown in the list; it can differ from the service's playlist, and isPlaylistPlaying
     * compares the two to decide whether the controls act on the service.
     */
    Playlist playlist;
    /**
     * Holds the return value of bindService for the cache service, so onStop unbinds only a
     * binding that was accepted.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Audio77126SetRingtoneReceiver ringtoneReceiver;
    private Audio77126PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Running cache-sync pass; resetCacheState cancels and replaces it, and onStop cancels it and
     * clears the field.
     */
    private CacheSyncTask2 loadTask;

    /**
     * Feature switches for the context menu and share action. onCreateContextMenu adds an entry
     * only when its switch is on, and onContextItemSelected checks the switch again before acting.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;

    PlaylistLoader playlistTask;

    /**
     * Refresh menu item, null until onCreateOptionsMenu finds it or when the menu has no Refresh
     * item. refreshInProgress records a spinner requested before the item existed.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;

    boolean blinkVisible = false;
    
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state read from the saved-state bundle; onResume applies it to the list view and
     * clears it so it is used once.
     */
    private Parcelable listState;
    
    /**
     * Controls and views are looked up lazily and cached in these fields; onStop and playTrack
     * clear some of them so they are looked up again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView frostingView;

    /**
     * Created in a field initializer, so it posts to the thread that constructs the activity, the
     * main thread; runnables posted here run after the current call returns.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Rotation of the default display, read at the end of onCreate; -1 until then or when no
     * display is returned.
     */
    private int displayRotation = -1;
    /**
     * When set, updateListAdapter starts track 0 once a playlist and the service are both
     * available, then clears the flag.
     */
    boolean needsListRestore;
    /**
     * Added to a list row position to get a playlist index in onListItemClick, onCreateContextMenu
     * and onContextItemSelected, and subtracted when scrolling to the current track.
     */
    private int listOffset;
    
    SeekBar seekBar;
    String statusText;

    /**
     * Android requires the same ServiceConnection object in unbindService as in bindService, so
     * both connections live in fields for the whole activity.
     */
    private ServiceConnection audioConnection = new Audio77126ServiceConnection(this);

    private ServiceConnection audioCacheConnection = new Audio77126CacheConnection(this);
    
    /**
     * Started and stopped through startProgressTicker and stopProgressTicker, and stopped in
     * onDestroy.
     */
    ProgressTimer progressTicker = new ProgressTimer(new ProgressTickListener(this));

    /**
     * Posted one second ahead on the seek bar by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new Audio77126ProgressUpdater(this);
    
    /**
     * Builds the "listening to" line for one item. A name comes first. Non-empty artist, album and
     * title follow in parentheses, joined by ", ", and remote items add their URI. Example: name
     * "A", artist "B", no album, title "C", remote URI "u" gives "A (B, C) u". A null item yields an
     * empty string, not formatted.
     */
    private String describeItem(AudioItem audioItem) {
        // Starts empty; with no title the text is just the URI, or stays empty when there is no
        // URI either, and only a titled item gets the optional parts.
        String msg = "";

        if (audioItem != null) {
            msg = audioItem.getTitle();
            if (msg == null || msg.length() == 0) {
                String url = audioItem.getUri();
                if (url != null && url.length() > 0) {
                    msg = audioItem.getUri();
                }
                else {
                    msg = "";
                }
            }
            else {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                // The third optional part is read from getYear and kept under the name title; it
                // is placed last inside the parentheses.
                String title = audioItem.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasTitle = (title != null && title.length() > 0);
                
                // The first present part opens the list and later ones are prefixed with ", ".
                // Example: title "T", no artist, album "X", year "Y" gives "T (X, Y)"; with only
                // an artist "A" it gives "T (A)".
                if (hasArtist || hasAlbum || hasTitle) {
                    msg += " (";
                    if (hasArtist) {
                        msg += artist;
                        if (hasAlbum) {
                            msg += ", " + album;
                        }
                        if (hasTitle) {
                            msg += ", " + title;
                        }
                    }
                    else if (hasAlbum) {
                        msg += album;
                        if (hasTitle) {
                            msg += ", " + title;
                        }
                    }
                    else if (hasTitle) {
                        msg += title;
                    }
                    msg += ")";
                }
                // The URI is added only in the titled branch; an untitled item already consists of
                // its URI.
                if (audioItem.isUriShared()) {
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += audioItem.getUri();
                }
            }
        }

        // Non-empty text is wrapped in the listening_to format string. Callers test for the empty
        // result and substitute the activity title.
        return msg.length() > 0 ? getString(R.string.listening_to, msg) : "";
    }

    /**
     * Checks in order: external storage mounted, a playlist, an item at the index, not a live
     * stream, and for TYPE_RINGTONE a device with phone service. Each failed check shows its own
     * toast and stops. On success SetRingtoneService gets the item, the playlist folder and the
     * type; its RINGTONE_SET and ERROR broadcasts go to the receiver registered in onStart.
     */
    private void setRingtoneFromItem(int itemIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals
            (Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                // An invalid index leaves audioItem null, which leads to the
                // could-not-get-selected-item toast instead of an exception.
                if (playlist.isValidIndex(itemIndex)) {
                    audioItem = playlist.getItem(itemIndex);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        // Live streams can't be used as ringtones.
                        Toast.makeText(Audio77126.this,
                            getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    }
                    else if (hasPhoneService() || ringtoneType != 
                            RingtoneManager.TYPE_RINGTONE) {
                        Intent ringtoneIntent = new Intent
                            (Audio77126.this,
                            SetRingtoneService.class);
                        ringtoneIntent.putExtra(
                            "com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM",
                            audioItem);
                        ringtoneIntent.putExtra(
                            "com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                        ringtoneIntent.putExtra(
                            "com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                        Audio77126.this.startService(ringtoneIntent);
                    }
                    else {
                        Toast.makeText(Audio77126.this,
                            R.string
                            .unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(Audio77126.this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(Audio77126.this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(Audio77126.this,
                getString(R.string.unable_to_set_no_external_storage,
                getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the greatest age in
     * milliseconds the caller accepts. The result comes back as one of the PlaylistManager
     * broadcasts registered for in onStart, not as a return value.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent
            ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.action.LOAD",
            null, this, 
            Audio77126_PlaylistManager.class);
        loadIntent.putExtra
            ("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
            PLAYLIST_FILENAME);
        loadIntent.putExtra
            ("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
        startService(loadIntent);
    }
   
    /**
     * Creates the adapter on the first call and afterwards swaps the current playlist into the
     * existing one, then scrolls to the position saved by saveListPosition. Does nothing when
     * listView is null.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, 
                    playlist, R.layout.audio_list_row_audio77126));
            }
            else {
                PlaylistAdapter listAdapter =
                    (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // The local listIndex hides the field of the same name; it is the first visible row
            // and top its pixel offset. Example: listIndex 12 and top -30 put row 12 at the top
            // with 30 pixels of it scrolled above the edge.
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                listView = getListView();
                listView.setSelectionFromTop(listIndex, top);
            }
            // Track 0 is started only when the service is idle, or active on a different playlist;
            // either way the flag is cleared so the restore happens once.
            if (needsListRestore && playlist != null &&
                    audioService != null) {
                boolean playlistIsPlaying = playlist.matches
                    (audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() &&
                        !playlistIsPlaying)) {
                    playTrack(0);
                }
                needsListRestore = false;
            }
        }
    }

    /**
     * Any order other than SHUFFLE, including an unexpected value, shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleIcon = (ImageView) findViewById
            (R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (mode) {
                case SEQUENTIAL:
                    Resources resources = getResources();
                    shuffleIcon.setImageDrawable(resources
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and the service's playlist, updates the icon,
     * stores the mode under PLAYLIST_MODE and shows alertMessage when it is non-empty. The local
     * playlist is shuffled first; the service playlist is shuffled only when there is no local
     * playlist or hasSameOrder reports no match with it, so it is not shuffled a second time.
     */
    private void setPlaylistMode(PlayOrder mode, String alertMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceCollection = null;
        if (audioService != null) {
            serviceCollection = audioService.getPlaylist();
        }
        if (serviceCollection != null) {
            serviceCollection.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE &&
                    (playlist == null ||
                    !serviceCollection
                    .hasSameOrder(playlist))) {
                serviceCollection
                    .shuffle();
            }
        }
        updateShuffleIndicator(mode);

        // Mode 0 is MODE_PRIVATE. This named file holds PLAYLIST_MODE and REPEAT_MODE and is read
        // by getPlaylistMode and getRepeatMode; it is separate from the getPreferences file that
        // saveListPosition writes.
        SharedPreferences settings = getSharedPreferences
            ("com.lanrera.fullmp3.tatadev.AudioActivity",
            0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes the change synchronously before returning, so a following
                // getPlaylistMode already sees the new value.
                editor.commit();
            }
        }
        
        if (alertMessage != null && alertMessage.length() > 0) {
            showStatusToast(alertMessage);
        }
    }

    /**
     * Maps each RepeatMode to its icon; an unexpected value shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (mode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Both playlists simply take the mode, with no reordering, before it is stored under
     * REPEAT_MODE in the same file as the play order.
     */
    private void setRepeatMode(RepeatMode mode, String alertMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);

        SharedPreferences settings = getSharedPreferences
            ("com.lanrera.fullmp3.tatadev.AudioActivity",
            0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (alertMessage != null && alertMessage.length() > 0) {
            showStatusToast(alertMessage);
        }
    }

    /**
     * A null or empty message shows nothing; the toast is created lazily and reused.
     */
    private void showStatusToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(Audio77126.this, "",
                    Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Pause shows only when playing is true and this activity's playlist is the one the service
     * holds; otherwise play shows. Example: the service is playing another playlist, so playing is
     * true but the play button stays visible.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playlistIsPlaying = (playing && isPlaylistPlaying());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playlistIsPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playlistIsPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks index as current, hands the playlist to the service and sends the play action with
     * TRACK_INDEX. The item is read through the list adapter, so updateListAdapter must have set
     * one first; nothing is sent when the item or the service is null.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = 
            (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoAdvance(false);
            Intent playIntent = new Intent
                (audioService.getPlayAction(), null,
                Audio77126.this, 
                audioService.getClass());
            playIntent.putExtra
                ("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);

            startService(playIntent);
            // Clearing the cached title view makes the next updateSeekBar rewrite the track title
            // from the service's now-playing text.
            trackTitleView = null;
            if (!serviceStarted && !serviceBinding) {
                // Bind to the service so the UI and service
                // can stay in sync.
                serviceBinding = true;
                bindService(playIntent, 
                    audioConnection, BIND_AUTO_CREATE);
            }
            else {
                // Bound or binding already, so the seek bar is resynced at once.
                updateSeekBar();
            }
        }
    }

    private void setTotalTimeText(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Only the three RingtoneManager types used by the context menu are accepted; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String result = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " +
                    ringtoneType);
        }
        return result;
    }

    private void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Also stores the text in statusText, which onSaveInstanceState keeps and onCreate puts back
     * on recreation.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Builds a playlist from folder, modes and class name alone, without setTracks, publishes it
     * through the manager's static setter, and sends EXPAND with the four track resource arrays
     * and SAVE_AFTER_EXPANDING. The outcome arrives later as a broadcast, so the spinner stays
     * until hideRefreshProgress runs. If build returns null a toast is shown and the list is
     * refreshed with the current playlist.
     */
    final void expandPlaylist() {
        Intent expandListIntent = new Intent
            ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.action.EXPAND",
            null, getApplicationContext(),
            Audio77126_PlaylistManager.class);

        Playlist expanded =
             new PlaylistExpander(this)
                .setFolder(PLAYLIST_SOURCE_NAME)
                .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setClassName(getClass().getName())
                .build();
        if (expanded != null) {
            // Stored before startService, so the playlist is already set when the EXPAND intent is
            // sent.
            Audio77126_PlaylistManager.setCurrentPlaylist(expanded);
            expandListIntent.putExtra
                ("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 
                R.array.Audio77126_track_files);
            expandListIntent.putExtra
                ("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 
                R.array.Audio77126_track_titles);
            expandListIntent.putExtra
                ("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                R.array.Audio77126_track_descriptions);
            expandListIntent.putExtra
                ("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                R.array.Audio77126_track_types);
            expandListIntent.putExtra
                ("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
            expandListIntent.putExtra
                ("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
            
            startService(expandListIntent);
            
            // Show a progress indicator on the "Refresh" action until
            // expanding the playlist is completed or fails.
            showRefreshProgress();
        }
        else {
            Toast.makeText(Audio77126.this,
                R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE, defaulting to the name of OFF. valueOf throws IllegalArgumentException
     * for a stored string that is not a constant name and never returns null, so the fallbacks to
     * the playlist, the service and OFF run only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;

        SharedPreferences settings = getSharedPreferences
            ("com.lanrera.fullmp3.tatadev.AudioActivity", 
            0);
        if (settings != null) {
            result = RepeatMode.valueOf
                (settings.getString
                ("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                result = audioService.getRepeatMode();
            }
            else {
                result = RepeatMode.OFF;
            }
        }

        return result;
    }

    /**
     * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL; a stored name that
     * is no PlayOrder constant throws from valueOf.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder result = null;

        SharedPreferences settings = getSharedPreferences
            ("com.lanrera.fullmp3.tatadev.AudioActivity", 
            0);
        if (settings != null) {
            result = PlayOrder.valueOf
                (settings.getString
                ("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                result = audioService.getPlayOrder();
            }
            else {
                result = PlayOrder.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Stores the first visible row and its top offset under listIndex and listTop for
     * updateListAdapter, plus the playlist's state name and current index, in the activity's own
     * preferences file.
     */
    private void saveListPosition() {
        // Save the current listIndex in the context
        int index = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        // With no child views, as for an empty list, the offset is 0; a row scrolled partly off
        // the top gives a negative value.
        int oldTop = (firstView == null) ? 0 : firstView.getTop();
        
        // Save listIndex preferences for the list.
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", oldTop);

                // Save playback state.
                if (playlist != null) {
                    editor.putString("playerState",
                        playlist.getState()
                        .name());
                    editor.putInt
                        ("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist is loaded and Playlist.matches reports that
     * the service holds this playlist.
     */
    final boolean isPlaylistPlaying() {
        boolean result = 
            (audioService != null && playlist != null &&
            playlist.matches(audioService.getPlaylist()));
        return result;
     }
    
    /**
     * Defaults to true when no TelephonyManager is returned, so the ringtone entries stay
     * available; otherwise false only for PHONE_TYPE_NONE.
     */
    private boolean hasPhoneService() {
        boolean result = true;
        TelephonyManager telManager =
            (TelephonyManager)
            getSystemService(TELEPHONY_SERVICE);
        if (telManager != null) {
            result = (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return result;
    }

    /**
     * Picks the text in three steps: while the service has a current track, its now-playing text
     * unless it equals the no_track string, plus the URI when shared; else the description of the
     * playlist's current item; else listening_to with the activity title. Example: now-playing
     * "Song" without a shared URI gives listening_to formatted with "Song".
     */
    private Intent createShareIntent() {
        String message = "";
        if (audioService != null &&
            audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                !title.equals
                (getString(R.string.no_track))) {
                message = getString(R.string.listening_to, title);
            }

            AudioItem audioInfo = audioService.getCurrentItem();
            if (audioInfo != null && audioInfo.isUriShared()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += audioInfo.getUri();
            }
        }
        else if (playlist != null &&
            playlist.getCurrentIndex() != -1) {
            message = describeItem(this.playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to,
                ThemeHelper.getActivityTitle(this, listIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * With the Refresh item present the spinner goes on now; otherwise refreshInProgress remembers
     * the request and onCreateOptionsMenu applies it once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView
                (R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the flag in both cases, so a request still pending for a missing item is dropped as
     * well.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
    
    /**
     * Looks the bar up again on each call and enables it only when this playlist is the one the
     * service plays. Max and progress use the values of getDuration and getPosition, which
     * TimeFormatter turns into text; -1 from either shows "0:00". While playing, progressUpdater
     * is posted one second later, and a new change listener is attached on every call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean playlistIsPlaying = isPlaylistPlaying();
            if (audioService != null && playlistIsPlaying) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    int seekMax = audioService.getDuration();
                    seekBar.setMax(seekMax);
                    // The title is rewritten only when the view is not cached, as after playTrack
                    // or onStop cleared it.
                    if (trackTitleView == null) {
                        setTrackTitle
                            (audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format
                            (seekPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    // Duration is read again for the total time text, so -1 shows "0:00" there
                    // too.
                    seekMax = audioService.getDuration();
                    if (seekMax != -1) {
                        setTotalTimeText(TimeFormatter.format(seekMax));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new ProgressChangeListener(this));
                    
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the playlist to its manager service to be saved on disk.
     */
    final void savePlaylistToFile() {
        Intent saveIntent = new Intent
            ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.action.SAVE",
            null, this, 
            Audio77126_PlaylistManager.class);
        saveIntent.putExtra
            ("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
            PLAYLIST_FILENAME);
        // The static setter runs before startService, so the playlist to save is already stored
        // when the SAVE intent is sent.
        Audio77126_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    // Accessors used by the receivers and helper classes.

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static void refreshList(Audio77126 activity, ListView listView) {
        activity.updateListAdapter(listView);
    }

    static boolean isPlayingDebugEnabled() {
        return true;
    }

    /**
     * True only when the cache service is bound, uri is non-empty and a file exists at the path
     * the service gives for it.
     */
    static boolean isCached(Audio77126 activity, String uri) {
        return activity.audioCacheService != null && uri != null &&
            uri.length() > 0 &&
            new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    void resetCacheState() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new CacheSyncTask2();
        // The activity is attached before execute so the task has it from the start; the previous
        // task was cancelled above.
        loadTask.host = this;
        loadTask.execute();
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the
     * track the service is currently on.
     */
    static void syncServicePlaylist(Audio77126 activity, Playlist newList) {
        if (activity.audioService != null && newList != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkState();
                // When the service already holds the activity's playlist the index search is
                // skipped and only the state is copied below.
                if (!serviceList.isEqualTo(activity.playlist)) {
                    // A service playlist that does not match the new one is left in place: nothing
                    // is handed over and the service keeps playing its own list.
                    if (!serviceList.matches(newList)) {
                        return;
                    }
                    int playingIndex = serviceList.getCurrentIndex();
                    // The service's own index is kept when it points at the item being played;
                    // otherwise that item is searched in newList, first with indexOf, then by URI.
                    // Example: index 3 holds the playing item, so newList becomes current at 3.
                    if (playingIndex == -1 ||
                            !AudioItem.isSame(serviceList.getItem(playingIndex),
                            activity.audioService.getCurrentItem())) {
                        AudioItem currentItem =
                            activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            playingIndex = newList.indexOf(currentItem);
                            if (playingIndex == -1) {
                                playingIndex = newList.indexOfUri
                                    (currentItem.getUri());
                            }
                        }
                        else {
                            playingIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newList's current index as it was.
                    if (newList.isValidIndex(playingIndex)) {
                        newList.setCurrentIndex(playingIndex);
                    }
                }
                // Runs for any non-null service playlist, so the new list takes over the service's
                // playback state.
                newList.setState(activity.audioService.getState());
            }
            // With no service playlist the new list is handed over with no index or state changes.
            activity.audioService.setPlaylist(newList);
            activity.audioService.refresh();
        }
    }

    static void showPlayingState(Audio77126 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    static boolean isPositionDebugEnabled() {
        return false;
    }

    static boolean isNowPlayingDebugEnabled() {
        return true;
    }

    /**
     * Each clear helper resets one field and returns the cleared value, null, 0 or false, so a
     * caller can reset the field inside an expression.
     */
    static AudioItem clearTrackInfoItem(Audio77126 activity) {
        activity.trackInfoItem = null;
        return null;
    }

    static boolean isCacheDebugEnabled() {
        return false;
    }

    static int clearTrackInfoScrollY(Audio77126 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static InfoTask clearInfoTask(Audio77126 activity) {
        activity.infoTask = null;
        return null;
    }

    static void showCurrentTime(Audio77126 activity, String text) {
        activity.setCurrentTimeText(text);
    }

    /**
     * Does nothing until the current-time view has been looked up; after stopping the ticker the
     * view is made visible.
     */
    static void stopProgressTicker(Audio77126 activity) {
        if (activity.progressTicker != null &&
                activity.timeCurrentView != null) {
            activity.progressTicker.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up if it is not cached, then shows position 0 and "0:00".
     */
    static void resetSeekBar(Audio77126 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    static void startProgressTicker(Audio77126 activity) {
        if (activity.progressTicker != null) {
            activity.progressTicker.start();
        }
    }

    /**
     * Reads both modes from the stored preferences, so the icons follow the values last saved.
     */
    static void updateModeIndicators(Audio77126 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio77126 activity) {
        activity.playTrack(0);
    }

    static boolean clearListRestore(Audio77126 activity) {
        activity.needsListRestore = false;
        return false;
    }

    static PlaylistLoader clearPlaylistTask(Audio77126 activity) {
        activity.playlistTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the superclass finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles clicks on the playback controls and the shuffle and
     * repeat indicators.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            // Play hands the activity's playlist to the service first, so playback continues on
            // this list at its current index, or 0 without a playlist; PLAYER_TYPE is sent as 0.
            if (view.getId() == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent playIntent = new Intent
                        (audioService.getPlayAction(), null,
                        Audio77126.this, 
                        audioService.getClass());
                    playIntent.putExtra
                        ("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", 
                        playlist != null ?
                        playlist.getCurrentIndex() : 0);
                    playIntent.putExtra
                        ("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            }
            else if (view.getId() == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent
                        (audioService.getPauseAction(), null,
                        Audio77126.this, 
                        audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (view.getId() == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent
                        (audioService.getStopAction(), null,
                        Audio77126.this, 
                        audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (view.getId() == R.id.prev) {
                // Previous and next go to the service only while it plays this playlist; otherwise
                // they just move the playlist's current index and redraw the list, starting no
                // playback.
                boolean playlistIsPlaying = isPlaylistPlaying();
                if (playlistIsPlaying) {
                    // audioService is non-null here because isPlaylistPlaying is true only with a
                    // bound service.
                    Intent prevIntent = new Intent
                        (audioService.getPreviousAction(), null,
                        Audio77126.this, 
                        audioService.getClass());
                    startService(prevIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(Audio77126.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                            .show();
                    }
                }
            }
            else if (view.getId() == R.id.next) {
                boolean playlistIsPlaying = isPlaylistPlaying();
                if (playlistIsPlaying) {
                    Intent nextIntent = new Intent
                        (audioService.getNextAction(), null,
                        Audio77126.this, 
                        audioService.getClass());
                    startService(nextIntent);
                }
                else {
                    if (playlist != null) {
                        playlist
                            .moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(Audio77126.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                            .show();
                    }
                }
            }
            else if (view.getId() == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, any other order becomes SEQUENTIAL,
                // each with its own toast.
                PlayOrder nextMode = PlayOrder.SEQUENTIAL;
                PlayOrder currentMode = getPlaylistMode();
                if (currentMode == PlayOrder.SEQUENTIAL) {
                    nextMode = PlayOrder.SHUFFLE;
                    setPlaylistMode(nextMode,
                        getString(R.string
                        .audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(nextMode,
                        getString(R.string
                        .audio_shuffle_is_off));
                }
            }
            else if (view.getId() == R.id.indicator_repeat_box) {
                RepeatMode nextMode = RepeatMode.OFF;
                RepeatMode currentMode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own
                // toast.
                switch (currentMode) {
                    case OFF:
                        nextMode = RepeatMode.ONE_TRACK;
                        setRepeatMode(nextMode,
                            getString(R.string
                            .repeating_current_song));
                        break;
                    case ONE_TRACK:
                        nextMode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(nextMode,
                            getString(R.string
                            .repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        nextMode = RepeatMode.OFF;
                        setRepeatMode(nextMode,
                            getString(R.string
                            .repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id is the row position given in onCreateContextMenu and the group id picks the
     * action; the playlist index is listOffset plus that position. Handled groups return true,
     * unknown groups go to the superclass. Context menus use the platform MenuItem type rather
     * than the action bar library's.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int menuItemIndex = item.getItemId();
        // An item id of -1 is handed to the superclass untouched.
        if (menuItemIndex != -1) {
            int itemIndex = listOffset + menuItemIndex;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1: // Set as ringtone
                    if (ringtoneEnabled) {
                        setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // Set as notification sound
                    if (notificationEnabled) {
                        setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // Set as alarm sound
                    if (alarmEnabled) {
                        setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // Share
                    // Share builds the text with describeItem for the row, falling back to
                    // listening_to with the activity title; a missing playlist or item shows a
                    // toast and starts nothing.
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemIndex);
                            if (audioItem != null) {
                                String message = describeItem(audioItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                        ThemeHelper.getActivityTitle(this, listIndex));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                            }
                            else {
                                Toast.makeText(Audio77126.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(Audio77126.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                // Downloads go straight to the bound cache service when connected; otherwise a
                // DOWNLOAD intent starts the service with the URI and AUTOPLAY. Items that are not
                // downloadable or are live streams are ignored without a message.
                case 11: // Download and play
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemIndex);
                        if (selectedItem != null && 
                                selectedItem.isDownloadable() && 
                                !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download
                                    (selectedItem.getUri(), false, true);
                            }
                            else {
                                Intent downloadIntent = new Intent
                                    ("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), 
                                    AudioCacheService.class);
                                downloadIntent.putExtra
                                    ("com.lanrera.fullmp3.tatadev.extra.FROM_URI", 
                                    selectedItem.getUri());
                                downloadIntent.putExtra
                                    ("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                // Same as download-and-play but with AUTOPLAY false.
                case 12: // Download
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemIndex);
                        if (selectedItem != null && 
                                selectedItem.isDownloadable() && 
                                !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download
                                    (selectedItem.getUri(), false, false);
                            }
                            else {
                                Intent downloadIntent = new Intent
                                    ("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), 
                                    AudioCacheService.class);
                                downloadIntent.putExtra
                                    ("com.lanrera.fullmp3.tatadev.extra.FROM_URI", 
                                    selectedItem.getUri());
                                downloadIntent.putExtra
                                    ("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13: // Cancel download
                    if (playlist != null && 
                            audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(itemIndex);
                        if (selectedItem != null) {
                            audioCacheService
                                .cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                // Deleting uses the bound service when connected, else a DELETE intent carrying
                // the URI.
                case 19: // Delete download
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemIndex);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService
                                    .deleteCachedFile(selectedItem.getUri());
                            }
                            else {
                                Intent deleteIntent = new 
                                    Intent
                                    ("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
                                    null, getApplicationContext(), 
                                    AudioCacheService.class);
                                deleteIntent.putExtra
                                    ("com.lanrera.fullmp3.tatadev.extra.FROM_URI", 
                                    selectedItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row's track.
                case 14: // Play
                    playTrack(itemIndex);
                    break;
                case 15: // Play track
                    playTrack(itemIndex);
                    break;
                // Pause and stop act only when the service plays this playlist and the chosen row
                // is its current track; any other row is ignored.
                case 16: // Pause
                    boolean playlistIsPlaying = isPlaylistPlaying();
                    if (audioService != null && 
                            playlist != null) {
                        if (playlistIsPlaying && 
                                playlist.isCurrentIndex(itemIndex)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            Intent pauseIntent = new Intent
                                (audioService.getPauseAction(), null,
                                Audio77126.this, 
                                audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17: // Stop
                    boolean listIsPlaying = isPlaylistPlaying();
                    if (audioService != null && 
                            playlist != null) {
                        if (listIsPlaying && 
                                playlist.isCurrentIndex(itemIndex)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            Intent stopIntent = new Intent
                                (audioService.getStopAction(), null,
                                Audio77126.this, 
                                audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                // For the current track of the playing list this seeks to 0 and resets its cached
                // progress; for any other row it only resets the cached progress, which needs the
                // cache service. The list is redrawn only if something changed.
                case 18: // Start over from the beginning
                    if (audioService != null && 
                            playlist != null) {
                        boolean changed = false;
                        listIsPlaying = isPlaylistPlaying();
                        if (listIsPlaying && 
                                playlist.isCurrentIndex(itemIndex)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService
                                    .setProgress(playlist.getUri
                                    (itemIndex), 0);
                            }
                            changed = true;
                        }
                        else {
                            if (audioCacheService != null) {
                                audioCacheService
                                    .setProgress(playlist.getUri
                                    (itemIndex), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Both branches store the item and open the loading dialog; onPrepareDialog then
                // chooses the loader by track type.
                case 6: // Track info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemIndex);
                        if (selectedItem != null) {
                            if (selectedItem.getTrackType().isLiveStream()) {
                                trackInfoItem = selectedItem;
                                showDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                            else {
                                if (selectedItem != null) {
                                    trackInfoItem = selectedItem;
                                    showDialog(DIALOG_GETTING_TRACK_INFO);
                                }
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Inflates the controls into the stub, wires clicks, applies the theme and restores instance
     * state, then gets a playlist: if the manager is idle an expandable playlist is requested from
     * file and a fixed one is built from resources at once; if busy, the spinner is shown while
     * expanding. Binding to services happens later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
        if (playerStub != null) {
            playerStub.setLayoutResource
                (R.layout.music_controls);
            // View.NO_ID lets the inflated view keep the id from its own layout instead of taking the
            // stub's id.
            playerStub.setInflatedId(View.NO_ID);
            View inflated = playerStub.inflate();
            if (inflated == null) {
                playerStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView)
                    inflated.findViewById
                    (R.id.track_title);
                if (trackTitle != null) {
                    // If parseColor throws, the title keeps the color from its layout.
                    try {
                        trackTitle.setTextColor
                            (ColorParser.parseColor
                                ("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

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

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The field starts at -1, so the theme id is chosen here on creation.
        if (listIndex == -1) {
            listIndex = ThemeHelper.getThemeId(this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ThemeHelper.setupActionBar(supportActionBar, false, 
                mLoader.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, supportActionBar, listIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            // ARGB value with alpha 0x7F, so the frosting is about half transparent.
            background.setBackgroundColor(0x7F333333);
        }

        boolean restoringTrackInfo;
        // Restore activity instance state.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.
                getParcelable("GettingTrackInfo");
            // Track info counts as being restored if an item was being fetched or the dialog was
            // open.
            restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString
                ("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString
                ("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString
                ("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString
                ("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString
                ("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString
                ("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt
                ("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restored so a spinner that was pending or showing is put back by
            // onCreateOptionsMenu.
            refreshInProgress = savedInstanceState.
                getBoolean
                ("StartProgressWhenActionReady");
            needRefreshAction =
                savedInstanceState.getBoolean
                ("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean
                ("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }
        
        needsListRestore = false;
        
        // Load or build the playlist unless the playlist manager
        // is already working on it.
        if (!Audio77126_PlaylistManager.isLoadingOrExpanding
            (Audio77126.this)) {
            playlistExpandable = Playlist.isExpandable(Audio77126.this,
                R.array.Audio77126_track_types,
                R.array.Audio77126_track_files);
            // Expandable playlists come from the manager asynchronously, so no adapter is set here
            // and the Refresh item is kept.
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist may be up to one day old, unless
                // track info is being restored.
                loadPlaylist((!showingTrackInfo &&
                    !restoringTrackInfo) ? 86400000L : 0L);
            }
            else {
                // A fixed playlist is built directly from the four resource arrays with the stored
                // modes and shown at once.
                playlist = new PlaylistExpander(this)
                    .setFolder(PLAYLIST_SOURCE_NAME)
                    .setTracks
                    (Audio77126.this,
                    R.array.Audio77126_track_files,
                    R.array.Audio77126_track_titles,
                    R.array.Audio77126_track_descriptions,
                    R.array.Audio77126_track_types)
                    .setBackgroundDefaults
                    (BackgroundDefaults.AUTOMATIC)
                    .setPlayOrder
                    (Audio77126.this.getPlaylistMode())
                    .setRepeatMode
                    (Audio77126.this.getRepeatMode())
                    .setClassName
                    (Audio77126.this.getClass().getName())
                    .build();
                updateListAdapter(listView);
            }
        }
        else {
            // After a recreation the flags come from the bundle; only a fresh start recomputes
            // them here.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable =
                    Playlist.isExpandable
                    (Audio77126.this,
                    R.array.Audio77126_track_types,
                    R.array.Audio77126_track_files);
            }
            if (Audio77126_PlaylistManager.isExpanding
                (Audio77126.this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this,
            (LinearLayout) findViewById(R.id.contentLayout));

        ServiceHelper.initialize(this);
        
        Display screen = ((WindowManager) getSystemService
            (Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (screen != null) {
            displayRotation = screen.getRotation();
        }
    }
 
    /**
     * Each entry uses the row position as item id and its group id as the action, which
     * onContextItemSelected decodes; rows outside the playlist get no entries. The track title
     * header and Track info entry need a non-null item, and the ringtone entry also needs phone
     * service.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemIndex = info.position + listOffset;
        if (playlist != null &&
            playlist.isValidIndex(itemIndex)) {
            AudioItem selectedItem = playlist.getItem(itemIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0,
                    R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0,
                    R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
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
     * Managed dialogs are created once per id and reused; onPrepareDialog fills them before each
     * show. The cancel and button listeners are separate classes that hold the activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        LayoutInflater factory;
        AlertDialog.Builder builder;
        View layout;

        switch (id) {
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskListener2
                    (Audio77126.this));

                dialog = progress;

                break;
            case DIALOG_TRACK_INFO:
                factory = LayoutInflater.from(Audio77126.this);
                layout = factory.inflate(R.layout.audio_track_info, null);
                // Kept so onPrepareDialog and onSaveInstanceState can reach the fields and scroll
                // view of this dialog.
                trackInfoView = layout;

                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok,
                        new TrackInfoOkListener(this))
                    .setOnCancelListener(new Audio77126TrackInfoCancelListener(this));
                dialog = builder.create();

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
     * The share provider gets its intent when the menu is built, so it carries the text current at
     * that moment. refreshMenuItem is captured here, and a spinner requested earlier through
     * showRefreshProgress is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        
        // Inflate the playlist options menu.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider =
                    (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // Inflate the default options menu.
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a pending info fetch and stops the ticker; the services were already unbound in
     * onStop. Frosting drawables are released so the view holds no images.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy
            (Audio77126.this);

        super.onDestroy();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;

        progressTicker.stop();
        audioService = null;

        // Clear frosting/background drawables, if they were set.
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }
 
    /**
     * A tap plays the playlist index listOffset plus position; negative indexes are skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int itemIndex = listOffset + position;
        if (itemIndex >= 0) {
            playTrack(itemIndex);
        }
        super.onListItemClick(l, v, position, id);
    }
 
    /**
     * Items that leave result false, including both shuffle items, are also offered to ThemeHelper
     * and then the superclass. Refresh saves the list position before expanding so the list can
     * return there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
     
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent
                        (audioService.getStopAction(), null,
                        Audio77126.this, 
                        audioService.getClass());
                    startService(stopIntent);
                }
                result = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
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
            // Scrolls only if the service has a current track on this playlist and its index is
            // valid. Example: current index 7 with listOffset 0 selects row 7. Every other case
            // falls through to the no-current-track toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
                            && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        result = true;
                        break;
                    }
                }
                Toast.makeText(Audio77126.this,
                    R.string.no_current_track,
                    Toast.LENGTH_LONG)
                    .show();
                result = true;
                break;
            default:
                break;
        }
        
        if (!result) {
            boolean themeResult = ThemeHelper.onOptionsItemSelected(this, item);
            if (themeResult) {
                result = true;
            }
            else {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    /**
     * List position and playback state are saved each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause
            (Audio77126.this);
        super.onPause();
        saveListPosition();

        retainingConfig = false;
    }

    /**
     * For the info dialog each optional field shows its heading, divider line and text only when
     * non-empty and hides all three otherwise; the title falls back to track_has_no_title. For the
     * loading dialog it starts the fetch chosen by track type and keeps it in infoTask so cancel
     * and onDestroy can stop it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Filled only when showingTrackInfo is set, so the info fields must be set before
            // DIALOG_TRACK_INFO is shown.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView)
                    trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    }
                    else {
                        titleTextView.setText(getString
                            (R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView
                    .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView
                    .findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)
                    trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null &&
                        trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView
                    .findViewById(R.id.album_heading);
                View albumLine = trackInfoView
                    .findViewById(R.id.album_line);
                TextView albumTextView = (TextView)
                    trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null &&
                        trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView
                    .findViewById(R.id.year_heading);
                View yearLine = trackInfoView
                    .findViewById(R.id.year_line);
                TextView yearTextView = (TextView)
                    trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null &&
                        trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView
                    .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView
                    .findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)
                    trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                        trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descHeading = trackInfoView
                    .findViewById(R.id.description_heading);
                View descLine = trackInfoView
                    .findViewById(R.id.description_line);
                TextView descTextView = (TextView)
                    trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null &&
                        trackInfoDescription.length() > 0) {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.VISIBLE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.VISIBLE);
                    }
                    if (descTextView != null) {
                        descTextView.setText(trackInfoDescription);
                        descTextView.setVisibility(View.VISIBLE);
                        
                        final ScrollView descScrollView = (ScrollView)
                            trackInfoView.findViewById(R.id.scrollview);
                        if (descScrollView != null) {
                            // Scroll the track info once it has been laid out.
                            descScrollView.post(new ScrollRunnable
                                (this, descScrollView));
                        }
                    }
                }
                else {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.GONE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }
                    if (descTextView != null) {
                        descTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Load the info in a background task while the dialog shows.
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams are queried by URI through StreamInfoTask.
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    
                    Audio77126StreamInfoCallback callback =
                        new Audio77126StreamInfoCallback(this, item);
                    StreamInfoTask streamTask = new StreamInfoTask(callback);
                    infoTask = streamTask;
                    streamTask.execute(new String[] {item.getUri()});
                }
                else {
                    trackInfoItem = item;

                    Audio77126TrackInfoCallback callback =
                        new Audio77126TrackInfoCallback(this, item);

                    // Bundled assets are read from an AssetFileDescriptor; the path is the
                    // playlist folder, or PLAYLIST_SOURCE_NAME with no playlist, joined to the URI
                    // by "/". Example: folder "f" and URI "a.mp3" open "f/a.mp3".
                    if (item.isAsset()) {
                        MetadataLoadTask task =
                            new MetadataLoadTask(callback);
                        infoTask = task;

                        try {
                            String itemPath = item.getUri();
                            String sourcePath = playlist != null ? playlist.getFolder()
                                    : PLAYLIST_SOURCE_NAME;
                            if (sourcePath != null && !"".equals(sourcePath)) {
                                itemPath = sourcePath + "/" + itemPath;
                            }
                            task.execute(new AssetFileDescriptor[]
                                {getAssets().openFd(itemPath)});
                        } 
                        catch (IOException e) {
                            // If the asset cannot be opened the fetch state is cleared and the
                            // error is reported through a posted runnable, outside this call.
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new MetadataErrorRunnable
                                    (this, item));
                            }
                        }
                    }
                    else {
                        // Any other item is fetched by URI through RemoteInfoTask.
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        infoTask = task;
                        task.execute(new String[] {item.getUri()});
                    }
                }
            }
            else {
                // With no item to fetch, the progress dialog is dismissed through a posted
                // runnable.
                if (uiHandler != null) {
                    uiHandler.post(new DismissProgressRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is about to show, so they reflect changes made through the indicators.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                PlayOrder chosenPlayOrder = getPlaylistMode();
                MenuItem selectedMenuItem =
                    shuffleMenu
                    .findItem
                    (chosenPlayOrder ==
                    PlayOrder.SEQUENTIAL ?
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatMenu = repeatMenuItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode chosenRepeatMode = getRepeatMode();
                MenuItem selectedMenuItem = null;
                switch (chosenRepeatMode) {
                    case OFF:
                        selectedMenuItem = repeatMenu.findItem
                            (R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        selectedMenuItem = repeatMenu.findItem
                            (R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        selectedMenuItem = repeatMenu.findItem
                            (R.id.repeat_mode_all);
                        break;
                    default:
                        selectedMenuItem = repeatMenu.findItem
                            (R.id.repeat_mode_off);
                        break;
                }
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are reloaded: EXPANDED expands again, SAVED loads with a
        // one-day limit, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio77126_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                // 86400000 ms is 24 × 60 × 60 × 1000, one day, the same limit onCreate uses.
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list view applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
       
        LifecycleHelper.onResume(Audio77126.this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration-change restart; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Writes every key onCreate reads back, plus listState, which onRestoreInstanceState reads.
     * The info scroll offset is taken from the live view only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // Only a non-null item is saved, so an absent key restores as null.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View infoScroller =
                trackInfoView.findViewById(R.id.scrollview);
            if (infoScroller != null) {
                trackInfoScrollY = infoScroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
            refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with its START action and the cache service and registers the three
     * receivers; each step is skipped if already done, and onStop reverses each one. The seek bar
     * is then synced with what the service reports.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart
            (Audio77126.this);
        
        ThemeHelper.setActionBarTheme
            (getSupportActionBar(), listIndex);
        
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceStarted &&
                !serviceBinding) {
            serviceBinding = true;
            Intent audioIntent = new Intent
                ("com.lanrera.fullmp3.tatadev.audio.action.START", null, 
                Audio77126.this, AudioService.class);
            audioIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE",
                0);
            bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // bindService returns false when the service cannot be bound; the flag then stays
            // false and onStop skips unbinding.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter
                ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio77126AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter
                ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio77126SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter
                ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction
                ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction
                ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction
                ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction
                ("com.lanrera.fullmp3.tatadev.Audio77126.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio77126PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable &&
                !Audio77126_PlaylistManager
                .isSavingOrExpanding
                (Audio77126.this)) {
            savePlaylistToFile();
        }
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceStarted || serviceBinding) {
            unbindService(audioConnection);
            serviceStarted = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(audioCacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cleared so the next onStart and updateSeekBar look the views up again.
        trackTitleView = null;
        seekBar = null;
       
        hideRefreshProgress();
        LifecycleHelper.onStop
            (Audio77126.this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
