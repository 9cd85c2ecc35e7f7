/*
 * Shows one playlist of audio tracks and controls its playback through a bound AudioService: play,
 * pause, skip, shuffle, repeat, and per-track actions such as ringtones, sharing, caching and
 * track details. The playlist is built from resource arrays or, when expandable, loaded from a
 * cached JSON file by Audio77099_PlaylistManager, which returns it through a static slot plus a
 * broadcast. Three receivers registered in onStart and removed in onStop feed service, ringtone
 * and manager broadcasts back into the activity's package-visible fields. Shuffle and repeat
 * persist in shared preferences, while list position, dialog contents and the refresh spinner
 * survive restarts through preferences and the saved bundle.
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

public class Audio77099 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Created and registered in onStart only while null, then unregistered and cleared in onStop,
     * so at most one instance is registered during each started period.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cache refresh pass started by startCacheRefresh. It is cancelled there before a new one
     * starts, and again in onStop.
     */
    private CacheRefreshTask19 pendingLoadTask;
    /**
     * Inflated again each time onCreateDialog builds the track-info dialog. onPrepareDialog fills
     * it, and onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;

    /**
     * Mirrors the audio service's broadcasts onto the playback controls. It holds the activity
     * directly and writes its package-visible fields, so it must be unregistered in onStop before
     * the activity goes away.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio77099 activity;

        public AudioServiceReceiver(Audio77099 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Every broadcast is ignored unless the service is playing the playlist shown here.
            // Without this check, the seek bar and title would show another playlist's track.
            if (activity.isPlayingThisPlaylist()) {
                if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                    final String newState = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                    intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    // valueOf throws when the state extra is missing or names no PlaybackState
                    // constant. The sender must therefore always put a constant's exact name in
                    // the extra.
                    PlaybackState state = PlaybackState.valueOf(newState);
                    switch (state) {
                    case Stopped:
                        // The seek bar reference is cleared in onStop, so it is looked up again
                        // before being reset to zero.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        // Stopping the frosting timer and forcing the current-time view visible
                        // undoes what the Paused branch starts. The Preparing and Playing branches
                        // repeat the same pair.
                        if (activity.frostingController != null && activity.timeCurrentView != null) {
                            activity.frostingController.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it does not already show the no_track
                        // text, so that placeholder survives a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.frostingController != null && activity.timeCurrentView != null) {
                            activity.frostingController.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // updateSeekBar re-reads duration and position from the service and
                        // schedules progressUpdater while the service is playing.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.frostingController != null && activity.timeCurrentView != null) {
                            activity.frostingController.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Only the Paused state starts the frosting timer. It keeps running until
                        // a later Stopped, Preparing or Playing broadcast, or onDestroy, stops it.
                        if (activity.frostingController != null) {
                            activity.frostingController.start();
                        }
                        break;
                    }
                    // The list is redrawn after every state change so that the rows follow the new
                    // playback state.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates are dropped while no seek bar has been found. The position
                    // is in the same units as the bar's maximum, which updateSeekBar sets to the
                    // service's duration.
                    if (activity.seekBar != null) {
                        int wantedPosition = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(wantedPosition);
                        activity.setCurrentTime(TimeFormatter.format(wantedPosition));
                    }
                } else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String msg = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                    // An absent or empty text becomes the no_track placeholder. A non-empty text
                    // is replaced by a blank while the service is stopped and the title is not
                    // already the placeholder; for example, "Song" arriving after a stop leaves
                    // the title blank.
                    if (msg == null || msg.length() == 0) {
                        msg = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
                            activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        msg = "";
                    }
                    activity.setTrackTitle(msg);
                } else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                    String error = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                    // An error broadcast without a message leaves the title unchanged.
                    if (error != null) {
                        activity.setTrackTitle(error);
                    }
                }
            }
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio77099 activity;

        public SetRingtoneReceiver(Audio77099 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Neither result is reported to the user on this screen
            if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies the playlist manager's results. A loaded or expanded playlist replaces the screen's
     * playlist and is reconciled with the one the service holds. A missing cache starts an
     * expansion, and an expansion error ends the refresh spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio77099 activity;

        public PlaylistManagerReceiver(Audio77099 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before activity.playlist is replaced, so it compares the service's list
                // with the old screen playlist. It is true when the service has no list or already
                // plays this screen's playlist, and then the new playlist is handed to the service
                // further down.
                boolean playlistChanged = false;
                if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
                    playlistChanged = true;
                }
                // The modes come from shared preferences, so a cached playlist saved under older
                // settings takes on the current shuffle and repeat choice.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playlistMode = activity.getPlaylistMode();
                // The manager passes the playlist through a static slot rather than the intent. A
                // null slot means there is nothing to apply, and the broadcast has no effect.
                Playlist loadedPlaylist = Audio77099_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playlistMode);
                    if (activity.audioService != null && loadedPlaylist != null) {
                        // The service keeps its own playlist when it does not match the loaded one
                        boolean keepServicePlaylist = false;
                        Playlist serviceList = activity.audioService.getPlaylist();
                        if (serviceList != null) {
                            Playlist.checkState();
                            // When the service's list is not equal to the screen's, two cases
                            // follow. If the service's list matches the loaded one, the loaded
                            // copy takes over and inherits the service's position. If it does not
                            // match, the service is playing another playlist and keeps it.
                            if (!serviceList.isEqualTo(activity.playlist)) {
                                if (serviceList.matches(loadedPlaylist)) {
                                    // The service's own index is trusted only if the item at that
                                    // index is the item the service is actually playing. Otherwise
                                    // the playing item is looked up in the loaded list, first as
                                    // an item and then by URI. For example, a playing item at
                                    // index 4 of the service's list found at index 2 of the loaded
                                    // list makes 2 current. With no current item the index is -1.
                                    int index = serviceList.getCurrentIndex();
                                    if (index == -1 || !AudioItem.isSame(serviceList.getItem(index), activity.audioService.getCurrentItem())) {
                                        AudioItem item = activity.audioService.getCurrentItem();
                                        if (item != null) {
                                            index = loadedPlaylist.indexOf(item);
                                            if (index == -1) index = loadedPlaylist.indexOfUri(item.getUri());
                                        } else {
                                            index = -1;
                                        }
                                    }

                                    // An index that is not valid in the loaded list, including -1,
                                    // leaves the loaded list's current index as it was.
                                    if (loadedPlaylist.isValidIndex(index)) {
                                        loadedPlaylist.setCurrentIndex(index);
                                    }
                                } else {
                                    keepServicePlaylist = true;
                                }
                            }
                            if (!keepServicePlaylist) {
                                // The loaded playlist takes the service's playback state so the
                                // two agree before the service receives it.
                                loadedPlaylist.setState(activity.audioService.getState());
                            }
                        }
                        if (!keepServicePlaylist) {
                            activity.audioService.setPlaylist(loadedPlaylist);
                            activity.audioService.refresh();
                        }
                    }
                    // After reconciliation, the list, both indicators and the cached JSON are
                    // refreshed. savePlaylist writes the loaded playlist back through the manager.
                    activity.refreshListAdapter(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    activity.savePlaylist();
                    // When the service previously had no list or played this screen's list, it
                    // receives activity.playlist, which is now the loaded playlist. This hand-over
                    // runs whether or not the reconciliation above kept the service's list.
                    if (playlistChanged) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }

                    // With the service holding this playlist, a paused service restarts the
                    // frosting timer, as a Paused broadcast would have done.
                    activity.updateSeekBar();
                    if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
                        PlaybackState state = activity.audioService.getState();
                        if (state == PlaybackState.Paused) {
                            if (activity.frostingController != null) {
                                activity.frostingController.start();
                            }
                        }
                    }
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable cached playlist exists, so expandPlaylist asks the manager to rebuild
                // it from resources and shows the refresh spinner.
                activity.expandPlaylist();
            } else if ("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same reconciliation as PLAYLIST_LOADED, with two differences. savePlaylist is
                // not called here, because expandPlaylist already asked the manager to save after
                // expanding. The refresh spinner is hidden whether or not a playlist was
                // delivered.
                boolean playlistChanged = false;
                if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
                    playlistChanged = true;
                }
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playlistMode = activity.getPlaylistMode();
                Playlist loadedPlaylist = Audio77099_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playlistMode);
                    if (activity.audioService != null && loadedPlaylist != null) {
                        // The service keeps its own playlist when it does not match the loaded one
                        boolean keepServicePlaylist = false;
                        Playlist serviceList = activity.audioService.getPlaylist();
                        if (serviceList != null) {
                            Playlist.checkState();
                            if (!serviceList.isEqualTo(activity.playlist)) {
                                if (serviceList.matches(loadedPlaylist)) {
                                    int index = serviceList.getCurrentIndex();
                                    if (index == -1 || !AudioItem.isSame(serviceList.getItem(index), activity.audioService.getCurrentItem())) {
                                        AudioItem item = activity.audioService.getCurrentItem();
                                        if (item != null) {
                                            index = loadedPlaylist.indexOf(item);
                                            if (index == -1) index = loadedPlaylist.indexOfUri(item.getUri());
                                        } else {
                                            index = -1;
                                        }
                                    }

                                    if (loadedPlaylist.isValidIndex(index)) {
                                        loadedPlaylist.setCurrentIndex(index);
                                    }
                                } else {
                                    keepServicePlaylist = true;
                                }
                            }
                            if (!keepServicePlaylist) {
                                loadedPlaylist.setState(activity.audioService.getState());
                            }
                        }
                        if (!keepServicePlaylist) {
                            activity.audioService.setPlaylist(loadedPlaylist);
                            activity.audioService.refresh();
                        }
                    }
                    activity.refreshListAdapter(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    if (playlistChanged) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                activity.hidePlaylistProgress();
            } else if ("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
                // A missing status is skipped, and a status that names no PlaylistStatus constant
                // makes valueOf throw. Only ERROR_EXPANDING ends the spinner; other errors leave
                // it as it is.
                if (status != null)
                    switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        activity.hidePlaylistProgress();
                        break;
                    default:
                        break;
                    }
            }
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio77099 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache service broadcasts need no handling on this screen
        }
    }

    /**
     * Maximum cache age in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, which is one day. It is
     * passed to the playlist manager when loading the cached JSON.
     */
    private static final long ONE_DAY = 86400000;
    /**
     * Name of the cached playlist file. The same name is sent with every load, expand and save
     * request to the manager.
     */
    private static final String PLAYLIST_FILENAME = "Audio77099_playlist.json";
    /**
     * Shared-preferences file holding the shuffle and repeat modes as enum names. The list
     * position is kept in the activity's own getPreferences file instead.
     */
    private static final String PREFS_NAME = "com.lanrera.fullmp3.tatadev.AudioActivity";
    private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Ids passed to showDialog and dispatched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;
    /**
     * Context menu group ids. onContextItemSelected dispatches on the group, while the item id
     * carries the list row position.
     */
    private static final int GROUP_SET_RINGTONE = 1;
    private static final int GROUP_SET_NOTIFICATION_SOUND = 2;
    private static final int GROUP_SET_ALARM_SOUND = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static boolean sFirstRun = true;
    private static HomeUpHelper themeHelper = new HomeUpHelper();

    /**
     * Resolved from ThemeHelper in onCreate while still -1. It is then reused for the action bar
     * theme and for the share text's fallback title.
     */
    int themeIndex = -1;

    /**
     * Added to a list row position to get a playlist index in onListItemClick, onCreateContextMenu
     * and onContextItemSelected. It is subtracted when scrolling to the current track. For
     * example, with an offset of 2, row 3 is playlist index 5.
     */
    private int listOffset;

    /**
     * The playlist shown on this screen, which may be a different object from the service's
     * playlist. matches() and isEqualTo() decide whether the two count as the same.
     */
    Playlist playlist;

    PlaylistLoader playbackRequest;

    private PlayerType playerType = PlayerType.STREAM;

    private ImageView frostingView;

    private Toast toast = null;

    AudioService audioService;
    boolean serviceBound = false;
    /**
     * Set just before bindService so that no second bind is issued while a connection is pending.
     * onStop unbinds when either this flag or serviceBound is set, and clears both.
     */
    private boolean bindRequested = false;

    AudioCacheService audioCacheService;
    /**
     * Holds bindService's return value for the cache service, so onStop unbinds only when that
     * bind was accepted.
     */
    boolean cacheServiceBound = false;

    /**
     * Each flag gates both adding the matching context-menu item and acting on it when chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    private final Handler handler = new Handler();

    private int displayRotation = -1;
    private ServiceConnection playerConnection = new LegacyPlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new LegacyCacheServiceConnection(this);
    ProgressTimer frostingController = new ProgressTimer(new LegacyToggleVisibilityRunnable(this));
    /**
     * Posted on the seek bar one second after each updateSeekBar call made while the service is
     * playing.
     */
    Runnable progressUpdater = new LegacyProgressUpdateRunnable(this);

    /**
     * True when the track resource arrays make the playlist expandable. Only then is the playlist
     * loaded from the cache file, saved in onStop and reconsidered in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Track-info dialog contents are kept in fields so onSaveInstanceState can store them and
     * onCreate can restore them across recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * When set, the next refreshListAdapter call starts track 0 if the service is idle or busy
     * with another playlist, then clears the flag.
     */
    boolean needsPlaylistSync;
    private boolean retainingConfig;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner was requested before the refresh menu item existed. onCreateOptionsMenu
     * shows the spinner once it has found the item.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item. It is set whenever the playlist is found to
     * be expandable.
     */
    private boolean needRefreshAction;
    /**
     * Track whose information is being fetched. It is set before
     * showDialog(DIALOG_GET_TRACK_INFO), and onPrepareDialog reads it to choose the lookup task.
     */
    AudioItem pendingTrack;
    /**
     * The running info lookup; onDestroy cancels it.
     */
    InfoTask pendingTask;

    /**
     * Cached view references looked up on demand. seekBar and trackTitleView are cleared in onStop
     * so that they are found again after a restart.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Last text passed to setTrackTitle. It is compared with the no_track string to decide whether
     * to blank the title, and it is saved in the instance bundle.
     */
    String statusText;

    /**
     * Builds "title (album, artist, year)", leaving out the empty parts. For example, title "T",
     * artist "A" and year "Y" with no album give "T (A, Y)". When the item has a link, its URI is
     * appended after a space. With no title, the URI alone is used. A non-empty text is wrapped in
     * the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String trackInfo = "";
        if (item != null) {

            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                boolean haveAlbum = false;
                boolean haveArtist = false;
                boolean haveYear = false;
                String album = item.getAlbum();
                if (album != null && album.length() > 0) {
                    haveAlbum = true;
                }
                String artist = item.getArtist();
                if (artist != null && artist.length() > 0) {
                    haveArtist = true;
                }
                String year = item.getYear();
                if (year != null && year.length() > 0) {
                    haveYear = true;
                }
                if (haveAlbum || haveArtist || haveYear) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(title);
                    sb.append(" (");
                    // Present parts are joined with ", " in album, artist, year order. For
                    // example, album "Al" and year "Y" without an artist give "T (Al, Y)".
                    if (haveAlbum) {
                        sb.append(album);
                        if (haveArtist) {
                            sb.append(", ");
                            sb.append(artist);
                        }
                        if (haveYear) {
                            sb.append(", ");
                            sb.append(year);
                        }
                    } else if (haveArtist) {
                        sb.append(artist);
                        if (haveYear) {
                            sb.append(", ");
                            sb.append(year);
                        }
                    } else if (haveYear) {
                        sb.append(year);
                    }
                    sb.append(")");
                    title = sb.toString();
                }
                // The URI is appended only in the titled branch. A track with no title shows its
                // URI once, whatever isUriShared returns.
                if (item.isUriShared()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }

                trackInfo = title;
            } else {
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    trackInfo = item.getUri();
                }
            }
        }

        // An empty result stays empty instead of being wrapped. Callers can then test length() and
        // substitute their own fallback text.
        String who = trackInfo.length() > 0 ? getString(R.string.listening_to, trackInfo) : "";
        return who;
    }

    /**
     * Checks the request and hands the item, its playlist folder and the RingtoneManager type to
     * SetRingtoneService. Each failure shows a long toast instead of starting the service.
     */
    private void setAsSound(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                // The assignment inside the condition leaves item null when the index is out of
                // range or the slot is empty. In that case only the error toast runs.
                if (playlist.isValidIndex(position) && (item = playlist.getItem(position)) != null) {
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (item != null) {
                // Live streams are always refused. On a device with no telephony, a phone ringtone
                // is also refused, while notification and alarm sounds are still allowed.
                if (item.getTrackType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else if (!isTelephonyAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            }
        } else {
            // ringtoneTypeName throws for any type other than the three RingtoneManager constants
            // it switches on, so callers must pass one of those.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the cached file, subject to maxAge in milliseconds. The receiver
     * handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED answers.
     */
    private void loadPlaylistFromCache(long maxAge) {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.action.LOAD", null, this, Audio77099_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise swaps the playlist into the existing one. It
     * then restores the scroll position saved by saveListPosition. A null list view skips
     * everything, including a pending sync.
     */
    void refreshListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77099));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(SherlockListActivity.MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 put the first row at the top when no position has been saved yet.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // The sync runs once. It starts track 0 when the service is idle or active on another
            // playlist, and it does nothing when the service already plays this one.
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrackAt(0);
                } else if (audioService.isActive() && !playingThisPlaylist) {
                    playTrackAt(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView image = (ImageView)findViewById(R.id.indicator_shuffle);
        if (image != null) {
            switch (mode) {
            case SEQUENTIAL:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the order to both the screen's playlist and the service's, stores it, and optionally
     * shows a toast. A null or empty status shows no toast, which the options-menu path relies on.
     */
    private void setPlaylistMode(PlayOrder mode, String status) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    // After the screen's playlist is shuffled above, the service's list is
                    // shuffled only when hasSameOrder reports a different order. With no screen
                    // playlist, the service's list is always shuffled. In SEQUENTIAL mode neither
                    // list is reordered; only its play order is set.
                    if (!serviceList.hasSameOrder(playlist)) {
                        serviceList.shuffle();
                    }
                } else {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // The mode is stored by name and read back with valueOf. Renaming a PlayOrder constant
        // would therefore make stored values fail to parse.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, SherlockListActivity.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (status != null && status.length() > 0) {
            showToast(status);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
        if (image != null) {
            switch (mode) {
            case OFF:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Unlike setPlaylistMode, this tells the service through its own setRepeatMode rather than by
     * changing the service's playlist.
     */
    private void setRepeatMode(RepeatMode mode, String status) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, SherlockListActivity.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (status != null && status.length() > 0) {
            showToast(status);
        }
    }

    /**
     * One Toast is created lazily and its text replaced on later calls. Quick successive messages
     * therefore update the same toast instead of queueing several.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when playback is on and the service is playing this screen's
     * playlist. In every other case the play button shows. Each button is looked up on first use.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean isListenerPaused = false;
        if (isPlaying && isPlayingThisPlaylist()) {
            isListenerPaused = true;
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isListenerPaused) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isListenerPaused) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound and the file path it gives for a non-empty URI
     * exists on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    void startCacheRefresh() {
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
        }
        pendingLoadTask = new CacheRefreshTask19();
        pendingLoadTask.player = this;
        pendingLoadTask.execute();
    }

    /**
     * Hands this screen's playlist to the audio service with the service's playback state, so the
     * service goes on with the track it holds.
     */
    void syncServicePlaylist() {
        playlist.setState(audioService.getState());
        audioService.setPlaylist(playlist);
        audioService.refresh();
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
     * The track information lookup is over: drops its task and item.
     */
    void refreshTrackInfoView() {
        pendingTask = null;
        pendingTrack = null;
    }

    /**
     * A new track information dialog opens scrolled to the top.
     */
    void prepareTrackInfoDialog() {
        trackInfoScrollY = 0;
    }

    /**
     * Removes the spinner from the refresh item, if there is one, and clears the pending flag so a
     * later onCreateOptionsMenu does not show it again.
     */
    final void hidePlaylistProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * If the menu is not built yet, the request is remembered in refreshInProgress.
     * onCreateOptionsMenu replays it by calling back here once refreshMenuItem is set.
     */
    private void showPlaylistProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Makes index current, hands the whole playlist to the service and asks it to play that index
     * with auto-advance switched off. The item is read through the adapter, so index must be a
     * valid adapter position.
     */
    private void playTrackAt(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        final AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoAdvance(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the cached title view lets updateSeekBar's null check pass, so the
                // service's now-playing text is written into the title again.
                trackTitleView = null;

                // If the service is not yet bound, the same play intent is used to bind. Otherwise
                // the seek bar is refreshed at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    private String ringtoneTypeName(int ringtoneType) {
        String name = "";
        switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * statusText is kept even when the view cannot be found, so the text can still be saved and
     * compared.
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
     * Builds a playlist shell with the folder, current modes and class name but no tracks, and
     * publishes it through the manager's static slot. It then sends the four track resource array
     * ids so the manager can fill and save it. The receiver handles the PLAYLIST_EXPANDED or ERROR
     * answer.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77099_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist newPlaylist =
            expander.setFolder("Audio77099/playlist_510450_442089_77099")
            .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setClassName(getClass().getName())
            .build();
        if (newPlaylist != null) {
            Audio77099_PlaylistManager.setLoadedPlaylist(newPlaylist);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77099_track_files);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77099_track_titles);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77099_track_descriptions);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77099_track_types);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showPlaylistProgress();
        } else {
            // When the builder gives nothing, the list is redrawn with whatever playlist the
            // screen already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Shared preferences win, and the stored name defaults to OFF. valueOf throws on an unknown
     * name rather than returning null, so the fallbacks below run only if getSharedPreferences
     * returned null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, SherlockListActivity.MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder order = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, SherlockListActivity.MODE_PRIVATE);
        if (prefs != null) {
            order = PlayOrder.valueOf(prefs.getString(PREFS_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
        }
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Saves the first visible row and its top edge in pixels. For example, row 4 scrolled 30 px
     * above the top is stored as 4 and -30, and refreshListAdapter restores it with
     * setSelectionFromTop(4, -30). When a playlist exists, its state name and current index are
     * stored too.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();

        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());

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
     * Requires a bound service and a screen playlist. matches() decides identity, so a separate
     * but matching playlist object counts as this playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Assumes a phone when no TelephonyManager is available. Only PHONE_TYPE_NONE counts as having
     * no telephony.
     */
    private boolean isTelephonyAvailable() {
        boolean hasPhone = true;
        TelephonyManager tman = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tman != null) {
            int phoneType = tman.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                hasPhone = false;
            }
        }
        return hasPhone;
    }

    /**
     * The share text prefers the service's now-playing text, unless it is the no_track
     * placeholder, followed by the URI when that is shared. Without a service track it describes
     * the screen's current item. As a last resort it names the activity title.
     */
    private Intent createShareIntent() {
        String title = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.isUriShared()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            title = describeTrack(item);
        }

        if (title.length() == 0) {
            title = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeIndex));
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, title);

        return share;
    }

    /**
     * Refreshes the seek bar from the service on each call and registers a new seek listener. A
     * position or duration of -1 shows as 0:00. With no current track only the progress is reset,
     * and when the service is not playing this playlist the bar is disabled.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int time = audioService.getPosition();
                    if (time != -1) {
                        seekBar.setProgress(time);
                        setCurrentTime(TimeFormatter.format(time));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    time = audioService.getDuration();
                    if (time != -1) {
                        setTotalTime(TimeFormatter.format(time));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // No progress update is scheduled while the service is paused or stopped.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener3(this));
                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is placed in the manager's static slot before the intent is sent, because the
     * save request carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.action.SAVE", null, this, Audio77099_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio77099_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Playback buttons send the service's own actions as intents. Prev and next move the selection
     * locally instead when the service is on another playlist, and show a toast when there is no
     * playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play first hands over this screen's playlist, then plays its current index,
                    // or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int startIndex = 0;
                    if (playlist != null) {
                        startIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", startIndex);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles based on the stored order rather than the playlist's own, so the
                // indicator and the preference stay in step.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back
                // to OFF.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
     * The menu item id is the list row position set in onCreateContextMenu, and adding listOffset
     * turns it into a playlist index. An id of -1 goes straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
            case GROUP_SET_RINGTONE:
                if (ringtoneEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case GROUP_SET_NOTIFICATION_SOUND:
                if (notificationSoundEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case GROUP_SET_ALARM_SOUND:
                if (alarmSoundEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case GROUP_SHARE:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        // Builds the text with describeTrack and falls back to the activity title
                        // when the track yields nothing.
                        AudioItem whichTrack = playlist.getItem(position);
                        if (whichTrack != null) {
                            String title = describeTrack(whichTrack);

                            if (title.length() == 0) {
                                title = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, title);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem whichTrack = playlist.getItem(position);
                    if (whichTrack != null) {
                        whichTrack.getTrackType().isLiveStream();
                        // The track is stored for onPrepareDialog, which starts the lookup when
                        // the progress dialog appears.
                        pendingTrack = whichTrack;
                        showDialog(DIALOG_GET_TRACK_INFO);
                    }
                }
                break;
            // Groups 11 and 12 download a non-live, downloadable track, with autoplay on for 11
            // and off for 12. When the cache service is bound it is called directly; otherwise it
            // is started with a DOWNLOAD intent.
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null && track.isDownloadable()) {
                        if (!track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null && track.isDownloadable()) {
                        if (!track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service. Without it the request is dropped.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.getUri());
                    }
                }
                break;
            // Groups 14 and 15 both play the chosen track.
            case 14:
                playTrackAt(position);
                break;
            case 15:
                playTrackAt(position);
                break;
            // Pause and stop act only when the chosen row is the current track of the playlist the
            // service is playing. Other rows are ignored.
            case 16:
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoAdvance(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoAdvance(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Restarting the current track seeks to 0 and clears its stored cache progress. For
            // any other row only the stored progress is cleared, which needs the cache service.
            // The list is redrawn only when something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoAdvance(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes through the bound cache service when available; otherwise it starts the
            // cache service with a DELETE intent.
            case 19:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(track.getUri());
                        } else {
                            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", track.getUri());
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
     * Builds the controls and restores saved UI state, then obtains the playlist. An expandable
     * playlist comes from the cache through the manager, a plain one is built directly from
     * resources, and a manager operation already in progress is simply waited for.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls layout is inflated into the stub, and if inflation yields nothing the stub
        // is hidden.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView)inflatedView.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        title.setTextColor(ColorParser.parseColor("#bebebe"));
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
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean upAsHome = false;
            ThemeHelper.setupActionBar(actionBar, upAsHome, themeHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView list = getListView();
        // Registering the list enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(list);
        view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(0x7F333333);
        }

        // showGetInfoToast records that a track-info lookup or dialog was active before the
        // activity was recreated.
        boolean showGetInfoToast = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            showGetInfoToast = pendingTrack != null || showingTrackInfo;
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

        // Reset on every creation, so refreshListAdapter syncs only after something sets the flag
        // again.
        needsPlaylistSync = false;
        // When the manager is idle, an expandable playlist is requested from the cache with a
        // one-day limit, lowered to 0 if track info was showing. A non-expandable playlist is
        // built from the resource arrays here and shown at once.
        if (!Audio77099_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio77099_track_types, R.array.Audio77099_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = ONE_DAY;
                if (showingTrackInfo || showGetInfoToast) {
                    maxAge = 0;
                }
                loadPlaylistFromCache(maxAge);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist =
                    expander.setFolder("Audio77099/playlist_510450_442089_77099")
                    .setTracks(this,
                            R.array.Audio77099_track_files,
                            R.array.Audio77099_track_titles,
                            R.array.Audio77099_track_descriptions,
                            R.array.Audio77099_track_types)
                     .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                     .setPlayOrder(getPlaylistMode())
                     .setRepeatMode(getRepeatMode())
                     .setClassName(getClass().getName())
                     .build();
                refreshListAdapter(list);
            }
        } else {
            // While the manager is busy, no new request is sent, and the receiver registered in
            // onStart picks up the result. On a fresh start the expandable flags are recomputed,
            // because no bundle supplied them.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio77099_track_types, R.array.Audio77099_track_files);
            }
            if (Audio77099_PlaylistManager.isExpanding(this)) {
                showPlaylistProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, layout);

        ServiceHelper.initialize(this);

        // The display rotation is recorded once at creation.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Items are added only for a valid playlist index. Each item's id is the raw row position
     * rather than the playlist index; onContextItemSelected adds listOffset back. The ringtone
     * item also requires telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position;
        position += listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(GROUP_TRACK_INFO, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isTelephonyAvailable()) {
                menu.add(GROUP_SET_RINGTONE, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(GROUP_SET_NOTIFICATION_SOUND, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(GROUP_SET_ALARM_SOUND, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(GROUP_SHARE, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            // A fresh info view is inflated each time this dialog is created and kept in
            // trackInfoView for onPrepareDialog to fill.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClearPlayingFlagOnClickListener(this))
                    .setOnCancelListener(new ClearPlayingFlagOnCancelListener(this))
                    .create();
            break;
        case DIALOG_GET_TRACK_INFO:
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
            break;
        default:
            dialog = super.onCreateDialog(dialogId);
            break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built when the menu is created, so its text reflects the
     * track at that moment. The refresh item is kept only when needRefreshAction is set, and a
     * spinner requested earlier is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent share = createShareIntent();
                    provider.setShareIntent(share);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showPlaylistProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info lookup, stops the frosting timer, and drops the references to the service
     * and to the frosting view's drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrack = null;
        frostingController.stop();
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Only a negative listOffset could give a negative index, and such an index is ignored. The
     * superclass is still notified either way.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items that set finished are fully handled here. All other items go to ThemeHelper first and
     * then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        boolean finished = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            finished = true;
            break;
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            finished = true;
            break;
        case R.id.share:
            Intent intent = this.createShareIntent();
            startActivity(intent);
            finished = true;
            break;
        // The shuffle items leave finished false, so ThemeHelper.onOptionsItemSelected is still
        // consulted after the mode is set.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        // Repeat items count as handled only when a playlist exists. Without one nothing changes,
        // and the item falls through to ThemeHelper.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                finished = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                finished = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                finished = true;
            }
            break;
        // The break inside the if leaves the switch after scrolling, and any failed check falls
        // through to the no_current_track toast. The list position used is the playlist index
        // minus listOffset.
        case R.id.goto_current_track:
            if (playlist != null) {
                final AudioService service = this.audioService;
                if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
                        && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    finished = true;
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            finished = true;
            break;
        default:
            finished = false;
            break;
        }
        if (finished) {
            handled = true;
        } else {
            handled = ThemeHelper.onOptionsItemSelected(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Saves the list scroll position each time the screen leaves the foreground, and clears the
     * retainingConfig flag.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills the track-info dialog from the trackInfo fields each time it is shown, or starts the
     * info lookup when the progress dialog appears.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each optional field follows the same rule: non-empty text shows its heading, line
            // and text, and empty or null text hides all three.
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    // A missing title shows the track_has_no_title string instead of hiding the
                    // row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a runnable posted to the scroll
                        // view rather than set directly. It only runs when there is a description
                        // to scroll.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // The lookup task depends on the track. Live streams use StreamInfoTask on the URI,
            // bundled assets use MetadataLoadTask on an opened file descriptor, and everything
            // else uses RemoteInfoTask on the URI. Each task is kept in pendingTask so onDestroy
            // can cancel it.
            AudioItem item = pendingTrack;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    pendingTrack = item;
                    LegacyMetadataUpdateCallback callback = new LegacyMetadataUpdateCallback(this, item);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    pendingTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingTrack = item;
                    TrackInfoCallback30 callback = new TrackInfoCallback30(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        pendingTask = task;
                        AssetFileDescriptor afd = null;
                        try {
                            String uri = item.getUri();
                            // Asset paths are relative to the playlist folder: folder F and URI
                            // a.mp3 open F/a.mp3. An empty folder leaves the URI unchanged.
                            String dirName = playlist != null ? playlist.getFolder() : "Audio77099/playlist_510450_442089_77099";
                            if (dirName != null && !"".equals(dirName)) {
                                uri = dirName + "/" + uri;
                            }
                            afd = getAssets().openFd(uri);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable15(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        pendingTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending track, a posted runnable reports that the information could not
                // be fetched.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoRunnable2(this));
                }
            }
        }
    }

    /**
     * Each time the menu opens, checks the shuffle and repeat sub-menu items that match the stored
     * modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleMenu = item.getSubMenu();
            if (shuffleMenu != null) {
                item = null;
                PlayOrder mode = getPlaylistMode();
                if (mode == PlayOrder.SEQUENTIAL) {
                    item = shuffleMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    item = shuffleMenu.findItem(R.id.shuffle_mode_on);
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatMenu = item.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode mode = getRepeatMode();
                int menuId = R.id.repeat_mode_off;
                switch (mode) {
                case ONE_TRACK:
                    menuId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    menuId = R.id.repeat_mode_all;
                    break;
                case OFF:
                    menuId = R.id.repeat_mode_off;
                    break;
                default:
                    menuId = R.id.repeat_mode_off;
                    break;
                }
                item = repeatMenu.findItem(menuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, an EXPANDED status expands again and a SAVED status reloads the
     * cache with a one-day limit. Other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio77099_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFromCache(ONE_DAY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the user's current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and cleared again in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores everything onCreate reads back, under the same keys. The track-info scroll offset is
     * read from the live scroll view only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services, registers the three receivers and refreshes the seek bar. Each step is
     * guarded, so repeated onStart calls without an onStop bind and register nothing twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ThemeHelper.setActionBarTheme(actionBar, themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the START action and player type 0.
            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        IntentFilter filter;
        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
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
        if (ringtoneReceiver == null) {
            filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77099.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Brings the seek bar in line with whatever the service reports. With no service yet, the
        // bar is disabled.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * undoes everything onStart set up and drops the cached views so the next start finds them
     * again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio77099_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }
        // bindRequested alone is enough to unbind, because bindService was already called even if
        // the connection has not completed.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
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

        trackTitleView = null;
        seekBar = null;
        // Removing the spinner here also clears its pending flag, so a later start does not show a
        // stale spinner.
        hidePlaylistProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;

    }
}
