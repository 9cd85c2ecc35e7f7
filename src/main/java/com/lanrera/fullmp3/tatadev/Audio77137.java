/*
 * Shows a list of audio tracks and lets the user play, pause, step through, shuffle and repeat
 * them through a bound playback service, with a second bound service that downloads and caches
 * track files. The playlist is either built straight from resource arrays or, when it is
 * expandable, loaded, expanded and saved as a JSON file by a separate playlist manager service
 * that answers with broadcasts. Playback commands are sent as service intents, while playback,
 * ringtone and playlist events come back through three receivers registered in onStart and
 * unregistered in onStop, in step with the two service bindings. Shuffle and repeat modes are kept
 * in a named preferences file, and list scroll position in the activity's own preferences. Track
 * details are fetched in the background after a context-menu choice, held in fields, and shown in
 * a dialog that survives recreation through the saved instance state.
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
 * Long-pressing a row opens a per-track context menu, tapping a row plays it, and the play, pause,
 * previous, next, shuffle and repeat controls all route clicks to onClick.
 */
public class Audio77137 extends SherlockListActivity implements View.OnClickListener {
    private static boolean firstLaunch = true;

    /**
     * Shared by every instance of this activity; onCreate asks it whether the action bar's home
     * button should act as "up" for this list screen.
     */
    private static HomeUpHelper adHelper = new HomeUpHelper();

    /**
     * Last text passed to setTrackTitle; saved under StatusText and put back on the title view in
     * onCreate after recreation.
     */
    String statusText;

    /**
     * True while the track information dialog is meant to be on screen; onPrepareDialog fills the
     * dialog only when it is set, and onCreate asks for a freshly loaded playlist (max age 0)
     * instead of a cached one when it is set.
     */
    boolean showingTrackInfo;
    /**
     * Item whose details are being fetched; set by the context menu before the progress dialog
     * opens, parceled in onSaveInstanceState so a recreated activity knows a fetch was under way,
     * and cleared when the fetch ends, fails or the activity is destroyed.
     */
    AudioItem pendingTrackInfo;
    /**
     * Texts shown in the track information dialog; a null or empty value hides that field's
     * heading, separator line and text. All are cleared by clearTrackInfo and carried across
     * recreation in the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the information dialog's scroll view, saved only while the dialog
     * is shown and reset to 0 when a new dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * Content view of the information dialog, inflated once in onCreateDialog; onPrepareDialog and
     * onSaveInstanceState find the field views inside it.
     */
    private View trackInfoView;

    /**
     * Refreshed from the podcast preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Single toast reused by showToast so a new message replaces the text of the one on screen
     * instead of queueing behind it.
     */
    private Toast toast = null;

    /**
     * Name of the shared preferences file holding shuffle and repeat modes; unlike getPreferences,
     * any code opening this name reads the same values.
     */
    private static final String audioPreferences = "com.lanrera.fullmp3.tatadev.AudioActivity";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * Keys in the activity's own preferences: scroll position of the list and the playlist's state
     * and current index, all written by savePlaybackState.
     */
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";

    /**
     * A refresh spinner was requested before the options menu existed; onCreateOptionsMenu shows
     * it as soon as the refresh item is found. Saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; it is set when the playlist is expandable
     * and the item is removed otherwise.
     */
    private boolean needRefreshAction;

    /**
     * Refresh item of the options menu, or null before the menu is created or when the item was
     * removed.
     */
    private MenuItem refreshMenuItem;

    /**
     * List view state saved in onSaveInstanceState and restored there in onRestoreInstanceState;
     * onResume applies it to the list once and then clears it.
     */
    private Parcelable listState;

    /**
     * Keys for the values this activity puts in its saved instance state.
     */
    private static final String NeedRefreshAction = "NeedRefreshAction";

    private static final String GettingTrackInfo = "GettingTrackInfo";

    private static final String ShowingTrackInfo = "ShowingTrackInfo";
    private static final String StatusText = "StatusText";
    private static final String StartProgressWhenActionReady = "StartProgressWhenActionReady";
    private static final String PlaylistIsExpandable = "PlaylistIsExpandable";
    private static final String TrackInfoTitle = "TrackInfoTitle";
    private static final String TrackInfoAlbum = "TrackInfoAlbum";
    private static final String TrackInfoArtist = "TrackInfoArtist";
    private static final String TrackInfoYear = "TrackInfoYear";
    private static final String TrackInfoShoutcast = "TrackInfoShoutcast";
    private static final String TrackInfoDescription = "TrackInfoDescription";
    private static final String TrackInfoScrollY = "TrackInfoScrollY";

    /**
     * -1 until onCreate looks the theme up; used for the action bar theme and the fallback share
     * text.
     */
    int themeId = -1;
    /**
     * Added to list positions to turn them into playlist indices in the click and context-menu
     * handlers; with 0 the two coincide.
     */
    private int contextMenuBase;

    PlaylistLoader pendingPlaylistInfo;

    /**
     * isBinding marks that a bindService call was made for the playback service; onStart binds
     * only when both flags are false, so a second bind is not issued while one is pending, and
     * onStop clears both after unbinding.
     */
    boolean isBound = false;
    private boolean isBinding = false;

    /**
     * Switches for the context menu's ringtone, notification, alarm and share entries; each
     * handler checks its flag again before acting.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    boolean blinkVisible = false;

    /**
     * When set, and both a playlist and the service exist, refreshList may start track 0 and then
     * clears it; onCreate clears it so the first list fill does not start playback.
     */
    boolean needsRefresh;

