/*
 * Shows one fixed playlist as a scrolling list with transport buttons, shuffle and repeat
 * indicators, a seek bar, a long-press menu and a track information dialog, and drives playback
 * through AudioService and caching through AudioCacheService. onStart binds both services and
 * registers three broadcast receivers, and onStop undoes each of these. A playlist that is not
 * expandable is built directly from four resource arrays. An expandable one is loaded, expanded or
 * saved by Audio77106_PlaylistManager in the background, with replies arriving as broadcasts.
 * Shuffle and repeat modes are kept in the shared "AudioActivity" preferences, while the list's
 * scroll position is kept in this activity's private preferences.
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
 * The activity is its own click listener: onCreate registers it on the play, pause, previous and
 * next buttons and on the shuffle and repeat boxes, and onClick branches on the view id.
 */
public class Audio77106 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Static, so every instance shares one helper; onCreate asks it whether the action bar's home
     * button should act as "up" for the "list" screen.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    private static boolean autoStartEnabled = true;

    /**
     * Reset from PodcastPreferences on every onStart, so a change made while the activity was
     * stopped is picked up.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Used both for the bind in onStart and the bind in playTrack. onStop unbinds it while
     * serviceIsBound or bindRequested is set.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnectionLegacy(this);

    /**
     * Bound in onStart only when serviceConnected is false. serviceConnected keeps the result of
     * that bindService call, and onStop unbinds only when it is true, so a bind that failed is not
     * unbound.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnectionLegacy(this);

    /**
     * Null until the player connection supplies it, and set back to null in onDestroy. Most uses
     * check it for null first, and without it the transport buttons do nothing.
     */
    AudioService audioService;
    /**
     * Cache service; while it is null, isCached returns false and the cache and delete menu
     * actions fall back to sending intents to AudioCacheService instead of calling it directly.
     */
    AudioCacheService audioCacheService;
    /**
     * Holds the boolean result of binding the cache service, not whether the connection callback
     * has run yet.
     */
    boolean serviceConnected;

    /**
     * Each of the three receivers is created and registered in onStart only when null, and
     * unregistered and set to null in onStop, so every start and stop pair registers each receiver
     * once.
     */
    private Audio77106AudioServiceReceiver audioServiceReceiver;
    private Audio77106SetRingtoneReceiver ringtoneReceiver;
    private Audio77106PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * onStop unbinds when this or bindRequested is true, then clears both.
     */
    boolean serviceIsBound = false;
    /**
     * Set before the bindService call in onStart so a repeated onStart does not bind again before
     * the connection has set serviceIsBound.
     */
    private boolean bindRequested = false;
    /**
     * Cleared in onCreate. When set, the next bindListAdapter call that has both a playlist and a
     * service may start track 0, and then clears it so the sync runs only once.
     */
    boolean pendingServiceSync;

    /**
     * Null until onCreate builds it or a load or expansion delivers it, so nearly every user
     * checks it first.
     */
    Playlist playlist;
    /**
     * Passed to the playlist manager as the file name for load, expand and save requests.
     */
    private static final String PLAYLIST_FILENAME = "Audio77106_playlist.json";

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Stopped in onDestroy; the runnable it drives is given this activity.
     */
    ProgressTimer fadeAnimator = new ProgressTimer(new BlinkRunnableLegacy(this));

    /**
     * At most one cache refresh pass is kept: clearCacheState cancels the previous one before
     * starting another, and onStop cancels it and drops it.
     */
    private CacheRefreshTask21 pendingTask;
    /**
     * 24*60*60*1000 = 86,400,000 ms. onCreate and onRestart pass it to loadPlaylist as the maximum
     * age of a saved playlist.
     */
    private static final long MAX_PLAYLIST_AGE = 24*60*60*1000; // Milliseconds

    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Looked up again on every refreshSeekBar call and set to null in onStop.
     */
    SeekBar seekBar;
    /**
     * Delay before positionUpdater runs, passed to seekBar.postDelayed in refreshSeekBar.
     */
    private static final int POSITION_UPDATE_INTERVAL = 1000; // Milliseconds

    /**
     * One toast is kept and reused, so a new status replaces the text of a toast still on screen
     * instead of queueing another.
     */
    private Toast statusToast = null;

    /**
     * Released in onDestroy by clearing both its image and its background before dropping the
     * reference.
     */
    private ImageView frostingView;

    /**
     * These switches gate both the building of the long-press menu and the handling of a
     * selection, so turning one off hides the entry and also ignores that action.
     */
    private boolean alarmEnabled = true;
    private boolean notificationEnabled = true;
    private boolean ringtoneEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Non-null only after onCreateOptionsMenu kept the refresh item; showProgress treats null as
     * meaning the action bar is not ready yet.
     */
    private MenuItem refreshMenuItem;

    PlaylistLoader playlistTask;
    /**
     * Result of Playlist.isExpandable on the track type and file arrays. It decides between
     * loading and building in onCreate, whether onRestart reloads, and whether onStop saves. It
     * survives recreation through the instance state.
     */
    private boolean playlistExpandable;

    /**
     * Set when showProgress runs before the options menu exists; onCreateOptionsMenu then shows
     * the progress indicator. It is saved across recreation.
     */
    private boolean progressPending;

    /**
     * Whether the options menu keeps its refresh item; true only for an expandable playlist.
     */
    private boolean needRefreshAction;

    /**
     * Created during field initialization, so it posts to the thread that built the activity.
     * onPrepareDialog uses it to post the follow-up task when track information cannot be read.
     */
    private final Handler handler = new Handler();

    /**
     * Posted by refreshSeekBar one interval later while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateTask11(this);

    /**
     * Display rotation captured at the end of onCreate; it stays at -1 when no display is
     * returned.
     */
    private int lastRotation = -1;

    /**
     * Offset between list rows and playlist indices: row clicks and menu positions add it, and "go
     * to current track" subtracts it.
     */
    private int listOffset;

    // Instance state
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    /**
     * Instance-state keys. GETTING_TRACK_INFO_KEY holds trackInfoItem, which is written only when
     * non-null, and the TRACK_INFO_* keys hold the dialog text fields.
     */
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String SCROLL_POSITION_KEY = "TrackInfoScrollY";
    /**
     * Written in onSaveInstanceState and read in onRestoreInstanceState, not onCreate; onResume
     * then applies it to the list.
     */
    private static final String LIST_STATE_KEY = "listState";
    /**
     * Holds progressPending, so a progress indicator requested before the menu existed is shown
     * again after recreation.
     */
    private static final String START_PROGRESS_ON_ACTION_READY_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    /**
     * Holds statusText, which onCreate writes back into the title view.
     */
    private static final String STATUS_TEXT_KEY = "StatusText";

    /**
     * -1 means not yet chosen; onCreate asks ThemeHelper for the theme only when it is still -1.
     */
    int themeIndex = -1;

    /**
     * Last text given to setTrackTitle, kept even when the title view is missing so it can be
     * saved and restored.
     */
    String statusText;

    boolean blinkVisible = false;
    private boolean configChanging;

    /**
     * Parcelled list state held between onRestoreInstanceState and onResume, then cleared once it
     * has been applied.
     */
    private Parcelable listState;

    // Track info dialog
    private View trackInfoView;
    /**
     * Item whose details are being fetched. It is set before the progress dialog (id 3) is shown,
     * and cleared by resetTrackInfoState or when opening an asset fails. It is saved as a
     * parcelable so a fetch can resume after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * The six text fields shown by the info dialog (id 2). onPrepareDialog reads them,
     * clearTrackInfo nulls them, and they are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog. It is read from the scroll view in onSaveInstanceState,
     * reset to 0 by applyTrackInfo, and restored by the task that onPrepareDialog posts to the
     * scroll view.
     */
    int trackInfoScrollY;
    /**
     * Holds a StreamInfoTask, MetadataLoadTask or RemoteInfoTask, started in onPrepareDialog for
     * dialog 3 and cancelled in onDestroy.
     */
    InfoTask infoTask;
    /**
     * onPrepareDialog fills the info dialog's fields only while this is true.
     */
    boolean showingTrackInfo;

    /**
     * Build the "listening to" text for an item.
     *
     * @param item Audio item
     * @return Text describing the item
     */
    private String getNowPlayingText(AudioItem item)
    {
        // Examples: title "T", album "B" and year "Y" give "T (B, Y)". A title with an artist only
        // gives "T (A)". With isUriShared, the URI follows after one space. With no title, the URI
        // alone is used, or "" when it is null or empty. A null item also yields "". A non-empty
        // result is formatted through R.string.listening_to.
        String text = "";

        if (item != null)
        {
            text = item.getTitle();
            if (text != null && text.length() > 0)
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // When album, artist and year are all empty, no parentheses are added, so a title
                // "T" with nothing else gives just "T".
                if (hasAlbum || hasArtist || hasYear)
                {
                    text += " (";

                    if (hasAlbum)
                    {
                        text += album;
                        if (hasArtist)
                        {
                            text += ", " + artist;
                        }
                        if (hasYear)
                        {
                            text += ", " + year;
                        }
                    }
                    else if (hasArtist)
                    {
                        text += artist;
                        if (hasYear)
                        {
                            text += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        text += year;
                    }

                    text += ")";
                }

                // The shared URI is appended only to titled items; an untitled item already
                // consists of its URI alone.
                if (item.isUriShared())
                {
                    // Append the item's URI too
                    if (text.length() > 0)
                    {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
            else
            {
                text = item.getUri();
                if (text == null || text.length() <= 0)
                {
                    text = "";
                }
                else
                {
                    text = item.getUri();
                }
            }
        }

        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Set an item as the the phone ringtone, an alarm sound or a notification sound.
     *
     * @param i Index of track in this playlist to set as sound
     * @param type Type of sound (one of {@link android.media.RingtoneManager#TYPE_RINGTONE},
     * {@link android.media.RingtoneManager#TYPE_NOTIFICATION} or
     * {@link android.media.RingtoneManager#TYPE_ALARM})
     */
    private void setItemAsSound(int i, int type)
    {
        // Checks run in this order: storage mounted, playlist present, valid index with a non-null
        // item, not a live stream, then telephony for ringtones. Each failure shows its own long
        // toast and stops there.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if (this.playlist != null)
            {
                // An out-of-range index is turned into null here, so it reaches the "could not get
                // selected item" toast instead of calling getItem.
                AudioItem audioItem = playlist.isValidIndex(i) ? this.playlist.getItem(i) : null;
                if (audioItem != null)
                {
                    // Live streams are rejected before any service is started, and the message
                    // names the requested sound type.
                    if (audioItem.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only the ringtone type needs telephony; notification and alarm sounds are
                    // allowed on devices without a phone.
                    if (hasPhone() || type != RingtoneManager.TYPE_RINGTONE)
                    {
                        // The work itself happens in SetRingtoneService. Its RINGTONE_SET and
                        // ERROR broadcasts are the actions ringtoneReceiver is registered for in
                        // onStart.
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        setRingtoneIntent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // getSoundTypeName throws IllegalArgumentException for any type other than the three
            // RingtoneManager constants, so callers must pass one of them.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Start asynchronous load of the playlist in a background service.
     *
     * @param newerThanMillis Milliseconds newer than which buffered playlist contents must be so
     *                        they can be loaded.
     */
    private void loadPlaylist(long newerThanMillis)
    {
        // Nothing is returned here; the manager's reply comes back as one of the PlaylistManager
        // broadcasts that playlistManagerReceiver is registered for in onStart. onCreate passes 0
        // instead of MAX_PLAYLIST_AGE while track information is showing or pending.
        Intent loadPlaylistIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77106.PlaylistManager.action.LOAD", null, this, Audio77106_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadPlaylistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", newerThanMillis);
        startService(loadPlaylistIntent);
    }

    /**
     * Associates the list of track info objects with the ListActivity's controlling view.
     *
     * @param listView View which will display the list
     */
    void bindListAdapter(ListView listView)
    {
        // A null list view does nothing at all, including no scroll restore and no service sync.
        if (listView != null)
        {
            // The first call creates the adapter with the row layout, and later calls only swap in
            // the new playlist, so the list keeps one adapter.
            if (this.getListAdapter() == null)
            {
                PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77106);
                setListAdapter(listAdapter);
            }
            else
            {
                // Adapter already created, just update its playlist
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlist);
                }
            }

            // Scroll list to correct position
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Sync to current state of audio player
            if (this.pendingServiceSync && this.playlist != null && this.audioService != null)
            {
                Playlist currentPlaylist = this.audioService.getPlaylist();
                boolean playingThisPlaylist = this.playlist.matches(currentPlaylist);
                if (this.audioService.isIdle() || (this.audioService.isActive() && !playingThisPlaylist))
                {
                    this.playTrack(0);
                }

                this.pendingServiceSync = false;
            }
        }
    }

    /**
     * Update the displayed playlist play order mode indicator
     *
     * @param playlistMode Playlist play order mode (e.g., SHUFFLE)
     */
    void updateShuffleIndicator(PlayOrder playlistMode)
    {
        // The indicator is looked up on each call, and a missing view is skipped. Every mode other
        // than SHUFFLE shows the "off" icon.
        ImageView shuffleMode = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (shuffleMode != null)
        {
            switch (playlistMode)
            {
                case SHUFFLE:
                    shuffleMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                case SEQUENTIAL:
                    shuffleMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                default:
                    shuffleMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Set the play order mode for the playlist
     *
     * @param playOrder Play order mode for the playlist
     * @param status Change status to display (or null)
     */
    private void setPlaylistMode(PlayOrder playOrder, String status)
    {
        // The local playlist gets the new order first and is reshuffled when SHUFFLE is chosen.
        // The service's playlist is updated after that, so the two orders can be compared.
        if (this.playlist != null)
        {
            this.playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
            {
                this.playlist.shuffle();
            }
        }

        Playlist audioServicePlaylist = null;
        if (this.audioService != null)
        {
            audioServicePlaylist = this.audioService.getPlaylist();
        }
        if (audioServicePlaylist != null)
        {
            audioServicePlaylist.setPlayOrder(playOrder);
            // The service's playlist is reshuffled only when shuffle is on and its order differs
            // from the local one, or when there is no local playlist. If the service is already
            // using the same shuffled order, it keeps that order.
            if (playOrder == PlayOrder.SHUFFLE && (this.playlist != null ? !audioServicePlaylist.hasSameOrder(this.playlist) : true))
            {
                // Reshuffle the service's playlist too
                audioServicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(playOrder);
        // The same preference file is read by getPlaylistMode and getRepeatMode. The value is
        // stored as the enum's name() so that valueOf can read it back.
        SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit() writes synchronously, so the mode is on disk before the toast appears.
                editor.commit();
            }
        }

        if (status != null && status.length() > 0)
        {
            showToast(status);
        }
    }

    /**
     * Update the displayed repeat mode indicator
     *
     * @param repeatMode Repeat mode (e.g., OFF, ONE_TRACK, ALL_TRACKS)
     */
    void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView repeatModeIcon = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatModeIcon != null)
        {
            switch (repeatMode)
            {
                case OFF:
                    repeatModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    repeatModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    repeatModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    repeatModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Set the repeat mode for the playlist
     *
     * @param repeatMode Repeat mode for the playlist
     * @param status Change status to display (or null)
     */
    private void setRepeatMode(RepeatMode repeatMode, String status)
    {
        // Both the service and the local playlist receive the mode, then the indicator and the
        // stored preference are updated to match.
        if (this.audioService != null)
        {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null)
        {
            this.playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);
        SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (status != null && status.length() > 0)
        {
            showToast(status);
        }
    }

    /**
     * Display a temporary message on the screen
     *
     * @param status Status message to display
     */
    private void showToast(String status)
    {
        // Empty or null text is ignored. The first call creates the single toast, and later calls
        // only change its text and show it again.
        if (status != null && status.length() > 0)
        {
            if (statusToast == null)
            {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null)
            {
                statusToast.setText(status);
                statusToast.show();
            }
        }
    }

    /**
     * Update the state of the play and pause buttons
     *
     * @param playing True if currently playing, false otherwise
     */
    void updatePlayPauseButtons(boolean playing)
    {
        // Playing counts only when the service is playing this playlist. For example, while it
        // plays another playlist, the play button shows and pause is hidden. Exactly one of the
        // two buttons is visible.
        final boolean audioPlaying = playing && this.isPlayingThisPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (audioPlaying)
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
            if (audioPlaying)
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
     * Check whether a URI has a cached file.
     *
     * @param uri URI of the audio item
     * @return True if the cache service is connected and the cached file exists
     */
    boolean isCached(String uri)
    {
        // The && chain short-circuits, so getFilePath is called only with a connected service and
        // a non-empty URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    static void clearCacheState(final Audio77106 activity)
    {
        // Static and given the activity explicitly. It cancels the running pass, gives the new
        // task a back-reference through its audio field, and then executes it.
        if (activity.pendingTask != null)
        {
            activity.pendingTask.cancel(true);
        }
        activity.pendingTask = new CacheRefreshTask21();
        activity.pendingTask.audio = activity;
        activity.pendingTask.execute();
    }

    /**
     * Shows the stored shuffle and repeat modes and the play or pause button.
     */
    void refreshTrackDisplay()
    {
        // Both modes come from the shared preferences rather than from the service. The buttons
        // reflect the service only through isPlaying.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
        updatePlayPauseButtons(audioService != null && audioService.isPlaying());
    }

    /**
     * Forgets the track information of the last dialog before new information is filled in.
     */
    void clearTrackInfo()
    {
        // Only the text fields are cleared; the scroll position and the item being fetched are
        // left as they are.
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
    void resetTrackInfoState()
    {
        infoTask = null;
        trackInfoItem = null;
    }

    /**
     * A new track information dialog opens scrolled to the top.
     */
    void applyTrackInfo()
    {
        trackInfoScrollY = 0;
    }

    /**
     * Start playback for a track
     *
     * @param index Index of track in the track info list for the current playlist,
     *   or index of the first track if this list is null or empty
     */
    private void playTrack(int index)
    {
        // The local current index is set even when playback cannot start because the service is
        // not bound yet.
        if (this.playlist != null)
        {
            // Set current playlist position
            playlist.setCurrentIndex(index);
        }

        // The item is read through the list adapter, so index is a position in the adapter's
        // playlist.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null)
        {
            // The service receives this activity's playlist before the play request, so the index
            // in the intent refers to that playlist.
            this.audioService.setPlaylist(this.playlist);

            audioService.refresh();

            this.audioService.setAutoAdvance(false);

            // The intent is built from the service's own play action and class and carries the
            // track index as an extra.
            Intent service = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            service.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);

            // Start track playing
            this.startService(service);

            // Reset cached track title view
            trackTitleView = null;

            // Bind to the service if not yet bound
            if (serviceIsBound == false)
            {
                bindRequested = true;
                bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshSeekBar();
            }
        }
    }

    /**
     * Hand a newly loaded playlist to the audio service, keeping the current track's position
     * when the service is playing the same playlist.
     *
     * @param newPlaylist Playlist that was loaded or expanded
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // When the service has no playlist, the new one is handed over directly. When its playlist
        // matches neither the local one nor the new one, the method returns without changing the
        // service.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.checkState();
                // When the service holds a different object than the local playlist, its current
                // track must be found again in the new list.
                if (!servicePlaylist.isEqualTo(playlist))
                {
                    if (!servicePlaylist.matches(newPlaylist))
                    {
                        return;
                    }

                    // The service's index is kept if it still points at the item being played.
                    // Otherwise the item is searched by identity and then by URI. For example, an
                    // item playing at index 3 that sits at index 5 in the new list gives 5.
                    int newTrackIndex = servicePlaylist.getCurrentIndex();
                    if (newTrackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(newTrackIndex), audioService.getCurrentItem()))
                    {
                        // Index of current track may have changed; get new index
                        AudioItem currentAudioItem = audioService.getCurrentItem();
                        if (currentAudioItem != null)
                        {
                            newTrackIndex = newPlaylist.indexOf(currentAudioItem);

                            // If not found, look it up by URI
                            if (newTrackIndex == -1)
                            {
                                newTrackIndex = newPlaylist.indexOfUri(currentAudioItem.getUri());
                            }
                        }
                        else
                        {
                            newTrackIndex = -1;
                        }
                    }
                    // An index that was not found (-1) is not applied, so the new playlist keeps
                    // its own current index.
                    if (newPlaylist.isValidIndex(newTrackIndex))
                    {
                        newPlaylist.setCurrentIndex(newTrackIndex);
                    }
                }
                // The new playlist takes over the service's play state before being handed to the
                // service.
                newPlaylist.setState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Update the displayed total time
     *
     * @param totalTime Total time for the current track, as a displayable string
     */
    private void setTotalTime(String totalTime)
    {
        // The view is looked up once and cached. A missing view makes the call do nothing.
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
     * Display name of sound type
     *
     * @param soundType Sound type: {@link android.media.RingtoneManager#TYPE_RINGTONE},
     *                           {@link android.media.RingtoneManager#TYPE_NOTIFICATION}, or {@link android.media.RingtoneManager#TYPE_ALARM}
     *
     * @return User-displayable string representing sound type
     */
    private String getSoundTypeName(int soundType)
    {
        String type;

        switch (soundType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                type = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                type = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                type = getString(R.string.alarm_sound);
                break;

            default:
                // Any other value is a programming error; setItemAsSound passes only the three
                // RingtoneManager constants.
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return type;
    }

    /**
     * Update the displayed track position
     *
     * @param currentTime Current track position, as a displayable string
     */
    void setCurrentTime(String currentTime)
    {
        // The view is looked up lazily and cached in the field that the seek listener and the
        // progress updater can also reach.
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Set the title of the currently playing track.
     *
     * @param title Track title
     */
    final void setTrackTitle(String title)
    {
        // Save it in case we need to save the displayed text
        statusText = title;

        // The cached view is cleared in onStop and in playTrack, so the next call looks it up
        // again.
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Request that the playlist be expanded into a list of tracks in a background service.
     */
    final void expandPlaylist()
    {
        // The template playlist carries only the folder, the stored modes and the class name; the
        // track data is sent as resource ids of the four arrays.
        Intent loadPlaylistIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77106.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77106_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);

        Playlist expandPlaylist = expander.setFolder("Audio77106/playlist_510450_442089_77106")
                                  .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                                  .setPlayOrder(this.getPlaylistMode())
                                  .setRepeatMode(this.getRepeatMode())
                                  .setClassName(this.getClass().getName())
                                  .build();
        if (expandPlaylist != null)
        {
            // The playlist goes through the manager's static setter rather than in the intent, so
            // it must be set before startService queues the request.
            Audio77106_PlaylistManager.setPlaylist(expandPlaylist);
            loadPlaylistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77106_track_files);
            loadPlaylistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77106_track_titles);
            loadPlaylistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77106_track_descriptions);
            loadPlaylistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77106_track_types);
            loadPlaylistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            // Asks the manager to save the result after expanding, under the same file name that
            // loadPlaylist and savePlaylist use.
            loadPlaylistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(loadPlaylistIntent);
            showProgress();
        }
        else
        {
            // When building fails, a toast is shown and the adapter is rebound to whatever
            // playlist is already held, so the list still updates.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.bindListAdapter(getListView());
        }
    }

    /**
     * Get the current repeat mode
     *
     * @return Repeat mode of the current playlist
     */
    final RepeatMode getRepeatMode()
    {
        // getString returns the OFF name when the key is absent, and valueOf never returns null,
        // so the fallback chain runs only when no preferences object is returned. A stored string
        // that is not a constant name makes valueOf throw.
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (settings != null)
        {
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (repeatMode == null)
        {
            // Use the playlist's value, else the audio service's, else the default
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
     * Get the current playlist shuffle mode
     *
     * @return Playlist play order
     */
    final PlayOrder getPlaylistMode()
    {
        // Works like getRepeatMode: the default is SEQUENTIAL, and the playlist or service is
        // consulted only when there are no preferences.
        PlayOrder playOrder = null;
        SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (settings != null)
        {
            playOrder = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if (playOrder == null)
        {
            // Use the playlist's value, else the audio service's, else the default
            if (playlist != null)
            {
                playOrder = playlist.getPlayOrder();
            }
            else if (audioService != null)
            {
                playOrder = audioService.getPlayOrder();
            }
            else
            {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Save the list's scroll position and the playlist's state in the preferences.
     */
    private void saveListPosition()
    {
        // Saves the first visible row and the pixel top of the first child, which can be negative
        // when that row is partly scrolled away. With no children, the offset is 0.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int listTop = firstChild == null ? 0 : firstChild.getTop();
        // getPreferences is private to this activity and separate from the shared "AudioActivity"
        // file, which holds the modes.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", listTop);
                if (playlist != null)
                {
                    // Player state and current track are stored only when a playlist exists. The
                    // same file also holds the scroll position that bindListAdapter reads back.
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * If the player is playing this playlist.
     *
     * @return True if the player is playing the current playlist
     */
    final boolean isPlayingThisPlaylist()
    {
        boolean playing = false;

        // False when either side is missing; otherwise it depends on Playlist.matches against the
        // service's playlist.
        if (audioService != null && this.playlist != null)
        {
            Playlist currentPlaylist = audioService.getPlaylist();
            playing = this.playlist.matches(currentPlaylist);
        }

        return playing;
    }

    /**
     * Determine if the device has telephony.
     *
     * @return True if the device can make phone calls, false otherwise
     */
    private boolean hasPhone()
    {
        boolean hasPhone;
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone, so the ringtone entry still appears
        // in that case.
        hasPhone = telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        return hasPhone;
    }

    /**
     * Create an intent that shares what is currently playing.
     *
     * @return Share intent
     */
    private Intent createShareIntent()
    {
        // The text comes from the first source available: the service's current track, then the
        // local current item, then the activity title. For example, with no service and no current
        // index, it reads "listening to" plus the title.
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String nowPlaying = audioService.getNowPlayingText();
            // The service's placeholder text for no track is not shared as a track name.
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            // The shared URI is added even when the now-playing text was skipped, so it can be the
            // whole message.
            if (audioItem != null && audioItem.isUriShared())
            {
                if (text.length() > 0)
                {
                    text += " ";
                }
                text += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            text = getNowPlayingText(playlist.getCurrentItem());
        }

        if (text.length() == 0)
        {
            text = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    final void savePlaylist()
    {
        // Like expandPlaylist, the playlist is handed over through the manager's static setter
        // before the SAVE request is started.
        Intent savePlaylistIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77106.PlaylistManager.action.SAVE", null, this, Audio77106_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio77106_PlaylistManager.setPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    @Override
    public void onBackPressed()
    {
        // The lifecycle helper runs before super.onBackPressed, which normally finishes the
        // activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int viewId = view.getId();

            if (viewId == R.id.play)
            {
                // Play needs a bound service. It sends the local playlist's current index, or 0
                // without a playlist, together with player type 0.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);

                    audioService.refresh();

                    Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    service.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
                    service.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    startService(service);
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    // Pause current track
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    // Stop current track
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.prev)
            {
                // Previous track
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next)
            {
                // Next track
                if (this.isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                // Toggle shuffle mode
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
                {
                    // Turn shuffle on now
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    // Turn shuffle off now
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // Toggle repeat mode
                RepeatMode repeatMode = getRepeatMode();
                // Each click cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, showing
                // a toast for the new mode.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        // onCreateContextMenu uses the row position as the item id and the action as the group id,
        // so the playlist index is rebuilt by adding listOffset.
        boolean handled = true;
        int i = menuItem.getItemId();
        // An item id of -1 is not a row entry, and it is passed to the superclass unchanged.
        if (i != -1)
        {
            // ROW ITEM
            int listIndex = listOffset + i;
            switch (menuItem.getGroupId())
            {
                case 1:
                    // RINGTONE
                    if (ringtoneEnabled)
                    {
                        setItemAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    // NOTIFICATION SOUND
                    if (notificationEnabled)
                    {
                        setItemAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    // ALARM SOUND
                    if (alarmEnabled)
                    {
                        setItemAsSound(listIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    // SHARE
                    if (shareEnabled)
                    {
                        // The intent stays null when the playlist or the item is missing, and then
                        // nothing is started after the toast.
                        Intent intent = null;
                        if (this.playlist != null)
                        {
                            AudioItem audioItem = this.playlist.getItem(listIndex);
                            if (audioItem != null)
                            {
                                String text = getNowPlayingText(audioItem);
                                if (text.length() == 0)
                                {
                                    text = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, this.themeIndex));
                                }

                                // Share current track with app of user's choice
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null)
                        {
                            this.startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    // INFO
                    if (this.playlist != null)
                    {
                        AudioItem audioItem = this.playlist.getItem(listIndex);
                        if (audioItem != null)
                        {
                            // Both kinds of item use the same progress dialog
                            audioItem.getTrackType().isLiveStream();
                            // Only the item is stored here. Showing dialog 3 runs onPrepareDialog,
                            // which starts the fetch for this item.
                            this.trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                // Live streams and items that are not downloadable are skipped. Groups 11 and 12
                // differ only in the last download argument, or in the AUTOPLAY extra when the
                // service is not bound.
                case 11:
                    // CACHE
                    if (this.playlist != null)
                    {
                        AudioItem item = this.playlist.getItem(listIndex);
                        if (item != null && item.isDownloadable() && ! item.getTrackType().isLiveStream())
                        {
                            if (this.audioCacheService != null)
                            {
                                this.audioCacheService.download(item.getUri(), false, true);
                            }
                            else
                            {
                                // Without a bound cache service, the download is requested as a
                                // started-service intent carrying the source URI.
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    // PRE-CACHE
                    if (this.playlist != null)
                    {
                        AudioItem item = this.playlist.getItem(listIndex);
                        if (item != null && item.isDownloadable() && ! item.getTrackType().isLiveStream())
                        {
                            if (this.audioCacheService != null)
                            {
                                this.audioCacheService.download(item.getUri(), false, false);
                            }
                            else
                            {
                                // Download file and store it in cache
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    // UNCACHE
                    if (this.playlist != null && this.audioCacheService != null)
                    {
                        AudioItem item = this.playlist.getItem(listIndex);
                        if (item != null)
                        {
                            this.audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;

                // Groups 14 and 15 both start playback of the selected row.
                case 14:
                    playTrack(listIndex);
                    break;

                case 15:
                    playTrack(listIndex);
                    break;

                case 16:
                    // PAUSE
                    boolean playingThisPlaylist = this.isPlayingThisPlaylist();
                    // Pause and stop act only when the selected row is the current track of the
                    // playlist the service is playing. Any other row is ignored.
                    if (this.audioService != null && this.playlist != null && (playingThisPlaylist && playlist.isCurrentIndex(listIndex)))
                    {
                        audioService.refresh();

                        audioService.setAutoAdvance(false);

                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;

                case 17:
                    // STOP
                    playingThisPlaylist = this.isPlayingThisPlaylist();
                    if (this.audioService != null && this.playlist != null && (playingThisPlaylist && playlist.isCurrentIndex(listIndex)))
                    {
                        // Stop this track
                        audioService.refresh();

                        audioService.setAutoAdvance(false);

                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;

                case 18:
                    // Reset the track if it's playing and update its cache entry
                    if (this.audioService != null && this.playlist != null)
                    {
                        // Seeking to 0 happens only for the current track being played, but the
                        // cached progress is reset to 0 either way when the cache service is
                        // bound. The list is repainted only when something changed.
                        Boolean requestRefresh = false;
                        playingThisPlaylist = this.isPlayingThisPlaylist();
                        if (playingThisPlaylist && this.playlist.isCurrentIndex(listIndex))
                        {
                            audioService.refresh();

                            audioService.setAutoAdvance(false);

                            audioService.seekTo(0);

                            if (this.audioCacheService != null)
                            {
                                this.audioCacheService.setProgress(playlist.getUri(listIndex), 0);
                            }
                            requestRefresh = true;
                        }
                        else if (this.audioCacheService != null)
                        {
                            this.audioCacheService.setProgress(playlist.getUri(listIndex), 0);
                            requestRefresh = true;
                        }

                        if (requestRefresh)
                        {
                            // Repaint list
                            BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                            if (listAdapter != null)
                            {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    // DELETE
                    if (this.playlist != null)
                    {
                        AudioItem item = this.playlist.getItem(listIndex);
                        if (item != null)
                        {
                            // With the cache service bound the file is deleted at once; otherwise
                            // a DELETE intent asks the service to do it.
                            if (this.audioCacheService != null)
                            {
                                this.audioCacheService.deleteCachedFile(item.getUri());
                            }
                            else
                            {
                                // Delete it in the background
                                Intent cacheServiceIntent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheServiceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", item.getUri());
                                startService(cacheServiceIntent);
                            }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The control bar is inflated from a stub, so the buttons looked up below exist only after
        // this step.
        ViewStub placeholder = (ViewStub) this.findViewById(R.id.music_controls);
        if (placeholder != null)
        {
            placeholder.setLayoutResource(R.layout.music_controls);
            placeholder.setInflatedId(View.NO_ID);
            View inflated = placeholder.inflate();
            if (inflated == null)
            {
                // Inflation failed; just hide the placeholder
                placeholder.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    // A parse failure leaves the title's default text color in place.
                    try
                    {
                        int textColor = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(textColor);
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Keep the default text color
                    }
                }
            }
        }
        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton) findViewById(R.id.pause);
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

        // Prepare to create action bar
        if (themeIndex == -1)
        {
            this.themeIndex = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ThemeHelper.setupActionBar(actionBar,
                    false,
                    homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView playlistView = getListView();
        // Registering the list makes a long press call onCreateContextMenu.
        registerForContextMenu(playlistView);

        // Semi-transparent background
        View frostingBackground = this.findViewById(R.id.background_frosting);
        if (frostingBackground != null)
        {
            // ORing the two gives 0x7f333333; in Android's ARGB ints the high byte 0x7f is the
            // alpha.
            final int black = 0x7f000000;
            final int grey = 0x00333333;
            int frosting = black | grey;
            frostingBackground.setBackgroundColor(frosting);
        }

        // Check if any saved state
        if (savedInstanceState != null)
        {
            // Restore state that doesn't depend on existence of audio service
            this.showingTrackInfo = savedInstanceState.getBoolean(Audio77106.SHOWING_TRACK_INFO_KEY);
            this.trackInfoItem = savedInstanceState.getParcelable(Audio77106.GETTING_TRACK_INFO_KEY);
            this.trackInfoTitle = savedInstanceState.getString(Audio77106.TRACK_INFO_TITLE_KEY);
            this.trackInfoAlbum = savedInstanceState.getString(Audio77106.TRACK_INFO_ALBUM_KEY);
            this.trackInfoArtist = savedInstanceState.getString(Audio77106.TRACK_INFO_ARTIST_KEY);
            this.trackInfoYear = savedInstanceState.getString(Audio77106.TRACK_INFO_YEAR_KEY);
            this.trackInfoShoutcast = savedInstanceState.getString(Audio77106.TRACK_INFO_SHOUTCAST_KEY);
            this.trackInfoDescription = savedInstanceState.getString(Audio77106.TRACK_INFO_DESCRIPTION_KEY);
            this.trackInfoScrollY = savedInstanceState.getInt(Audio77106.SCROLL_POSITION_KEY, 0);
            this.statusText = savedInstanceState.getString(Audio77106.STATUS_TEXT_KEY);
            if (this.statusText != null)
            {
                this.setTrackTitle(statusText);
            }
            this.progressPending = savedInstanceState.getBoolean(Audio77106.START_PROGRESS_ON_ACTION_READY_KEY);
            this.needRefreshAction = savedInstanceState.getBoolean(Audio77106.NEED_REFRESH_ACTION_KEY);
            this.playlistExpandable = savedInstanceState.getBoolean(Audio77106.PLAYLIST_IS_EXPANDABLE_KEY);
        }

        this.pendingServiceSync = false;
        // When the manager is idle, the playlist is either loaded in the background, if it is
        // expandable, or built at once from the four arrays and bound to the list.
        if (!Audio77106_PlaylistManager.isLoadingOrExpanding(this))
        {
            // Not currently busy loading or expanding; initialize playlist
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio77106_track_types,
                    R.array.Audio77106_track_files);
            if (this.playlistExpandable)
            {
                needRefreshAction = true;

                // Load playlist in background
                long newerThanMillis = this.showingTrackInfo || (this.trackInfoItem != null) ?
                        0 : MAX_PLAYLIST_AGE;

                loadPlaylist(newerThanMillis);
            }
            else
            {
                playlist = new PlaylistExpander(this).setFolder("Audio77106/playlist_510450_442089_77106")
                           .setTracks(this,
                        R.array.Audio77106_track_files,
                        R.array.Audio77106_track_titles,
                        R.array.Audio77106_track_descriptions,
                        R.array.Audio77106_track_types)
                     .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                     .setPlayOrder(this.getPlaylistMode())
                     .setRepeatMode(this.getRepeatMode())
                     .setClassName(this.getClass().getName())
                     .build();
                bindListAdapter(playlistView);
            }
        }
        else
        {
            // Determine whether this playlist is expandable
            if (savedInstanceState == null)
            {
                needRefreshAction = this.playlistExpandable =
                    Playlist.isExpandable(this,
                    R.array.Audio77106_track_types,
                    R.array.Audio77106_track_files);
            }

            // Expanding playlist...  show progress indicator.
            if (Audio77106_PlaylistManager.isExpanding(this))
            {
                showProgress();
            }
        }

        // Set to media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ServiceHelper.initialize(this);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);

        // The playlist index is offset by listOffset, but each entry's item id is the raw row
        // position, and onContextItemSelected adds the offset back.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int audioItemId = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(audioItemId))
        {
            AudioItem audioItem = playlist.getItem(audioItemId);
            // The header title and the info entry are added only when the item exists; the sound
            // and share entries are added for any valid index.
            if (audioItem != null)
            {
                String menuTitle = audioItem.getTitle();
                contextMenu.setHeaderTitle(menuTitle);

                int trackInfoMenuId = 6;
                contextMenu.add(trackInfoMenuId, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else
            {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled)
            {
                // Show Ringtone menu only on devices that can receive phone calls
                if (hasPhone())
                {
                    contextMenu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationEnabled)
            {
                contextMenu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
                contextMenu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
                contextMenu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        // The platform creates each managed dialog once and calls onPrepareDialog before every
        // show, so the contents are filled there rather than here.
        switch (id)
        {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case 2:
                // Track info
                final LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in a field so that onPrepareDialog and
                // onSaveInstanceState can reach its text and scroll views.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                final int titleResId = R.string.track_info_dialog_title;
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle(titleResId)
                            .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener2(this))
                            .setOnCancelListener(new ResetFlagOnCancelListener2(this));
                dialog = builder.create();
                break;

            case 3:
                // Getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by a listener that is given this
                // activity.
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener2(this));
                dialog = progressDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null)
            {
                ShareActionProvider provider = (ShareActionProvider) shareMenu.getActionProvider();
                if (provider != null)
                {
                    // Attach an intent to this ShareActionProvider.
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once, when the menu is created, so it holds the
                    // now-playing text from that moment.
                    Intent intent = createShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists. Keeping it also satisfies a
        // progress request that came in before the menu existed.
        if (needRefreshAction)
        {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending)
            {
                showProgress();
            }
        }
        else
        {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        boolean rtn = super.onCreateOptionsMenu(menu);

        return rtn;
    }

    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        // Any running info fetch is cancelled and the pending item dropped.
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;

        // The animator is stopped and the service reference dropped after super.onDestroy.
        fadeAnimator.stop();
        audioService = null;

        if (frostingView != null)
        {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Play a track when selected from the list
     *
     * @param tracks List view containing track list to display
     * @param itemView Row view
     * @param listIndex Zero-based position index
     * @param id Row ID of element selected
     */
    @Override
    protected void onListItemClick(ListView tracks, View itemView, int listIndex, long id)
    {
        // Row positions are shifted by listOffset into playlist indices; a negative result starts
        // nothing.
        int trackIndex = listOffset + listIndex;

        if (trackIndex >= 0)
        {
            playTrack(trackIndex);
        }

        // Give default implementation a chance to run
        super.onListItemClick(tracks, itemView, listIndex, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean itemHandled = false;
        int itemId = menuItem.getItemId();

        switch (itemId)
        {
            // START MENU OPTIONS SPECIFIC TO THIS ACTIVITY

            case R.id.stop:
                // STOP
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                itemHandled = true;
                break;

            case R.id.refresh:

                // Save list position
                this.saveListPosition();

                // Expand playlist again
                this.expandPlaylist();

                itemHandled = true;
                break;

            case R.id.share:
                // SHARE
                Intent intent = createShareIntent();
                if (intent != null)
                {
                    // Share current track with app of user's choice
                    this.startActivity(intent);
                }
                itemHandled = true;
                break;

            case R.id.shuffle_mode_on:
                // TURN SHUFFLE ON NOW
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                // TURN SHUFFLE OFF NOW
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // REPEAT OFF
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    itemHandled = true;
                }
                break;

            case R.id.repeat_mode_single:
                // REPEAT CURRENT TRACK ONLY
                if (playlist != null)
                {
                    // Turn repeat on now
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    itemHandled = true;
                }
                break;

            case R.id.repeat_mode_all:
                // REPEAT ALL TRACKS
                if (playlist != null)
                {
                    // Turn repeat on now
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    itemHandled = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService tempAudioService = this.audioService;
                    // Jumps only when the service has a current track in a playlist that matches
                    // this one and the index is valid. The break skips the toast below.
                    if (tempAudioService != null && tempAudioService.hasCurrentTrack() && playlist.matches(tempAudioService.getPlaylist())
                            && playlist.isValidIndex(playlist.getCurrentIndex()))
                    {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        itemHandled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                itemHandled = true;
                break;

            // END MENU OPTIONS SPECIFIC TO THIS ACTIVITY

            default:
                break;
        }

        // Unhandled items go to ThemeHelper first and then to the superclass.
        return itemHandled ||
                ThemeHelper.onOptionsItemSelected(this, menuItem) ||
               super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause, after the superclass has run.
        saveListPosition();

        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 fills each section the same way: a non-empty value shows the heading, the rule
        // and the text, and an empty one hides all three.
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                // Track title
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // An empty or missing title shows the "no title" string instead of a blank
                    // line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        // Display "no title" message
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Artist
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

                    if (artist != null)
                    {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artist != null)
                    {
                        artist.setVisibility(View.GONE);
                    }
                }

                // Album
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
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

                    if (album != null)
                    {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (album != null)
                    {
                        album.setVisibility(View.GONE);
                    }
                }

                // Year
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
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

                    if (year != null)
                    {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (year != null)
                    {
                        year.setVisibility(View.GONE);
                    }
                }

                // Shoutcast data
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

                    if (shoutcast != null)
                    {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcast != null)
                    {
                        shoutcast.setVisibility(View.GONE);
                    }
                }

                // Track description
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
                        // Set track description
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // The scroll is posted so that it runs after the dialog has laid out
                            // the new text.
                            scrollView.post(new ScrollToPositionTask8(this, scrollView));
                        }
                    }
                }
                else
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
        }
        else if (id == 3)
        {
            // Dialog 3 starts the fetch each time it is shown. Live streams use StreamInfoTask
            // with the URI, assets use MetadataLoadTask with an opened file descriptor, and
            // anything else uses RemoteInfoTask with the URI.
            AudioItem audioItem = this.trackInfoItem;
            if (audioItem != null)
            {
                if (audioItem.getTrackType().isLiveStream())
                {
                    // Show this stream's latest metadata
                    this.trackInfoItem = audioItem;
                    MetadataDialogCallbackLegacy callback = new MetadataDialogCallbackLegacy(this, audioItem);
                    StreamInfoTask metadataTask = new StreamInfoTask(callback);
                    this.infoTask = metadataTask;
                    metadataTask.execute(audioItem.getUri());
                }
                else
                {
                    // Read this file's metadata
                    this.trackInfoItem = audioItem;
                    TrackInfoCallback33 callback = new TrackInfoCallback33(this, audioItem);
                    if (audioItem.isAsset())
                    {
                        infoTask = new MetadataLoadTask(callback);
                        try
                        {
                            String assetSubPath = audioItem.getUri();
                            // The asset path is the playlist folder, or the built-in folder when
                            // there is no playlist, joined with the item URI. For example, folder
                            // "F" and URI "a.mp3" give "F/a.mp3". An empty folder leaves the URI
                            // alone.
                            String assetFolder = this.playlist != null ? this.playlist.getFolder() : "Audio77106/playlist_510450_442089_77106";
                            if (assetFolder != null && !"".equals(assetFolder))
                            {
                                assetSubPath = assetFolder + "/" + assetSubPath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetSubPath);
                            ((MetadataLoadTask)infoTask).execute(afd);
                        }
                        catch (IOException ex)
                        {
                            // When the asset cannot be opened, the task and item are cleared, and
                            // a task that shows the item's information is posted to the handler.
                            ex.printStackTrace();
                            infoTask = null;

                            // The asset could not be opened; clear the pending request.
                            this.trackInfoItem = null;
                            Handler trackInfoUpdater = handler;
                            if (trackInfoUpdater != null)
                            {
                                trackInfoUpdater.post(new ShowTrackInfoTask5(this, audioItem));
                            }
                        }
                    }
                    else
                    {
                        this.infoTask = new RemoteInfoTask(callback);
                        ((RemoteInfoTask)this.infoTask).execute(audioItem.getUri());
                    }
                }
            }
            else
            {
                // Without an item there is nothing to fetch, so an error task is posted instead.
                Handler trackInfoUpdater = handler;
                if (trackInfoUpdater != null)
                {
                    trackInfoUpdater.post(new TrackInfoErrorTask5(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleSubMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleSubMenu != null)
        {
            SubMenu shuffleMenu = shuffleSubMenu.getSubMenu();
            if (shuffleMenu != null)
            {
                // The checked entry is re-derived from the stored mode each time the menu is
                // prepared, so it follows changes made with the indicator boxes.
                PlayOrder playOrder = this.getPlaylistMode();
                int shuffleMenuItemId = playOrder == PlayOrder.SEQUENTIAL ?
                        R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on;
                MenuItem shuffleMenuItem = shuffleMenu.findItem(shuffleMenuItemId);
                if (shuffleMenuItem != null)
                {
                    shuffleMenuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatSubMenu = menu.findItem(R.id.repeat_mode);
        if (repeatSubMenu != null)
        {
            SubMenu repeatMenu = repeatSubMenu.getSubMenu();
            if (repeatMenu != null)
            {
                int repeatMenuItemId;
                RepeatMode repeatMode = this.getRepeatMode();
                // Any mode not listed falls back to checking the "off" entry.
                switch (repeatMode)
                {
                    case OFF:
                        repeatMenuItemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        repeatMenuItemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        repeatMenuItemId = R.id.repeat_mode_all;
                        break;

                    default:
                        repeatMenuItemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem repeatModeItem = repeatMenu.findItem(repeatMenuItemId);
                if (repeatModeItem != null)
                {
                    repeatModeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are refreshed. An EXPANDED status re-runs the expansion, a
        // SAVED one reloads a copy up to 86,400,000 ms old, and any other status does nothing.
        if (this.playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio77106_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                this.expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                // Load the playlist asynchronously in a background thread if it's up to 1 day old
                this.loadPlaylist(MAX_PLAYLIST_AGE);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore saved list state
        listState = savedInstanceState.getParcelable(Audio77106.LIST_STATE_KEY);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            // Restore list state
            getListView().onRestoreInstanceState(listState);
            // Cleared after use so that later resumes do not jump back to the old position.
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks a configuration change; onPause clears the flag again.
        configChanging = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Save list position
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(Audio77106.LIST_STATE_KEY, listState);

        if (trackInfoItem != null)
        {
            savedInstanceState.putParcelable(Audio77106.GETTING_TRACK_INFO_KEY, trackInfoItem);
        }

        // Save track info
        savedInstanceState.putBoolean(Audio77106.SHOWING_TRACK_INFO_KEY, this.showingTrackInfo);
        // The scroll position is read only while the dialog is showing; otherwise the last stored
        // value is not written.
        if (this.showingTrackInfo && this.trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                // Save current scroll position
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(Audio77106.SCROLL_POSITION_KEY, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(Audio77106.TRACK_INFO_TITLE_KEY, trackInfoTitle);
        savedInstanceState.putString(Audio77106.TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        savedInstanceState.putString(Audio77106.TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        savedInstanceState.putString(Audio77106.TRACK_INFO_YEAR_KEY, trackInfoYear);
        savedInstanceState.putString(Audio77106.TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        savedInstanceState.putString(Audio77106.TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

        savedInstanceState.putBoolean(Audio77106.START_PROGRESS_ON_ACTION_READY_KEY, this.progressPending);
        savedInstanceState.putBoolean(Audio77106.NEED_REFRESH_ACTION_KEY, this.needRefreshAction);
        savedInstanceState.putBoolean(Audio77106.PLAYLIST_IS_EXPANDABLE_KEY, this.playlistExpandable);
        savedInstanceState.putString(Audio77106.STATUS_TEXT_KEY, this.statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        LifecycleHelper.onStart(this);
        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeIndex);

        // Check player type in case it's changed since this activity started
        this.playerType = PodcastPreferences.getPlayerType(this);

        // Binding happens only when neither bound nor already requested. The START intent carries
        // player type 0.
        if (!serviceIsBound && !bindRequested)
        {
            bindRequested = true;

            // Bind to the audio service
            Intent service = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
            service.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(service, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!serviceConnected)
        {
            // bindService's result is stored, so a failed bind leaves serviceConnected false and a
            // later onStart tries again.
            serviceConnected = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            // Listen for audio service broadcasts
            IntentFilter audioIntentFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Audio77106AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null)
            {
                this.registerReceiver(audioServiceReceiver, audioIntentFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            // Receives the results that SetRingtoneService reports after setItemAsSound started
            // it.
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Audio77106SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null)
            {
                this.registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            // Receives the manager's replies to the load, save and expand requests sent by this
            // activity.
            IntentFilter playlistManagerIntentFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77106.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77106.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77106.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77106.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction("com.lanrera.fullmp3.tatadev.Audio77106.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Audio77106PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null)
            {
                this.registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
            }
        }

        // The service is often not connected yet at this point, and then the seek bar is disabled
        // until a later refresh.
        refreshSeekBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (this.playlistExpandable)
        {
            // Make sure that current playlist has been saved on the device
            if (!Audio77106_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        // Any cache refresh pass still running is cancelled before the services it uses are
        // unbound.
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        // Unbinds even when only a bind was requested, then clears both flags so the next onStart
        // binds again.
        if (serviceIsBound || bindRequested)
        {
            this.unbindService(this.playerConnection);
            serviceIsBound = false;
            bindRequested = false;
        }
        if (serviceConnected)
        {
            unbindService(cacheConnection);
            serviceConnected = false;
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

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped so the next refresh looks them up again, and any progress
        // indicator is hidden.
        trackTitleView = null;
        seekBar = null;
        this.hideProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService tempAudioService = audioService;
    }

    /**
     * Show the action bar progress indicator
     */
    private void showProgress()
    {
        // Check if action bar has been created
        if (this.refreshMenuItem != null)
        {
            // Action bar created; set view to show progress indicator
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

            // Unset this flag in case it was set earlier
            this.progressPending = false;
        }
        else
        {
            // Indicate progress after action bar is created
            this.progressPending = true;
        }
    }

    /**
     * Stop the action bar progress indicator
     */
    final void hideProgress()
    {
        // Hide progress indicator
        if (this.refreshMenuItem != null)
        {
            // Hidden only when the menu exists; the pending flag is cleared either way.
            this.refreshMenuItem.setActionView(null);
        }

        // Reset this flag in case the action bar still hasn't been created
        this.progressPending = false;
    }

    /**
     * Update UI based on current position of player
     */
    final void refreshSeekBar()
    {
        // Looked up again on every call rather than reusing the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
        {
            // The bar is enabled only when the service is playing this playlist; otherwise it is
            // disabled and its listener is left alone.
            boolean canResume = audioService != null && isPlayingThisPlaylist();
            if (canResume)
            {
                seekBar.setEnabled(true);

                if (audioService.hasCurrentTrack())
                {
                    // The bar's maximum is the track duration, so progress values are positions in
                    // the same unit.
                    seekBar.setMax(audioService.getDuration());

                    // The title is taken from the service only when no title view is cached.
                    // playTrack clears the cache to force this.
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();
                    // A position of -1 means unknown, and it is shown as 0 with "0:00".
                    if (currentPosition != -1)
                    {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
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

                    // The position updater is scheduled one interval ahead, and only while the
                    // service is playing.
                    if (audioService.isPlaying())
                    {
                        // Playing...
                        seekBar.postDelayed(positionUpdater, POSITION_UPDATE_INTERVAL);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                // Update seek bar and current time when user drags the seek bar
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener13(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }
}