    /**
     * Created on the thread that constructs the activity, the main thread, so runnables posted to
     * it run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int displayRotation = -1;
    /**
     * Set in onRetainNonConfigurationInstance, which the framework calls when the activity is torn
     * down for a configuration change, and cleared again in onPause.
     */
    private boolean retainedConfig;

    /**
     * Playlist shown in the list; it may or may not be the one the service is playing, which
     * matches() and isPlayingPlaylist decide.
     */
    Playlist playlist;
    private boolean playlistExpandable;
    /**
     * At most one cache pass runs: resetCacheState cancels the previous task before starting
     * another, and onStop cancels it.
     */
    private CacheSyncTask22 expandTask;

    /**
     * Views cached on first lookup; trackTitleView and seekBar are dropped in onStop, and
     * trackTitleView also in playTrack, so they are looked up again.
     */
    TextView timeCurrentView;
    private TextView trackTitleView;
    private TextView timeTotalView;
    SeekBar seekBar;

    /**
     * Playback service, null until its connection reports it and again after onDestroy; callers
     * check it before use.
     */
    AudioService audioService;
    boolean isCacheBound;
    /**
     * Cache service, null while not connected; without it, download and delete requests go out as
     * service intents instead of direct calls.
     */
    AudioCacheService cacheService;

    /**
     * Both connection objects hold this activity so their callbacks can fill audioService and
     * cacheService.
     */
    private ServiceConnection audioConnection = new com.lanrera.fullmp3.tatadev.PlaybackServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection9(this);

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundFrosting;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so null means not registered.
     */
    private Audio77137SetRingtoneReceiver ringtoneReceiver;
    private Audio77137AudioServiceReceiver audioServiceReceiver;
    private Audio77137PlaylistManagerReceiver playlistReceiver;

    /**
     * Dialog ids handled by onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Running track information fetch; onDestroy cancels it and the progress dialog's cancel
     * listener gets this activity to reach it.
     */
    InfoTask trackInfoTask;

    /**
     * Timer driving the blink runnable; stopped in onDestroy.
     */
    ProgressTimer actionHandler = new ProgressTimer(new com.lanrera.fullmp3.tatadev.BlinkRunnable6(this));
    /**
     * Posted on the seek bar one second ahead by refreshSeekBar while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdater(this);

    /**
     * Builds share text for one item in the form "Title (Artist, Album, Year) uri", skipping
     * missing parts and their commas. Example: title "T", artist "A", no album, year "Y" and
     * sharable URI "u" give "T (A, Y) u". Without a title only the URI is used. A non-empty
     * result is wrapped in the listening_to string; a null item gives "".
     */
    private String describeTrack(AudioItem item) {
        String track = "";
        String desc = "";

        if ((item != null)) {
            track = item.getTitle();

            if ((track != null)
                    && (track.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = (artist != null)
                        && (artist.length() > 0);
                boolean hasAlbum = (album != null)
                        && (album.length() > 0);
                boolean hasYear = (year != null)
                        && (year.length() > 0);

                // More examples: only a year "Y" gives "T (Y)", and artist "A" with album "B" and
                // year "Y" gives "T (A, B, Y)"; with none of the three no parentheses are added.
                if (hasArtist || hasAlbum || hasYear) {
                    track += " (";

                    if (hasArtist) {
                        track += artist;

                        if (hasAlbum) {
                            track += ", " + album;

                            if (hasYear) {
                                track += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                track += ", " + year;
                            }
                        }
                    } else if (hasAlbum) {
                        track += album;

                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasYear) {
                        track += year;
                    }

                    track += ")";
                }

                if (item.isUriShared()) {
                    if (track.length() > 0) {
                        track += " ";
                    }

                    track += item.getUri();
                }

                desc = track;
            } else {
                // A track with no title falls back to its URI alone, without the artist, album and
                // year.
                track = item.getUri();

                if ((track != null)
                        && (track.length() > 0)) {
                    desc = item.getUri();
                } else {
                    desc = "";
                }
            }
        }

        return desc.length() > 0 ? getString(R.string.listening_to, desc) : "";
    }

    /**
     * The first call creates the adapter; later calls swap the playlist into the existing adapter
     * so the list keeps its adapter. The scroll position saved by savePlaybackState is then
     * restored.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77137));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                // Index is the first visible row and top its pixel offset, both 0 when nothing was
                // saved, which puts the list at its top.
                int index = prefs.getInt(LIST_INDEX, 0);
                int top = prefs.getInt(LIST_TOP, 0);

                getListView().setSelectionFromTop(index, top);
            }

            if ((needsRefresh)
                    && (playlist != null)
                    && (audioService != null)) {
                boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
                boolean playAll = audioService.isIdle();

                // && binds tighter than ||, so this reads playAll || (isActive() &&
                // !playingPlaylist). A play-all request starts track 0 even when this playlist is
                // already playing.
                if (playAll
                        || (audioService.isActive())
                        && (!playingPlaylist)) {
                    playTrack(0);
                }

                // Cleared so only the first refresh after the flag is set can start playback.
                needsRefresh = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the "off" icon; a null mode makes the switch throw
     * NullPointerException.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to this playlist and to the service's playlist, shuffling each when SHUFFLE
     * is chosen, then updates the icon, stores the mode and shows statusText if one is given.
     */
    private void setShuffleMode(PlayOrder mode, String statusText) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist trackList = null;

        if (audioService != null) {
            trackList = audioService.getPlaylist();
        }

        if (trackList != null) {
            trackList.setPlayOrder(mode);

            // The service's list is shuffled only when there is no local playlist or its order
            // differs from the one just shuffled here; when the two already agree, shuffling again
            // would give them different orders.
            if ((mode == PlayOrder.SHUFFLE)
                    && ((playlist == null) ? true : (!trackList.hasSameOrder(playlist)))) {
                trackList.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getSharedPreferences(audioPreferences, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                // Stored by enum name and read back with valueOf in getShuffleMode, so renaming a
                // constant would make valueOf throw IllegalArgumentException on an older stored
                // value.
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        // The menu path passes null here, so only the indicator tap shows a toast.
        if ((statusText != null)
                && (statusText.length() > 0)) {
            showToast(statusText);
        }
    }

    /**
     * True only when the service is connected and its playlist matches the one shown here;
     * play/pause, prev/next and the seek bar depend on this.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null)
                && (playlist != null)
                && (playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Hands a newly loaded or expanded playlist to the service while keeping the playing track.
     * When the service plays a different playlist that does not match the new one, nothing is
     * replaced. Otherwise the current index is carried over, and the service's state is copied
     * onto the new playlist before it is set and refreshed.
     */
    void applyPlaylist(Playlist newPlaylist) {
        if ((audioService != null)
                && (newPlaylist != null)) {
            Playlist playbackPlaylist = audioService.getPlaylist();

            if (playbackPlaylist != null) {
                Playlist.checkState();

                // The index is carried over only when the service's playlist is not the one shown
                // here; if it is, only the state is copied.
                if (!playbackPlaylist.isEqualTo(playlist)) {
                    if (!playbackPlaylist.matches(newPlaylist)) {
                        return;
                    }

                    int currentTrack = playbackPlaylist.getCurrentIndex();

                    // The service's index is trusted only when it still points at the item the
                    // service is playing. Example: index 3 holds Y but the service plays X; X is
                    // looked up in the new list, first as an item and then by URI, and if it sits
                    // at 5 the new current index is 5. If neither lookup finds it, id stays -1 and
                    // is applied only if isValidIndex accepts it.
                    if ((currentTrack == -1)
                            || (!AudioItem.isSame(playbackPlaylist.getItem(currentTrack), audioService.getCurrentItem()))) {
                        AudioItem track = audioService.getCurrentItem();
                        int id = -1;

                        if (track != null) {
                            id = newPlaylist.indexOf(track);

                            if (id == -1) {
                                id = newPlaylist.indexOfUri(track.getUri());
                            }
                        }

                        currentTrack = id;
                    }

                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }

                newPlaylist.setState(audioService.getState());
            }

            // When the service had no playlist, the new one is set as is, without index or state
            // carried over.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Reads the stored mode name, OFF when none is stored; the playlist and then the service are
     * asked only if no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeat = null;
        SharedPreferences prefs = getSharedPreferences(audioPreferences, Context.MODE_PRIVATE);

        if (prefs != null) {
            repeat = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }

        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = RepeatMode.OFF;
            }
        }

        return repeat;
    }

    /**
     * Pushes the mode to the service and the playlist, updates the icon, stores the name for
     * getRepeatMode and shows statusText when one is given.
     */
    private void setRepeatMode(RepeatMode mode, String statusText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences(audioPreferences, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if ((statusText != null)
                && (statusText.length() > 0)) {
            showToast(statusText);
        }
    }

    /**
     * Any mode outside the three listed shows the "off" icon; a null mode makes the switch throw
     * NullPointerException.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Reads the stored order name, SEQUENTIAL when none is stored; the playlist and then the
     * service are asked only if no preferences object is returned.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences(audioPreferences, Context.MODE_PRIVATE);

        if (prefs != null) {
            mode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Records the first visible row and the top offset of its view so refreshList can restore the
     * list to the same pixel. Example: row 12 scrolled 30 pixels off the top gives index 12, top
     * -30, and setSelectionFromTop(12, -30) puts it back. Called from onPause and before a
     * refresh.
     */
    private void savePlaybackState() {
        final ListView list = getListView();
        final int index = list.getFirstVisiblePosition();
        final View view = list.getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        final int top = ((view == null) ? 0 : (view.getTop()));

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt(LIST_INDEX, index);
                editor.putInt(LIST_TOP, top);

                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Null or empty text shows nothing; otherwise the one toast is created on first use and then
     * retargeted.
     */
    private void showToast(String toastText) {
        if ((toastText != null)
                && (toastText.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when playing is true and the service is playing this playlist;
     * in every other case the play button shows, so at most one is visible.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean show = (playing)
                && (isPlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);

        }

        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False without a cache service or with a null or empty URI; otherwise it checks that the file
     * at the cache service's path for that URI exists.
     */
    boolean isTrackCached(String uri) {
        return (cacheService != null)
                && (uri != null)
                && (uri.length() > 0)
                && (new File(cacheService.getFilePath(uri)).exists());
    }

    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    void resetCacheState() {
        if (expandTask != null) {
            expandTask.cancel(true);
        }

        expandTask = new CacheSyncTask22();
        // The owner is set before execute so the task can reach this activity once it runs.
        expandTask.owner = this;
        expandTask.execute();
    }

    /**
     * Shows the stored shuffle and repeat modes and the play or pause button.
     */
    void updateViews() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
        updatePlayPauseButtons((audioService != null) && audioService.isPlaying());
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
        trackInfoTask = null;
        pendingTrackInfo = null;
    }

    /**
     * A new track information dialog opens scrolled to the top.
     */
    void prepareTrackInfoDialog() {
        trackInfoScrollY = 0;
    }

    /**
     * Looks up the total-time view on first use and sets its text when the view exists.
     */
    private void setTotalTime(String timeText) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotalView != null) {
            timeTotalView.setText(timeText);
        }
    }

    void setCurrentTime(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Makes track the current index, pushes this playlist to the service and asks it to play that
     * index, with setAutoAdvance(false) applied first. Clearing trackTitleView makes the next
     * refreshSeekBar re-read the now-playing title.
     */
    private void playTrack(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }

        // The item comes from the list adapter, so track has to be a position the adapter holds.
        AudioItem item = (AudioItem) getListAdapter().getItem(track);

        if ((item != null)
                && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoAdvance(false);

            Intent playTrack = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());

            // The index travels as an extra on the play intent, which startService delivers to the
            // service.
            playTrack.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", track);
            startService(playTrack);

            trackTitleView = null;

            // Without a binding, the same intent is bound so the connection callback can bring the
            // screen up to date; with one, the seek bar and title are refreshed at once.
            if (!isBound) {
                isBinding = true;
                bindService(playTrack, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Also keeps the text in statusText so it can be saved and restored across recreation.
     */
    final void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The seek bar is looked up again each time because onStop drops it. It is enabled only while
     * the service plays this playlist; then its maximum is the track duration, progress the
     * position, a position or duration of -1 shows "0:00", and the updater is rescheduled one
     * second later while playing. The listener is replaced on every call.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if ((audioService != null)
                    && (isPlayingPlaylist())) {
                seekBar.setEnabled(true);

                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is read from the service only when the title view is not cached,
                    // which playTrack and onStop force by clearing it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();

                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();

                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * A missing telephony manager counts as having phone service; only a device reporting
     * PHONE_TYPE_NONE returns false, which hides and refuses the ringtone entry.
     */
    private boolean hasPhoneService() {
        TelephonyManager phoneService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (phoneService == null)
                || (phoneService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Gives the label used in error toasts; any type other than the three RingtoneManager types
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName = "";

        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeName;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream, and for ringtones that the device has phone service; each
     * failure shows its own toast. Only then is the work handed to SetRingtoneService, whose
     * RINGTONE_SET or ERROR broadcast reaches ringtoneReceiver.
     */
    private void setTrackAsRingtone(int track, int ringtoneType) {
        boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (isMounted) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(track)) {
                    item = playlist.getItem(track);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        String typeName = getRingtoneTypeName(ringtoneType);

                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        typeName), Toast.LENGTH_LONG).show();
                    } else if ((!hasPhoneService())
                            && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item itself, the playlist's folder and the ringtone
                        // type as extras.
                        Intent setRingtone = new Intent(this,
                                SetRingtoneService.class);

                        setRingtone.putExtra(
                                "com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtone.putExtra(
                                "com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtone.putExtra(
                                "com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);

                        startService(setRingtone);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getRingtoneTypeName(ringtoneType);

            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            typeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When the options menu does not exist yet, only progressPending is set, and
     * onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Removes the spinner from the refresh item, if any, and drops a pending request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * The playlist reaches the manager through its static setCurrentPlaylist, not the intent, so
     * it has to be set before startService; the manager answers with a PLAYLIST_SAVED or ERROR
     * broadcast.
     */
    final void savePlaylist() {
        Intent savePlaylist = new Intent(
                "com.lanrera.fullmp3.tatadev.Audio77137.PlaylistManager.action.SAVE",
                null, this, Audio77137_PlaylistManager.class);

        savePlaylist.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                "Audio77137_playlist.json");

        Audio77137_PlaylistManager.setCurrentPlaylist(playlist);

        startService(savePlaylist);
    }

    /**
     * maxAge is in milliseconds; onCreate passes one day (1000 * 60 * 60 * 24 = 86,400,000) or 0,
     * and onRestart one day.
     */
    private void loadPlaylist(long maxAge) {
        Intent getPlaylist = new Intent(
                "com.lanrera.fullmp3.tatadev.Audio77137.PlaylistManager.action.LOAD",
                null, this, Audio77137_PlaylistManager.class);

        getPlaylist.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                "Audio77137_playlist.json");

        getPlaylist.putExtra(
                "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(getPlaylist);
    }

    /**
     * Asset folder given to new playlists and used as the base for asset track paths when the
     * playlist has no folder.
     */
    private static final String playlistXmlPath = "Audio77137/playlist_510450_442089_77137";
    /**
     * Builds an empty playlist carrying the stored shuffle and repeat modes, hands it to the
     * manager, and asks it to fill it from the four resource arrays and save the result to the
     * JSON file. The spinner stays on until hideRefreshProgress is called. When the builder
     * returns null, a toast is shown and the list is redrawn from the current playlist.
     */
    final void expandPlaylist() {
        Intent expand = new Intent(
                "com.lanrera.fullmp3.tatadev.Audio77137.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio77137_PlaylistManager.class);

        Playlist currentPlaylist = new PlaylistExpander(this).setFolder(playlistXmlPath)
                .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();

        if (currentPlaylist != null) {
            Audio77137_PlaylistManager.setCurrentPlaylist(currentPlaylist);

            expand.putExtra(
                    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio77137_track_files);

            expand.putExtra(
                    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio77137_track_titles);

            expand.putExtra(
                    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio77137_track_descriptions);

            expand.putExtra(
                    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio77137_track_types);

            expand.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                    "Audio77137_playlist.json");

            expand.putExtra(
                    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(expand);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            refreshList(getListView());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper runs before the superclass finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();

            // Play pushes this playlist to the service and starts its current index, or index 0
            // when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent playAction = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());

                    int track = playlist != null ? playlist
                            .getCurrentIndex() : 0;

                    playAction.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", track);
                    playAction.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    startService(playAction);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, it moves the track itself; otherwise only
                // the local current index moves and the list is redrawn so the marked row follows.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder shuffleMode = getShuffleMode();

                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        // The item id is the list position set in onCreateContextMenu; adding contextMenuBase
        // turns it into a playlist index. An id of -1 goes to the superclass.
        int position = item.getItemId();

        if (position != -1) {
            position += contextMenuBase;

            // Group ids match the ones used when the context menu is built
            switch (item.getGroupId()) {
                case 1:
                    // The feature flag is checked again here even though the entry was only added
                    // while it was set.
                    if (ringtoneEnabled) {
                        setTrackAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }

                    break;
                case 2:
                    if (notificationEnabled) {
                        setTrackAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    break;
                case 3:
                    if (alarmEnabled) {
                        setTrackAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }

                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem selectedItem = playlist
                                    .getItem(position);

                            if (selectedItem != null) {
                                String subject = describeTrack(selectedItem);
                                String body;

                                // An item that gives no description is shared as "listening to"
                                // plus the activity title.
                                if (subject.length() == 0) {
                                    body = getString(
                                            R.string.listening_to,
                                            ThemeHelper.getActivityTitle(this, themeId));
                                } else {
                                    body = subject;
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist
                                .getItem(position);

                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();

                            // The item is stored before showDialog because onPrepareDialog reads
                            // it to start the fetch.
                            pendingTrackInfo = selectedItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }

                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist
                                .getItem(position);

                        if (selectedItem != null) {
                            // Only downloadable, non-live tracks are cached; the third argument to
                            // download is true here and false for group 12, matching the AUTOPLAY
                            // extra of the intent fallback.
                            if (selectedItem.isDownloadable()) {
                                if (!selectedItem.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.download(
                                                selectedItem.getUri(),
                                                false, true);
                                    } else {
                                        // Without a bound cache service, the download request goes
                                        // to it as an intent with the URI and autoplay flag.
                                        Intent cacheIntent = new Intent(
                                                "com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);

                                        cacheIntent.putExtra(
                                                "com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                                selectedItem.getUri());

                                        cacheIntent.putExtra(
                                                "com.lanrera.fullmp3.tatadev.extra.AUTOPLAY",
                                                true);

                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }

                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist
                                .getItem(position);

                        if (selectedItem != null) {
                            if (selectedItem.isDownloadable()) {
                                if (!selectedItem.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.download(
                                                selectedItem.getUri(),
                                                false, false);
                                    } else {
                                        Intent cacheIntent = new Intent(
                                                "com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);

                                        cacheIntent.putExtra(
                                                "com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                                selectedItem.getUri());

                                        cacheIntent.putExtra(
                                                "com.lanrera.fullmp3.tatadev.extra.AUTOPLAY",
                                                false);

                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }

                    break;
                case 13:
                    if (playlist != null) {
                        // Cancelling a download needs the bound cache service; without it nothing
                        // happens.
                        if (cacheService != null) {
                            AudioItem selectedItem = playlist.getItem(position);

                            if (selectedItem != null) {
                                cacheService.cancelDownload(selectedItem.getUri());
                            }
                        }
                    }

                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    if ((audioService != null)
                            && (playlist != null)) {
                        Playlist mediaPlayer = audioService.getPlaylist();

                        // Pause and stop act only when the chosen row is the service's current
                        // track in this playlist; auto-advance is turned off first.
                        if ((playlist.matches(mediaPlayer))
                                && (playlist.isCurrentIndex(position))) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);

                            Intent pauseAction = new Intent(
                                    audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(pauseAction);
                        }
                    }

                    break;
                case 17:
                    if ((audioService != null)
                            && (playlist != null)) {
                        Playlist mediaPlayer = audioService.getPlaylist();

                        if ((playlist.matches(mediaPlayer))
                                && (playlist.isCurrentIndex(position))) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);

                            Intent stopAction = new Intent(
                                    audioService.getStopAction(), null, this,
                                    audioService.getClass());

                            startService(stopAction);
                        }
                    }

                    break;
                case 18:
                    if ((audioService != null)
                            && (playlist != null)) {
                        Playlist mediaPlayer = audioService.getPlaylist();
                        boolean needRefresh = false;

                        // Restart seeks to 0 when the row is playing and resets the cached
                        // progress to 0 either way when the cache service is bound; the list is
                        // redrawn only if something changed.
                        if ((playlist.matches(mediaPlayer))
                                && (playlist.isCurrentIndex(position))) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            audioService.seekTo(0);

                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(position), 0);
                            }

                            needRefresh = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                            needRefresh = true;
                        }

                        if (needRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null) {
                            // Delete goes through the bound cache service or, without it, as a
                            // DELETE intent carrying the URI.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(selectedItem.getUri());
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);

                                cacheIntent.putExtra(
                                        "com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                        selectedItem.getUri());

                                startService(cacheIntent);
                            }
                        }
                    }

                    break;
                default:
                    // Unknown groups return the superclass result directly, skipping the handled
                    // flag below.
                    return super.onContextItemSelected(item);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflates the music controls into the stub; with NO_ID the inflated view keeps the id
        // from its own layout, so later lookups by R.id.play and the others find it.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);

            View controls = controlsStub.inflate();

            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleTextView = (TextView) controls.findViewById(R.id.track_title);

                if (titleTextView != null) {
                    try {
                        // parseColor can throw IllegalArgumentException; it is caught so the title
                        // keeps its default colour.
                        titleTextView.setTextColor(ColorParser
                                .parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // All control buttons and both indicator boxes route clicks to onClick.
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

        ImageButton backButton = (ImageButton) this.findViewById(R.id.prev);

        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        ImageButton forwardButton = (ImageButton) this.findViewById(R.id.next);

        if (forwardButton != null) {
            forwardButton.setOnClickListener(this);
        }

        View indicatorBox = findViewById(R.id.indicator_shuffle_box);

        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);
        }

        indicatorBox = findViewById(R.id.indicator_repeat_box);

        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, adHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView list = getListView();

        // Enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(list);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentLayout);

        View frostingView = findViewById(R.id.background_frosting);

        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean isLoadingTrackInfo = false;

        // A restored pendingTrackInfo means a fetch was interrupted by recreation;
        // isLoadingTrackInfo remembers that for the playlist decision below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean(ShowingTrackInfo);

            pendingTrackInfo = (AudioItem) savedInstanceState
                    .getParcelable(GettingTrackInfo);

            if (pendingTrackInfo != null) {
                isLoadingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState
                    .getString(TrackInfoTitle);

            trackInfoAlbum = savedInstanceState
                    .getString(TrackInfoAlbum);

            trackInfoArtist = savedInstanceState
                    .getString(TrackInfoArtist);

            trackInfoYear = savedInstanceState
                    .getString(TrackInfoYear);

            trackInfoShoutcast = savedInstanceState
                    .getString(TrackInfoShoutcast);

            trackInfoDescription = savedInstanceState
                    .getString(TrackInfoDescription);

            trackInfoScrollY = savedInstanceState.getInt(TrackInfoScrollY,
                    0);

            statusText = savedInstanceState.getString(StatusText);

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState
                    .getBoolean(StartProgressWhenActionReady);

            needRefreshAction = savedInstanceState
                    .getBoolean(NeedRefreshAction);

            playlistExpandable = savedInstanceState
                    .getBoolean(PlaylistIsExpandable);
        }

        // Cleared so filling the list during creation does not start playback.
        needsRefresh = false;

        // When the manager is idle, an expandable playlist is loaded from its JSON file, accepting
        // a copy up to one day old unless a track information dialog is shown or loading, then max
        // age 0. A non-expandable playlist is built straight from the resource arrays and shown at
        // once.
        if (!Audio77137_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio77137_track_types,
                    R.array.Audio77137_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                boolean fromCachedFile = !showingTrackInfo
                        && !isLoadingTrackInfo;
                long maxAge = fromCachedFile ? (1000 * 60 * 60 * 24) : 0;

                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistExpander(this).setFolder(playlistXmlPath)
                        .setTracks(this, R.array.Audio77137_track_files,
                                R.array.Audio77137_track_titles,
                                R.array.Audio77137_track_descriptions,
                                R.array.Audio77137_track_types)
                        .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();

                refreshList(list);
            }
        } else {
            // While the manager is already loading or expanding, no new request is made; on a
            // fresh start the refresh item is enabled by expandability, and the spinner is shown
            // if an expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio77137_track_types,
                        R.array.Audio77137_track_files);

                needRefreshAction = playlistExpandable;
            }

            if (Audio77137_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, mainLayout);
        ServiceHelper.initialize(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * The item id of each entry is the raw list position, while contextMenuBase is added only for
     * the lookup here; onContextItemSelected adds it again. No entries are added for an invalid
     * index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;

        position += contextMenuBase;

        if ((playlist != null)
                && (playlist.isValidIndex(position))) {
            AudioItem selectedItem = playlist.getItem(position);

            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                // The track information entry is offered only when the item exists.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs phone service, unlike notification and alarm sounds.
            if ((ringtoneEnabled)
                    && (hasPhoneService())) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position,
                        0, R.string.audio_context_menu_notification_sound);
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
     * The framework creates each dialog once per id and keeps it; onPrepareDialog fills it each
     * time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogClickListener4(this))
                        .setOnCancelListener(
                                new DialogCancelListener5(this)).create();

                break;
            case DIALOG_GET_TRACK_INFO:
                // Indeterminate progress shown while details are fetched; cancelling it reaches
                // this activity through CancelTaskListener3.
                ProgressDialog progress = new ProgressDialog(this);

                dialog = progress;

                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);

                progress.setOnCancelListener(new CancelTaskListener3(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share provider gets an intent built from the current track when the menu is created. The
     * refresh item is kept only when needRefreshAction is set, and a pending spinner is shown as
     * soon as the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareMenu = menu.findItem(R.id.share);

            if (shareMenu != null) {
                ShareActionProvider sap = (ShareActionProvider) shareMenu
                        .getActionProvider();

                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels the running fetch, stops the timer, drops the service reference and clears the
        // frosting drawables after the superclass has run.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfo = null;
        actionHandler.stop();
        audioService = null;

        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    /**
     * Adds contextMenuBase to the row position; a negative result plays nothing.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int track = position + contextMenuBase;

        if (track >= 0) {
            playTrack(track);
        }

        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;

        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }

                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so refreshList can restore it once
                // the new playlist arrives.
                savePlaybackState();
                expandPlaylist();

                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());

                handled = true;
                break;
            // handled stays false for the two shuffle items, so ThemeHelper and the superclass
            // also see them.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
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
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                    // Scrolls only when the service has a current track from this playlist and the
                    // index is valid; otherwise a "no current track" toast is shown.
                    if (currentService != null && currentService.hasCurrentTrack() && playlist.matches(currentService.getPlaylist())
                            && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex());
                        handled = true;
                        break;
                    }
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();

                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        if (!handled) {
            handled = ThemeHelper.onOptionsItemSelected(this, menuItem);

            if (!handled) {
                handled = super.onOptionsItemSelected(menuItem);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();
        // Scroll position and playlist state are stored on every pause so refreshList can restore
        // them.
        savePlaybackState();

        retainedConfig = false;
    }

    /**
     * Shows the heading, separator line and text for non-empty text and hides all three otherwise,
     * so an empty field leaves no gap; nothing happens without a dialog view.
     */
    void describeTrackInfoString(String text,
                                 View trackInfoView, View heading, View line, TextView info) {
        if (trackInfoView != null) {
            if ((text != null)
                    && (text.length() > 0)) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (info != null) {
                    info.setText(text);
                    info.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (info != null) {
                    info.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Fills the title, using a fallback string when none is known, then artist, album,
            // year, stream and description, each through describeTrackInfoString.
            if ((showingTrackInfo)
                    && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleText != null) {
                    if ((trackInfoTitle != null)
                            && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView info = (TextView) trackInfoView.findViewById(R.id.artist_text);

                describeTrackInfoString(trackInfoArtist, trackInfoView, heading, line, info);

                heading = trackInfoView
                        .findViewById(R.id.album_heading);

                line = trackInfoView.findViewById(R.id.album_line);

                info = (TextView) trackInfoView
                        .findViewById(R.id.album_text);

                describeTrackInfoString(trackInfoAlbum, trackInfoView, heading, line, info);

                heading = trackInfoView
                        .findViewById(R.id.year_heading);

                line = trackInfoView.findViewById(R.id.year_line);

                info = (TextView) trackInfoView
                        .findViewById(R.id.year_text);

                describeTrackInfoString(trackInfoYear,
                        trackInfoView, heading, line, info);

                heading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);

                line = trackInfoView.findViewById(R.id.shoutcast_line);

                info = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);

                describeTrackInfoString(trackInfoShoutcast, trackInfoView, heading, line, info);

                heading = trackInfoView
                        .findViewById(R.id.description_heading);

                line = trackInfoView.findViewById(R.id.description_line);

                info = (TextView) trackInfoView
                        .findViewById(R.id.description_text);

                describeTrackInfoString(trackInfoDescription, trackInfoView, heading, line, info);

                // When a description is shown, a runnable is posted to the scroll view, so it runs
                // on a later turn of the main loop after the texts above are set.
                if ((trackInfoDescription != null)
                        && (trackInfoDescription.length() > 0)
                        && (info != null)) {
                    final ScrollView scroller = (ScrollView) trackInfoView
                            .findViewById(R.id.scrollview);

                    if (scroller != null) {
                        scroller
                                .post(new com.lanrera.fullmp3.tatadev.ScrollRunnable3(
                                        this, scroller));
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            AudioItem item = pendingTrackInfo;

            if (item != null) {
                // Live streams are read from their URI by StreamInfoTask; other tracks are read
                // from an asset file descriptor or by RemoteInfoTask. The task is stored so it can
                // be cancelled.
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackInfo = item;
                    StreamMetadataCallback3 callback = new StreamMetadataCallback3(this, item);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    trackInfoTask = task;

                    task.execute(new String[]{item.getUri()});
                } else {
                    pendingTrackInfo = item;
                    TrackInfoCallback7 callback = new TrackInfoCallback7(this, item);

                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;
                        AssetFileDescriptor assetDescriptor = null;

                        try {
                            String assetPath = item.getUri();
                            // Asset paths are joined to the playlist's folder, or to the default
                            // asset folder without a playlist. Example: folder "F" and URI "a.mp3"
                            // give "F/a.mp3".
                            String baseDir = (playlist != null) ? playlist.getFolder() : playlistXmlPath;

                            if ((baseDir != null) && (baseDir.length() > 0)) {
                                assetPath = baseDir + "/" + assetPath;
                            }

                            assetDescriptor = getAssets().openFd(
                                    assetPath);

                            task.execute(new AssetFileDescriptor[]{assetDescriptor});
                        } catch (IOException e) {
                            e.printStackTrace();

                            // A track whose asset cannot be opened clears the fetch state and
                            // posts ShowInfoRunnable with the item instead.
                            trackInfoTask = null;
                            pendingTrackInfo = null;

                            if (handler != null) {
                                handler.post(new com.lanrera.fullmp3.tatadev.ShowInfoRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                        trackInfoTask = remoteTask;

                        remoteTask.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no pending item an error toast is posted instead of starting a fetch.
                if (handler != null) {
                    handler.post(new com.lanrera.fullmp3.tatadev.ErrorToastRunnable3(this));
                }
            }
        }
    }

    /**
     * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
     * is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);

        if (shuffleMenu != null) {
            SubMenu subMenu = shuffleMenu.getSubMenu();

            if (subMenu != null) {
                PlayOrder shuffleMode = getShuffleMode();
                int menuId = R.id.shuffle_mode_off;

                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    menuId = R.id.shuffle_mode_off;
                } else {
                    menuId = R.id.shuffle_mode_on;
                }

                MenuItem selectedItem = subMenu.findItem(menuId);

                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);

        if (repeatMenu != null) {
            SubMenu subMenu = repeatMenu.getSubMenu();

            if (subMenu != null) {
                int menuId = R.id.repeat_mode_off;
                RepeatMode repeatMode = getRepeatMode();

                switch (repeatMode) {
                    case OFF:
                        menuId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem selectedItem = subMenu.findItem(menuId);

                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists react: an EXPANDED status expands again and a SAVED status
        // reloads a copy up to one day old; any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Audio77137_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = (1000 * 60 * 60 * 24);

                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied to the list in onResume rather than here.
        listState = savedInstanceState.getParcelable(
                "listState");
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
        // Sets retainedConfig, which onPause clears.
        retainedConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is saved so onRestoreInstanceState and onResume can return the list to
        // the same place.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(
                "listState", listState);

        if (pendingTrackInfo != null) {
            outState.putParcelable(GettingTrackInfo, pendingTrackInfo);
        }

        outState.putBoolean(ShowingTrackInfo, showingTrackInfo);

        // The dialog's scroll offset is saved only while the dialog is shown; otherwise the old
        // value is not written.
        if ((showingTrackInfo)
                && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TrackInfoScrollY, trackInfoScrollY);
            }
        }

        outState.putString(TrackInfoTitle, trackInfoTitle);
        outState.putString(TrackInfoAlbum, trackInfoAlbum);
        outState.putString(TrackInfoArtist, trackInfoArtist);
        outState.putString(TrackInfoYear, trackInfoYear);
        outState.putString(TrackInfoShoutcast, trackInfoShoutcast);
        outState.putString(TrackInfoDescription, trackInfoDescription);
        outState.putBoolean(StartProgressWhenActionReady,
                progressPending);

        outState.putBoolean(NeedRefreshAction, needRefreshAction);
        outState.putBoolean(PlaylistIsExpandable, playlistExpandable);
        outState.putString(StatusText, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);
        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);

        // Handle audio service binding
        if ((!isBound)
                && (!isBinding)) {
            isBinding = true;

            Intent startIntent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START",
                    null, this, AudioService.class);

            startIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!isCacheBound) {
            // bindService returns false when the cache service cannot be bound; the flag then
            // stays false and onStop does not unbind it.
            isCacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Handle broadcasts from the audio service
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");


            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio77137AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Handle responses from the "set as ringtone" service
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");


            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio77137SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Handle broadcasts from the playlist manager
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77137.PlaylistManager.broadcast.PLAYLIST_LOADED");


            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77137.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77137.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77137.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77137.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio77137PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Brings the seek bar, times and buttons up to date with the service on every start.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Audio77137_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

        // isBinding is reset together with the binding, whether established or still pending.
        if (isCacheBound) {
            unbindService(cacheConnection);
            isCacheBound = false;
        }
        // The playback connection is unbound whether the binding was made or is still pending.
        if (isBound || isBinding) {
            unbindService(audioConnection);
            isBound = false;
            isBinding = false;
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

        // Dropping these views makes the next refreshSeekBar look them up and re-read the title.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService home = audioService;
    }

    /**
     * Prefers the service's now-playing text, ignoring the "no track" placeholder, and appends the
     * URI when the item shares it. Example: now playing "Song" with a shared URI "u" gives
     * listening_to("Song") + " u". Without a current service track, the playlist's current item is
     * described; if that still gives nothing, "listening to" plus the activity title is shared.
     */
    private Intent createShareIntent() {
        String sharedText = "";
        Intent shareIntent = null;

        if ((audioService != null)
                && (audioService.hasCurrentTrack())) {
            String track = audioService.getNowPlayingText();

            if ((track != null) && (track.length() > 0) && (!track.equals(getString(R.string.no_track)))) {
                sharedText = getString(R.string.listening_to, track);
            }

            AudioItem currentTrack = audioService.getCurrentItem();

            if (currentTrack != null) {
                if (currentTrack.isUriShared()) {
                    if (sharedText.length() > 0) {
                        sharedText += " ";
                    }

                    sharedText += currentTrack.getUri();
                }
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            sharedText = describeTrack(playlist.getCurrentItem());
        }

        if (sharedText.length() == 0) {
            sharedText = getString(R.string.listening_to,
                    ThemeHelper.getActivityTitle(this, themeId));
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);

        return shareIntent;
    }
}
